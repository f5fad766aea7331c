/*
 * Keeps SDK settings and identifiers in one private preferences file behind a process-wide
 * instance. The first getInstance call fixes the Context, so it must not be null; later calls may
 * pass null, as DownloadTask does. All setters share one Editor and commit synchronously,
 * returning whether the write succeeded.
 */
package com.cysarel.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * 存放和读取SDK所操作的数据;
 */

public class PrefsStore {
    private static final String DEVICE_ID = "galrovel.com.b";
    private static final String USER_AGENT = "galrovel.com.c";
    private static final String ADVERTISING_ID = "galrovel.com.d";
    private static final String LAST_REQUEST_TIME = "galrovel.com.e";
    private static final String PRELOAD_INTERVAL = "galrovel.com.f";
    private static final String PRESENT_INTERVAL = "galrovel.com.g";


    private static PrefsStore instance;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private Context context;

    @SuppressLint("CommitPrefEdits")
    private PrefsStore(Context context) {
        prefs = context.getSharedPreferences("galrovel.com.a", Context.MODE_PRIVATE);
        editor = prefs.edit();
        this.context = context;
    }

    public synchronized static PrefsStore getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }


    /**
     * Returns 0 when no request time has been stored yet.
     */
    public Long getLastRequestTime() {
        return prefs.getLong(LAST_REQUEST_TIME, 0L);
    }

    boolean setPreloadInterval(int minutes) {
        editor.putInt(PRELOAD_INTERVAL, minutes);
        return editor.commit();
    }

    public boolean setLastRequestTime(Long timeInMs) {
        editor.putLong(LAST_REQUEST_TIME, timeInMs);
        return editor.commit();
    }

    boolean setDeviceId(String value) {
        editor.putString(DEVICE_ID, value);
        return editor.commit();
    }

    public int getPreloadInterval() {
        // Defaults to 30 until setPreloadInterval stores a value.
        return prefs.getInt(PRELOAD_INTERVAL, 30);
    }

    public String getDeviceId(String def) {
        return prefs.getString(DEVICE_ID, def);
    }

    boolean setPresentInterval(int seconds) {
        editor.putInt(PRESENT_INTERVAL, seconds);
        return editor.commit();
    }

    public int getPresentInterval() {
        // Defaults to 60 until setPresentInterval stores a value.
        return prefs.getInt(PRESENT_INTERVAL, 60);
    }

    public boolean setUserAgent(String value) {
        editor.putString(USER_AGENT, value);
        return editor.commit();
    }

    public String getUserAgent(String def) {
        return prefs.getString(USER_AGENT, def);
    }

    /**
     * Returns the value stored by an earlier run of this method, or def, without waiting. The
     * background lookup stores the new id with apply, so the first call gets def and later calls
     * see the stored id.
     */
    String fetchAdvertisingId(String def) {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    String id = null;
                    if (info != null)
                        id = info.getId();
                    // A null info stores null, which removes the key, so later reads return def.
                    editor.putString(ADVERTISING_ID, id);
                    editor.apply();
                } catch (Throwable t) {
                    // Any Throwable from the lookup is only logged, and the previously stored id
                    // stays.
                    Logger.logDebug("ADConfig", t.getMessage());
                }
            }

        });
        return prefs.getString(ADVERTISING_ID, def);
    }

}
