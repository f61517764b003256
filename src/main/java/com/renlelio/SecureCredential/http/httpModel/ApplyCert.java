/*
 * Carries the fields of a certificate application as a plain bean of public String fields; the
 * constructor only copies its thirty-two arguments, in declaration order, into the fields of the
 * same names. Jackson, as HttpClient2 uses it, writes each public field as a JSON key of the same
 * name, and HttpClient2 takes the URL path from the class name, so renaming a field or the class
 * changes what the server receives.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request ApplyCert: a signing certificate for a public key, with an encryption key pair.
 */
public class ApplyCert {
	public String time, sid, testAppFlag, appId, caFlag, serialNumber, cipherEquipmentId, osVersion, manufacturer, phoneModel, containerId, symFlag, userName, signAlgorithm, cardType, cardNum, publicKey, mobilePhone, address, postalCode, mail, province, city, unitName, userOrg, extend1, extend2, extend3, extend4, extend5, extend6, extend7;

	/**
	 * Every parameter is a String, so two arguments in the wrong order compile without complaint
	 * and are sent under each other's keys; extend1 to extend7 come last.
	 */
	public ApplyCert(String time, String sid, String testAppFlag, String appId, String caFlag, String serialNumber, String cipherEquipmentId, String osVersion, String manufacturer, String phoneModel, String containerId, String symFlag, String userName, String signAlgorithm, String cardType, String cardNum, String publicKey, String mobilePhone, String address, String postalCode, String mail, String province, String city, String unitName, String userOrg, String extend1, String extend2, String extend3, String extend4, String extend5, String extend6, String extend7) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.appId = appId;
		this.caFlag = caFlag;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.osVersion = osVersion;
		this.manufacturer = manufacturer;
		this.phoneModel = phoneModel;
		this.containerId = containerId;
		this.symFlag = symFlag;
		this.userName = userName;
		this.signAlgorithm = signAlgorithm;
		this.cardType = cardType;
		this.cardNum = cardNum;
		this.publicKey = publicKey;
		this.mobilePhone = mobilePhone;
		this.address = address;
		this.postalCode = postalCode;
		this.mail = mail;
		this.province = province;
		this.city = city;
		this.unitName = unitName;
		this.userOrg = userOrg;
		this.extend1 = extend1;
		this.extend2 = extend2;
		this.extend3 = extend3;
		this.extend4 = extend4;
		this.extend5 = extend5;
		this.extend6 = extend6;
		this.extend7 = extend7;
	}
}
