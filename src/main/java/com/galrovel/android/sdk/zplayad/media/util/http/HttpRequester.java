/*
 * Collects form-encoded pairs and sends them through WebTaskHandler. request reads the parameters
 * as they stand at that moment, so pairs added afterwards go only with a later request.
 */
package com.galrovel.android.sdk.zplayad.media.util.http;

import android.content.Context;

import com.elralix.android.e7appsdk.utils.WebParamsMapBuilder;
import com.elralix.android.e7appsdk.utils.WebTask;
import com.elralix.android.e7appsdk.utils.WebTaskHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Posts form parameters to a URL off the main thread; the outcome reaches the callback.
 */
public class HttpRequester {

	private final String url;
	private final Context context;
	private final StringBuilder params = new StringBuilder();

	public HttpRequester(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	public void addParam(String key, String value) {
		try {
			// Values are URL-encoded and keys are not; null becomes an empty value.
			// addParam("a","x y") then addParam("b",null) gives "a=x+y&b=".
			params.append(params.length() == 0 ? "" : "&").append(key).append('=')
					.append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public void addParam(String key, int value) {
		addParam(key, String.valueOf(value));
	}

	public void request(WebTask callback) {
		// With no parameters the data is "" and WebTaskHandler sends a GET instead of a POST.
		new WebTaskHandler(context, callback).execute(WebParamsMapBuilder.buildParams(url, params.toString()));
	}
}
