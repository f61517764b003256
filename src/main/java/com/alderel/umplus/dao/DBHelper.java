/*
 * Owns the SQLite file and its five tables, and gives the DAOs thin insert, query, update and
 * delete wrappers. Each wrapper calls getWritableDatabase, which reopens the database after a
 * DAO's close(), so a DAO may close after every call. Column order in onCreate matters, because
 * AccountDao and AppInfoDao read columns by position.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * UniTrust的本地数据库：授权许可码、账号、证书、操作日志、应用信息。
 * 每个DAO调用完都会 close()，下次调用时重新打开。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "alderel_umplus.db";
	private static final int DB_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table applicence(id integer primary key autoincrement, appid text, apppackagename text,"
				+ " authkeyiD text, licence text, notBefore text, notAfter text)");
		db.execSQL("create table account(id integer primary key autoincrement, name text unique, password text,"
				+ " status integer, loginflag integer, identityname text, identitycode text, copyidphoto text,"
				+ " type integer, appid text, orgname text)");
		db.execSQL("create table cert(id integer primary key autoincrement, accountname text, envsn text,"
				+ " privatekey text, certtype text, containerid text, certificate text, certchain text, certsn text,"
				+ " keystore text, enccertificate text, enckeystore text, notbeforetime text, validtime text,"
				+ " signalg integer, algtype integer, status integer, uploadstatus integer)");
		db.execSQL("create table log(id integer primary key autoincrement, accountname text, type integer,"
				+ " certsn text, message text, sign text, createtime text, invoker text, signalg integer,"
				+ " isupload integer, invokerid text)");
		db.execSQL("create table appinfo(id integer primary key autoincrement, appidinfo text, name text,"
				+ " description text, contactperson text, contactphone text, contactemail text, assigntime text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public long insert(String table, ContentValues values) {
		// Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
		return getWritableDatabase().insert(table, null, values);
	}

	/**
	 * where 为空串时查询全部行
	 */
	public Cursor query(String table, String where, String... args) {
		// Results are always ordered by id, so DAOs that take the first row get the oldest
		// matching insert. args fill the ? placeholders in where.
		return getWritableDatabase().query(table, null, "".equals(where) ? null : where, args, null, null, "id");
	}

	public int delete(String table, String where, String... args) {
		return getWritableDatabase().delete(table, where, args);
	}

	public int update(String table, ContentValues values, String where, String... args) {
		return getWritableDatabase().update(table, values, where, args);
	}

	public Cursor rawQuery(String sql, String[] args) {
		return getWritableDatabase().rawQuery(sql, args);
	}
}
