/*
 * Stand-in for the ads SDK (not rebuilt here): just what U3dPlugin calls. A request reports
 * prepared; a show reports exposure (for the video also the reward, then closed); dismiss
 * reports closed.
 */
package com.zenrimex.android.sdk.ads.publish.enumbean;

public enum MediaStatus {
    ON_SHOW,
    NOT_PREPARED
}
