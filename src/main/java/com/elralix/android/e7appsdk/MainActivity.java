/*
 * Test screen for the web-request helper: its handler fires two independent WebTaskHandler
 * requests to the same address with empty parameters, and each completion callback only logs a
 * marker, whatever the result.
 */
package com.elralix.android.e7appsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.galrovel.BumpHero.R;

import com.elralix.android.e7appsdk.utils.LogUtils;
import com.elralix.android.e7appsdk.utils.WebParamsMapBuilder;
import com.elralix.android.e7appsdk.utils.WebTask;
import com.elralix.android.e7appsdk.utils.WebTaskHandler;

public class MainActivity extends Activity {
	
	private static final String TAG = "MainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_message_pic);
	}
	
	/**
	 * The View parameter fits the signature of an XML onClick handler. The two requests are
	 * started back to back, so their callbacks may arrive in either order.
	 */
	public void test(View view) {
		new WebTaskHandler(this, new WebTask() {
			
			@Override
			public void doTask(String result, String exception) {
				
				LogUtils.v(TAG, "OK1");
			}
		}).execute(WebParamsMapBuilder.buildParams("http://www.163.com", ""));
		
		new WebTaskHandler(this, new WebTask() {
			
			@Override
			public void doTask(String result, String exception) {
				LogUtils.v(TAG, "OK1");
			}
		}).execute(WebParamsMapBuilder.buildParams("http://www.163.com", ""));
	}
}
