/*
 * Initializes the task-wall SDK by recording screen metrics into public static fields and reading
 * the app key, channel and secret from manifest meta-data. If those and a server key pass their
 * checks, it posts a signed form of device, app and screen values to the init URL. A reply with
 * errno "0" stores the returned uuid through UUIDHandler. The outcome goes to
 * GalrovelHTInitCallback, on the UI thread for network results, and init always returns null.
 */
package com.galrovel.android.sdk.zplayht;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

import com.galrovel.android.sdk.zplayht.callback.GalrovelHTInitCallback;
import com.galrovel.android.sdk.zplayht.constants.Constants;
import com.galrovel.android.sdk.zplayht.utils.Encrypter;
import com.galrovel.android.sdk.zplayht.utils.HttpHelper;
import com.galrovel.android.sdk.zplayht.utils.IHttpHelperListener;
import com.galrovel.android.sdk.zplayht.utils.Utils;
import com.galrovel.android.sdk.zplayht.utils.display.TerminalTypeHandler;
import com.galrovel.android.sdk.zplayht.utils.http.GalrovelADWebHandler;
import com.galrovel.android.sdk.zplayht.utils.json.JSONParser;
import com.galrovel.android.sdk.zplayht.utils.other.AppInfoHandler;
import com.galrovel.android.sdk.zplayht.utils.other.PhoneInfoHandler;
import com.galrovel.android.sdk.zplayht.utils.other.UUIDHandler;

import org.json.JSONObject;

/**
 * 任务墙初始化处理类
 * 
 *
 */
