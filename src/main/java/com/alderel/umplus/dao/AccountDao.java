/*
 * Reads and writes the account table through DBHelper, closing the database after each call. Rows
 * map to Account by column position in first, so that order must follow the table definition.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.Account;

/**
 * 表 account 的DAO。同名账号只保留一行：每次登录写入新的 tokenID
 */
public class AccountDao {

	private DBHelper db;

	public AccountDao(Context context) {
		this.db = new DBHelper(context);
	}

	public void add(Account account) {
		// Deleting first keeps the unique name column from rejecting the insert. The new row also
		// gets a higher id, which getLoginAccount's id desc ordering then prefers.
		db.delete("account", "name=?", account.getName());
		db.insert("account", values(account));
		db.close();
	}

	public void update(Account account) {
		db.update("account", values(account), "name=?", account.getName());
		db.close();
	}

	public void deleteByName(String name) {
		db.delete("account", "name=?", name);
		db.close();
	}

	public Account queryByName(String name) {
		return first(db.query("account", "name=?", name));
	}

	/**
	 * 当前登录的账号（最近登录、未注销的一个），没有时为 null
	 */
	public Account getLoginAccount() {
		// Rows with status -1 are skipped; if several have loginflag 1, the most recently inserted
		// one wins.
		return first(db.rawQuery("select * from account where loginflag=1 and status<>-1 order by id desc", null));
	}

	public int count() {
		Cursor c = db.rawQuery("select count(*) from account", null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		db.close();
		return count;
	}

	private ContentValues values(Account account) {
		ContentValues cv = new ContentValues();
		cv.put("name", account.getName());
		cv.put("password", account.getPassword());
		cv.put("status", account.getStatus());
		cv.put("loginflag", account.getLoginFlag());
		cv.put("identityname", account.getIdentityName());
		cv.put("identitycode", account.getIdentityCode());
		cv.put("copyidphoto", account.getCopyIDPhoto());
		cv.put("type", account.getType());
		cv.put("appid", account.getAppId());
		cv.put("orgname", account.getOrgName());
		return cv;
	}

	private Account first(Cursor c) {
		Account account = null;
		if (c.moveToFirst()) {
			// Positions 1 to 10 follow the table's column order after id: name, password, status,
			// loginflag, identityname, identitycode, copyidphoto, type, appid, orgname.
			account = new Account(c.getString(1), c.getString(2), c.getInt(3), c.getInt(4), c.getString(5),
					c.getString(6), c.getString(7), c.getInt(8), c.getString(9), c.getString(10));
			account.setId(c.getInt(0));
		}
		c.close();
		db.close();
		return account;
	}
}
