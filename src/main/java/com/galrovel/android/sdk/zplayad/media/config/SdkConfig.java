/*
 * Returns a fixed report URL; changing this string redirects every event report.
 */
package com.galrovel.android.sdk.zplayad.media.config;

public class SdkConfig {

	/** Where ADEventReport sends its events. */
	public static String getReportConfig() {
		return "http://report.example/ad/event.php";
	}
}
