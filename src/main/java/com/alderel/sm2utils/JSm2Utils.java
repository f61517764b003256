/*
 * Parses Base64 certificates, checks an SM2 certificate against the issuers in a PKCS#7 chain, and
 * verifies SM3withSM2 signatures with a certificate's public key. Every lookup names the provider
 * that the static block registers. Failures come back as null, -1 or false rather than as
 * exceptions.
 */
package com.alderel.sm2utils;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * SM2 证书与签名的工具（SM3withSM2）
 */
public class JSm2Utils {
	private static final String PROVIDER = "SC";

	static {
		// Registers the provider only when nothing is under that name yet, so a second load adds
		// no copy. Position 1 puts it ahead of the platform providers.
		if (Security.getProvider(PROVIDER) == null) {
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
		}
	}

	/**
	 * Base64 的证书转为 X509Certificate，失败返回 null
	 */
	public static X509Certificate getX509CertFromBuffer(String certB64) {
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509", PROVIDER);
			return (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(Base64.decode(certB64)));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 用证书链(PKCS#7)中的签发者校验证书及其有效期。1-通过 -1-失败
	 */
	public static int verifySM2Cert(X509Certificate cert, byte[] chain) {
		try {
			cert.checkValidity();
			CertificateFactory cf = CertificateFactory.getInstance("X.509", PROVIDER);
			CertPath path = cf.generateCertPath(new ByteArrayInputStream(chain), "PKCS7");
			List<? extends java.security.cert.Certificate> certs = path.getCertificates();
			// Each chain certificate is tried in turn as the issuer. The first one whose key
			// verifies cert's signature returns 1. If none does, or the certificate is outside its
			// validity period, the result is -1.
			for (java.security.cert.Certificate issuer : certs) {
				try {
					cert.verify(issuer.getPublicKey(), PROVIDER);
					return 1;
				} catch (Exception e) {
					// 不是这张签发者证书，继续找
				}
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * Base64 的证书与证书链。0-通过，其他-失败
	 */
	public static int verifySM2Cert(String cert, String chain) {
		X509Certificate oCert = getX509CertFromBuffer(cert);
		if (oCert == null) {
			return -1;
		}
		// The two overloads report success differently: the 1 from the byte version becomes 0
		// here.
		return verifySM2Cert(oCert, Base64.decode(chain)) == 1 ? 0 : -1;
	}

	/**
	 * 用证书的公钥验证 SM3withSM2 签名
	 */
	public static boolean verifySm2SignByCert(byte[] data, byte[] sign, String certB64) {
		try {
			// An unparsable certificate leaves cert null; the exception that follows is caught, so
			// the method returns false.
			X509Certificate cert = getX509CertFromBuffer(certB64);
			Signature sig = Signature.getInstance("SM3withSM2", PROVIDER);
			sig.initVerify(cert.getPublicKey());
			sig.update(data);
			return sig.verify(sign);
		} catch (Exception e) {
			return false;
		}
	}
}
