/*
 * A Response that carries only a FailType telling why a request failed. The no-argument
 * constructor leaves the type null.
 */
package com.eltevo.moudle;

public class FailResponse extends Response {
	public enum FailType{
		TIMEOUT,NETERROR,NET_UNABLE,NOT_FOUND,BAD_PORT
	}
	private FailType failType;
	
	public FailResponse(FailType failType) {
		this.failType = failType;
	}

	public FailResponse() {

	}

	public FailType getFailType() {
		return failType;
	}
	
}
