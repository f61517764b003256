/*
 * Carries the device id, container and PIN of a threshold decryption request; each is a String the
 * constructor copies in parameter order, and t1 is sent under exactly that key.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request GetPartDecrypt: the server part T2 of a threshold decryption.
 */
public class GetPartDecrypt {
	public String time, sid, testAppFlag, cipherEquipmentId, containerId, pin, t1;

	public GetPartDecrypt(String time, String sid, String testAppFlag, String cipherEquipmentId, String containerId, String pin, String t1) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.pin = pin;
		this.t1 = t1;
	}
}
