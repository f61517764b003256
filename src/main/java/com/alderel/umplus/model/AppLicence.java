/*
 * Plain holder whose fields match the applicence table columns one for one, including the spelling
 * of authkeyiD and the camel case of notBefore and notAfter.
 */
package com.alderel.umplus.model;

/**
 * 应用授权许可码（表 applicence 的一行）
 */
public class AppLicence {
	/**
	 * Set from the table's autoincrement key.
	 */
	private int id;
	private String appid;
	private String apppackagename;
	private String authkeyiD;
	private String licence;
	/**
	 * Both bounds are plain strings; nothing here checks their format or that notBefore comes
	 * before notAfter.
	 */
	private String notBefore;
	private String notAfter;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getApppackagename() {
		return apppackagename;
	}
	public void setApppackagename(String apppackagename) {
		this.apppackagename = apppackagename;
	}

	public String getAuthkeyiD() {
		return authkeyiD;
	}
	public void setAuthkeyiD(String authkeyiD) {
		this.authkeyiD = authkeyiD;
	}

	public String getLicence() {
		return licence;
	}
	public void setLicence(String licence) {
		this.licence = licence;
	}

	public String getNotBefore() {
		return notBefore;
	}
	public void setNotBefore(String notBefore) {
		this.notBefore = notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}
	public void setNotAfter(String notAfter) {
		this.notAfter = notAfter;
	}
}
