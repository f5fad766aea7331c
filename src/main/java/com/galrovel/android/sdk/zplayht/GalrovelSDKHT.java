package com.galrovel.android.sdk.zplayht;

import android.app.Activity;

import com.galrovel.android.sdk.zplayht.callback.IGalrovelSDKCallback;
import com.galrovel.android.sdk.zplayht.callback.GalrovelHTInitCallback;
import com.galrovel.android.sdk.zplayht.callback.GalrovelSDKGetTaskCallback;
import com.galrovel.android.sdk.zplayht.callback.GalrovelSDKReportTasksCallback;
import com.galrovel.android.sdk.zplayht.callback.GalrovelSDKRewardsCallback;
import com.galrovel.android.sdk.zplayht.controlcenter.GalrovelSDKManager;
import com.galrovel.android.sdk.zplayht.utils.Utils;

/**
 * Process-wide singleton that forwards every call to GalrovelUuidSDk or GalrovelSDKManager.
 */
public class GalrovelSDKHT {
	
	/**
	 * The holder class is loaded on the first getInstance call, so the instance is created lazily
	 * and class initialisation guarantees a single instance without locking.
	 */
	private static class LazyHolder {
		private static final GalrovelSDKHT INSTANCE = new GalrovelSDKHT();
	}

	public static final GalrovelSDKHT getInstance() {
		return LazyHolder.INSTANCE;
	}

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 *            上下文对象
	 * @param htInitComplete
	 *            初始化后回调接口
	 */
	public void init(final Activity activity, final GalrovelHTInitCallback htInitComplete) {
		// The String returned by GalrovelUuidSDk.init is discarded; the result arrives only through
		// the callback.
		GalrovelUuidSDk.init(activity, htInitComplete);
	}

	/**
	 * 展示推荐列表界面
	 * 
	 * @param activity
	 *            上下文对象
	 * @param screenOrientation
	 *            横竖屏方式
	 * @param callback
	 *            关闭界面后回调接口
	 */
	public void showRecommend(final Activity activity, final String screenOrientation, final IGalrovelSDKCallback callback) {
		// Posted to the UI thread so this can be called from any thread; it returns before the
		// list is shown.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.log("-------------show1:");
				GalrovelSDKManager.getInstance().showRecommend(activity, screenOrientation,callback);
			}
		});
	}
	
	/**
	 * 领取奖励
	 * 
	 * @param activity
	 * 	上下文对象
	 * @param callback
	 * 	领取奖励后回调接口
	 */
	public void getRewards(Activity activity, GalrovelSDKRewardsCallback callback) {
		GalrovelSDKManager.getInstance().getRewards(activity, callback);
	}
	
	/**
	 * 获取任务列表
	 * 
	 * @param activity
	 * 	上下文对象
	 * @param callback
	 * 	获取任务列表后回调接口
	 */
	public void getTaskList(Activity activity, GalrovelSDKGetTaskCallback callback) {
		GalrovelSDKManager.getInstance().getTaskList(activity, callback);
	}
	
	/**
	 * 任务上报
	 * 
	 * @param activity
	 * 	上下文对象
	 * @param eventId
	 * 任务ID
	 * @param callback
	 * 任务上报后回调接口
	 */
	public void reportingTasks(Activity activity, String eventId, GalrovelSDKReportTasksCallback callback) {
		GalrovelSDKManager.getInstance().reportingTasks(activity, eventId, callback);
	}
	
	/**
	 * 获取zplaydeviceID
	 * @param activity 上下文对象
	 * @return zplaydeviceID
	 */
	public String getGalrovelDeviceID(Activity activity) {
		return GalrovelSDKManager.getInstance().getGalrovelDeviceID(activity);
	}
	
	
	/**
	 * 设置调试模式
	 * 
	 * @param isDebug
	 * 	true,调试模式开启；false,调试模式关闭。
	 */
	public void setDebug(boolean isDebug) {
		GalrovelSDKManager.getInstance().setDebug(isDebug);
	}
}
