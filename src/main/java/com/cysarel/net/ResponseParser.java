/*
 * Turns an ad-server JSON response into an AdAssets object in two passes. The first pass reads the
 * video and landing-page objects and a click-to-action object that is stored as text in the
 * landing page and parsed again; any failure there returns null. The second pass fills tracker
 * lists, countdowns, tracker URLs and interval settings in a fixed order, and an exception ends it
 * early while the partly filled ad is still returned. The interval values are written into the
 * shared PrefsStore as a side effect.
 */
package com.cysarel.net;

import android.text.TextUtils;

import com.cysarel.model.AdAssets;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {
    public static AdAssets parseResponse(String str) {
        AdAssets adAssets = new AdAssets();

        // Declared outside the first try so the second pass can reuse the objects parsed there.
        JSONObject jsonRoot = null;
        JSONObject jsonVideo = null;
        JSONObject jsonLandingPage = null;
        JSONObject jsonCTA = null;

        // Required fields: any failure here rejects the whole response
        try {
            jsonRoot = new JSONObject(str);
            // getJSONObject throws when "video" or "landing_page" is missing or not an object,
            // rejecting the response; the url fields use optString, so a missing url gives "" and
            // is still accepted.
            jsonVideo = jsonRoot.getJSONObject("video");
            jsonLandingPage = jsonRoot.getJSONObject("landing_page");

            adAssets.setVideoUrl(jsonVideo.optString("url"));
            adAssets.setLandingPageUrl(jsonLandingPage.optString("url"));

            String ctaString = jsonLandingPage.optString("click_to_action");
            // click_to_action is read as text and parsed again, so it may come as an escaped JSON
            // string or as a nested object (optString returns its JSON text); a missing key gives
            // "", which fails to parse and rejects the whole ad.
            jsonCTA = new JSONObject(ctaString);
            adAssets.setClickAction(jsonCTA.optString("action"));
            adAssets.setAppName(jsonCTA.optString("app_name"));
            adAssets.setTargetUrl(jsonCTA.optString("target_url"));
        }
        catch (Exception e) {
            Logger.logDebug("ResponseParser", "json parse error");

            return null;
        }

        // Optional fields: parsing stops at the first failure but the ad is still returned
        try {
            // Each tracker list goes through optArrayString, so a missing key parses as an empty
            // array; a value that is not array text throws and skips every later step in this
            // block, including the intervals.
            String videoStartJson = optArrayString(jsonVideo, "video_start_playing_trackers");
            JSONArray videoStartTrackers = new JSONArray(videoStartJson);
            for (int i = 0; i < videoStartTrackers.length(); i++) {
                adAssets.addVideoStartTracker(videoStartTrackers.getString(i));
            }

            String clickJson = optArrayString(jsonVideo, "click_trackers");
            JSONArray clickTrackers = new JSONArray(clickJson);
            for (int i = 0; i < clickTrackers.length(); i++) {
                adAssets.addClickTracker(clickTrackers.getString(i));
            }

            String videoFailJson = optArrayString(jsonVideo, "video_did_fail_loading_trackers");
            JSONArray videoFailTrackers = new JSONArray(videoFailJson);
            for (int i = 0; i < videoFailTrackers.length(); i++) {
                adAssets.addVideoFailTracker(videoFailTrackers.getString(i));
            }

            String videoEndJson = optArrayString(jsonVideo, "video_ended_playing_trackers");
            JSONArray videoEndTrackers = new JSONArray(videoEndJson);
            for (int i = 0; i < videoEndTrackers.length(); i++) {
                adAssets.addVideoEndTracker(videoEndTrackers.getString(i));
            }
            // Countdowns default to 0 and force_close_button to -1 when absent or not numeric; a
            // fractional number is truncated, e.g. 2.7 becomes 2.
            adAssets.setCloseButtonCountdown(jsonVideo.optInt("show_close_button_countdown", 0));
            adAssets.setInstallButtonCountdown(jsonVideo.optInt("show_install_button_countdown", 0));
            adAssets.setForceCloseButton(jsonVideo.optInt("force_close_button", -1));
            String landingPresentedJson = optArrayString(jsonLandingPage, "landing_page_presented_trackers");
            JSONArray landingPresentedTrackers = new JSONArray(landingPresentedJson);
            for (int i = 0; i < landingPresentedTrackers.length(); i++) {
                adAssets.addLandingPresentedTracker(landingPresentedTrackers.getString(i));
            }

            String landingDismissedJson = optArrayString(jsonLandingPage, "landing_page_dismissed_trackers");
            JSONArray landingDismissedTrackers = new JSONArray(landingDismissedJson);
            for (int i = 0; i < landingDismissedTrackers.length(); i++) {
                adAssets.addLandingDismissedTracker(landingDismissedTrackers.getString(i));
            }

            // These landing click trackers come from the click-to-action object, so they stay
            // separate from the video's click_trackers of the same name.
            String landingClickJson = optArrayString(jsonCTA, "click_trackers");
            JSONArray landingClickTrackers = new JSONArray(landingClickJson);
            for (int i = 0; i < landingClickTrackers.length(); i++) {
                adAssets.addLandingClickTracker(landingClickTrackers.getString(i));
            }

            String downloadStartJson = optArrayString(jsonLandingPage, "download_start_trackers");
            JSONArray downloadStartTrackers = new JSONArray(downloadStartJson);
            for (int i = 0; i < downloadStartTrackers.length(); i++) {
                adAssets.addDownloadStartTracker(downloadStartTrackers.getString(i));
            }

            String downloadFinishedJson = optArrayString(jsonLandingPage, "download_finished_trackers");
            JSONArray downloadFinishedTrackers = new JSONArray(downloadFinishedJson);
            for (int i = 0; i < downloadFinishedTrackers.length(); i++) {
                adAssets.addDownloadFinishedTracker(downloadFinishedTrackers.getString(i));
            }

            String appLaunchedJson = optArrayString(jsonLandingPage, "app_launched_trackers");
            JSONArray appLaunchedTrackers = new JSONArray(appLaunchedJson);
            for (int i = 0; i < appLaunchedTrackers.length(); i++) {
                adAssets.addAppLaunchedTracker(appLaunchedTrackers.getString(i));
            }
            // Unlike the tracker lists, "tracker" and "interval" use getJSONObject, so a missing
            // tracker object throws and leaves both intervals unset too.
            JSONObject jsonTracker = jsonRoot.getJSONObject("tracker");
            adAssets.setDownloadStartUrl(jsonTracker.optString("download_start"));
            adAssets.setDownloadEndUrl(jsonTracker.optString("download_end"));
            adAssets.setForceCloseUrl(jsonTracker.optString("force_close"));
            adAssets.setBehaviorTrajectoryUrl(jsonTracker.optString("behavior_trajectory"));
            JSONObject jsonInterval = jsonRoot.getJSONObject("interval");
            // optInt gives 0 for an absent key, and that 0 is still written to prefs, replacing
            // any earlier interval.
            int present_interval = jsonInterval.optInt("no_content");
            // No Context is available in this method, so null is passed to getInstance.
            PrefsStore.getInstance(null).setPresentInterval(present_interval);
            int preload_interval = jsonInterval.optInt("default");
            PrefsStore.getInstance(null).setPreloadInterval(preload_interval);
        }
        catch (Exception e) {
        }

        return adAssets;
    }

    // Returns the field as a JSON array string, "[]" when absent or empty
    private static String optArrayString(JSONObject jsonObject, String name) {
        // A null object also yields "[]"; optString returns "" for a missing key, so the empty
        // check covers absence as well.
        String s = "[]";
        if (jsonObject != null) {
            s = jsonObject.optString(name);
            if (TextUtils.isEmpty(s)) {
                s = "[]";
            }
        }
        return s;
    }
}
