/*
 * Stores and looks up app records in the appinfo table, closing the database after each call.
 * Stored rows come back as AppInfoEx.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.AppInfoEx;

/**
 * 表 appinfo 的DAO：登录时取得的应用信息
 */
public class AppInfoDao {

	private DBHelper db;

	public AppInfoDao(Context context) {
		this.db = new DBHelper(context);
	}

	public int addAPPInfo(AppInfoEx appInfo) {
		ContentValues cv = new ContentValues();
		cv.put("appidinfo", appInfo.getAppidinfo());
		cv.put("name", appInfo.getName());
		cv.put("description", appInfo.getDescription());
		cv.put("contactperson", appInfo.getContactperson());
		cv.put("contactphone", appInfo.getContactphone());
		cv.put("contactemail", appInfo.getContactemail());
		cv.put("assigntime", appInfo.getAssigntime());
		// The table assigns the id; the returned value is -1 if the insert fails.
		int id = (int) db.insert("appinfo", cv);
		db.close();
		return id;
	}

	/**
	 * 没有该应用时为 null
	 */
	public AppInfoEx getAppInfoByAppID(String appID) {
		AppInfoEx appInfo = null;
		Cursor c = db.query("appinfo", "appidinfo=?", appID);
		// appidinfo is not unique, so when there are duplicates the oldest row is returned,
		// because query orders by id. Columns are read by position in table order.
		if (c.moveToFirst()) {
			appInfo = new AppInfoEx();
			appInfo.setId(c.getInt(0));
			appInfo.setAppidinfo(c.getString(1));
			appInfo.setName(c.getString(2));
			appInfo.setDescription(c.getString(3));
			appInfo.setContactperson(c.getString(4));
			appInfo.setContactphone(c.getString(5));
			appInfo.setContactemail(c.getString(6));
			appInfo.setAssigntime(c.getString(7));
		}
		c.close();
		db.close();
		return appInfo;
	}
}
