/*
 * Reports one use of a certificate together with the device description, naming the certificate by
 * certSN; the constructor copies thirteen Strings in declaration order.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request SynCertRecord: a use of a certificate (scene 1 sign, 2 verify, 3 encrypt, 4 decrypt).
 */
public class SynCertRecord {
	/**
	 * useScenesId and useTime are Strings, so a scene code is sent as JSON text such as "1", not
	 * as a number.
	 */
	public String time, sid, testAppFlag, appId, serialNumber, cipherEquipmentId, osVersion, manufacturer, phoneModel, containerId, useScenesId, useTime, certSN;

	public SynCertRecord(String time, String sid, String testAppFlag, String appId, String serialNumber, String cipherEquipmentId, String osVersion, String manufacturer, String phoneModel, String containerId, String useScenesId, String useTime, String certSN) {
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
		this.useScenesId = useScenesId;
		this.useTime = useTime;
		this.certSN = certSN;
	}
}
