/*
 * Runs one HTTP request per instance. doInBackground opens the url, writes data as the body when
 * it is non-empty, and reads the whole answer as UTF-8. onPostExecute then passes the body and the
 * recorded error to the WebTask. error is written on the worker thread and read on the main thread
 * only after AsyncTask has handed the result over.
 */
package com.elralix.android.e7appsdk.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Fetches the url of WebParamsMapBuilder's parameters in the background, posting the data when
 * there is some, and hands the body, or null and the error, to the WebTask on the main thread.
 */
public class WebTaskHandler extends AsyncTask<Map<String, String>, Void, String> {

	private final WebTask task;
	private final boolean postJson;
	/**
	 * Set only when the request throws and null on success, so callbacks see either (body, null)
	 * or (null, exception text).
	 */
	private String error;

	public WebTaskHandler(Context context, WebTask task) {
		this(context, task, false, false, null, -1, false, false);
	}

	/**
	 * postJson sends the data as JSON. The other options are passed switched off by the one
	 * caller that gives them, and have no effect.
	 */
	public WebTaskHandler(Context context, WebTask task, boolean postJson, boolean option1,
			String option2, int option3, boolean option4, boolean option5) {
		this.task = task;
		this.postJson = postJson;
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		try {
			String data = params[0].get("data");
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0].get("url")).openConnection();
			// Ten seconds each for connecting and reading, so an unresponsive server ends in a
			// timeout error passed to the callback rather than a task that never finishes.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// null or "" data skips the output stream and leaves the default GET. Any data makes
			// it a POST, because writing to the output stream switches the method.
			if (!TextUtils.isEmpty(data)) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", postJson ? "application/json; charset=utf-8"
						: "application/x-www-form-urlencoded; charset=utf-8");
				OutputStream out = conn.getOutputStream();
				out.write(data.getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws for status 400 and above, so error statuses also reach the
			// callback as null plus the exception text.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			error = String.valueOf(e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		task.doTask(result, error);
	}
}
