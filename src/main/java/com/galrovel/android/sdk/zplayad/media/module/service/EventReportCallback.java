/*
 * doTask logs the report's outcome under the event name, then calls stopSelf on ADEventReport. The
 * call sits outside the if, so the service stops after every reply, success or failure.
 */
package com.galrovel.android.sdk.zplayad.media.module.service;

import com.elralix.android.e7appsdk.utils.WebTask;
import com.galrovel.android.sdk.zplayad.media.util.Logger;

/**
 * Logs the outcome of one event report, then stops the service.
 */
public class EventReportCallback implements WebTask {

	private final ADEventReport service;
	private final String name;

	public EventReportCallback(ADEventReport service, String name) {
		this.service = service;
		this.name = name;
	}

	@Override
	public void doTask(String result, String message) {
		if (result == null) {
			Logger.verbose("ADEventReport", "事件[" + name + "]上报失败: " + message);
		} else {
			Logger.verbose("ADEventReport", "事件[" + name + "]上报成功");
		}
		service.stopSelf();
	}
}
