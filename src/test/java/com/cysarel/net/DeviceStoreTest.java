/*
 * Robolectric tests for device-side helpers: CacheDir's removal of expired cache files,
 * PrefsStore's stored intervals and advertising id, and DeviceInfo's connectivity checks and
 * permission request. Each test sets up state through Android shadows or real files in a temporary
 * folder, then asserts only what the helper reports.
 */
package com.cysarel.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {

    /**
     * A fresh folder per test, removed afterwards, so cache files from one run never affect
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void expiredCacheFilesGoNewerStay() throws Exception {
        CacheDir dir = CacheDir.getInstance(tmp.getRoot().getPath());
        String cache = dir.getCacheDirectory();
        // The cache directory is expected at GALROVELAds/cache under the root passed to
        // getInstance.
        assertEquals(new File(tmp.getRoot(), "GALROVELAds/cache").getPath(), cache);
        File old = new File(cache, "old.mp4");
        File fresh = new File(cache, "fresh.mp4");
        assertTrue(old.createNewFile() && fresh.createNewFile());
        // Ages of 25 and 23 hours put the two files on either side of a cutoff between them; only
        // the older one should go.
        old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
        fresh.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L);
        dir.clearExpiredCache();
        // Polls up to 100 × 20 ms, two seconds, because removal may finish after clearExpiredCache
        // returns.
        for (int i = 0; i < 100 && old.exists(); i++) Thread.sleep(20);
        assertFalse(old.exists());
        assertTrue(fresh.exists());
    }

    @Test
    public void prefsKeepValuesWithDefaultsAndAdvertisingIdFailureKeepsStored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsStore prefs = PrefsStore.getInstance(app);
        // Defaults on a fresh store: 30, 60 and 0.
        assertEquals(30, prefs.getPreloadInterval());
        assertEquals(60, prefs.getPresentInterval());
        assertEquals(0L, (long) prefs.getLastRequestTime());
        // Each setter reports success as a boolean, and all three must be true before the values
        // are read back.
        assertTrue(prefs.setPreloadInterval(5) && prefs.setPresentInterval(7) && prefs.setLastRequestTime(99L));
        assertEquals(5, prefs.getPreloadInterval());
        assertEquals(7, prefs.getPresentInterval());
        assertEquals(99L, (long) prefs.getLastRequestTime());

        // With nothing stored, the fallback argument comes back unchanged.
        assertEquals("def", prefs.fetchAdvertisingId("def"));
        // No advertising service on this device: the lookup fails and the stored value stays.
        app.getSharedPreferences("galrovel.com.a", Context.MODE_PRIVATE).edit().putString("galrovel.com.d", "ad-1").commit();
        assertEquals("ad-1", prefs.fetchAdvertisingId("def"));
        Thread.sleep(500);
        // The second read after 500 ms checks that nothing finishing later replaced the stored
        // "ad-1" with the fallback.
        assertEquals("ad-1", prefs.fetchAdvertisingId("def"));
    }

    @Test
    public void connectionStateFollowsWifiAndMobile() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi connected and mobile disconnected. The steps below flip each network in turn and
        // expect isNetworkConnected to be true whenever either one is connected.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.DISCONNECTED));
        assertTrue(DeviceInfo.isWifiConnected(app));
        assertFalse(DeviceInfo.isMobileConnected(app));
        assertTrue(DeviceInfo.isNetworkConnected(app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.DetailedState.DISCONNECTED));
        // Both networks now disconnected, so nothing is connected.
        assertFalse(DeviceInfo.isNetworkConnected(app));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.DetailedState.CONNECTED));
        // Mobile alone connected is enough again.
        assertTrue(DeviceInfo.isNetworkConnected(app));
        // A null context gives false instead of throwing.
        assertFalse(DeviceInfo.isWifiConnected(null));
    }

    private static NetworkInfo network(int type, NetworkInfo.DetailedState state) {
        // isConnected follows the state, so a DISCONNECTED network also reports not connected.
        // isAvailable is always true, so only the connection state matters.
        return ShadowNetworkInfo.newInstance(state, type, 0, true, state == NetworkInfo.DetailedState.CONNECTED);
    }

    @Test
    public void anActivityAsksForBothPermissionsAnotherContextIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The application context is not an activity, so no request is recorded on the activity.
        DeviceInfo.requestPermissions(RuntimeEnvironment.getApplication());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        DeviceInfo.requestPermissions(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With neither permission granted, one request carries both in this order, under request
        // code 0.
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, request.requestedPermissions);
        // Phone state granted: only storage is asked for.
        shadowOf(activity).grantPermissions("android.permission.READ_PHONE_STATE");
        DeviceInfo.requestPermissions(activity);
        // A granted permission drops out of the list, but the request for the rest is still made.
        assertArrayEquals(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
