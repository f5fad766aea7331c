/*
 * Logs errors to Android's log under the fixed tag "Android".
 */
package com.galrovel.helper;

import android.util.Log;

public class Logger {

    public static void LogError(String msg) {
        Log.e("Android", msg);
    }
}
