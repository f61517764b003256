/*
 * Saves, updates, deletes and looks up rows of the cert table. Each row is tied to an account by
 * the accountname column, which exists only in the table and not in Cert. Writes share values to
 * map fields to columns, reads share read to map rows back, and every call closes the database
 * when done.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.Cert;

import java.util.ArrayList;
import java.util.List;

/**
 * 表 cert 的DAO。证书按账号名保存
 */
public class CertDao {

	private DBHelper db;

	public CertDao(Context context) {
		this.db = new DBHelper(context);
	}

	/**
	 * Returns the new row id, or -1 if the insert fails; the id is not written back into cert.
	 */
	public int addCert(Cert cert, String accountName) {
		ContentValues cv = values(cert);
		cv.put("accountname", accountName);
		int id = (int) db.insert("cert", cv);
		db.close();
		return id;
	}

	/**
	 * Matches on cert.getId(), so the Cert must come from this table. Every column, including
	 * accountname, is overwritten.
	 */
	public void updateCert(Cert cert, String accountName) {
		ContentValues cv = values(cert);
		cv.put("accountname", accountName);
		db.update("cert", cv, "id=?", String.valueOf(cert.getId()));
		db.close();
	}

	public void deleteCert(int id) {
		db.delete("cert", "id=?", String.valueOf(id));
		db.close();
	}

	public Cert getCertByID(int id) {
		// Returns null when no row has this id.
		List<Cert> certs = read(db.query("cert", "id=?", String.valueOf(id)));
		return certs.isEmpty() ? null : certs.get(0);
	}

	public Cert getCertByEnvsn(String envsn, String accountName) {
		// If several rows share an envsn for one account, the one with the lowest id is returned.
		List<Cert> certs = read(db.query("cert", "envsn=? and accountname=?", envsn, accountName));
		return certs.isEmpty() ? null : certs.get(0);
	}

	public List<Cert> getAllCerts(String accountName) {
		return read(db.query("cert", "accountname=?", accountName));
	}

	/**
	 * id and accountname are left out: the database assigns id, and the callers add accountname.
	 */
	private ContentValues values(Cert cert) {
		ContentValues cv = new ContentValues();
		cv.put("envsn", cert.getEnvsn());
		cv.put("privatekey", cert.getPrivatekey());
		cv.put("certtype", cert.getCerttype());
		cv.put("containerid", cert.getContainerid());
		cv.put("certificate", cert.getCertificate());
		cv.put("certchain", cert.getCertchain());
		cv.put("certsn", cert.getCertsn());
		cv.put("keystore", cert.getKeystore());
		cv.put("enccertificate", cert.getEnccertificate());
		cv.put("enckeystore", cert.getEnckeystore());
		cv.put("notbeforetime", cert.getNotbeforetime());
		cv.put("validtime", cert.getValidtime());
		cv.put("signalg", cert.getSignalg());
		cv.put("algtype", cert.getAlgtype());
		cv.put("status", cert.getStatus());
		cv.put("uploadstatus", cert.getUploadstatus());
		return cv;
	}

	private List<Cert> read(Cursor c) {
		List<Cert> certs = new ArrayList<Cert>();
		// Columns are looked up by name, so this mapping does not depend on the table's column
		// order. An empty cursor yields an empty list.
		while (c.moveToNext()) {
			Cert cert = new Cert();
			cert.setId(c.getInt(c.getColumnIndex("id")));
			cert.setEnvsn(c.getString(c.getColumnIndex("envsn")));
			cert.setPrivatekey(c.getString(c.getColumnIndex("privatekey")));
			cert.setCerttype(c.getString(c.getColumnIndex("certtype")));
			cert.setContainerid(c.getString(c.getColumnIndex("containerid")));
			cert.setCertificate(c.getString(c.getColumnIndex("certificate")));
			cert.setCertchain(c.getString(c.getColumnIndex("certchain")));
			cert.setCertsn(c.getString(c.getColumnIndex("certsn")));
			cert.setKeystore(c.getString(c.getColumnIndex("keystore")));
			cert.setEnccertificate(c.getString(c.getColumnIndex("enccertificate")));
			cert.setEnckeystore(c.getString(c.getColumnIndex("enckeystore")));
			cert.setNotbeforetime(c.getString(c.getColumnIndex("notbeforetime")));
			cert.setValidtime(c.getString(c.getColumnIndex("validtime")));
			cert.setSignalg(c.getInt(c.getColumnIndex("signalg")));
			cert.setAlgtype(c.getInt(c.getColumnIndex("algtype")));
			cert.setStatus(c.getInt(c.getColumnIndex("status")));
			cert.setUploadstatus(c.getInt(c.getColumnIndex("uploadstatus")));
			certs.add(cert);
		}
		c.close();
		db.close();
		return certs;
	}
}
