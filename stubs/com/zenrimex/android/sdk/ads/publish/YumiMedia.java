/*
 * Stand-in for the ads SDK (not rebuilt here): just what U3dPlugin calls. A request reports
 * prepared; a show reports exposure (for the video also the reward, then closed); dismiss
 * reports closed.
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.util.Log;

import com.zenrimex.android.sdk.ads.publish.enumbean.MediaStatus;
import com.zenrimex.android.sdk.ads.publish.listener.IYumiMediaListener;

public class YumiMedia {
    private final String slotId;
    private IYumiMediaListener listener;
    private boolean prepared;

    public YumiMedia(Activity activity, String slotId) {
        this.slotId = slotId;
    }

    public void setMediaEventListner(IYumiMediaListener listener) {
        this.listener = listener;
    }

    public void setChannelID(String channel) {
    }

    public void setVersionName(String version) {
    }

    public void requestYumiMedia() {
        Log.i("YumiAds", "video requested " + slotId);
        prepared = true;
    }

    public boolean isMediaPrepared() {
        return prepared;
    }

    /** Plays the prepared video to its end; the next one must be requested. */
    public MediaStatus showMedia() {
        if (!prepared) {
            return MediaStatus.NOT_PREPARED;
        }
        prepared = false;
        listener.onMediaExposure();
        listener.onMediaIncentived();
        listener.onMediaClosed();
        return MediaStatus.ON_SHOW;
    }

    public void onDestory() {
        Log.i("YumiAds", "video released " + slotId);
        prepared = false;
    }
}
