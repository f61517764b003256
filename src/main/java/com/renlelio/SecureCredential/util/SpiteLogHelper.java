/*
 * Keeps risk events in a SQLite table until they are sent. insertRecord adds a row, query reads
 * the rows of one risk type in order, deleteRecord empties the table and closeDB releases the
 * handle. Every method goes through one cached writable database that db() reopens after closeDB.
 */
package com.renlelio.SecureCredential.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of the risk events (table log_records) until they are posted to the server.
 */
public class SpiteLogHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "spite_log.db";
	private static final String TABLE = "log_records";
	/**
	 * Cached handle, reopened by db() whenever it is null or has been closed.
	 */
	private SQLiteDatabase db;

	public SpiteLogHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE + " (id integer primary key autoincrement, risk_type text,"
				+ " procetime text, appid text, ciperequipmentid text, serialnumber text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private SQLiteDatabase db() {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		return db;
	}

	/** Records one event; a missing value is stored as "". */
	public void insertRecord(String riskType, String time, String appId, String cipherEquipmentId, String serialNumber) {
		ContentValues values = new ContentValues();
		values.put("risk_type", riskType);
		values.put("procetime", time);
		// Only these three columns turn null into ""; riskType and time are stored exactly as
		// given.
		values.put("appid", appId == null ? "" : appId);
		values.put("ciperequipmentid", cipherEquipmentId == null ? "" : cipherEquipmentId);
		values.put("serialnumber", serialNumber == null ? "" : serialNumber);
		db().insert(TABLE, null, values);
	}

	public Cursor execSQL(String sql) {
		return db().rawQuery(sql, null);
	}

	/** The events of one type, oldest first. */
	public Cursor query(String riskType) {
		// procetime is a text column, so rows follow the string order of the time values. The
		// autoincrement id breaks ties in insertion order.
		return db().query(TABLE, null, "risk_type = ?", new String[] {riskType}, null, null, "procetime, id");
	}

	public void deleteRecord() {
		// There is no where clause, so this removes every row of every risk type, not only the
		// rows just read.
		db().delete(TABLE, null, null);
	}

	public void closeDB() {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}
}
