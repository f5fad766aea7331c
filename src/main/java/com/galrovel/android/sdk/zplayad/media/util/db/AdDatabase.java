/*
 * One process-wide SQLiteOpenHelper over galrovel_ad.db that holds ad download records.
 * queryRecord turns the first matching row into an AdRecord, and updateRecord writes an AdRecord
 * back by its id. deleteRecord removes all matching rows. AdEventSender finds a finished download
 * with queryRecord on the downloadid column.
 */
package com.galrovel.android.sdk.zplayad.media.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galrovel.android.sdk.zplayad.media.util.model.AdRecord;

/**
 * The downloaded ad apps, one row each in the table adrecord. Column names in the calls are
 * the callers' constants; values go in as parameters.
 */
public class AdDatabase extends SQLiteOpenHelper {

	private static final String TABLE = "adrecord";
	/**
	 * Shared by every caller. getInstance is synchronized, so two threads cannot build two
	 * helpers.
	 */
	private static AdDatabase instance;

	private AdDatabase(Context context) {
		// Schema version 1: onCreate runs only when the database file does not exist yet.
		super(context, "galrovel_ad.db", null, 1);
	}

	public static synchronized AdDatabase getInstance(Context context) {
		if (instance == null) {
			// Built from the application context, so the singleton does not keep an activity
			// alive.
			instance = new AdDatabase(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, downloadid TEXT, "
				+ "packagename TEXT, appkey TEXT, uuid TEXT, requestid TEXT, adid TEXT, title TEXT, "
				+ "savepath TEXT, initbackdata TEXT, requestbackdata TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The first record whose column holds the value, or null. */
	public AdRecord queryRecord(String column, String value) {
		// The value is bound as a ? argument, and ordering by id with limit "1" returns the lowest
		// id, the oldest row, e.g. rows 4 and 9 with the same downloadid give row 4.
		Cursor c = getReadableDatabase().query(TABLE, null, column + " = ?", new String[]{value},
				null, null, "id", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// downloadid and packagename are not copied into the record.
			return new AdRecord(c.getLong(c.getColumnIndexOrThrow("id")), text(c, "appkey"), text(c, "uuid"),
					text(c, "requestid"), text(c, "adid"), text(c, "title"), text(c, "savepath"),
					text(c, "initbackdata"), text(c, "requestbackdata"));
		} finally {
			// Runs on every path, so the cursor is closed even when getColumnIndexOrThrow throws
			// for a missing column.
			c.close();
		}
	}

	private static String text(Cursor c, String column) {
		return c.getString(c.getColumnIndexOrThrow(column));
	}

	/** Writes the record's fields to its row. */
	public void updateRecord(AdRecord record) {
		ContentValues values = new ContentValues();
		values.put("appkey", record.getAppKey());
		values.put("uuid", record.getUuid());
		values.put("requestid", record.getRequestId());
		values.put("adid", record.getAdId());
		values.put("title", record.getTitle());
		values.put("savepath", record.getSavePath());
		values.put("initbackdata", record.getInitBackData());
		values.put("requestbackdata", record.getRequestBackData());
		// downloadid and packagename keep their values. A record id with no row updates nothing.
		getWritableDatabase().update(TABLE, values, "id = ?", new String[]{String.valueOf(record.getId())});
	}

	public void deleteRecord(String column, String value) {
		// Removes every row whose column matches, not just the first.
		getWritableDatabase().delete(TABLE, column + " = ?", new String[]{value});
	}
}
