/*
 * Stand-in for the ads SDK (not rebuilt here): just what U3dPlugin calls. A request reports
 * prepared; a show reports exposure (for the video also the reward, then closed); dismiss
 * reports closed.
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.util.Log;

import com.zenrimex.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiInterstitial {
    private final String slotId;
    private IYumiInterstititalListener listener;

    public YumiInterstitial(Activity activity, String slotId, boolean auto) {
        this.slotId = slotId;
    }

    public void setInterstitialEventListener(IYumiInterstititalListener listener) {
        this.listener = listener;
    }

    public void setChannelID(String channel) {
    }

    public void setVersionName(String version) {
    }

    public void requestYumiInterstitial() {
        Log.i("YumiAds", "interstitial requested " + slotId);
        listener.onInterstitialPrepared();
    }

    public void showInterstitial(boolean delay) {
        Log.i("YumiAds", "interstitial shown " + slotId);
        listener.onInterstitialExposure();
    }

    public void onDestory() {
        Log.i("YumiAds", "interstitial released " + slotId);
    }
}
