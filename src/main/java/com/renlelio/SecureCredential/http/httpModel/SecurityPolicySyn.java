package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request SecurityPolicySyn: security policy of the app and the device, with the containers the server knows.
 */
public class SecurityPolicySyn {
	public String time, sid, testAppFlag, appId, serialNumber, cipherEquipmentId, checkSign, deviceType, packageName;

	public SecurityPolicySyn(String time, String sid, String testAppFlag, String appId, String serialNumber, String cipherEquipmentId, String checkSign, String deviceType, String packageName) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.checkSign = checkSign;
		this.deviceType = deviceType;
		this.packageName = packageName;
	}
}
