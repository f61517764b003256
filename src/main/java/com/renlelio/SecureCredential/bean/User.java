/*
 * Holds the applicant data for a certificate. All eleven fields are set once through the
 * constructor and only read afterward, as the class has no setters.
 */
package com.renlelio.SecureCredential.bean;

/**
 * The applicant of a certificate.
 */
public class User {
	private String username;
	private String cardtype;
	private String cardnum;
	private String mobilephone;
	private String address;
	private String postalcode;
	private String mail;
	private String province;
	private String city;
	private String unitname;
	private String userorg;

	/**
	 * Every parameter is a String, so swapping two of them still compiles; callers must keep this
	 * exact order.
	 */
	public User(String username, String cardtype, String cardnum, String mobilephone, String address,
			String postalcode, String mail, String province, String city, String unitname, String userorg) {
		this.username = username;
		this.cardtype = cardtype;
		this.cardnum = cardnum;
		this.mobilephone = mobilephone;
		this.address = address;
		this.postalcode = postalcode;
		this.mail = mail;
		this.province = province;
		this.city = city;
		this.unitname = unitname;
		this.userorg = userorg;
	}

	public String getUsername() {
		return username;
	}

	public String getCardtype() {
		return cardtype;
	}

	public String getCardnum() {
		return cardnum;
	}

	public String getMobilephone() {
		return mobilephone;
	}

	public String getAddress() {
		return address;
	}

	public String getPostalcode() {
		return postalcode;
	}

	public String getMail() {
		return mail;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getUnitname() {
		return unitname;
	}

	public String getUserorg() {
		return userorg;
	}
}
