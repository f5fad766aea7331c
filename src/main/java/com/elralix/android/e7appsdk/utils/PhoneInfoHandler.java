/*
 * Reads the telephony device id and turns both a missing id and a missing permission into "", so
 * callers always get a string.
 */
package com.elralix.android.e7appsdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneInfoHandler {

	/** The telephony device id; "" when there is none or READ_PHONE_STATE is not granted. */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}
}
