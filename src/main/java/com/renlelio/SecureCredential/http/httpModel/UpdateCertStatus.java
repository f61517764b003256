/*
 * Reports a certificate status change. status, like every other field, is a String the constructor
 * copies in parameter order, and it comes before certSN.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request UpdateCertStatus: new status of a container's certificate ("" = all of the device).
 */
public class UpdateCertStatus {
	public String time, sid, testAppFlag, appId, cipherEquipmentId, containerId, status, certSN;

	public UpdateCertStatus(String time, String sid, String testAppFlag, String appId, String cipherEquipmentId, String containerId, String status, String certSN) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.appId = appId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.status = status;
		this.certSN = certSN;
	}
}
