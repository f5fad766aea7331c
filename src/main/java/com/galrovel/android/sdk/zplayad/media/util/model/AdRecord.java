/*
 * An AdDatabase row as a Java object. id is the table's primary key and is how updateRecord finds
 * the row again. Only savePath can change after construction; the other fields are final.
 */
package com.galrovel.android.sdk.zplayad.media.util.model;

/**
 * One downloaded ad app, as stored in AdDatabase.
 */
public class AdRecord {

	private final long id;
	private final String appKey;
	private final String uuid;
	private final String requestId;
	private final String adId;
	private final String title;
	/**
	 * The only mutable field. A new value reaches the database only when the record is passed to
	 * AdDatabase.updateRecord.
	 */
	private String savePath;
	private final String initBackData;
	private final String requestBackData;

	public AdRecord(long id, String appKey, String uuid, String requestId, String adId, String title,
			String savePath, String initBackData, String requestBackData) {
		this.id = id;
		this.appKey = appKey;
		this.uuid = uuid;
		this.requestId = requestId;
		this.adId = adId;
		this.title = title;
		this.savePath = savePath;
		this.initBackData = initBackData;
		this.requestBackData = requestBackData;
	}

	public long getId() {
		return id;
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

	public String getTitle() {
		return title;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public String getInitBackData() {
		return initBackData;
	}

	public String getRequestBackData() {
		return requestBackData;
	}
}