public class GalrovelUuidSDk {
	public static String TAG = "GalrovelUuidSDk";
	/**
	 * These four fields are rewritten on every init call and read back for the screenHeigh,
	 * screenWidth and terminalType values; they stay 0 until the first call.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int dpi;
	public static float density;
	/**
	 * Must run before the request is built, because the request reads the static fields this fills
	 * in.
	 */
	private static void getScreenAttribute(final Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
		screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
		dpi = dm.densityDpi; // 屏幕密度DPI（120 / 160 / 240） QVGA/HVGA/WVGA
		density = dm.density; // 屏幕密度（0.75 / 1.0 / 1.5）QVGA/HVGA/WVGA
	}
	/**
	 * 初始化SDK
	 * @param activity 上下文对象
	 * @param htInitComplete 初始化后回调接口
	 */
	public static String init(final Activity activity,final GalrovelHTInitCallback htInitComplete) {
		/*
		 * 第一步：获取当前设备屏幕属性
		 */
		getScreenAttribute(activity);
		/*
		 * 第二步：获取应用appKey
		 */
		// Key, channel, secret and server key must all pass; otherwise init ends without a network call,
		// calling onInitComplete(false) directly on the caller's thread. htInitComplete must be
		// non-null on those paths, since only the network result checks for null.
		final String appKey=Utils.getMetaDataValueFromManifest(activity, "Galrovel_AppKey");
		// Key, channel, secret and server key are checked in that order, and the first failure
		// calls onInitComplete(false) synchronously on the caller's thread.
		if (Utils.isNotNull(appKey)) {
			/*
			 * 第三步：获取应用appChannel
			 */
			final String appChannel=Utils.getMetaDataValueFromManifest(activity, "Galrovel_AppChannel");
			if (Utils.isNotNull(appChannel)) {
				/*
				 * 第四步：获取appSecret
				 */
				final String appSecret=Utils.getMetaDataValueFromManifest(activity,
						"Galrovel_AppSecret");
				if (Encrypter.isSecretValid(appSecret)) {
					/*
					 * 第五步：获取encryptKey
					 */
					final String encryptKey=Utils.getServerKey();
					if (Encrypter.isKeyValid(encryptKey)) {
						/*
						 * 第十步：计算当前时间戳
						 */
						int time=(int) (System.currentTimeMillis() / 1000);
						/*
						 * 第十一步：构建网络访问对象
						 */
						GalrovelADWebHandler webHandler = new GalrovelADWebHandler(Constants.url.getInitUrl(), activity);
						/*
						 * 第十二步：添加数据Map
						 */
						webHandler.addValue("androidId", PhoneInfoHandler.getAndroidID(activity));
						webHandler.addValue("appChannel",appChannel);
						/*
						 * 第八步：设置应用版本号
						 */
						String appVersion=AppInfoHandler.getAppVersionName(activity);
						webHandler.addValue("appVersion", appVersion);
						webHandler.addValue("appkey", appKey);
						// code reads the clock again, so its trailing seconds can differ from time
						// if a second boundary passes between the two reads.
						webHandler.addValue("code", PhoneInfoHandler.getModel()+PhoneInfoHandler.getManufacture()+PhoneInfoHandler.getBrand()+(int) (System.currentTimeMillis() / 1000));
						webHandler.addValue("imei", PhoneInfoHandler.getDeviceID(activity));
						webHandler.addValue("imsi", PhoneInfoHandler.getIMSI(activity));
						PhoneInfoHandler.Location geo = PhoneInfoHandler.getLocation(activity);
						webHandler.addValue("lat", geo.lat);
						webHandler.addValue("lng", geo.lng);
						webHandler.addValue("mac", PhoneInfoHandler.getMAC(activity));
						webHandler.addValue("net", PhoneInfoHandler.getNetEnv(activity));
						webHandler.addValue("os", "and");
						webHandler.addValue("packageName", activity.getPackageName());
						webHandler.addValue("plmn", PhoneInfoHandler.getPLMN(activity));
						webHandler.addValue("screenHeigh", GalrovelUuidSDk.screenHeight);
						webHandler.addValue("screenWidth",GalrovelUuidSDk.screenWidth);
						webHandler.addValue("sdkVersion", "2.1.0");
						webHandler.addValue("systemVersion", PhoneInfoHandler.getAndroidVersionName());
						webHandler.addValue("telModel", PhoneInfoHandler.getModel());
						webHandler.addValue("terminalType", TerminalTypeHandler.getTerminalType(GalrovelUuidSDk.screenWidth, GalrovelUuidSDk.screenHeight, density));
						webHandler.addValue("time", time);
						String params = webHandler.addValue("uuid", UUIDHandler.getUUID(activity)).toString();
						/*
						 * 第十三步：构造MD5签名
						 */
						StringBuffer content=webHandler.addValue("sign",
									Encrypter.doMD5EncodeWithLowercase(Encrypter.doMD5EncodeWithLowercase(params+
											"&encryptkey="+encryptKey)+time+appSecret)
									);
						/*
						 * 第十五步：通过HttpHelper工具类来进行网络访问请求
						 */
						HttpHelper httpHelper=HttpHelper.createHttpHelper();
						// The body is the whole parameter string, sign included, converted with
						// the platform default charset.
						httpHelper.postContentFromUrl(Constants.url.getInitUrl(), false, content.toString().getBytes(),new IHttpHelperListener() {
							
							@Override
							public void onSuccess(byte[] content) {
								Utils.log("InitSuccess"+HttpHelper.getStringFromBytes(content));
								// 解析json对象
								JSONObject json = JSONParser.buildJSON(HttpHelper.getStringFromBytes(content));
								// Any errno other than "0" reports false, and the stored uuid is
								// left unchanged.
								if (JSONParser.getValueFromJSONObject(json, "errno").equals("0")) {// 请求成功
									JSONObject jsonObject = JSONParser.getJSONObjectFromJSONObject(
											json , "data");
									String uuid = JSONParser.getValueFromJSONObject(
											jsonObject, "uuid");
									UUIDHandler.saveUUID(activity, uuid);
									doCallback(true);
								} else {
									Utils.log("InitFail"+HttpHelper.getStringFromBytes(content));
									
									doCallback(false);
								}
							}
							
							@Override
							public void onFail(byte[] content) {
								Utils.log("InitFaile"+HttpHelper.getStringFromBytes(content));
								Log.e("--------", "----------"+HttpHelper.getStringFromBytes(content));
								doCallback(false);
							}
							private void doCallback(final boolean isOK) {
								// Only network results check for a null callback; the failed-check
								// branches call it directly.
								if (htInitComplete != null) {
									activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											htInitComplete.onInitComplete(isOK);
										}
									});
									
								}
							}
						});
					}else{
						/*
						* no encryptKey
						*/
						htInitComplete.onInitComplete(false);
					}
				}else{
					/*
					* no appSecret
					*/
					htInitComplete.onInitComplete(false);
				}
			}else{
				// A missing channel ends init the same way as the other failed checks, with no
				// request sent.
				htInitComplete.onInitComplete(false);
			}
		}else{
			/*
			* no appKey
			*/
			htInitComplete.onInitComplete(false);
		}
		// The result arrives only through the callback.
		return null;
	}
}
