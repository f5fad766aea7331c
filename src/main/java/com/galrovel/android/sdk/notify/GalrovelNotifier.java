/*
 * Pulls push messages from PUSH_URL with a plain GET and turns each into a notification. The
 * WebTaskHandler callback runs on the main thread and parses the body as a JSON array. It copies
 * the nine known fields of each entry into a map, with missing ones as "", and lets type choose
 * which NotificationBuilder method posts it.
 */
package com.galrovel.android.sdk.notify;

import android.content.Context;

import com.elralix.android.e7appsdk.utils.JSONParser;
import com.elralix.android.e7appsdk.utils.LogUtils;
import com.elralix.android.e7appsdk.utils.WebParamsMapBuilder;
import com.elralix.android.e7appsdk.utils.WebTask;
import com.elralix.android.e7appsdk.utils.WebTaskHandler;
import com.galrovel.android.sdk.notify.uils.NotificationBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the push messages and posts each as a notification.
 */
public class GalrovelNotifier {

	private static final String TAG = "GalrovelNotifier";
	private static final String PUSH_URL = "http://push.example/notify/messages.php";
	/**
	 * The fields copied from every message; NotificationBuilder reads them under these exact
	 * names.
	 */
	private static final String[] KEYS = {"id", "type", "title", "msg", "icon", "url", "issong", "isshake", "isremove"};

	/**
	 * The server answers a JSON array of messages; type "2" is posted as a download
	 * notification, any other as a text notification.
	 */
	public static void startWork(final Context context) {
		new WebTaskHandler(context, new WebTask() {

			@Override
			public void doTask(String result, String message) {
				// A failed request is only logged; nothing is retried here.
				if (result == null) {
					LogUtils.v(TAG, "push request failed: " + message);
					return;
				}
				try {
					// A body that is not an array, or an entry that is not an object, throws into
					// the catch below. The catch logs and stops there, and messages posted before
					// the bad entry stay posted.
					JSONArray messages = new JSONArray(result);
					for (int i = 0; i < messages.length(); i++) {
						JSONObject item = messages.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						for (String key : KEYS) {
							map.put(key, JSONParser.getValueFromJSONObject(item, key));
						}
						// Only the exact string "2" chooses the download form. The playUnity
						// message with type "1", or a missing type read as "", gets a text
						// notification.
						if ("2".equals(map.get("type"))) {
							NotificationBuilder.createDownloadNotification(context, map);
						} else {
							NotificationBuilder.createTextNotification(context, map);
						}
					}
				} catch (Exception e) {
					LogUtils.v(TAG, "bad push messages: " + e);
				}
			}
		}).execute(WebParamsMapBuilder.buildParams(PUSH_URL, ""));
	}
}
