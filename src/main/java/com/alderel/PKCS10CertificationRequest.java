/*
 * Makes SpongyCastle's PKCS#10 certification request available under this package without adding
 * behaviour. The only constructor hands every argument unchanged to the parent, which builds a
 * request for subject and key and signs it with signingKey using the named algorithm.
 */
package com.alderel;

import org.spongycastle.asn1.ASN1Set;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import javax.security.auth.x500.X500Principal;

/**
 * PKCS#10 证书请求（SpongyCastle 的实现）
 */
public class PKCS10CertificationRequest extends org.spongycastle.jce.PKCS10CertificationRequest {

	public PKCS10CertificationRequest(String signatureAlgorithm, X500Principal subject, PublicKey key,
			ASN1Set attributes, PrivateKey signingKey) throws NoSuchAlgorithmException, NoSuchProviderException,
			InvalidKeyException, SignatureException {
		super(signatureAlgorithm, subject, key, attributes, signingKey);
	}
}
