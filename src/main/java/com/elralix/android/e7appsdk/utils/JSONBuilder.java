/*
 * Turns a key-value map into an org.json JSONObject; ConvertSDK builds its request bodies with it.
 */
package com.elralix.android.e7appsdk.utils;

import java.util.Map;

import org.json.JSONObject;

public class JSONBuilder {

	/** A JSON object of the map; nested maps become nested objects. */
	public static JSONObject buildJSON(Map<String, ?> map) {
		return new JSONObject(map);
	}
}
