/*
 * Stand-in for the ads SDK (not rebuilt here): just what U3dPlugin calls. A request reports
 * prepared; a show reports exposure (for the video also the reward, then closed); dismiss
 * reports closed.
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenrimex.android.sdk.ads.publish.enumbean.AdSize;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiBannerListener;

public class YumiBanner {
    private final Activity activity;
    private final String slotId;
    private FrameLayout container;
    private IYumiBannerListener listener;

    public YumiBanner(Activity activity, String slotId, boolean auto) {
        this.activity = activity;
        this.slotId = slotId;
    }

    public void setBannerContainer(FrameLayout container, AdSize size, boolean isMatchWindowWidth) {
        this.container = container;
    }

    public void setChannelID(String channel) {
    }

    public void setVersionName(String version) {
    }

    public void setBannerEventListener(IYumiBannerListener listener) {
        this.listener = listener;
    }

    /** Puts a plain placeholder banner in the container. */
    public void requestYumiBanner() {
        Log.i("YumiAds", "banner requested " + slotId);
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(30, 111, 217));
        container.addView(ad);
        listener.onBannerPrepared();
    }

    public void resumeBanner() {
        container.setVisibility(View.VISIBLE);
        listener.onBannerExposure();
    }

    public void dismissBanner() {
        container.setVisibility(View.GONE);
        listener.onBannerClosed();
    }

    public void onDestroy() {
        Log.i("YumiAds", "banner released " + slotId);
        container.removeAllViews();
    }
}
