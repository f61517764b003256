/*
 * Holds one server answer: the transport error code, and a body whose public string fields hold
 * the answer's values. The body and its container list start out non-null, so readers get null
 * only for string fields the answer did not carry.
 */
package com.renlelio.SecureCredential.http.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the server: errorCode is the transport's (0 = the exchange worked), the body holds the
 * fields of the answer, businessCode first.
 */
public class HttpRes {
	/**
	 * This is 0 until set, so a response that is never filled in reads as a working exchange.
	 */
	private int errorCode;
	/**
	 * Starts non-null, so getBody is null only after setBody(null).
	 */
	private Body body = new Body();

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	public static class Body {
		/**
		 * A field stays null when the answer omits it; getters and direct field access return the
		 * same value.
		 */
		public String businessCode, businessDesc, veriftyFlag, appStatus, cipherEquipmentStatus, devStatus, cipherEquipmentId, p1, encryptCert, signCert, encryptedSymKey, encryptedPrivateKey, t2, s2, s3, r, cipherText;
		/**
		 * Starts empty rather than null, so a loop over it works when the answer lists no
		 * containers.
		 */
		public List<ContainInfocert> containInfocertList = new ArrayList<ContainInfocert>();

		public String getBusinessCode() {
			return businessCode;
		}

		public String getBusinessDesc() {
			return businessDesc;
		}

		public String getVeriftyFlag() {
			return veriftyFlag;
		}

		public String getAppStatus() {
			return appStatus;
		}

		public String getCipherEquipmentStatus() {
			return cipherEquipmentStatus;
		}

		public String getDevStatus() {
			return devStatus;
		}

		public String getCipherEquipmentId() {
			return cipherEquipmentId;
		}

		public String getP1() {
			return p1;
		}

		public String getEncryptCert() {
			return encryptCert;
		}

		public String getSignCert() {
			return signCert;
		}

		public String getEncryptedSymKey() {
			return encryptedSymKey;
		}

		public String getEncryptedPrivateKey() {
			return encryptedPrivateKey;
		}

		public String getT2() {
			return t2;
		}

		public String getS2() {
			return s2;
		}

		public String getS3() {
			return s3;
		}

		public String getR() {
			return r;
		}

		public String getCipherText() {
			return cipherText;
		}

		public List<ContainInfocert> getContainInfocertList() {
			return containInfocertList;
		}
	}
}
