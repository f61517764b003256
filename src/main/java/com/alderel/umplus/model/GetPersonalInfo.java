/*
 * Models a personal-information reply on top of GeneralResponse: a status code, name, identity
 * code, an ID-photo copy, an organisation name and a type code, each bound to its capitalised JSON
 * key.
 */
package com.alderel.umplus.model;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 个人信息应答
 */
public class GetPersonalInfo extends GeneralResponse {
	/**
	 * A primitive int, so a reply without Status reads as 0 and cannot be told apart from an
	 * explicit 0; Jackson fills it from a JSON number.
	 */
	@JsonProperty("Status")
	private int Status;
	@JsonProperty("Name")
	private String Name;
	@JsonProperty("IdentityCode")
	private String IdentityCode;
	@JsonProperty("CopyIDPhoto")
	private String CopyIDPhoto;
	@JsonProperty("OrgName")
	private String OrgName;
	/**
	 * Same rule as Status: a missing Type key leaves the default 0.
	 */
	@JsonProperty("Type")
	private int Type;

	public int getStatus() {
		return Status;
	}
	public void setStatus(int value) {
		this.Status = value;
	}

	public String getName() {
		return Name;
	}
	public void setName(String value) {
		this.Name = value;
	}

	public String getIdentityCode() {
		return IdentityCode;
	}
	public void setIdentityCode(String value) {
		this.IdentityCode = value;
	}

	public String getCopyIDPhoto() {
		return CopyIDPhoto;
	}
	public void setCopyIDPhoto(String value) {
		this.CopyIDPhoto = value;
	}

	public String getOrgName() {
		return OrgName;
	}
	public void setOrgName(String value) {
		this.OrgName = value;
	}

	public int getType() {
		return Type;
	}
	public void setType(int value) {
		this.Type = value;
	}
}
