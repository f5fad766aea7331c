/*
 * Both public methods go through post, which decides whether a picture must be fetched, and then
 * show, which builds and posts the notification. When icon holds a URL, the download and show both
 * run on a new thread; otherwise show runs on the caller's thread. show derives sound, vibration,
 * swipe behaviour and the tap action from the map. It posts under the message's numeric id, so a
 * later message with the same id replaces the earlier one.
 */
package com.galrovel.android.sdk.notify.uils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * Posts push messages as notifications. Map keys: id, title, msg, icon ("-" for none, else a
 * picture URL), url (opened on a tap), issong and isshake ("1" for sound, vibration), isremove
 * ("0" keeps the notification from being swiped away).
 */
public class NotificationBuilder {

	/**
	 * Channel id for Android 8 and later. Creating a channel again with the same id on every post
	 * does not make a second channel.
	 */
	private static final String CHANNEL = "galrovel_notify";

	/** A tap opens the file's URL, which the browser downloads. */
	public static void createDownloadNotification(Context context, Map<String, String> map) {
		post(context, map, android.R.drawable.stat_sys_download);
	}

	/** A tap opens the message's URL. */
	public static void createTextNotification(Context context, Map<String, String> map) {
		post(context, map, android.R.drawable.ic_dialog_info);
	}

	private static void post(final Context context, final Map<String, String> map, final int smallIcon) {
		final String icon = map.get("icon");
		// null, "-" and "" all mean no picture, so no thread is started and show runs at once.
		if (icon == null || icon.equals("-") || icon.equals("")) {
			show(context, map, smallIcon, null);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap picture = null;
				try {
					InputStream in = new URL(icon).openStream();
					// decodeStream gives null for data it cannot decode, which also leads to a
					// notification without a large icon.
					picture = BitmapFactory.decodeStream(in);
					in.close();
				} catch (Exception e) {
					// posted without the picture
				}
				show(context, map, smallIcon, picture);
			}
		}).start();
	}

	private static void show(Context context, Map<String, String> map, int smallIcon, Bitmap picture) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// The id both keys the notification and serves as the PendingIntent request code, so each
		// message id gets its own tap intent; "3" gives 3. A non-numeric id throws
		// NumberFormatException out of show.
		int id = Integer.parseInt(map.get("id"));
		// Bits are OR-ed together: issong "1" and isshake "1" give DEFAULT_SOUND |
		// DEFAULT_VIBRATE. Any value other than "1" leaves that bit off.
		int defaults = 0;
		if ("1".equals(map.get("issong"))) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if ("1".equals(map.get("isshake"))) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Only an exact "0" pins the notification, which is then ongoing and stays after a tap. A
		// missing or any other value makes it swipeable and cancelled on tap.
		boolean removable = !"0".equals(map.get("isremove"));
		Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("url")));
		// FLAG_UPDATE_CURRENT makes a later message with the same id replace the earlier intent's
		// data. Android 12 and later require an explicit mutability flag, which FLAG_IMMUTABLE
		// provides.
		builder.setSmallIcon(smallIcon)
				.setContentTitle(map.get("title"))
				.setContentText(map.get("msg"))
				.setDefaults(defaults)
				.setOngoing(!removable)
				.setAutoCancel(removable)
				.setContentIntent(PendingIntent.getActivity(context, id, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (picture != null) {
			builder.setLargeIcon(picture);
		}
		manager.notify(id, builder.build());
	}
}
