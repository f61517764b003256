// Stand-in for the CA vendor's JShcaCciStd SDK (see JShcaCciStd.java): the result of genSM2KeyPair.
package com.alderel.JShcaCciStd;

public class shcaCciStdGenKeyPairRes {
	/** 0 - success */
	public int retcode;
	/** SM2 public key, X.509 SubjectPublicKeyInfo, Base64 without line breaks */
	public String pubkey;
	/** id of the PIN-protected container that holds the private key */
	public String containerID;
}
