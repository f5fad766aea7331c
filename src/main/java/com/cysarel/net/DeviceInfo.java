/*
 * Gathers device, network, locale, screen and location facts, plus a helper that asks an activity
 * for phone-state and storage permissions. Most getters read Build fields or system services
 * directly. The telephony getters catch SecurityException and turn null into an empty string, so a
 * missing permission gives "" rather than an exception. The device id is cached in PrefsStore
 * after the first non-empty read, so later calls skip the telephony lookup. Network naming checks
 * Wi-Fi first and only then the SIM-gated generation lookup.
 */
package com.cysarel.net;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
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

    /**
     * Plain holder filled by getLocationInfo; every field is 0.0 when no location is known, and
     * verticalAccuracy also stays 0.0 below API 26.
     */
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
        // The empty default makes an unset pref read as "", which isNullOrEmpty treats as missing;
        // a stored literal "null" also counts as missing and triggers a fresh lookup.
        String deviceId = PrefsStore.getInstance(context).getDeviceId("");
        if (StringUtils.isNullOrEmpty(deviceId)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE this throws SecurityException, which is swallowed, so
            // deviceId keeps the value read from prefs.
            try {
                deviceId = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
            }
            if (deviceId == null) {
                deviceId = "";
            }
            // Only a real id is cached, so a denied or failed lookup is retried on the next call
            // instead of being stored as empty.
            if (!StringUtils.isNullOrEmpty(deviceId)) {
                PrefsStore.getInstance(context).setDeviceId(deviceId);
            }
        }
        return deviceId;
    }

    static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getUserAgent(Context context) {
        // Returns whatever other code has stored under the user agent key; this class never writes
        // it, and an unset value gives "".
        return PrefsStore.getInstance(context).getUserAgent("");
    }

    @SuppressLint({"MissingPermission"})
    static String getSubscriberId(Context context) {
        // Same pattern as getDeviceId but without caching: a denied permission or a null result
        // both give "".
        String subscriberId = null;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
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
        // A null operator string is normalised to "" so callers never see null.
        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperator();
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
        // Any exception from the connectivity checks, such as a missing ACCESS_NETWORK_STATE
        // permission, reads as not connected.
        try {
            if (isWifiConnected(context) || isMobileConnected(context)) {
                connected = true;
            }
            return connected;
        } catch (Exception e) {
            return false;
        }
    }

    static String getMacAddress(Context context) {
        // getConnectionInfo can return null; that and a null MAC both give "".
        WifiInfo connectionInfo = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String macAddress = connectionInfo != null ? connectionInfo.getMacAddress() : null;
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    static String getNetworkTypeName(Context context) {
        // Wi-Fi wins even when mobile data is also up, so a device on both reports "wifi".
        if (isWifiConnected(context)) {
            return "wifi";
        }
        switch (getNetworkGeneration(context)) {
            // Generation 0, from a SIM that is not ready or a network type outside the table, is
            // reported as "2g"; for example a device whose SIM is not ready reports "2g" whatever
            // network it sees.
            case 0:
            case 2:
                return "2g";
            case 3:
                return "3g";
            case 4:
                return "4g";
            default:
                return "";
        }
    }

    public static boolean isWifiConnected(Context context) {
        // A null context reads as not connected instead of throwing; a device with no Wi-Fi
        // NetworkInfo also gives false.
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMobileConnected(Context context) {
        // Same checks as isWifiConnected, applied to the mobile network type.
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null && networkInfo.isConnected()) {
                return true;
            }
        }
        return false;
    }

    // Maps the telephony network type to 2, 3 or 4 (G); 0 when unknown or no SIM is ready
    private static int getNetworkGeneration(Context context) {
        // The SIM check runs first, so getNetworkType is only consulted when a SIM is ready.
        if (!isSimReady(context)) {
            return 0;
        }
        // Other types, such as NR, give 0.
        switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            default:
                return 0;
        }
    }

    private static boolean isSimReady(Context context) {
        // Absent, locked or unknown SIMs all count as not ready.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    static LocationInfo getLocationInfo(Context context) {
        // A null location still yields a LocationInfo with all fields at 0.0, so callers never
        // need a null check.
        Location location = LocationHandler.getInstance().getLocation(context);
        LocationInfo locationInfo = new LocationInfo();
        if (location != null) {
            locationInfo.latitude = location.getLatitude();
            locationInfo.longitude = location.getLongitude();
            locationInfo.accuracy = location.getAccuracy();
            locationInfo.altitude = location.getAltitude();
            // getVerticalAccuracyMeters exists only from API 26 (O); below that verticalAccuracy
            // keeps its 0.0 default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) locationInfo.verticalAccuracy = location.getVerticalAccuracyMeters();
        } else {
            locationInfo.latitude = 0.0d;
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
        // Pixel diagonal divided by density*160 gives inches; e.g. 1200x1920 at density 2.0:
        // sqrt(1440000+3686400)=2264.2 px, /320 = 7.08 in, so "phone"; the same panel at density
        // 1.5 gives 2264.2/240 = 9.43 in, so "table".
        return Math.sqrt(Math.pow(displayMetrics.widthPixels, 2.0d) + Math.pow(displayMetrics.heightPixels, 2.0d)) / (displayMetrics.density * 160.0f) >= 8.0d ? "table" : "phone";
    }

    private static boolean isLandscape(Context context) {
        // Any other value, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    public static void requestPermissions(Context context) {
        // Runtime permission requests need an Activity; a null or non-Activity context, such as an
        // application context, is logged and ignored.
        if (context == null || !(context instanceof Activity)) {
            Logger.logDebug("su", "request permission error for context not an activity");
            return;
        }
        try {
            Activity activity = (Activity) context;
            // The combined branch must come first so both permissions go out in one request; each
            // else-if then asks only for the one still needed.
            if (needsStoragePermission(activity) && needsPhoneStatePermission(activity)) {
                // Activity.requestPermissions exists only from API 23 (M), so older versions use
                // the compat call; every branch shares request code 0, so the result callback
                // cannot tell the requests apart by code.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                    return;
                }
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else if (needsPhoneStatePermission(activity)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
                    return;
                }
                activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            } else if (needsStoragePermission(activity)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            }
        } catch (Throwable throwable) {
            // Any failure is only logged, so callers of requestPermissions never see an exception.
            Logger.logDebug("su", "request permissions error: " + throwable.getMessage());
        }
    }

    // True when the permission is denied and no rationale should be shown
    private static boolean needsPhoneStatePermission(Activity activity) {
        // Once the platform says a rationale should be shown, this returns false, and no request
        // is made for that permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
                return true;
            }
            return false;
        } else if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED || activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            return false;
        } else {
            return true;
        }
    }

    // True when the permission is denied and no rationale should be shown
    private static boolean needsStoragePermission(Activity activity) {
        // Same logic as needsPhoneStatePermission, applied to WRITE_EXTERNAL_STORAGE; true from
        // both sends the combined request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return true;
            }
            return false;
        } else if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED || activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        } else {
            return true;
        }
    }
}
