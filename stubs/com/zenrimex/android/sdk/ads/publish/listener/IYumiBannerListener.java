/*
 * Stand-in for the ads SDK (not rebuilt here): just what U3dPlugin calls. A request reports
 * prepared; a show reports exposure (for the video also the reward, then closed); dismiss
 * reports closed.
 */
package com.zenrimex.android.sdk.ads.publish.listener;

import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;

public interface IYumiBannerListener {
    void onBannerPrepared();

    void onBannerPreparedFailed(LayerErrorCode errorCode);

    void onBannerExposure();

    void onBannerClicked();

    void onBannerClosed();
}
