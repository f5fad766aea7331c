/*
 * Stand-in for the ads SDK (not rebuilt here): just what U3dPlugin calls. A request reports
 * prepared; a show reports exposure (for the video also the reward, then closed); dismiss
 * reports closed.
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.util.Log;

public class YumiSettings {
    public static void startDebugging(Activity activity, String bannerSlot, String interstitialSlot,
            String videoSlot, String channel, String version) {
        Log.i("YumiAds", "debugging " + bannerSlot + " " + interstitialSlot + " " + videoSlot + " " + channel + " " + version);
    }
}
