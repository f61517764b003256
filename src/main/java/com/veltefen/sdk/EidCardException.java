/*
 * A checked exception that carries an integer error code alongside its message; getCode reads the
 * code back.
 */
package com.veltefen.sdk;

/**
 * eID卡调用异常，code 见 {@link ErrorCodes}
 */
public class EidCardException extends Exception {

	private int code;

	public EidCardException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
