/*
 * Wraps javasafeengine for four jobs: a SHA-256 hex digest, validity checks for RSA and SM2
 * certificates, and PKCS#7 envelope encryption and decryption. Base64 is used for every
 * certificate, chain, envelope and keystore going in or out.
 */
package com.alderel.umplus.util;

import com.alderel.javasafeengine;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

/**
 * 摘要、证书校验、数字信封（javasafeengine）
 */
public class PKIUtil {

	/**
	 * 授权许可码使用的摘要：SHA-256，十六进制
	 */
	public static String getDigest(byte[] data) {
		// Returns lower-case hex, so a 32-byte SHA-256 result becomes a 64-character string.
		return Hex.toHexString(new javasafeengine().digest(data, "SHA-256", "SUN"));
	}

	/**
	 * RSA证书：1-有效 0-过期 -1-证书链校验失败
	 */
	public static int verifyCertificate(String cert, String certChain) {
		javasafeengine jse = new javasafeengine();
		X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(cert));
		try {
			// The date check runs before the chain check, so an expired certificate returns 0 even
			// if its chain is also bad.
			oCert.checkValidity();
		} catch (CertificateExpiredException e) {
			return 0;
		} catch (Exception e) {
			// Any other validity failure, such as a certificate that is not yet valid, falls
			// through to -1.
			return -1;
		}
		return jse.verifyCert(oCert, Base64.decode(certChain), 0) == 1 ? 1 : -1;
	}

	/**
	 * SM2证书：0-有效 1-过期 -1-证书链校验失败
	 */
	public static int verifySM2Certificate(String cert, String certChain) {
		// The SM2 check uses different codes from the RSA one (0 valid, 1 expired), so callers
		// must not share result handling between the two.
		X509Certificate oCert = com.alderel.sm2utils.JSm2Utils.getX509CertFromBuffer(cert);
		try {
			oCert.checkValidity();
		} catch (CertificateExpiredException e) {
			return 1;
		} catch (Exception e) {
			return -1;
		}
		// Only an engine result of 0 counts as a passing chain; any other value maps to -1.
		return new javasafeengine().verifySM2Cert(cert, certChain) == 0 ? 0 : -1;
	}

	/**
	 * 用证书公钥做数字信封(PKCS#7, SM4)，返回Base64
	 */
	public static String envelopeEncrypt(String message, String cert) throws Exception {
		// The message is encoded as UTF-8 before sealing, so envelopeDecrypt's UTF-8 decoding
		// gives back the same text.
		byte[] envelope = new javasafeengine().encodeEnveloper_P7(message.getBytes("UTF-8"), cert);
		if (envelope == null) {
			throw new Exception("数字信封加密失败");
		}
		return new String(Base64.encode(envelope));
	}

	/**
	 * 用PKCS#12中的私钥解开数字信封
	 */
	public static String envelopeDecrypt(String encryptData, String keystore, String password) throws Exception {
		// The keystore arrives as Base64 PKCS#12, and one password both opens the store and
		// unlocks the private key.
		KeyStore oStore = KeyStore.getInstance("PKCS12");
		oStore.load(new ByteArrayInputStream(Base64.decode(keystore)), password.toCharArray());
		Enumeration<String> aliases = oStore.aliases();
		// Only the first alias is used; an empty store makes nextElement throw
		// NoSuchElementException.
		String alias = aliases.nextElement();
		byte[] plain = new javasafeengine().decodeEnveloper_P7(Base64.decode(encryptData), oStore, alias, password);
		if (plain == null) {
			throw new Exception("数字信封解密失败");
		}
		return new String(plain, "UTF-8");
	}
}
