/*
 * Appends rows to the log table for the given account; nothing here reads, updates or deletes
 * them.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;

import com.alderel.umplus.model.OperationLog;

/**
 * 表 log 的DAO：用户操作记录
 */
public class LogDao {

	private DBHelper db;

	public LogDao(Context context) {
		this.db = new DBHelper(context);
	}

	public int addLog(OperationLog log, String accountName) {
		ContentValues cv = new ContentValues();
		cv.put("accountname", accountName);
		cv.put("type", log.getType());
		cv.put("certsn", log.getCertsn());
		cv.put("message", log.getMessage());
		cv.put("sign", log.getSign());
		cv.put("createtime", log.getCreatetime());
		cv.put("invoker", log.getInvoker());
		cv.put("signalg", log.getSignalg());
		cv.put("isupload", log.getIsupload());
		cv.put("invokerid", log.getInvokerid());
		// Returns the new row id, or -1 if the insert fails; the database is closed before
		// returning.
		int id = (int) db.insert("log", cv);
		db.close();
		return id;
	}
}
