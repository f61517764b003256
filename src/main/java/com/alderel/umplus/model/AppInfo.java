/*
 * Carries app details. Compared with AppInfoEx, the stored form, it has a visibility field, no row
 * id, and names the app ID appID rather than appidinfo.
 */
package com.alderel.umplus.model;

/**
 * 服务器返回的应用信息
 */
public class AppInfo {
	private String appID;
	private String name;
	/**
	 * The appinfo table has no column for visibility, so AppInfoDao does not keep this value.
	 */
	private int visibility;
	private String description;
	private String contactPerson;
	private String contactPhone;
	private String contactEmail;
	/**
	 * Held as plain text; nothing here checks its format.
	 */
	private String assignTime;

	public String getAppID() {
		return appID;
	}
	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getVisibility() {
		return visibility;
	}
	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public String getContactPerson() {
		return contactPerson;
	}
	public void setContactPerson(String contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPhone() {
		return contactPhone;
	}
	public void setContactPhone(String contactPhone) {
		this.contactPhone = contactPhone;
	}

	public String getContactEmail() {
		return contactEmail;
	}
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getAssignTime() {
		return assignTime;
	}
	public void setAssignTime(String assignTime) {
		this.assignTime = assignTime;
	}
}
