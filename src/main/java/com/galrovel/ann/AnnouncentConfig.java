/*
 * Decides whether to show a game announcement and then shows it in a full-screen dialog. initSDK
 * reads GameID and ChannelID from an XML asset, checks the network and posts a signed JSON
 * request. The reply's onoff, node and num fields pick a display rule, and the result is reported
 * through InitCallBack.State. Display counts and dates are kept in SharedPreferences between
 * launches. The reply also sets the static show flag and url, which showAnnouncement later reads,
 * so initSDK must finish with a positive state before showAnnouncement is called. All state is
 * static and shared by every caller.
 */
package com.galrovel.ann;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout.LayoutParams;

import com.elralix.android.e7appsdk.utils.JSONBuilder;
import com.elralix.android.e7appsdk.utils.JSONParser;
import com.elralix.android.e7appsdk.utils.MapBuilder;
import com.elralix.android.e7appsdk.utils.PhoneInfoHandler;
import com.elralix.android.e7appsdk.utils.WebParamsMapBuilder;
import com.elralix.android.e7appsdk.utils.WebTask;
import com.elralix.android.e7appsdk.utils.WebTaskHandler;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 公告整合
 *
 */
public class AnnouncentConfig {
	// 实例
	public static AnnouncentConfig announcentconfig;

	/** 公告初始化的类 **/
	public static AnnouncentConfig Initialize() {
		// The instance is created on the first call and the same one is returned afterward. Every
		// other member is static, so the instance carries no state of its own.
		if (announcentconfig == null) {
			announcentconfig = new AnnouncentConfig();
		}
		return announcentconfig;
	}

	/**
	 * Set by initSDK and used by every later response and by showAnnouncement. It must be assigned
	 * before either of them runs.
	 */
	public static InitCallBack initcallback;

	public AnnouncentConfig() {

	}

	// 游戏ID
	public static String gameID = "";

	// 渠道
	public static String channelID = "";

	/**
	 * Becomes true only when the server reply has onoff equal to "1". showAnnouncement shows the
	 * dialog only while it is true.
	 */
	public static Boolean show = false;

	/**
	 * Holds the last value read by getAppVersionName, which falls back to it when the package
	 * lookup throws.
	 */
	public static String versionName = "";



	/** 初始化公告 回调 **/
	public static abstract class InitCallBack {
		/**
		 * The codes this class reports are: 0 for no network, missing IDs, a failed or "0" reply,
		 * or onoff turned off; 1 for the first showing of a once-only notice; 2 for a counted
		 * showing; 3 for do not show.
		 */
		public abstract void State(int state);
        /**
         * Reported by showAnnouncement: 0 for no network, 1 when the dialog is shown, 2 when show
         * is false, and 3 when the quit button closes the dialog.
         */
        public abstract void ShowState(int printState);
	}

