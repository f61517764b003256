/*
 * Mirrors the appinfo table. AppInfoDao fills each field from the column at the matching position,
 * from 0 for id through 7 for assigntime, and writes all fields except id when inserting.
 */
package com.alderel.umplus.model;

/**
 * 本地保存的应用信息（表 appinfo 的一行）
 */
public class AppInfoEx {
	/**
	 * Assigned by the table on insert. addAPPInfo does not write it; it returns the id instead of
	 * setting it here.
	 */
	private int id;
	/**
	 * The key that getAppInfoByAppID matches on.
	 */
	private String appidinfo;
	private String name;
	private String description;
	private String contactperson;
	private String contactphone;
	private String contactemail;
	private String assigntime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getAppidinfo() {
		return appidinfo;
	}
	public void setAppidinfo(String appidinfo) {
		this.appidinfo = appidinfo;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getContactperson() {
		return contactperson;
	}
	public void setContactperson(String contactperson) {
		this.contactperson = contactperson;
	}

	public String getContactphone() {
		return contactphone;
	}
	public void setContactphone(String contactphone) {
		this.contactphone = contactphone;
	}

	public String getContactemail() {
		return contactemail;
	}
	public void setContactemail(String contactemail) {
		this.contactemail = contactemail;
	}

	public String getAssigntime() {
		return assigntime;
	}
	public void setAssigntime(String assigntime) {
		this.assigntime = assigntime;
	}
}
