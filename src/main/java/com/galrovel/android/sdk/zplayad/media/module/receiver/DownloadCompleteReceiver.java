/*
 * Handles a download-complete broadcast by looking up the download ID in AdDatabase. Only when a
 * matching AdRecord exists does it query DownloadManager for that download's status. On success it
 * replaces the record's save path with the file's real absolute path, updates the record, and
 * reports completion through AdEventSender.
 */
package com.galrovel.android.sdk.zplayad.media.module.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.galrovel.android.sdk.zplayad.media.report.AdEventSender;
import com.galrovel.android.sdk.zplayad.media.util.Logger;
import com.galrovel.android.sdk.zplayad.media.util.model.AdRecord;
import com.galrovel.android.sdk.zplayad.media.util.db.AdDatabase;

import java.io.File;
import java.net.URI;

/**
 * 描述：用于接受下载完成的消息
 *
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.info("DownloadCompleteReceiver", "接收到了downloadComplete的广播...");
		// A broadcast with no ID yields -1, which is then looked up as the string "-1".
		long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,
				-1);
		Logger.info("DownloadCompleteReceiver", "该次下载任务ID："+downId);
		AdDatabase db = AdDatabase.getInstance(context);
		// A null record means no SDK record holds this download ID, so only a log line follows.
		AdRecord record = db.queryRecord("downloadid", String.valueOf(downId));
		if (record != null) {
			Logger.info("DownloadCompleteReceiver", "查询该次下载的详细信息...");
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downId);
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Cursor c = dm.query(query);
			// Only the first cursor row is read; any status other than successful sends no event
			// and leaves the record unchanged.
			if (c.moveToNext()) {
				if (c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
					Logger.info("DownloadCompleteReceiver", "该次下载任务下载成功了...");
					String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					URI uri = URI.create(path);
					File f = new File(uri);
					Logger.info("DownloadCompleteReceiver", "设定保存路径："+record.getSavePath());
					String savePath = f.getAbsolutePath();
					// The record's path is overwritten with the path DownloadManager actually
					// used, and that same path is sent in the event.
					record.setSavePath(savePath);
					db.updateRecord(record);
					Logger.info("DownloadCompleteReceiver", "真实保存路径："+savePath);
					AdEventSender.sendDownloadComplete(context,
							String.valueOf(downId), savePath, true);
				}
			}
			c.close();
		}else {
			Logger.info("DownloadCompleteReceiver", "非本应用下载，无操作");
		}
	}
}
