/*
 * Checks the query string that RequestBuilder.buildRequestParams returns for an ad request, and
 * how LocationHandler fills its location fields. Each query is split back into decoded key/value
 * pairs so that values can be compared as typed. Location permission is set by the manifest, and
 * each provider is switched on or off through Robolectric's LocationManager shadow. The steps run
 * in order and build on each other: provider state, pending location listeners, the one-minute
 * request timeout and the package's version name all carry from one assertion to the next.
 */
package com.cysarel.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;


import com.cysarel.location.LocationHandler;

import java.net.URLDecoder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestBuilderTest {

    /**
     * Splits on '&' and then on the first '=' only, so '=' inside a value is kept; URLDecoder
     * turns '+' back into a space. A pair without '=' would throw, and a repeated key keeps its
     * last value.
     */
    private static Map<String, String> parse(String query) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    @Test
    public void queryHoldsIdsDeviceFieldsHashedIdsAndReportedLocation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The raw android id contains spaces so that the query can be checked for leaking it
        // unhashed.
        Settings.Secure.putString(app.getContentResolver(), "android_id", "my android id");
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(31.5);
        loc.setLongitude(121.25);

        // The inputs include a space, an '&' and padding: "unit&2" must come back whole, so it was
        // percent-encoded, and " ch9 " must come back trimmed.
        String query = RequestBuilder.buildRequestParams(app, "app 1", "unit&2", "video", " ch9 ");
        Map<String, String> p = parse(query);
        assertEquals("app 1", p.get("app_id"));
        assertEquals("unit&2", p.get("ad_unit_id"));
        assertEquals("video", p.get("request_type"));
        assertEquals("ch9", p.get("channel_id"));
        assertEquals("cn.galrovel.BumpHero", p.get("app_bundle_id"));
        assertEquals("2.1.1", p.get("sdk_version"));
        assertEquals(StringUtils.md5("my android id"), p.get("android_id"));
        assertEquals(StringUtils.md5(""), p.get("imsi"));
        // An encoded, unhashed android id would appear as "android+id"; only its md5 may be sent.
        assertFalse(query.contains("android+id"));
        // No provider enabled: no location is asked for, so none arrives.
        shadowOf(lm).simulateLocation(loc);
        // Both providers are off, so no listener was registered and the simulated fix never
        // reaches LocationHandler.
        shadowOf(Looper.getMainLooper()).idle();
        // The latitude is read from the first query, which was built with no location and so
        // reports zero.
        assertEquals("0.0", p.get("latitude"));
        assertNull(LocationHandler.getInstance().getLocation(app));

        // The manifest requests both location permissions: a location the provider reports is sent.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        RequestBuilder.buildRequestParams(app, "a", "u", "t", null);
        // Enabling GPS makes the next build register a location listener.
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // No fix within a minute: the request ends, and the next one asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 60 seconds with no fix, the listener is removed.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        // A fresh build registers a new listener, so the fix simulated next is received and
        // stored.
        RequestBuilder.buildRequestParams(app, "a", "u", "t", null);
        shadowOf(lm).simulateLocation(loc);
        shadowOf(Looper.getMainLooper()).idle();
        // A third build is needed to read the stored fix: 31.5 and 121.25 appear exactly as set,
        // and a null channel id is sent as an empty value.
        p = parse(RequestBuilder.buildRequestParams(app, "a", "u", "t", null));
        assertEquals("31.5", p.get("latitude"));
        assertEquals("121.25", p.get("longitude"));
        assertEquals("", p.get("channel_id"));

        // A missing value, such as an app without a version name, is sent empty.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = null;
        // The version name was set to null on the package info, so app_version is present but
        // empty while other fields stay filled.
        p = parse(RequestBuilder.buildRequestParams(app, "a", "u", "t", null));
        assertEquals("", p.get("app_version"));
        assertEquals("a", p.get("app_id"));
    }
}
