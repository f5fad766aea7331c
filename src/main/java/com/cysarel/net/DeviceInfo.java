package com.cysarel.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cysarel.location.LocationHandler;

import java.util.Locale;

public class DeviceInfo {

    static class LocationInfo {
        double accuracy;
        double altitude;
        double verticalAccuracy;
        double latitude;
        double longitude;

        LocationInfo() {
        }
    }

    static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    static String getSerial() {
        return Build.SERIAL;
    }

    static String getBrand() {
        return Build.BRAND;
    }

    static String getModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    // Reads the cached device id, falling back to the telephony device id and caching it
    @SuppressLint({"MissingPermission"})
    static String getDeviceId(Context context) {
        String deviceId = PrefsStore.getInstance(context).getDeviceId("");
        if (StringUtils.isNullOrEmpty(deviceId)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            try {
                // Without READ_PHONE_STATE this throws SecurityException. The exception is
                // swallowed, and the id ends up as "".
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
            }
            if (deviceId == null) {
                deviceId = "";
            }
            // Only a non-empty id is cached, so a failed lookup is retried on every call.
            if (!StringUtils.isNullOrEmpty(deviceId)) {
                PrefsStore.getInstance(context).setDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    public static String getUserAgent(Context context) {
        return PrefsStore.getInstance(context).getUserAgent("");
    }

    @SuppressLint({"MissingPermission"})
    static String getSubscriberId(Context context) {
        String subscriberId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        try {
            subscriberId = telephonyManager.getSubscriberId();
        } catch (SecurityException e) {
        }
        if (subscriberId == null) {
            subscriberId = "";
        }
        return subscriberId;
    }

    static String getSimOperator(Context context) {
        String simOperator = ((TelephonyManager) context.getSystemService("phone")).getSimOperator();
        if (simOperator == null) {
            return "";
        }
        return simOperator;
    }

    static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isNetworkConnected(Context context) {
        boolean connected = false;
        try {
            // Any exception from the connectivity lookups counts as not connected.
            if (isWifiConnected(context) || isMobileConnected(context)) {
                connected = true;
            }
            return connected;
        } catch (Exception e) {
            return false;
        }
    }

    static String getMacAddress(Context context) {
        WifiInfo connectionInfo = ((WifiManager) context.getSystemService("wifi")).getConnectionInfo();
        String macAddress = connectionInfo != null ? connectionInfo.getMacAddress() : null;
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    static String getNetworkTypeName(Context context) {
        String str = "";
        // Wi-Fi takes precedence over the cellular generation when both are up.
        if (isWifiConnected(context)) {
            return "wifi";
        }
        switch (getNetworkGeneration(context)) {
            // Generation 0 means no ready SIM or an unlisted network type, and it is reported as
            // "2g", not "".
            case 0:
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            default:
                return str;
        }
    }

    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            // Type 1 is ConnectivityManager.TYPE_WIFI; type 0, used below, is TYPE_MOBILE.
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(1);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobileConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getNetworkInfo(0);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    // Maps the telephony network type to 2, 3 or 4 (G); 0 when unknown or no SIM is ready
    private static int getNetworkGeneration(Context context) {
        int i = 0;
        if (!isSimReady(context)) {
            return i;
        }
        // Cases are TelephonyManager.NETWORK_TYPE_* values: 1 GPRS, 2 EDGE, 4 CDMA, 7 1xRTT, 11
        // IDEN; 3 UMTS, 5 to 6 and 12 EVDO, 8 to 10 and 15 HSPA variants, 14 EHRPD; 13 LTE. Types
        // above 15, such as NR (20), give 0.
        switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return 2;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return 3;
            case 13:
                return 4;
            default:
                return i;
        }
    }

    private static boolean isSimReady(Context context) {
        // 5 is TelephonyManager.SIM_STATE_READY, so absent, locked or unknown SIMs all count as
        // not ready.
        return ((TelephonyManager) context.getSystemService("phone")).getSimState() == 5;
    }

    static LocationInfo getLocationInfo(Context context) {
        // With no location, every field of the result is 0.0.
        Location location = LocationHandler.getInstance().getLocation(context);
        LocationInfo locationInfo = new LocationInfo();
        if (location != null) {
            locationInfo.latitude = location.getLatitude();
            locationInfo.longitude = location.getLongitude();
            locationInfo.accuracy = location.getAccuracy();
            locationInfo.altitude = location.getAltitude();
            if (Build.VERSION.SDK_INT >= 26) locationInfo.verticalAccuracy = location.getVerticalAccuracyMeters();
        } else {
            locationInfo.longitude = 0.0d;
            locationInfo.longitude = 0.0d;
            locationInfo.accuracy = 0.0d;
            locationInfo.altitude = 0.0d;
        }
        return locationInfo;
    }

    static String getOrientationName(Context context) {
        return isLandscape(context) ? "landscape" : "portrait";
    }

    // Screens with a diagonal of 8 inches or more count as tablets
    static String getDeviceType(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Diagonal inches are diagonal pixels / (density * 160), because density 1.0 means 160
        // dpi. For example, 1080x1920 at 3.0 gives 2203 / 480 ≈ 4.6, so "phone"; 1600x2560 at 2.0
        // gives 3019 / 320 ≈ 9.4, so "table".
        return Math.sqrt(Math.pow(displayMetrics.widthPixels, 2.0d) + Math.pow(displayMetrics.heightPixels, 2.0d)) / (displayMetrics.density * 160.0f) >= 8.0d ? "table" : "phone";
    }

    private static boolean isLandscape(Context context) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE. Any other value, including undefined, counts
        // as portrait.
        return context.getResources().getConfiguration().orientation == 2;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Only an Activity can show the permission dialog, so any other context is logged and ignored.
     * Failures from the request calls are logged, never thrown.
     */
    public static void requestPermissions(Context context) {
        if (context == null || !(context instanceof Activity)) {
            Logger.logDebug("su", "request permission error for context not an activity");
            return;
        }
        try {
            Activity activity = (Activity) context;
            // When both permissions qualify, they are asked for in one request. All requests use
            // request code 0.
            if (needsStoragePermission(activity) && needsPhoneStatePermission(activity)) {
                // Activity.requestPermissions exists only from API 23, so older devices go through
                // ActivityCompat.
                if (Build.VERSION.SDK_INT < 23) {
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                    return;
                }
                activity.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
            } else if (needsPhoneStatePermission(activity)) {
                if (Build.VERSION.SDK_INT < 23) {
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_PHONE_STATE"}, 0);
                    return;
                }
                activity.requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 0);
            } else if (needsStoragePermission(activity)) {
                if (Build.VERSION.SDK_INT < 23) {
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                } else {
                    activity.requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 0);
                }
            }
        } catch (Throwable throwable) {
            Logger.logDebug("su", "request permissions error: " + throwable.getMessage());
        }
    }

    // True when the permission is denied and no rationale should be shown
    private static boolean needsPhoneStatePermission(Activity activity) {
        // -1 is PackageManager.PERMISSION_DENIED. Once the platform says a rationale should be
        // shown, this returns false, and no request is made for that permission.
        if (Build.VERSION.SDK_INT < 23) {
            if (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == -1 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_PHONE_STATE")) {
                return true;
            }
            return false;
        } else if (activity.checkSelfPermission("android.permission.READ_PHONE_STATE") != -1 || activity.shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
            return false;
        } else {
            return true;
        }
    }

    // True when the permission is denied and no rationale should be shown
    private static boolean needsStoragePermission(Activity activity) {
        if (Build.VERSION.SDK_INT < 23) {
            if (ActivityCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE") == -1 && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                return true;
            }
            return false;
        } else if (activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != -1 || activity.shouldShowRequestPermissionRationale("android.permission.WRITE_EXTERNAL_STORAGE")) {
            return false;
        } else {
            return true;
        }
    }
}
