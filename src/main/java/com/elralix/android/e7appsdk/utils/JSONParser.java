/*
 * Lenient org.json helpers: a parse failure becomes null instead of an exception, and a null
 * object or an absent key reads as "".
 */
package com.elralix.android.e7appsdk.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	/** The JSON object in the text, or null when it holds none. */
	public static JSONObject buildJSON(String text) {
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			return null;
		}
	}

	/** The value under the key as text; "" when the object or the key is missing. */
	public static String getValueFromJSONObject(JSONObject json, String key) {
		// optString also converts non-string values to text, e.g. a number 3 reads as "3".
		return json == null ? "" : json.optString(key, "");
	}
}
