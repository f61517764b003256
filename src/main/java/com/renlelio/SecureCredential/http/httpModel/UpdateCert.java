/*
 * Asks for new certificates for a container's public key, carrying certSN and signAlgorithm beside
 * the device and container ids; the constructor copies ten Strings in order.
 */
package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request UpdateCert: new certificates for the public key of a container.
 */
public class UpdateCert {
	public String time, sid, testAppFlag, appId, serialNumber, cipherEquipmentId, containerId, publicKey, certSN, signAlgorithm;

	/**
	 * publicKey, certSN and signAlgorithm are the last three parameters and are all Strings, so
	 * swapping any two of them still compiles.
	 */
	public UpdateCert(String time, String sid, String testAppFlag, String appId, String serialNumber, String cipherEquipmentId, String containerId, String publicKey, String certSN, String signAlgorithm) {
		this.time = time;
		this.sid = sid;
		this.testAppFlag = testAppFlag;
		this.appId = appId;
		this.serialNumber = serialNumber;
		this.cipherEquipmentId = cipherEquipmentId;
		this.containerId = containerId;
		this.publicKey = publicKey;
		this.certSN = certSN;
		this.signAlgorithm = signAlgorithm;
	}
}
