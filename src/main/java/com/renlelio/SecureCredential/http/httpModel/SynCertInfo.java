/*
 * Reports the certificates placed in a container, together with the device description (OS
 * version, manufacturer and phone model); the constructor copies sixteen Strings in declaration
 * order.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request SynCertInfo: certificates imported into a container.
 */
public class SynCertInfo {
	/**
	 * Jackson writes each public field as a JSON key of the same name, so renaming reserved1,
	 * reserved2 or p7InExp changes the keys the server receives. signatureLevel is text here,
	 * while most ISecurityService methods take it as an int.
	 */
	public String time, sid, testAppFlag, appId, serialNumber, cipherEquipmentId, osVersion, manufacturer, phoneModel, containerId, reserved1, p7InExp, signatureLevel, signCert, encryptCert, reserved2;

	public SynCertInfo(String time, String sid, String testAppFlag, String appId, String serialNumber, String cipherEquipmentId, String osVersion, String manufacturer, String phoneModel, String containerId, String reserved1, String p7InExp, String signatureLevel, String signCert, String encryptCert, String reserved2) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.osVersion = osVersion;
		this.manufacturer = manufacturer;
		this.phoneModel = phoneModel;
		this.containerId = containerId;
		this.reserved1 = reserved1;
		this.p7InExp = p7InExp;
		this.signatureLevel = signatureLevel;
		this.signCert = signCert;
		this.encryptCert = encryptCert;
		this.reserved2 = reserved2;
	}
}
