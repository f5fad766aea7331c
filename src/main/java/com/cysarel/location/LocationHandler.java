/*
 * Keeps one cached location fix and refreshes it on demand. getLocation returns the cache while it
 * is under ten minutes old. Otherwise it registers a shared listener with the GPS and/or network
 * provider, chosen by which location permission the app declares, and returns whatever fix it
 * already has, which may be null or stale. The listener runs on the main looper, stores the first
 * non-null fix and unregisters itself, and a main-thread timer unregisters it after a minute if no
 * fix arrives.
 */
package com.cysarel.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cysarel.net.Logger;

public final class LocationHandler {

    private static Activity activity;

    private static class InstanceHolder {

        private static LocationHandler instance =
                new LocationHandler(activity);

    }

    private LocationHandler(Activity activity) {
        LocationHandler.activity = activity;
    }

    public static LocationHandler getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holds the manager from the most recent request; removeLocationUpdates uses it to unregister
     * the listener, which is the same object for both providers.
     */
    private LocationManager locationManager;

    private Location lastLocation = null;
    /**
     * This stays 0 until the first fix arrives, so the freshness check fails until then.
     */
    private long lastLocationTime = 0L;

    private void startLocationRequest(Context context) {
        LocationLevel level = LocationUtils.getLocationLevel(context);
        // Requests need both a declared permission and at least one enabled provider; otherwise
        // nothing is requested and the cached value is left unchanged.
        if (level != LocationLevel.LEVEL_OFF && LocationUtils.isAnyProviderEnabled(context)) {
            switch (level) {
                case LEVEL_FINE:
                    requestGpsLocation(context);
                    requestNetworkLocation(context);
                    break;

                case LEVEL_COARSE:
                    requestNetworkLocation(context);
                    break;

                default:
                    break;
            }
            // A request that gets no fix within a minute is removed; the next getLocation asks again.
            handler.removeCallbacks(stopLocationRequest);
            handler.postDelayed(stopLocationRequest, 60000L);
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable stopLocationRequest = new Runnable() {

        @Override
        public void run() {
            removeLocationUpdates();
        }
    };

    /**
     * One listener serves GPS and network alike, so whichever provider answers first ends both
     * registrations through removeUpdates.
     */
    private final LocationListener locationListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            if (loc != null) {
                lastLocation = loc;
                lastLocationTime = System.currentTimeMillis();
                removeLocationUpdates();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    };

    private void requestNetworkLocation(Context context) {
        Logger.logDebug("LocationHandler", "request network location");
        if (LocationUtils.isProviderEnabled(context, LocationManager.NETWORK_PROVIDER)) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    // Asks for updates every 1 ms and every 0.1 m of movement, delivered on the
                    // context's main looper; only the first fix is kept because the listener then
                    // removes itself.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1L, 0.1f, locationListener, context.getMainLooper());
                } catch (SecurityException e) {
                    Logger.logException("LocationHandler", "network positioning failed", e);
                }
            }
        }
    }

    private boolean isLocationFresh(){
        // 600000 ms is ten minutes; e.g. a fix taken 9 minutes ago counts as fresh, while one 11
        // minutes old triggers a new request.
        boolean isFresh = System.currentTimeMillis() - lastLocationTime < 600000L;
        return (lastLocation != null) && isFresh;
    }

    private void removeLocationUpdates() {
        if (locationManager != null) {
            Logger.logDebug("LocationHandler", "remove loc listener");
            locationManager.removeUpdates(locationListener);
        }
    }

    private void requestGpsLocation(Context context) {
        Logger.logDebug("LocationHandler", "request gps location");
        if (LocationUtils.isProviderEnabled(context, LocationManager.GPS_PROVIDER)) {
            locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                try {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1L, 0.1f, locationListener, context.getMainLooper());
                } catch (SecurityException e) {
                    Logger.logError("LocationHandler", "gps positioning failed");
                }
            }
        }
    }

    /**
     * synchronized serializes callers, but the fix arrives later on the main looper, so the first
     * call after expiry still returns the older value or null.
     */
    public synchronized Location getLocation(Context context) {
        if (!isLocationFresh()) {
            startLocationRequest(context);
        }
        return lastLocation;
    }
}
