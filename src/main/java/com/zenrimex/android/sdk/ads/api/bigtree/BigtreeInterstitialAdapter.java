/*
 * Fetches a Bigtree interstitial through a BigtreeAdLoader and shows its HTML in the web
 * interstitial layer inherited from YumiWebInterstitialLayer. init creates the loader once, and
 * onPreparedWebInterstitial requests an ad. The listener passes the parsed JSON to parseResponse,
 * which stores impression and click trackers and loads the HTML into a web view sized from fixed
 * 300 by 250 values. On show, the exposure is reported and every impression tracker is sent; a
 * click opens the system browser and sends every click tracker; dismissal reports the close.
 * Calling onPreparedWebInterstitial before init sends no request.
 */
package com.zenrimex.android.sdk.ads.api.bigtree;

import android.app.Activity;
import android.webkit.WebView;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.AdRequestListener;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebInterstitialLayer;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.CommonUtils;
import com.zenrimex.android.sdk.ads.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BigtreeInterstitialAdapter extends YumiWebInterstitialLayer {
    private BigtreeAdLoader adLoader;
    /**
     * HTML of the last parsed response, or an empty string when the response had none.
     */
    private String htmlContent;
    /**
     * Impression tracker URLs, sent each time the interstitial is shown and replaced by each
     * parsed response.
     */
    private ArrayList<String> impressionTrackers = new ArrayList<>();
    /**
     * Click tracker URLs, sent on each click and replaced by each parsed response.
     */
    private ArrayList<String> clickTrackers = new ArrayList<>();
    /**
     * Fixed web view size passed to calculateWebSize; nothing in this class changes these values.
     */
    private int webWidth = 300;
    private int webHeight = 250;

    protected BigtreeInterstitialAdapter(Activity activity, YumiProviderBean providerBean) {
        super(activity, providerBean);
    }

    @Override
    protected final void calculateRequestSize() {
        // Only logs; the request sent in onPreparedWebInterstitial carries no size.
        LogUtils.verbose("BigtreeApiInterstitialAdapter", "bigtree no need calculate request size ", true);
    }

    @Override
    protected final void webLayerClickedAndRequestBrowser(String htmlUrl) {
        requestSystemBrowser(htmlUrl);
        // The click is reported with the first two entries of the inherited upPoint array.
        layerClicked(this.upPoint[0], this.upPoint[1]);
        LogUtils.debug("BigtreeApiInterstitialAdapter", "bigtree interstitial api on click and report clk tracker", true);
        // Nothing is sent when the last response had no click trackers or init never ran; after
        // destroy the list is empty.
        if (CommonUtils.hasElements(this.clickTrackers) && this.adLoader != null) {
            Iterator<String> it = this.clickTrackers.iterator();
            while (it.hasNext()) {
                this.adLoader.reportTracker(it.next());
            }
        }
    }

    @Override
    protected final void webLayerPrepared(WebView webview) {
        // The WebView argument is not used; readiness is reported without it.
        layerPrepared();
    }

    @Override
    protected final void webLayerOnShow() {
        // Exposure is reported before the trackers go out, and each call sends all stored
        // impression trackers again, so showing the same ad twice sends them twice.
        layerExposure();
        LogUtils.debug("BigtreeApiInterstitialAdapter", "bigtree interstitial api on click and report clk tracker", true);
        if (CommonUtils.hasElements(this.impressionTrackers) && this.adLoader != null) {
            Iterator<String> it = this.impressionTrackers.iterator();
            while (it.hasNext()) {
                this.adLoader.reportTracker(it.next());
            }
        }
    }

    @Override
    protected final void init() {
        LogUtils.info("BigtreeApiInterstitialAdapter", "position ID : " + getProvider().getKey1(), true);
        // The guard keeps one loader, and so one listener, across repeated init calls.
        if (this.adLoader == null) {
            this.adLoader = new BigtreeAdLoader(getContext(), new AdRequestListener() {
                @Override
                public final void onResponse(String data, LayerErrorCode layerErrorCode) {
                    // Empty data means the loader failed, so its error code is passed on;
                    // non-empty data that is not a JSON object ends as ERROR_INTERNAL.
                    if (CommonUtils.isNotEmpty(data)) {
                        if (CommonUtils.isNotEmpty(data)) {
                            try {
                                BigtreeInterstitialAdapter.this.parseResponse(new JSONObject(data));
                                return;
                            } catch (JSONException e) {
                                LogUtils.error("BigtreeApiInterstitialAdapter", "", e, true);
                                BigtreeInterstitialAdapter.this.layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
                                return;
                            }
                        }
                        BigtreeInterstitialAdapter.this.layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
                        return;
                    }
                    LogUtils.debug("BigtreeApiInterstitialAdapter", "bigtree api interstitial failed " + layerErrorCode.getMsg(), true);
                    BigtreeInterstitialAdapter.this.layerPreparedFailed(layerErrorCode);
                }
            }, LayerType.TYPE_INTERSTITIAL);
        }
    }

    @Override
    protected final void onPreparedWebInterstitial() {
        calculateRequestSize();
        if (this.adLoader != null) {
            // The device class is sent as "pad" for tablets and "phone" otherwise; getKey1 is the
            // position ID logged in init.
            boolean isTablet = CommonUtils.isTablet(getActivity());
            this.adLoader.requestAd(getProvider().getKey1(), getProvider().getGlobal().getReqIP(), isTablet ? "pad" : "phone");
        }
    }

    /**
     * Impression and click lists are parsed in separate try blocks, so a bad entry in one list
     * leaves the other intact. Within a list, a non-string entry ends the loop but keeps earlier
     * entries. The trackers of the previous ad are dropped first. The web view is created only
     * when the HTML is non-empty; otherwise the request fails with ERROR_NO_FILL.
     */
    private void parseResponse(JSONObject adJSON) {
        this.htmlContent = CommonUtils.getJsonString(adJSON, "html", "");
        this.impressionTrackers.clear();
        this.clickTrackers.clear();
        JSONArray imptrackerList = CommonUtils.getJsonArray(adJSON, "impTracker");
        if (imptrackerList != null && imptrackerList.length() > 0) {
            try {
                for (int i = 0; i < imptrackerList.length(); i++) {
                    this.impressionTrackers.add(imptrackerList.getString(i));
                }
            } catch (JSONException e) {
                LogUtils.error("BigtreeApiInterstitialAdapter", "", e, true);
            }
        }
        JSONArray clktrackerList = CommonUtils.getJsonArray(adJSON, "clkTracker");
        if (clktrackerList != null && clktrackerList.length() > 0) {
            try {
                for (int i = 0; i < clktrackerList.length(); i++) {
                    this.clickTrackers.add(clktrackerList.getString(i));
                }
            } catch (JSONException e) {
                LogUtils.error("BigtreeApiInterstitialAdapter", "", e, true);
            }
        }
        if (CommonUtils.isNotEmpty(this.htmlContent)) {
            // The ad's JSON has no part in the size: it is always 300 by 250.
            calculateWebSize(this.webWidth, this.webHeight);
            createWebview(null);
            loadData(this.htmlContent);
        } else {
            layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
        }
    }

    @Override
    protected final void webLayerDismiss() {
        layerClosed();
    }

    /**
     * Releases the loader and empties both tracker lists.
     */
    @Override
    protected final void callOnActivityDestroy() {
        if (this.adLoader != null) {
            this.adLoader.destroy();
        }
        this.impressionTrackers.clear();
        this.clickTrackers.clear();
    }

    @Override
    public final void onActivityResume() {
        // Delegates to the base layer's closeOnResume each time the activity resumes.
        closeOnResume();
    }

    @Override
    public final void onActivityPause() {
    }

    @Override
    public final boolean onActivityBackPressed() {
        // Returns false for every back press and does nothing else.
        return false;
    }
}
