package com.renlelio.SecureCredential.http.base;

/**
 * A container the server knows for this device, with the status of its certificate.
 */
public class ContainInfocert {
	public String containId;
	public String certStatus;

	public String getContainId() {
		return containId;
	}

	public String getCertStatus() {
		return certStatus;
	}
}
