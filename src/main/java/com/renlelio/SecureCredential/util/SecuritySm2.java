package com.renlelio.SecureCredential.util;

public class SecuritySm2 {

	// prepends the DER header of an SM2 public key to the 64 byte raw key
	public static byte[] sm2PubKeyDerEncode(byte[] SM_XY64BYTE) {
		if (SM_XY64BYTE == null) {
			System.out.println(" 参数错误");
			return null;
		}
		byte[] DFZ = new byte[] {0x30, 0x59, 0x30, 0x13, 0x06, 0x07, 0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x02, 0x01, 0x06, 0x08, 0x2A, (byte) 0x81, 0x1C, (byte) 0xCF, 0x55, 0x01,
				(byte) 0x82, 0x2D, 0x03, 0x42, 0x00, 0x04};
		byte[] SM_DERPUBLIC = new byte[91];
		for (int cXI = 0; cXI < DFZ.length; cXI++) {
			SM_DERPUBLIC[cXI] = DFZ[cXI];
		}
		for (int cXI = 0; cXI < SM_XY64BYTE.length; cXI++) {
			SM_DERPUBLIC[DFZ.length + cXI] = SM_XY64BYTE[cXI];
		}
		return SM_DERPUBLIC;
	}
}
