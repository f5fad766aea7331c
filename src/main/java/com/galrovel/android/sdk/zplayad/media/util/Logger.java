/*
 * Thin wrappers over android.util.Log at info, verbose and debug level, keeping the caller's tag.
 */
package com.galrovel.android.sdk.zplayad.media.util;

import android.util.Log;

public class Logger {

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
