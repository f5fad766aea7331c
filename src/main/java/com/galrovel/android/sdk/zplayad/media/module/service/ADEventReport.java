/*
 * Runs as a started service that takes a serialized AdEvent from the "entity" extra. It sends the
 * event's fields through an HttpRequester built from SdkConfig.getReportConfig() and passes a
 * readable event name to EventReportCallback. For type 4 and 5 events it also starts one
 * background thread per display or click URL. encodeParams is a standalone static helper that
 * URL-encodes query values.
 */
package com.galrovel.android.sdk.zplayad.media.module.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galrovel.android.sdk.zplayad.media.config.SdkConfig;
import com.galrovel.android.sdk.zplayad.media.entity.AdEvent;
import com.galrovel.android.sdk.zplayad.media.util.Logger;
import com.galrovel.android.sdk.zplayad.media.util.http.HttpRequester;

import java.net.URLEncoder;

/**
 * 描述：上报事件的服务
 *
 */
public class ADEventReport extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The name is used only for logging and for EventReportCallback; types outside 0–9 get
		// "def".
		final String name;
		AdEvent event = (AdEvent) intent.getSerializableExtra("entity");
		switch (event.getType()) {
		case 0:
			name = "播放";
			break;
		case 1:
			name = "播放完成";
			break;
		case 2:
			name = "重播";
			break;
		case 3:
			name = "播放关闭";
			break;
		case 4:
			name = "目标页显示";
			break;
		case 5:
			name = "目标页点击";
			break;
		case 6:
			name = "目标页下载";
			break;
		case 7:
			name = "目标页下载完成";
			break;
		case 8:
			name = "下载产品激活";
			break;
		case 9:
			name = "视频下载关闭";
			break;
		default:
			name = "def";
			break;
		}

		HttpRequester requester = new HttpRequester(SdkConfig.getReportConfig(),
				getApplicationContext());
		requester.addParam("appKey", event.getAppKey());
		requester.addParam("uuid", event.getUuid());
		requester.addParam("requestId", event.getRequestId());
		requester.addParam("adId", event.getAdId());
		requester.addParam("type", event.getType());
		requester.addParam("screenStatus", event.getScreenStatus());
		requester.addParam("dispTime", event.getDispTime());
		requester.addParam("dispStatus", event.getDispStatus());
		requester.addParam("initBackData", event.getInitBackData());
		requester.addParam("requestBackData", event.getRequestBackData());
		Logger.verbose("ADEventReport", "事件[" + name + "]开始上报");
		requester.request(new EventReportCallback(this, name));
		// The main report is requested first; only types 4 and 5 go on to third-party URLs, and
		// every other type skips this switch.
		switch (event.getType()) {
		case 4:
			// 目标页显示
			String[] dispUrls = event.getDisplayUrls();
			for (int i = 0; i < dispUrls.length; i++) {
				reportThirdParty(dispUrls[i]);
			}
			break;
		case 5:
			// 目标页点击
			String[] clickUrls = event.getClickUrls();
			for (String u : clickUrls) {
				reportThirdParty(u);
			}

			break;
		}
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// resend the event.
		return Service.START_NOT_STICKY;
	}

	// 上报第三方
	private void reportThirdParty(String url) {
		Logger.debug("ADEventReport", "准备上报第三方");
		// Each URL gets its own new thread running ThirdPartyReportTask, so three click URLs start
		// three threads.
		new Thread(new ThirdPartyReportTask(this, url)).start();

	}

	public static String encodeParams(String url) {
		try {
			String prefix = url.substring(0, url.indexOf("?") + 1);
			System.out.println(prefix);
			String params = url.substring(url.indexOf("?") + 1);
			StringBuffer sb = new StringBuffer("");
			sb.append(prefix);
			String[] paramsArray = params.split("&");
			System.out.println(paramsArray.length);
			for (String p : paramsArray) {
				String[] key_value = p.split("=");
				if (key_value.length == 2) {
					sb.append(key_value[0]);
					sb.append("=");
					sb.append(URLEncoder.encode(key_value[1], "utf-8"));
				} else {
					sb.append(key_value[0]);
					sb.append("=");
				}
				sb.append("&");
			}
			String result = sb.toString();
			// Drops the "&" appended after the last parameter.
			return result.substring(0, result.length() - 1);
		} catch (Throwable e) {
			// Rethrows any failure, including the checked UnsupportedEncodingException, unchanged
			// and without declaring it.
			throw sneakyThrow(e);
		}
	}

	// 将受检异常不经包装地原样抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is required,
		// while the thrown object keeps its real type. The declared return type lets callers write
		// throw sneakyThrow(e).
		throw (T) thrown;
	}

}
