/*
 * Wraps Android logging behind a switch read once at class load: output happens only if a marker
 * file exists in the external storage root.
 */
package com.cysarel.net;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * 用来输出调试信息
 */


public class Logger {
    public static final boolean DEBUG_ENABLED =
            new File(Environment.getExternalStorageDirectory(), "galrovel.debugable").exists();

    public static void logDebug(String tag, String msg) {
        // Prefixing "" turns a null message into the text "null".
        if (DEBUG_ENABLED) Log.d("pa=> " + tag, "" + msg);
    }

    public static void logException(String tag, String msg, Exception e) {
        if (DEBUG_ENABLED) Log.e(tag, msg, e);
    }

    public static void logError(String tag, String msg) {
        if (DEBUG_ENABLED) Log.e(tag, msg);
    }
}
