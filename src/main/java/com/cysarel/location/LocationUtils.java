/*
 * Static helpers for LocationHandler that report which location providers are enabled and which
 * permission tier the app's manifest declares. A missing service or a failure maps to false or
 * LEVEL_OFF rather than an exception.
 */
package com.cysarel.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.cysarel.net.Logger;

final class LocationUtils {
    static boolean isAnyProviderEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER) || isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    static boolean isProviderEnabled(Context context, String provider) {
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isProviderEnabled = false;
        if (locationManager != null) {
            try {
                // A SecurityException, like a missing LocationManager, leaves the result false.
                isProviderEnabled = locationManager.isProviderEnabled(provider);
            } catch (SecurityException se) {
            }
        }
        return isProviderEnabled;
    }

    static LocationLevel getLocationLevel(Context context) {
        // Fine takes precedence over coarse when both are declared, so LEVEL_FINE requests use
        // both providers.
        if (hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return LocationLevel.LEVEL_FINE;
        } else if (hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return LocationLevel.LEVEL_COARSE;
        } else {
            return LocationLevel.LEVEL_OFF;
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        try {
            // Reads the permissions requested in the package's manifest, not whether they are
            // granted at runtime; any exception, including iterating a null array, yields false.
            String[] requestedPermissions = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS)
                    .requestedPermissions;
            for (String requestedPermission : requestedPermissions) {
                if (permission.equals(requestedPermission)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.logDebug("GpsStatusGetter", e.getMessage());
        }
        return false;
    }
}
