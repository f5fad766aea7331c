/*
 * Assembles the URL-encoded query for an ad request from app, screen, network, locale, location
 * and device identifiers. buildRequestParams fills a map, getLocationInfo supplies coordinates
 * only when the app requests both location permissions, and toQueryString joins the map. Hardware
 * identifiers go through HashUtil.hash before they are sent. An exception midway still returns a
 * query built from the fields added so far.
 */
package com.cysarel.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cysarel.util.HashUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 构造请求向ad_server请求广告的请求体的字段
 */
public class RequestBuilder {
    /**
     * The context must be non-null: its package, resources and preferences are read, and
     * PrefsStore is initialised with it if not yet created.
     */
    public static String buildRequestParams(Context context, String appId, String placementId, String type, String channelId) {
        String queryString;
        Map<String, String> params = new HashMap<String, String>();
        try {
            PackageManager packageManager = context.getApplicationContext().getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            PackageInfo pinfo = packageManager.getPackageInfo(context.getPackageName(), 0);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int dpi = dm.densityDpi;
            int width = dm.widthPixels;
            int height = dm.heightPixels;

            JSONObject locationInfo = getLocationInfo(context);

            params.put("app_id", appId);
            params.put("ad_unit_id", placementId);
            // The SDK version is a fixed literal sent with every request.
            params.put("sdk_version", "2.1.1");
            // The label is the app's display name, converted to plain text.
            params.put("app_name", packageManager.getApplicationLabel(appInfo).toString());
            params.put("app_version", pinfo.versionName);
            params.put("app_bundle_id", context.getPackageName());
            params.put("os_version", DeviceInfo.getOsVersion());
            params.put("device_type", DeviceInfo.getDeviceType(context));
            params.put("device_model", DeviceInfo.getModel());
            params.put("language", DeviceInfo.getLanguage());
            // Density and pixel size come from the resources' DisplayMetrics and are sent as
            // decimal strings, e.g. "480".
            params.put("dpi", String.valueOf(dpi));
            params.put("width", String.valueOf(width));
            params.put("height", String.valueOf(height));
            params.put("network_connection_type", DeviceInfo.getNetworkTypeName(context));
            params.put("orientation", DeviceInfo.getOrientationName(context));
            params.put("request_type", type);
            params.put("channel_id", trimToEmpty(channelId));
            // optDouble returns NaN for a missing key, so a location object left incomplete by an
            // exception sends the text "NaN"; the branch without permissions sends "0.0".
            params.put("latitude", locationInfo.optDouble("latitude") + "");
            params.put("longitude", locationInfo.optDouble("longitude") + "");
            params.put("horizontal_accuracy", locationInfo.optDouble("horizontal_accuracy") + "");
            params.put("vertical_accuracy", locationInfo.optDouble("vertical_accuracy") + "");
            params.put("user_agent", DeviceInfo.getUserAgent(context));
            params.put("manufacturer", DeviceInfo.getManufacturer());
            params.put("brand", DeviceInfo.getBrand());
            // These four identifiers are put into the map only after HashUtil.hash.
            params.put("mac_address", HashUtil.hash(DeviceInfo.getMacAddress(context)));
            params.put("imei", HashUtil.hash(DeviceInfo.getDeviceId(context)));
            params.put("imsi", HashUtil.hash(DeviceInfo.getSubscriberId(context)));
            params.put("android_id", HashUtil.hash(DeviceInfo.getAndroidId(context)));
            params.put("plmn", DeviceInfo.getSimOperator(context));
            // fetchAdvertisingId returns at once with the stored id, so the first request of a
            // fresh install sends "".
            params.put("advertising_id", PrefsStore.getInstance(context).fetchAdvertisingId(""));
            params.put("serial", DeviceInfo.getSerial());

            queryString = toQueryString(params);

        } catch (Exception e) {
            Logger.logDebug("BuildRequestParams", e.getMessage());
            queryString = toQueryString(params);
        }

        return queryString;
    }

    /**
     * Null or empty gives ""; otherwise surrounding whitespace is trimmed, e.g. " ch1 " becomes
     * "ch1".
     */
    private static String trimToEmpty(String channelId) {
        return TextUtils.isEmpty(channelId) ? "" : channelId.trim();
    }

    /**
     * Keys come out in HashMap order, so parameter order is not fixed. A null value is sent
     * empty. The trailing "&" is removed; an empty map gives "".
     */
    private static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            try {
                String value = params.get(key);
                // URLEncoder uses form encoding, e.g. the value "a b&c" becomes "a+b%26c"; keys
                // are appended without encoding.
                sb.append(key).append("=").append(URLEncoder.encode(value == null ? "" : value, "UTF-8"))
                        .append("&");
            } catch (UnsupportedEncodingException e) {
                Logger.logDebug("BuildRequestParams", e.getMessage());
            }

        }
        String result = sb.toString();
        return result.endsWith("&") ? result.substring(0, result.length() - 1) : result;
    }

    /**
     * Never returns null: on any failure the JSONObject holds whatever keys were put before it.
     */
    private static JSONObject getLocationInfo(Context context) {
        JSONObject location = new JSONObject();
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = null;
            try {
                // GET_PERMISSIONS fills requestedPermissions, the list declared in the manifest; a
                // lookup failure leaves pi null and both flags false.
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (Exception e) {
                Logger.logDebug("BuildRequestParams", e.getMessage());
            }
            boolean hasCoarse = false, hasFine = false;
            String[] permissions = pi != null ? pi.requestedPermissions : null;
            if (permissions != null) {
                for (String p : permissions) {
                    if ("android.permission.ACCESS_COARSE_LOCATION".equals(p)) {
                        hasCoarse = true;
                    }
                    if ("android.permission.ACCESS_FINE_LOCATION".equals(p)) {
                        hasFine = true;
                    }
                }
            }
            // Both permissions must be requested; with only one, coordinates and accuracies are
            // sent as zero.
            if (hasFine && hasCoarse) {
                DeviceInfo.LocationInfo loc = DeviceInfo.getLocationInfo(context);
                location.put("latitude", loc.latitude);
                location.put("longitude", loc.longitude);
                location.put("horizontal_accuracy", loc.accuracy);
                location.put("vertical_accuracy", loc.verticalAccuracy);
            } else {
                location.put("latitude", 0D);
                location.put("longitude", 0D);
                location.put("horizontal_accuracy", 0D);
                location.put("vertical_accuracy", 0D);
            }
        } catch (Exception e) {
            Logger.logDebug("BuildRequestParams", e.getMessage());
        }
        return location;
    }
}
