/*
 * Fetches a Bigtree banner through a BigtreeAdLoader and shows its HTML in the web banner layer
 * inherited from YumiWebBannerLayer. init creates the loader once with a listener, and
 * onPrepareBannerLayer asks that loader for an ad. The listener hands the parsed JSON to
 * parseResponse, which saves the click trackers and loads the HTML into a new web view;
 * webLayerPrepared then reports the banner as ready. A click opens the system browser, reports the
 * click and sends every saved click tracker through the loader. init must run before
 * onPrepareBannerLayer, since a null loader makes the request a silent no-op.
 */
package com.zenrimex.android.sdk.ads.api.bigtree;

import android.app.Activity;
import android.view.View;

import com.zenrimex.android.sdk.ads.beans.YumiProviderBean;
import com.zenrimex.android.sdk.ads.callback.AdRequestListener;
import com.zenrimex.android.sdk.ads.layer.web.YumiWebBannerLayer;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.CommonUtils;
import com.zenrimex.android.sdk.ads.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BigtreeBannerAdapter extends YumiWebBannerLayer {
    /**
     * Created once in init and reused for every request; callOnActivityDestroy destroys it but
     * does not set it back to null.
     */
    private BigtreeAdLoader adLoader;
    /**
     * Click tracker URLs of the ad now loaded; each parsed response replaces them, and destroy
     * empties the list.
     */
    private ArrayList<String> clickTrackers = new ArrayList<>();

    protected BigtreeBannerAdapter(Activity activity, YumiProviderBean providerBean) {
        super(activity, providerBean);
    }

    @Override
    protected final void calculateRequestSize() {
        // Only logs; the request sent in onPrepareBannerLayer carries no size.
        LogUtils.verbose("BigtreeApiBannerAdapter", "bigtree no need calculate request size ", true);
    }

    @Override
    protected final void webLayerClickedAndRequestBrowser(String htmlUrl) {
        requestSystemBrowser(htmlUrl);
        // The click is reported with the first two entries of the inherited upPoint array.
        layerClicked(this.upPoint[0], this.upPoint[1]);
        LogUtils.debug("BigtreeApiBannerAdapter", "bigtree banner api on click and report clk tracker", true);
        // Nothing is sent when the last response had no click trackers or init never ran; after
        // destroy the list is empty, so no tracker goes out.
        if (CommonUtils.hasElements(this.clickTrackers) && this.adLoader != null) {
            Iterator<String> it = this.clickTrackers.iterator();
            while (it.hasNext()) {
                this.adLoader.reportTracker(it.next());
            }
        }
    }

    @Override
    protected final void webLayerPrepared(View bannerView) {
        layerPrepared(bannerView, true);
    }

    @Override
    protected final void init() {
        LogUtils.info("BigtreeApiBannerAdapter", "position ID : " + getProvider().getKey1(), true);
        // The guard keeps one loader, and so one listener, across repeated init calls.
        if (this.adLoader == null) {
            this.adLoader = new BigtreeAdLoader(getContext(), new AdRequestListener() {
                @Override
                public final void onResponse(String data, LayerErrorCode layerErrorCode) {
                    // Empty data means the loader failed, so its own error code is passed on;
                    // non-empty data that is not a JSON object ends as ERROR_INTERNAL.
                    if (CommonUtils.isNotEmpty(data)) {
                        if (CommonUtils.isNotEmpty(data)) {
                            try {
                                BigtreeBannerAdapter.this.parseResponse(new JSONObject(data));
                                return;
                            } catch (JSONException e) {
                                LogUtils.error("BigtreeApiBannerAdapter", "", e, true);
                                BigtreeBannerAdapter.this.layerPreparedFailed(LayerErrorCode.ERROR_INTERNAL);
                                return;
                            }
                        }
                        BigtreeBannerAdapter.this.layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
                        return;
                    }
                    LogUtils.debug("BigtreeApiBannerAdapter", "bigtree api banner failed " + layerErrorCode.getMsg(), true);
                    BigtreeBannerAdapter.this.layerPreparedFailed(layerErrorCode);
                }
            }, LayerType.TYPE_BANNER);
        }
    }

    @Override
    protected final void onPrepareBannerLayer() {
        LogUtils.debug("BigtreeApiBannerAdapter", "bigtree api request new banner ", true);
        calculateRequestSize();
        if (this.adLoader != null) {
            // The device class is sent as "pad" for tablets and "phone" otherwise; getKey1 is the
            // position ID logged in init.
            boolean isTablet = CommonUtils.isTablet(getActivity());
            this.adLoader.requestAd(getProvider().getKey1(), getProvider().getGlobal().getReqIP(), isTablet ? "pad" : "phone");
        }
    }

    /**
     * The trackers of the previous ad are dropped first. A non-string tracker entry stops the
     * loop, but trackers read before it are kept. When html is missing or empty, no web view is
     * created and the request fails with ERROR_NO_FILL.
     */
    private void parseResponse(JSONObject adJSON) {
        String html = CommonUtils.getJsonString(adJSON, "html", "");
        this.clickTrackers.clear();
        JSONArray clktrackerList = CommonUtils.getJsonArray(adJSON, "clkTracker");
        if (clktrackerList != null && clktrackerList.length() > 0) {
            try {
                for (int i = 0; i < clktrackerList.length(); i++) {
                    this.clickTrackers.add(clktrackerList.getString(i));
                }
            } catch (JSONException e) {
                LogUtils.error("BigtreeApiBannerAdapter", "", e, true);
            }
        }
        if (CommonUtils.isNotEmpty(html)) {
            // Trackers are already stored at this point, so a click on the page once it loads can
            // report them.
            calculateWebSize();
            createWebview(null);
            loadData(html);
        } else {
            layerPreparedFailed(LayerErrorCode.ERROR_NO_FILL);
        }
    }

    /**
     * Releases the loader and empties the tracker list.
     */
    @Override
    protected final void callOnActivityDestroy() {
        if (this.adLoader != null) {
            this.adLoader.destroy();
        }
        this.clickTrackers.clear();
    }

    @Override
    public final void onActivityResume() {
    }

    @Override
    public final void onActivityPause() {
    }
}
