/*
 * Fetches one tracking URL with HtmlFetcher after ADEventReport.encodeParams rewrites it.
 */
package com.galrovel.android.sdk.zplayad.media.module.service;

import com.cysarel.net.HtmlFetcher;
import com.galrovel.android.sdk.zplayad.media.util.Logger;

/**
 * Requests one third-party tracking URL, its query encoded by ADEventReport.encodeParams.
 */
public class ThirdPartyReportTask implements Runnable {

	private final String url;

	public ThirdPartyReportTask(ADEventReport service, String url) {
		this.url = url;
	}

	@Override
	public void run() {
		// A null answer counts as failure; the body itself is not used, only logged as done.
		String answer = HtmlFetcher.fetchHtml(ADEventReport.encodeParams(url));
		Logger.debug("ADEventReport", "第三方上报" + (answer == null ? "失败: " : "完成: ") + url);
	}
}
