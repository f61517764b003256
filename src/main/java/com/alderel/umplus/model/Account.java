/*
 * Holds one account record as stored in the account table. AccountDao builds it with the
 * ten-argument constructor and writes it back through the getters.
 */
package com.alderel.umplus.model;

/**
 * 本地账号（表 account 的一行）。orgName 保存登录时生成的 tokenID
 */
public class Account {
	/**
	 * Row id from the database: the constructor leaves it at 0, and AccountDao sets it after
	 * reading.
	 */
	private int id;
	/**
	 * Unique in the table; AccountDao.add replaces any row with the same name.
	 */
	private String name;
	private String password;
	/**
	 * getLoginAccount ignores accounts whose status is -1.
	 */
	private int status;
	/**
	 * An account is picked as logged in only when this is 1.
	 */
	private int loginFlag;
	private String identityName;
	private String identityCode;
	private String copyIDPhoto;
	private int type;
	private String appId;
	private String orgName;

	public Account() {
	}

	/**
	 * The argument order matches the table columns after id, which AccountDao.first relies on when
	 * it passes columns 1 to 10 in sequence.
	 */
	public Account(String name, String password, int status, int loginFlag, String identityName,
			String identityCode, String copyIDPhoto, int type, String appId, String orgName) {
		this.name = name;
		this.password = password;
		this.status = status;
		this.loginFlag = loginFlag;
		this.identityName = identityName;
		this.identityCode = identityCode;
		this.copyIDPhoto = copyIDPhoto;
		this.type = type;
		this.appId = appId;
		this.orgName = orgName;
	}

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

	public int getLoginFlag() {
		return loginFlag;
	}
	public void setLoginFlag(int loginFlag) {
		this.loginFlag = loginFlag;
	}

	public String getIdentityName() {
		return identityName;
	}
	public void setIdentityName(String identityName) {
		this.identityName = identityName;
	}

	public String getIdentityCode() {
		return identityCode;
	}
	public void setIdentityCode(String identityCode) {
		this.identityCode = identityCode;
	}

	public String getCopyIDPhoto() {
		return copyIDPhoto;
	}
	public void setCopyIDPhoto(String copyIDPhoto) {
		this.copyIDPhoto = copyIDPhoto;
	}

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getOrgName() {
		return orgName;
	}
	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
