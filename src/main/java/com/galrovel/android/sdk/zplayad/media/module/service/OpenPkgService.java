/*
 * Started with a package name in the "pkg" extra, the service checks AdDatabase for a record saved
 * under that package. When one exists, it builds a type-8 AdEvent from the record, deletes the
 * saved file, sends the event, removes the record by id, and opens the package's launch activity.
 * Otherwise it only logs.
 */
package com.galrovel.android.sdk.zplayad.media.module.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.galrovel.android.sdk.zplayad.media.entity.AdEvent;
import com.galrovel.android.sdk.zplayad.media.report.AdEventSender;
import com.galrovel.android.sdk.zplayad.media.util.Logger;
import com.galrovel.android.sdk.zplayad.media.util.model.AdRecord;
import com.galrovel.android.sdk.zplayad.media.util.db.AdDatabase;

import java.io.File;

/**
 * 描述：打开产品服务
 *
 */
public class OpenPkgService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info("OpenPkgService", "服务创建！");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Context context = getApplicationContext();
		String packageName = intent.getStringExtra("pkg");
		AdDatabase db = AdDatabase.getInstance(context);
		AdRecord ar = db.queryRecord("packagename", packageName);
		if (ar != null) {
			Logger.info("OpenPkgService", "包名：" + packageName + "存在于待安装的表中，认为是广告sdk下载的该应用安装成功...");
			Logger.info("OpenPkgService", "将激活事件上报到服务器...");
			// Type 8 is the activation event in ADEventReport's naming. The other fixed numbers
			// are passed as given, and the two URL arrays are null.
			AdEvent event = new AdEvent(ar.getAppKey(), ar.getUuid(),
					ar.getRequestId(), ar.getAdId(), ar.getTitle(),
					8,
					1,
					9999,
					1,ar.getInitBackData(),
					ar.getRequestBackData(),null,null);
			// The record's save path must be non-null here, since new File(null) throws before the
			// event is sent or the record removed.
			File file = new File(ar.getSavePath());
			if(file.exists()){
				file.delete();
			}
			AdEventSender.sendEvent(context, event);
			db.deleteRecord("id", String.valueOf(ar.getId()));
			try {
				PackageManager pm = context.getPackageManager();
				// getLaunchIntentForPackage returns null for a package with no launcher activity;
				// the resulting exception is caught and only printed.
				Intent it = pm.getLaunchIntentForPackage(packageName);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			Logger.info("OpenPkgService", "包名：" + packageName + "不存在于待安装的表中，认为不是广告sdk下载的该应用，不进行任何处理...");
		}
		return Service.START_NOT_STICKY;
	}

}
