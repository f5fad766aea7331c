/*
 * Starts ad event reports. sendEvent hands an AdEvent to the ADEventReport service in an Intent.
 * sendDownloadComplete first looks up the AdRecord stored for a finished download, reports it, and
 * can then open the package installer.
 */
package com.galrovel.android.sdk.zplayad.media.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galrovel.android.sdk.zplayad.media.entity.AdEvent;
import com.galrovel.android.sdk.zplayad.media.module.service.ADEventReport;
import com.galrovel.android.sdk.zplayad.media.util.Logger;
import com.galrovel.android.sdk.zplayad.media.util.db.AdDatabase;
import com.galrovel.android.sdk.zplayad.media.util.model.AdRecord;

import java.io.File;

public class AdEventSender {

	/** Starts ADEventReport with the event under "entity". */
	public static void sendEvent(Context context, AdEvent event) {
		context.startService(new Intent(context, ADEventReport.class).putExtra("entity", event));
	}

	/**
	 * Sends the download-complete event (type 7) of the record with this download id; with
	 * install true, opens the package installer on the saved file.
	 */
	public static void sendDownloadComplete(Context context, String downloadId, String savePath, boolean install) {
		AdRecord ar = AdDatabase.getInstance(context).queryRecord("downloadid", downloadId);
		// With no stored record for this download id, nothing is reported and no installer opens.
		if (ar == null) {
			return;
		}
		// Fixed values for this event: type 7, screenStatus 1, dispTime 9999, dispStatus 1, and no
		// third-party URLs.
		sendEvent(context, new AdEvent(ar.getAppKey(), ar.getUuid(), ar.getRequestId(), ar.getAdId(),
				ar.getTitle(), 7, 1, 9999, 1, ar.getInitBackData(), ar.getRequestBackData(), null, null));
		if (install) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(savePath)), "application/vnd.android.package-archive");
				// The context need not be an activity, and starting an activity from any other
				// context without NEW_TASK throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				Logger.info("AdEventSender", "installer not opened: " + e);
			}
		}
	}
}
