/*
 * Validates the caller's activity and app key, stores the key and the screen's pixel size through
 * AdDatabase, and then starts an InitTask. The task receives the key, the screen size, density and
 * density DPI, an HttpRequester built from SdkConfig.getConfig(), and the callback. initMedia only
 * forwards to startInit.
 */
package com.galrovel.android.sdk.zplayad.media;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.galrovel.android.sdk.zplayad.media.config.SdkConfig;
import com.galrovel.android.sdk.zplayad.media.util.http.HttpRequester;
import com.galrovel.android.sdk.zplayad.media.util.db.AdDatabase;
import com.galrovel.android.sdk.zplayad.media.interf.InitCallBack;

/**
 * 描述： 这就是咱们的广告入口，核心类
 * 
 */
public class GalrovelAD {

	/**
	 * 开启初始化
	 * 
	 * @param activity
	 *            当前页面
	 * @param appKey
	 *            应用的appKey
	 */
	public static void initMedia(Activity activity, String appKey,
			InitCallBack callBack) {

		startInit(activity, appKey, callBack);

	}

	public static void startInit(final Activity activity, String appKey,
			InitCallBack callBack) {
		// Both checks run before anything is written, so a null argument throws RuntimeException
		// with nothing saved.
		if (activity == null) {
			throw new RuntimeException(
					"The param \"activity\" should not be null!!");
		}
		if (appKey == null) {
			throw new RuntimeException(
					"The param \"appKey\" should not be null!!");
		}
		AdDatabase.saveString(activity, "media_appKey", appKey);

		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		float density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）QVGA/HVGA/WVGA
		int densityDpi = dm.densityDpi; // 屏幕密度DPI（120 / 160 / 240） QVGA/HVGA/WVGA
		int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
		// Only width and height are persisted; density and densityDpi reach the task only as
		// constructor arguments.
		AdDatabase.saveInt(activity, "screenWidth", screenWidth);
		AdDatabase.saveInt(activity, "screenHeight", screenHeight);

		HttpRequester requester = new HttpRequester(SdkConfig.getConfig(),
				activity);
		// The empty array passes no arguments to execute, so the task's inputs all come through
		// its constructor.
		new InitTask(requester, appKey, activity, screenWidth, screenHeight,
				density, densityDpi, callBack).execute(new String[] {});

	}

}
