package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request GetPartSign: the server part (s2, s3, r) of a threshold signature.
 */
public class GetPartSign {
	public String time, sid, testAppFlag, containerId, cipherEquipmentId, pin, q1, e;

	public GetPartSign(String time, String sid, String testAppFlag, String containerId, String cipherEquipmentId, String pin, String q1, String e) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.containerId = containerId;
		this.cipherEquipmentId = cipherEquipmentId;
		this.pin = pin;
		this.q1 = q1;
		this.e = e;
	}
}
