package com.renlelio.SecureCredential.http.httpModel;

/**
 * Request DigitalEnvelopeAnalysis: the server opens cipherText with symKey and seals the content
 * again to publicKey (Base64 DER of an SM2 key).
 */
public class DigitalEnvelopeAnalysis {
	public String time, sid, symKey, testAppFlag, publicKey, cipherText;

	public DigitalEnvelopeAnalysis(String time, String sid, String symKey, String testAppFlag, String publicKey,
			String cipherText) {
		this.time = time;
		this.sid = sid;
		this.symKey = symKey;
		this.testAppFlag = testAppFlag;
		this.publicKey = publicKey;
		this.cipherText = cipherText;
	}
}
