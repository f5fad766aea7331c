/*
 * Packs a request's url and body under the keys "url" and "data", the names
 * WebTaskHandler.doInBackground reads back.
 */
package com.elralix.android.e7appsdk.utils;

import java.util.HashMap;
import java.util.Map;

public class WebParamsMapBuilder {

	/** The parameters of one WebTaskHandler request; empty data means a GET. */
	public static Map<String, String> buildParams(String url, String data) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", url);
		params.put("data", data);
		return params;
	}
}
