/*
 * Test screen for the notification SDK: creating it starts GalrovelNotifier work with the
 * application context. Its click handler builds one download notification and one text
 * notification from hand-written key/value pairs.
 */
package com.galrovel.android.sdk.notify;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.galrovel.BumpHero.R;

import com.elralix.android.e7appsdk.utils.MapBuilder;
import com.galrovel.android.sdk.notify.uils.NotificationBuilder;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_message_pic);
		
		// The application context is passed rather than the Activity, so whatever the notifier
		// keeps is not tied to this screen's lifetime.
		GalrovelNotifier.startWork(getApplicationContext());
	}
	
	public void test(View view) {
		// MapBuilder pairs the key array with the value array by position, so both arrays must
		// stay the same length and in matching order when a field is added.
		NotificationBuilder.createDownloadNotification(
				getApplicationContext(), 
				MapBuilder.buildMap(
						new String[]{"id", "type", "title", "msg", "icon", "url", "issong", "isshake", "isremove"}, 
						new String[]{"1166", "2", "你好", "内容内容呢弄", "-", "http://gdown.baidu.com/data/wisegame/b38052a824761310/daotachuanqi_16576.apk", "0", "1", "0"}));
		
		NotificationBuilder.createTextNotification(
				getApplicationContext(), 
				MapBuilder.buildMap(
						new String[]{"id", "icon", "title", "msg", "url", "type"}, 
						new String[]{"1", "http://icons.example/icon/13975590401397202388139626262772.png", "你好", "内容内容呢弄", "http://gdown.baidu.com/data/wisegame/b38052a824761310/daotachuanqi_16576.apk", "0"}));
	}
	
	/**
	 * Repeats the startWork call from onCreate; nothing in this class calls it.
	 */
	public void test1() {
		GalrovelNotifier.startWork(getApplicationContext());
	}
	
	public static void main(String[] args) {
	}
}