	/** 公告初始化 **/
	public static void initSDK(final Activity activity,
			InitCallBack callback) {

		// Stored first because the network callbacks and showAnnouncement call it through the
		// static field, not through the parameter.
		initcallback = callback;

		/**
		 * 读取xml配置
		 */
		try (InputStream in = activity.getAssets().open("GalrovelConfig.xml")) {
			// Read failures are only printed, so a missing or broken asset leaves the IDs empty
			// and leads to State(0) below.
			pullxml(in);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**
		 * 网络判断
		 */
		ConnectivityManager cManager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cManager.getActiveNetworkInfo();

		// With no active or available network, State(0) is reported synchronously and no request
		// is made.
		if (info != null && info.isAvailable()) {

		} else {
			callback.State(0);
			return;
		}

		// Both IDs are required, because the request and its signature are built from them.
		if (!gameID.equals("") && !channelID.equals("")) {
			AnnouncentConfigInit(activity);
		} else {
			show = false;
			initcallback.State(0);
		}
	}

	// 公告初始化
	private static void AnnouncentConfigInit(final Activity activity) {

		// The timestamp is sent inside data but is not part of the signature.
		long ts = System.currentTimeMillis();
		String device = PhoneInfoHandler.getIMEI(activity);
		// The signature is the lowercase MD5 of gameID, channelID and the device IMEI joined with
		// a fixed suffix. It is sent beside data, not inside it.
		String sign = Encrypter.doMD5EncodeWithLowercase(gameID + channelID
				+ device + "YOUR_SIGN_SALT");

		try {
			// 执行网络请求
			new WebTaskHandler(activity, new WebTask() {

				@Override
				public void doTask(final String result, String message) {

					// A null result counts as a failed request. Every callback is posted to the UI
					// thread, so listeners can touch views directly.
					if (result == null) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								initcallback.State(0);

							}
						});

					} else if (result.equals("0")) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								initcallback.State(0);

							}
						});
					} else {

						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								// Parsing and all branching run on the UI thread, which also
								// performs the SharedPreferences writes made by the display rules
								// below.
								JSONObject jsonObject = JSONParser
										.buildJSON(result);

								String onOff = JSONParser
										.getValueFromJSONObject(jsonObject,
												"onoff");
								String node = JSONParser
										.getValueFromJSONObject(jsonObject,
												"node");
								String num = JSONParser
										.getValueFromJSONObject(jsonObject,
												"num");
								String addr = JSONParser
										.getValueFromJSONObject(jsonObject,
												"nurl");

								// Only onoff "1" turns the notice on. It also copies nurl into
								// url, which is the page the dialog loads.
								if (onOff.equals("1")) {// 判断onoff

									show = true;
									url = addr;
									// Node "1" is a once-only notice. The stored "show" value
									// starts as 1, so the first launch reports State(1) and writes
									// 3, and every later launch reports State(3).
									if (node.equals("1")) {// 判断node

										if (ReadData(activity, "show") == 3) { // 判断信息是是否已读

											initcallback.State(3);
										} else {
											initcallback.State(1);
											WriteData(activity, "show", 3);// 设置已读
										}
									} else if (node.equals("2")) {

										// Node "2" is driven by num: "0" never shows, "1" shows on
										// every launch, and "2" to "4" show that many times per
										// calendar day.
										if (num.equals("0")) {// 判断是否显示

											initcallback.State(3);
										} else if (num.equals("1")) {// 每次启动都显示

											initcallback.State(2);
										} else if (getTime() == ReadData(
												activity, "day")) {// 判断是否是同一天

											// The stored nums value is an int, so it is turned
											// into a string before comparing. A changed num on the
											// server falls into the else branch and restarts the
											// day's count.
											if (num.equals(ReadData(activity,
													"nums")
													+ "")) {// 判断是否是同配置

												// The remaining-count value goes down by one on each
												// showing. For example, with num "3" the first
												// showing of the day writes 2, then the next
												// launches write 1 and 0, which gives three State(2)
												// reports; after that State(3).
												if (ReadData(activity, "num") == 3) {

													initcallback.State(2);
													WriteData(activity, "num", 2);

												} else if (ReadData(activity, "num") == 2) {

													initcallback.State(2);
													WriteData(activity, "num", 1);

												} else if (ReadData(activity,
														"num") == 1) {
													initcallback.State(2);
													WriteData(activity, "num", 0);

												} else {
													// 不再显示
													initcallback.State(3);
												}

											} else {
												// 不是同配置，重新写入日期和次数
												WriteData(activity, "day",
														getTime());

												// The stored remaining count is one less than num,
												// because the current launch already uses one
												// showing.
												if (num.equals("2")) {

													initcallback.State(2);
													WriteData(activity, "num", 1);
													WriteData(activity, "nums",
															2);// 写入一天显示
																// 2次

												} else if (num.equals("3")) {
													initcallback.State(2);
													WriteData(activity, "num", 2);
													WriteData(activity, "nums",
															3);// 写入一天显示 3次

												} else if (num.equals("4")) {
													initcallback.State(2);
													WriteData(activity, "num", 3);
													WriteData(activity, "nums",
															4);// 写入一天显示
																// 4次

												}

											}

										} else {
											// 不是同一天，重新写入日期和次数
											WriteData(activity, "day",
													getTime());

											// A new day restarts the count. The stored day starts
											// at the default 1, which never equals a yyyyMMdd
											// value, so the very first launch always comes here.
											if (num.equals("2")) {

												initcallback.State(2);
												WriteData(activity, "num", 1);

												WriteData(activity, "nums", 2);// 写入一天显示
																				// 2次

											} else if (num.equals("3")) {
												initcallback.State(2);
												WriteData(activity, "num", 2);
												WriteData(activity, "nums", 3);// 写入一天显示
																				// 3次

											} else if (num.equals("4")) {
												initcallback.State(2);
												WriteData(activity, "num", 3);
												WriteData(activity, "nums", 4);// 写入一天显示
																				// 4次

											}
										}
									} else {

										// Any node other than "1" or "2" means do not show.
										initcallback.State(3);
									}
								} else {
									// Clearing show here also stops a dialog from appearing if
									// showAnnouncement is called after this reply.
									show = false;
									initcallback.State(0);
								}
							}
						});
					}
				}
			}, true, false, null, -1, false, false).execute(
					WebParamsMapBuilder
							.buildParams(
									"https://notice.example/in/noticein.php",
									JSONBuilder
											.buildJSON(
													MapBuilder
															.buildMap(new String[] {
																	"data",
																	"sign" },
																	new Object[] {
																			MapBuilder
																					.buildMap(
																							new String[] {
																									"gameID",
																									"channelID",
																									"device",
																									"devicetype",
																									"versionID",
																									"ts" },
																							new String[] {
																									gameID,
																									channelID,
																									device,
																									"2",
																									getAppVersionName(activity),
																									String.valueOf(ts) }),
																			sign }))
											.toString()));
		} catch (Exception e) {

			// Only exceptions thrown while building or starting the request land here, and they
			// report State(0) on the calling thread.
			initcallback.State(0);
		}
	}

	/**
	 * Set from the reply's nurl field. It stays null until a reply has turned the notice on.
	 */
	public static String url;

	/** 显示公告 **/
	public static void showAnnouncement(final Activity activity) {

		// Everything runs on the UI thread, so this method can be called from any thread.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				int screenWidth = dm.widthPixels;
				int screenHeigh = dm.heightPixels;

				// Sizes are scaled against a design size of 800 by 480 pixels.
				double widthScale = screenWidth / 800.0;
				double heightScale = screenHeigh / 480.0;

				final Dialog dialog = new Dialog(activity, IdentifierGetter
						.getStyleIdentifier(activity, "announcent_dialogFull"));
				View contentView = LayoutInflater
						.from(activity)
						.inflate(
								IdentifierGetter.getLayoutIndentifier(activity,
										"announcement"), null);
				ImageView title_bg = (ImageView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "announcement_titlebg"));
				LayoutParams titlebg_Params = (LayoutParams) title_bg
						.getLayoutParams();
				// For example, on a 1280 by 720 screen the width is 1088. The height is 720*14/20
				// = 504 in integer math, multiplied by 1.6/1.5, which gives 537. Without that
				// aspect factor the background would follow the screen's aspect instead of the
				// design's.
				titlebg_Params.width = screenWidth * 17 / 20;
				titlebg_Params.height = (int) (screenHeigh * 14 / 20 * (widthScale / heightScale));
				title_bg.setLayoutParams(titlebg_Params);



				ImageView title = (ImageView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "announcement_title"));
				LayoutParams title_Params = (LayoutParams) title
						.getLayoutParams();
				// A margin of three twentieths of the screen width on each side keeps the title
				// inside the background, which is seventeen twentieths wide.
				title_Params.setMargins(screenWidth * 3 / 20, 0,
						screenWidth * 3 / 20, 0);
				title.setLayoutParams(title_Params);

				//上边框
				ImageView ann_bxtop = (ImageView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "ann_bxtop"));
				LayoutParams ann_bxtop_Params = (LayoutParams) ann_bxtop
						.getLayoutParams();
				// The border images scale each dimension by its own axis factor, so they stretch
				// when the screen's aspect differs from 800 by 480.
				ann_bxtop_Params.height = (int) (30.0 * heightScale);
				ann_bxtop_Params.width = (int) (45.0 * widthScale);
				ann_bxtop.setLayoutParams(ann_bxtop_Params);
				//右边框
				ImageView ann_bxright = (ImageView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "ann_bxright"));
				LayoutParams ann_bxright_Params = (LayoutParams) ann_bxright
						.getLayoutParams();
				ann_bxright_Params.height = (int) (28.0 * heightScale);
				ann_bxright_Params.width = (int) (28.0 * widthScale);
				ann_bxright.setLayoutParams(ann_bxright_Params);
				//左边框
				ImageView ann_bxleft = (ImageView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "ann_bxleft"));
				LayoutParams ann_bxleft_Params = (LayoutParams) ann_bxleft
						.getLayoutParams();
				ann_bxleft_Params.height = (int) (28.0 * heightScale);
				ann_bxleft_Params.width = (int) (28.0 * widthScale);
				ann_bxleft.setLayoutParams(ann_bxleft_Params);
				//底部边框
				ImageView ann_bottom = (ImageView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "ann_bottom"));
				LayoutParams ann_bottom_Params = (LayoutParams) ann_bottom
						.getLayoutParams();
				// Only the bottom border's height is scaled; its width stays as the layout defines
				// it.
				ann_bottom_Params.height = (int) (50.0 * heightScale);
				ann_bottom.setLayoutParams(ann_bottom_Params);


				WebView webView = (WebView) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "announcement_webView"));
                // The transparent color and zero alpha let the background image show through the
                // page.
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.getBackground().setAlpha(0);
				LayoutParams linearParams = (LayoutParams) webView
						.getLayoutParams();
				// The WebView gets exactly the size of the title background, so changing one
				// without the other misaligns the page.
				linearParams.width = titlebg_Params.width;
				linearParams.height = titlebg_Params.height;
				webView.setLayoutParams(linearParams);

				// android 外部链接不会跳到浏览器
				// 打开网页
				WebSettings wSet = webView.getSettings();
				// JavaScript is enabled for the page at url. Setting a WebViewClient keeps link
				// navigation inside this WebView, and its only override just calls the parent.
				wSet.setJavaScriptEnabled(true);

				webView.loadUrl(url);
				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {

						super.onPageFinished(view, url);
					}
				});

				Button quitBtn = (Button) contentView
						.findViewById(IdentifierGetter.getIDIndentifier(
								activity, "announcement_quitBtn"));
				LayoutParams quitBtn_Params = (LayoutParams) quitBtn
						.getLayoutParams();
				quitBtn_Params.setMargins(0, 0, 0, 0);
				quitBtn.setLayoutParams(quitBtn_Params);
				// Closing the dialog is the only way ShowState(3) is reported.
				quitBtn.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(android.view.View v) {
						dialog.dismiss();
						initcallback.ShowState(3);

					}

				});
				dialog.setContentView(contentView);

				// 网络状态判断
				ConnectivityManager cManager = (ConnectivityManager) activity
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cManager.getActiveNetworkInfo();

				// The network is checked again when the dialog is about to be shown. With no
				// network, the dialog is built but never shown.
				if (info != null && info.isAvailable()) {
					if (show) {
						dialog.show();// 弹出对话框
						initcallback.ShowState(1);
					} else {
						initcallback.ShowState(2);
					}

				} else {
					initcallback.ShowState(0);
				}

			}
		});

	}

	/**
	 * 读取XML 读取
	 *
	 * @throws Exception
	 */
	public static void pullxml(InputStream in) throws Exception {
		// Walks the asset's events and keeps the text of the first text event after each GameID
		// and ChannelID start tag. A later tag with the same name overwrites the earlier value.
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {

			case XmlPullParser.START_TAG:

				if (parser.getName().equals("GameID")) {

					// next() moves from the start tag to its text event, and getText() reads that
					// event.
					parser.next();
					if (!parser.getText().equals(null)) {

						gameID = parser.getText();
					}
					// This break only leaves the switch. The loop then advances past the text
					// event that was just read.
					break;
				} else if (parser.getName().equals("ChannelID")) {
					parser.next();
					if (!parser.getText().equals(null)) {

						channelID = parser.getText();
					}

				}
				break;

			case XmlPullParser.END_TAG:

				break;
			}
			// Advancing here is what ends the loop at END_DOCUMENT.
			eventType = parser.next();
		}
	}

	/** 获取应用程序版本名称信息 **/
	public static String getAppVersionName(Activity activity) {

		try {
			PackageManager pm = activity.getPackageManager();

			PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);

			// The value is also kept in the static field, so an exception on a later call returns
			// the last version found.
			versionName = pi.versionName;

			// A missing or empty version name is sent as an empty string.
			if (null == versionName || versionName.length() <= 0) {

				return "";
			}

		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}

		return versionName;
	}



	/** 设置配置信息 **/
	public static void WriteData(Activity activity, String filename, int num) {
		// Each key is stored in its own preferences file named after the key. commit() writes
		// synchronously, so the next ReadData in the same reply sees the value.
		SharedPreferences mySharedPreferences = activity.getSharedPreferences(
				filename, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putInt(filename, num);
		editor.commit();

	}

	/** 读取数据 **/
	public static int ReadData(Activity activity, String filename) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				filename, Activity.MODE_PRIVATE);
		// A key that was never written reads as 1. The display rules above depend on that default
		// for the first launch.
		return sharedPreferences.getInt(filename, 1);
	}

	/** 设置配置信息 **/
	public static void WritedayData(Activity activity, String timeday) {
		// Keeps a string under "time" in the "timeday" file, separate from the int keys written by
		// WriteData.
		SharedPreferences mySharedPreferences = activity.getSharedPreferences(
				"timeday", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putString("time", timeday);
		editor.commit();

	}

	/** 读取数据 **/
	public static String ReaddayData(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences(
				"timeday", Activity.MODE_PRIVATE);
		// Returns an empty string when nothing has been stored yet.
		return sharedPreferences.getString("time", "");
	}
	/** 获取系统时间 **/
	public static int getTime() {

		// Formats today in the device's default time zone as yyyyMMdd and parses it as an
		// eight-digit integer. Equal values therefore mean the same calendar day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		return Integer.parseInt(time);

	}

}
