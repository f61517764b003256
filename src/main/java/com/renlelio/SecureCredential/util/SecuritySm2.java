package com.renlelio.SecureCredential.util;

import com.renlelio.SecureCredential.sdk.SDKImpl;

public class SecuritySm2 {

	// prepends the DER header of an SM2 public key to the 64 byte raw key (SDKImpl's encoder)
	public static byte[] sm2PubKeyDerEncode(byte[] xy) {
		return SDKImpl.sm2PubKeyDerEncode(xy);
	}
}
