/*
 * Holds a PIN change request as seven public String fields that the constructor fills in parameter
 * order; newPin comes before oldPin in both, so callers must not swap them.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request ChangePin: new PIN of a threshold container.
 */
public class ChangePin {
	public String time, sid, testAppFlag, cipherEquipmentId, containerId, newPin, oldPin;

	public ChangePin(String time, String sid, String testAppFlag, String cipherEquipmentId, String containerId, String newPin, String oldPin) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.newPin = newPin;
		this.oldPin = oldPin;
	}
}
