/*
 * Names the device to erase by cipherEquipmentId, beside the time, sid and test flag that every
 * request bean in this package carries.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request EraseCert: the device was wiped.
 */
public class EraseCert {
	public String time, sid, testAppFlag, cipherEquipmentId;

	public EraseCert(String time, String sid, String testAppFlag, String cipherEquipmentId) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.cipherEquipmentId = cipherEquipmentId;
	}
}
