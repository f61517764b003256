/*
 * Carries the container, its PIN, the device id and the serial number for a new threshold key; the
 * constructor copies seven Strings in order, with pin placed before cipherEquipmentId, the reverse
 * of GetPartDecrypt.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request GetPartPublicKey: the server half of a new threshold key.
 */
public class GetPartPublicKey {
	public String time, sid, testAppFlag, containerId, pin, cipherEquipmentId, serialNumber;

	public GetPartPublicKey(String time, String sid, String testAppFlag, String containerId, String pin, String cipherEquipmentId, String serialNumber) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.containerId = containerId;
		this.pin = pin;
		this.cipherEquipmentId = cipherEquipmentId;
		this.serialNumber = serialNumber;
	}
}
