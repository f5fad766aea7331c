/*
 * Value object that AdEventSender passes to ADEventReport as an Intent extra, which is why it is
 * Serializable. All fields are set once in the constructor and only read afterwards. The two URL
 * arrays are stored and returned as the same references, so changing an array a caller holds
 * changes the event.
 */
package com.galrovel.android.sdk.zplayad.media.entity;

import java.io.Serializable;

/**
 * One ad event for ADEventReport: the ad's identity, the event type (0 play to 9 video download
 * closed), the display state, and for types 4 and 5 the third-party display and click URLs.
 */
public class AdEvent implements Serializable {

	/**
	 * A fixed serial version keeps events readable across serialization as long as the field
	 * layout stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private final String appKey;
	private final String uuid;
	private final String requestId;
	private final String adId;
	private final String title;
	/**
	 * AdEventSender.sendDownloadComplete passes 7 here.
	 */
	private final int type;
	private final int screenStatus;
	/**
	 * sendDownloadComplete passes 9999; screenStatus and dispStatus both get 1 there.
	 */
	private final int dispTime;
	private final int dispStatus;
	/**
	 * Both back-data strings are copied through from the stored AdRecord.
	 */
	private final String initBackData;
	private final String requestBackData;
	/**
	 * Both URL arrays may be null; the download-complete event passes null for each.
	 */
	private final String[] displayUrls;
	private final String[] clickUrls;

	public AdEvent(String appKey, String uuid, String requestId, String adId, String title, int type,
			int screenStatus, int dispTime, int dispStatus, String initBackData, String requestBackData,
			String[] displayUrls, String[] clickUrls) {
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.title = title;
		this.type = type;
		this.screenStatus = screenStatus;
		this.dispTime = dispTime;
		this.dispStatus = dispStatus;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
		this.displayUrls = displayUrls;
		this.clickUrls = clickUrls;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getUuid() {
		return uuid;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getAdId() {
		return adId;
	}

	public int getType() {
		return type;
	}

	public int getScreenStatus() {
		return screenStatus;
	}

	public int getDispTime() {
		return dispTime;
	}

	public int getDispStatus() {
		return dispStatus;
	}

	public String getInitBackData() {
		return initBackData;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public String[] getDisplayUrls() {
		return displayUrls;
	}

	public String[] getClickUrls() {
		return clickUrls;
	}
}
