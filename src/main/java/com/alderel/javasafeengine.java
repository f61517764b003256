/*
 * Provides an Android cryptography helper for key stores, certificates, signatures, digests,
 * symmetric and RSA encryption, digital envelopes, and certificate checks against a chain, a CRL
 * or OCSP. Certificate and key objects come from key stores or encoded buffers and feed the
 * signing, enveloping and verification methods. Envelopes come in two layouts: raw concatenation
 * (RSA-wrapped key followed by symmetric ciphertext) and a DER ContentInfo built and parsed with
 * the ASN.1 classes. One instance holds shared state: an Android Context used for the CRL cache, a
 * revocation check mode consulted by verifyCert and the resource-based verifiers, and the
 * symmetric algorithm id stamped into generated envelopes. Failures are mostly printed and turned
 * into null, false or -1 rather than thrown.
 */
package com.alderel;

import android.annotation.SuppressLint;
import android.content.Context;

import com.alderel.sm2utils.JSm2Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Object;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERInteger;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CRLDistPoint;
import org.spongycastle.asn1.x509.DistributionPoint;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.X509CertificateStructure;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.asn1.x509.X509Extensions;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.util.encoders.Base64;

public class javasafeengine{	
	/**
	 * Id written into symAlgoID of the P7 structure for SM4 content; encodeEnveloper only produces
	 * bytes, and decodeEnveloper_P7 only decrypts, when symAlgoID equals this value.
	 */
	public static final int K_SYM_SM4_ALGOID = 11;
	/**
	 * The 64-character Base64 alphabet in standard order, filled by the static initializer: A-Z at
	 * 0-25, a-z at 26-51, digits at 52-61, then '+' and '/'.
	 */
	private static char[] map1 = new char[64];
	/**
	 * Reverse lookup indexed by ASCII code: map2[c] gives the 6-bit value of alphabet character c
	 * (map2['A'] is 0, map2['/'] is 63), and -1 for every other code below 128.
	 */
	private static byte[] map2;
	/**
	 * Buffer size for the streaming file encrypt, decrypt and verify methods: 1048576 bytes, which
	 * is 2^20 (1 MiB) per read.
	 */
	private  int block = 1048576;
	
	/**
	 * Android context whose external cache directory holds downloaded CRL files;
	 * verifyCrlFromLocal needs it set before CRL mode is used.
	 */
	private Context gCtx = null;
	/**
	 * Revocation mode read by verifyCert and the resource-based verifiers: 1 checks the CRL from
	 * the distribution point, 4 queries OCSP, and any other value skips revocation checks.
	 */
	private int gCrlCheckMode;
	/**
	 * Symmetric algorithm id copied into envelopes made by generateKeyWithEPK_RSA; it starts as
	 * the SM4 id.
	 */
	private int gSymEncAlgoId;

	static {
		// The index i runs on across all three loops so the alphabet is packed contiguously; it
		// must reach 64 after the last two symbols.
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) {
			map1[i++] = c;
		}
		for (char c = 'a'; c <= 'z'; c++) {
			map1[i++] = c;
		}
		for (char c = '0'; c <= '9'; c++) {
			map1[i++] = c;
		}
		map1[i++] = '+';
		map1[i++] = '/';
	
		// Every entry starts at -1 so characters outside the alphabet are detectable; the second
		// loop then overwrites the 64 alphabet positions.
		map2 = new byte[128];
		for (i = 0; i < map2.length; i++) {
			map2[i] = -1;
		}
		for (i = 0; i < 64; i++) {
			map2[map1[i]] = (byte) i;
		}
	}
	public javasafeengine() {
		gCtx = null;
		gCrlCheckMode = 0;
		gSymEncAlgoId = K_SYM_SM4_ALGOID;
	}
	
	/**
	 * Replacing the context also resets the check mode to 0, so setCheckMode must be called after
	 * setContext or revocation checking is turned off.
	 */
	public void setContext(Context ctx) {
		gCtx = ctx;
		gCrlCheckMode = 0;
	}
	
	public void setCheckMode(int checkMode) {
		gCrlCheckMode = checkMode;
	}
	
	public int getCheckMode() {
		return gCrlCheckMode;
	}
	
	public void setSymEncAlgoId(int symEncAlgoId) {
		gSymEncAlgoId = symEncAlgoId;
	}
	public int getSymEncAlgoId() {
		return gSymEncAlgoId;
	}

	/**
	 * Prints the message (or "null" when sInfo is null) to standard error, then the stack trace if
	 * there is one, then a blank line on standard output.
	 */
	private void printErr(String sInfo, Exception e) {
		String sErr = null;
		if (sInfo != null) {
			sErr = sInfo;
		}
		System.err.println(sErr);
		if (e != null) {
			e.printStackTrace();
		}
		System.out.println();
	}

	/**
	 * Opens a key store from a stream. PKCS12 always comes from the default provider; any other
	 * type is requested from the named provider.
	 */
	public KeyStore getKeyStore(String sStoreType,
			String sProviderName,
			InputStream sStroeStream,
			String sStorePin) {
		KeyStore oKeyStoreToken = null;
		try {
			if (sStoreType.equals("PKCS12")) {
				oKeyStoreToken = KeyStore.getInstance("PKCS12");
			} else {
				oKeyStoreToken = KeyStore.getInstance(sStoreType, sProviderName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			printErr("getKeyStore error:", e);
		}
		// If getInstance failed above, oKeyStoreToken is still null and load throws; that
		// exception, like a null pin or a bad password, is caught here and becomes a null return.
		try {
			oKeyStoreToken.load(sStroeStream, sStorePin.toCharArray());
		} catch (Exception e) {
			e.printStackTrace();
            printErr("getKeyStore load error:", e);
			return null;
		}
		return oKeyStoreToken;
	}

	/**
	 * Same as the stream version, but reads the store from a file path and closes the file in
	 * every case.
	 */
	public KeyStore  getKeyStore(String sStoreType,
			String sProviderName,
			String sStoreName,
			String sStorePin)
	{
		KeyStore oKeyStoreToken=null;
		try{
			if(sStoreType.equals("PKCS12"))
				oKeyStoreToken=KeyStore.getInstance("PKCS12");
			else
				oKeyStoreToken=KeyStore.getInstance(sStoreType,sProviderName);
		}catch(Exception e){
			e.printStackTrace();
			printErr("getKeyStore error:",e);
		}
		FileInputStream oStoreIn=null;
		try{
			// A null, empty or "NONE" (any case) name loads an empty store, which token-style
			// stores need when they have no backing file.
			if(sStoreName==null||sStoreName.equalsIgnoreCase("")||sStoreName.equalsIgnoreCase("NONE"))			
				oKeyStoreToken.load(null,sStorePin.toCharArray());
			else{
				oStoreIn=new FileInputStream(sStoreName);
				oKeyStoreToken.load(oStoreIn,sStorePin.toCharArray());
			}
		}catch(Exception e){
			e.printStackTrace();
			printErr("getKeyStore load error:",e);
			return null;
		}finally{
			if(oStoreIn!=null){
				try{
					oStoreIn.close();
				}catch(IOException e){}
			}
		}
		return oKeyStoreToken;
	}

	public Enumeration<?> getAliasEnum(KeyStore oStore) {
		Enumeration<?> eNum = null;
		try {
			eNum = oStore.aliases();
		} catch (Exception e) {
			printErr("getAliasEnum error:", e);
		}
		return eNum;
	}

	/**
	 * Returns the certificate for an alias, or null if the alias check or a trusted-entry read
	 * fails.
	 */
	public Certificate getCertFromStore(KeyStore oStore, String sAlias, String sPin) {
		Certificate oCert = null;
		boolean certificateEntry;
		try {
			certificateEntry = oStore.isCertificateEntry(sAlias);	
		} catch (Exception e) {
			printErr("getCertFromStore isCertificateEntry error:", e);
			return null;
		}
		
		// Trusted certificate entries are read through getEntry. Key entries and missing aliases
		// go through getCertificate, which gives null for an unknown alias.
		if (certificateEntry){
			KeyStore.TrustedCertificateEntry oEntry;
			try {
				// First tries with no protection parameter; if the store demands one, retries with
				// the pin. A failure on the retry returns null.
				oEntry = (KeyStore.TrustedCertificateEntry) oStore.getEntry(sAlias, null);
			} catch (Exception e) {
				try {
					oEntry = (KeyStore.TrustedCertificateEntry) oStore.getEntry(sAlias, new KeyStore.PasswordProtection(sPin.toCharArray()));
				} catch (Exception e1) {
					printErr("getCertFromStore certificate entry error:", e1);
					return null;
				}
			}
			oCert = oEntry.getTrustedCertificate();
		} else {
			try {
				oCert = oStore.getCertificate(sAlias);
			} catch (Exception e) {
				printErr("getCertFromStore error:", e);
			}
		}
		return oCert;
	}

	/**
	 * Parses one X.509 certificate from DER or PEM bytes with the platform factory. Any failure,
	 * including null input, gives null.
	 */
	public Certificate getCertFromBuffer(byte[] bCert) {
		Certificate oCert = null, certificate = null;
		CertificateFactory cf;
		try {
			cf = CertificateFactory.getInstance("X.509");
		} catch (Exception e) {
			printErr("getCertFromBuffer getInstance error:", e);
			return certificate;
		}
		ByteArrayInputStream iData;
		try {
			iData = new ByteArrayInputStream(bCert);
		} catch (Exception e) {
			printErr("getCertFromBuffer create ByteArrayInputStream error:", e);
			return certificate;
		}
		try {
			oCert = cf.generateCertificate(iData);
		} catch (Exception e) {
			printErr("getCertFromBuffer generate certificate error:", e);
		}
		certificate = oCert;
		return certificate;
	}

	/**
	 * Returns the key under the alias using the pin as key password; a wrong pin, a missing alias
	 * or a null pin all give null after printing.
	 */
	public Key getPrivateKeyFromStore(KeyStore oStore, String sAlias, String sKeyPin) {
		Key oKey = null;
		try {
			oKey = oStore.getKey(sAlias, sKeyPin.toCharArray());
		} catch (Exception e) {
			printErr("getPrivateKeyFromStore error:", e);
		}
		return oKey;
	}

	/**
	 * A missing alias makes getCertificate return null, so getPublicKey throws; the catch turns
	 * that into a null result.
	 */
	public Key getPublicKeyFromStore(KeyStore oStore, String sAlias) {
		Key oKey = null;
		try {
			oKey = oStore.getCertificate(sAlias).getPublicKey();
		} catch (Exception e) {
			printErr("getPublicKeyFromStore error:", e);
		}
		return oKey;
	}

	/**
	 * Signs with the default provider's implementation of sAlg; sProviderName does not affect
	 * which provider is used. Returns null if init, update or sign fails.
	 */
	public byte[] sign(byte[] bData, PrivateKey oPrivateKey, String sAlg, String sProviderName) {
		byte[] bs = null, bSign = null;
		Signature oSig = null;
		try {
			oSig = Signature.getInstance(sAlg);
		} catch (Exception e) {
			printErr("sign getInstance error:", e);
		}
		
		if (oSig == null)
			System.out.println("no signature found in sign.");
		else{
			try {
				oSig.initSign(oPrivateKey);
			} catch (Exception e) {
				printErr("sign initSign error:", e);
				return bs;
			}
			try {
				oSig.update(bData);
			} catch (Exception e) {
				printErr("sign update error:", e);
				return bs;
			}
			try {
				bSign = oSig.sign();
			} catch (Exception e) {
				printErr("sign sign error:", e);
			}
			bs = bSign;
		}
		return bs;
	}
	
	@SuppressLint("TrulyRandom")
	public byte[] sign(byte[] bData, String keyName,String sAlg,String sProviderName)
	{
		byte[] bs = null, bSign = null;
		Signature oSig = null;

		try {
			oSig = Signature.getInstance(sAlg);
		}catch(Exception e){
			printErr("sign getInstance error:",e);
		}

		if(oSig==null)
			System.out.println("no signature found in sign.");
		else{

			try {
				SecureRandom secureRandom = SecureRandom.getInstance(
						keyName, sProviderName);
				KeyPairGenerator pg = KeyPairGenerator.getInstance("RSA",
						sProviderName);
				pg.initialize(1024,secureRandom);
				KeyPair kp = pg.genKeyPair();		
				PrivateKey oPrivateKey = kp.getPrivate();
				oSig.initSign(oPrivateKey);
			} catch (Exception e) {
				printErr("sign initSign error:", e);
				return bs;
			}
			
			try {
				oSig.update(bData);
			} catch (Exception e) {
				printErr("sign update error:", e);
				return bs;
			}
			
			try {
				bSign = oSig.sign();
			} catch (Exception e) {
				printErr("sign sign error:", e);
			}
			bs = bSign;
		}
		return bs;
	}
	
	/**
	 * Looks up the private key by alias and pin, then delegates to the PrivateKey overload; null
	 * if the key cannot be read or is absent.
	 */
	public byte[] sign(byte[] bData, KeyStore oStore, String sAlias, String sKeyPin, String sAlg,String sProviderName) {
		byte[] bs = null;
		PrivateKey oPrivateKey = (PrivateKey) getPrivateKeyFromStore(oStore, sAlias, sKeyPin);
		if (oPrivateKey == null) {
			printErr("sign get private key from store error:", null);
		} else {
			bs = sign(bData, oPrivateKey, sAlg,sProviderName);
		}
		return bs;
	}

	/**
	 * Checks a signature against the certificate's public key with the default provider. Returns
	 * false on any failure, including a null certificate.
	 */
	public boolean verifySign(byte[] bData, byte[] bSign, String sAlg, Certificate oCert, String sProviderName) {
		boolean ret = false, bRet = false;
		Signature oSig;

		try {
			oSig = Signature.getInstance(sAlg);
		} catch (Exception e) {
			printErr("verifySign getInstance error:", e);
			return ret;
		}

		try {
			oSig.initVerify(oCert);
		} catch (Exception e) {
			printErr("verifySign initVerify error:", e);
			return ret;
		}
		
		try {
			oSig.update(bData);
		} catch (Exception e) {
			printErr("verifySign update error:", e);
			return ret;
		}
		
		try {
			bRet = oSig.verify(bSign);
		} catch (Exception e) {
			printErr("verifySign verify error:", e);
		}
		ret = bRet;
		return ret;
	}

	/**
	 * Parses the certificate from bytes first; an unparsable certificate gives false without
	 * trying verification.
	 */
	public boolean verifySign(byte[] bData, byte[] bSign, String sAlg, byte[] bCert, String sProviderName) {
		boolean ret = false;
		Certificate oCert = getCertFromBuffer(bCert);
		if (oCert == null) {
			printErr("verifySign getCertFromBuffer error:", null);
		} else {
			ret = verifySign(bData, bSign, sAlg, oCert, sProviderName);
		}
		return ret;
	}

	/**
	 * Returns the content of a DER element by skipping its tag byte and length header; the tag
	 * itself is ignored. Short form: 04 05 ... gives a length of 5 and content from index 2. Long
	 * form: 04 81 C8 ... gives tag byte 0x81, so len = 1 length byte; outLen = 0xC8 = 200; content
	 * starts at index 1 + 2 = 3. A null array throws NullPointerException, and a truncated one
	 * throws an index error.
	 */
	private byte[] getExtContent(byte[] bExt) {
		int outLen = 0, tag, len = 0;
		tag = bExt[1] & 0xff;
		if (tag < 128) {
			outLen = tag;
		} else {
			len = tag - 128;
			for (int i = 0; i < len; i++) {
				outLen = outLen << 8;
				outLen += bExt[i + 2] & 0xff;
			}
		}
		// len now holds the number of long-form length bytes (0 for short form); adding the tag
		// and first length byte gives the content offset.
		len += 2;
		byte[] bRet = new byte[outLen];
		for (int i = 0; i < outLen; i++) {
			bRet[i] = bExt[len + i];
		}
		return bRet;
	}

	/**
	 * Reads values stored one level deeper: a private extension holds a whole Extensions sequence,
	 * and sOid is looked up inside that inner sequence.
	 */
	private byte[] getAlderelCertInfo(String sOid, X509Certificate oCert ) {
		byte [] bDerExt, bRetExt = null;
		try {
			// getExtensionValue returns the extension wrapped in an OCTET STRING, or null when
			// absent. A null makes getExtContent throw in the next step, which becomes a null
			// return.
			bDerExt = oCert.getExtensionValue("1.2.156.1.8888");
		} catch (Exception e) {
			printErr("getAlderelCertInfo getExtensionvalue error:", e);
			return null;
		}
		
		ByteArrayInputStream bIn;
		try {
			// Strips the OCTET STRING header so the remaining bytes are the inner DER sequence of
			// extensions.
			bDerExt = getExtContent(bDerExt);	
			bIn = new ByteArrayInputStream(bDerExt);
		} catch (Exception e) {
			printErr("getAlderelCertInfo ByteArrayInputStream error:", e);
			return null;
		}
		
		ASN1InputStream aIn;
		try {	
			aIn = new ASN1InputStream(bIn);
		} catch(Exception e) {
			printErr("getAlderelCertInfo create ASN1InputStream error:", e);
			return null;
		}
		
		ASN1Sequence seq;
		try {
			seq = (ASN1Sequence) aIn.readObject();
		} catch (Exception e) {
			printErr("getAlderelCertInfo readObject error:", e);	
			return null;
		}
		
		X509Extensions oExts;
		try {
			// The inner sequence must have the Extensions shape (OID, optional critical flag,
			// value octets); otherwise construction fails and null is returned.
			oExts = new X509Extensions(seq);	
		} catch(Exception e) {
			printErr("getAlderelCertInfo create X509Extension error:", e);
			return null;
		}
		
		DERObjectIdentifier oid;
		try {
			oid = new DERObjectIdentifier(sOid);
		} catch(Exception e) {
			printErr("getAlderelCertInfo create DERObjectIdentifier error:", e);
			return null;
		}
		
		X509Extension oExt = null;
		try {
			oExt = oExts.getExtension(oid);
		} catch(Exception e) {
			printErr("getAlderelCertInfo getExtension error:", e);
			return null;
		}
		
		try {
			// If sOid is not in the inner set, oExt is null and this throws; the catch leaves
			// bRetExt null.
			bRetExt = oExt.getValue().getOctets();
		} catch(Exception e) {
			printErr("getAlderelCertInfo getOctets error:", e);
		}
		return bRetExt;
	}

	/**
	 * Raw-bytes variant of getCertExtInfo: OIDs under the private prefix go through the nested
	 * lookup, others just have one OCTET STRING header removed, with no decoding of string types.
	 */
	private byte [] getCertExtInfo1(String sOid, X509Certificate oCert) {
		byte [] bRet = null, bs = null;
		if (sOid.startsWith("1.2.156.1.8888")) {
			bRet = getAlderelCertInfo(sOid, oCert);
		} else {
			try {
				bRet = oCert.getExtensionValue(sOid);
			} catch (Exception e) {
				printErr("getCertExtInfo getExtensionvalue error:", e);
				return bs;
			}
			try {
				bRet = getExtContent(bRet);
			} catch (Exception e) {
				printErr("getCertExtInfo getExtContent error:", e);
				return bs;
			}
		}
		bs = bRet;
		return bs;
	}

	/**
	 * Resolves an extension as a string, trying several sources in order: the nested private set
	 * or direct decoding, then a fallback chosen by a flag extension. Bytes are turned into a
	 * String with the platform default charset. Returns null when every path fails.
	 */
	public String getCertExtInfo(String sOid, X509Certificate oCert) {
		String sInfo = null;
		byte[] bRet = null;

		if (sOid.startsWith("1.2.156.1.8888")) {
			bRet = getAlderelCertInfo(sOid, oCert);
		} else {
			bRet = getCAGCertInfo(sOid, oCert);
		}
		
		// Fallback path. The flag extension's decoded value decides whether to remap the OID,
		// refuse it or query the online service.
		if (bRet == null) {
			String commonOid = "1.2.156.112570.11.206";
			bRet = getCAGCertInfo(commonOid, oCert);
			// Flag value "1": one OID is remapped to another extension in the same certificate, a
			// second OID yields null immediately, and every other OID is looked up online.
			if (bRet != null && "1".equals(new String(bRet))){ // 拓展域 1.2.156.112570.11.206 的值为 "1"
				if ("1.2.156.1.8888.148".equals(sOid)){ // 1.2.156.1.8888.148 改取 1.2.156.10260.4.1.4
					bRet = getCAGCertInfo("1.2.156.10260.4.1.4", oCert);
				} else if("1.2.156.10260.4.1.5".equals(sOid)){
					return null;
				} else {
					String cagURL = null;
					try {
						Properties prop = new Properties();

						// The online service address comes from a classpath resource; a missing
						// resource or key leaves cagURL null, and the empty catch keeps that from
						// failing the call.
						prop.load(javasafeengine.this.getClass().getClassLoader().getResourceAsStream("alderel.properties"));
						cagURL = prop.getProperty("cagURL");
					} catch (Exception e) { }

					// Without a configured address the online lookup is skipped and the result is
					// null.
					if (cagURL == null || "".equals(cagURL)) {
						bRet = null;
					}else{
						bRet = getCertInfoOnLine(sOid, oCert, cagURL);
					}
				}
			}else if("1.2.156.10260.4.1.5".equals(sOid)){ // 1.2.156.10260.4.1.5 改取 1.2.156.1.8888.148
				bRet = getAlderelCertInfo("1.2.156.1.8888.148", oCert);
			}else{
				bRet = null;
			}
		}
		if (bRet != null)
			sInfo = new String(bRet);
        return sInfo;
	}

	/**
	 * Decodes one extension to its string bytes. getExtensionValue gives an OCTET STRING; its
	 * octets are parsed as an ASN.1 object. A PrintableString, or a tagged object with tag 0 or 2
	 * (PrintableString) or tag 1 (UTF8String), becomes the string's bytes. Other types and tag
	 * numbers leave the raw inner encoding in bRet.
	 */
	private byte [] getCAGCertInfo(String sOid, X509Certificate oCert) {
		byte [] bRet = null;
		try {
			bRet = oCert.getExtensionValue(sOid);
			DEROctetString dRet = (DEROctetString)DEROctetString.fromByteArray(bRet);
			bRet = dRet.getOctets();
			ASN1Object aRet = ASN1Primitive.fromByteArray(bRet);
			// The class name is compared as a string, so only these exact DER classes match.
			String type = aRet.getClass().getName();
			if ("org.spongycastle.asn1.DERPrintableString".equals(type)) {
				DERPrintableString pntStr = (DERPrintableString)DERPrintableString.fromByteArray(bRet);
				bRet = pntStr.getString().getBytes();
			}else if("org.spongycastle.asn1.DERTaggedObject".equals(type)){
				DERTaggedObject tobj = (DERTaggedObject)DERTaggedObject.fromByteArray(bRet);
				int tagNo = tobj.getTagNo();
				switch (tagNo) {
					case 0:
					case 2:{
						DERPrintableString tagPntStr = (DERPrintableString)tobj.getObject();
						bRet = tagPntStr.getString().getBytes();
						break;
					}
					case 1:{
						DERUTF8String tagUTFStr = (DERUTF8String)tobj.getObject();
						bRet = tagUTFStr.getString().getBytes();
						break;
					}
				}
			}
		} catch (ClassCastException e) {
			bRet = null;
		} catch (Exception e) {
		}
        return bRet;
	}

	//在线获取证书其他拓展域信息
	private byte [] getCertInfoOnLine(String extOid, X509Certificate oCert, String cagURL) {
		byte[] bRet = null;

		// The request needs this identifying extension from the certificate; without it no network
		// call is made and the result is null.
		String commonOid = "1.2.156.112570.11.205";
		byte[] gextVal = getCAGCertInfo(commonOid, oCert);
		if (gextVal == null) {
			bRet = null;
		}else{
			HttpClient client = new DefaultHttpClient();
			JSONObject requestMsg = new JSONObject();
			try {
				// The request body is a form with one field "smsg" holding JSON with the
				// identifier value ("gextval") and the requested OID ("extoid").
				requestMsg.put("gextval", new String(gextVal));
				requestMsg.put("extoid", extOid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String smsg = requestMsg.toString();
			List<BasicNameValuePair> dataList = new ArrayList<BasicNameValuePair>();
			dataList.add(new BasicNameValuePair("smsg", smsg));
			InputStream inputStream = null;
			ByteArrayOutputStream bytestream = null;
			try {
				HttpPost httpPost = new HttpPost(cagURL);
				HttpEntity entity = new UrlEncodedFormEntity(dataList, "UTF-8");
				httpPost.setEntity(entity);
				HttpResponse httpResponse = client.execute(httpPost);
				HttpEntity httpEntity = httpResponse.getEntity();
				inputStream = httpEntity.getContent();
				bytestream = new ByteArrayOutputStream();
				int ch;
				// Reads the response one byte at a time until end of stream.
				while ((ch = inputStream.read()) != -1) {
					bytestream.write(ch);
				}
				bRet = bytestream.toByteArray();
				// The response must be a JSON array; the "extval" string of its first element is
				// the result. An empty array gives null, and any parse or network error also gives
				// null.
				JSONArray resultMsg = new JSONArray(new String(bRet));
				if (resultMsg != null && resultMsg.length() > 0) {
					JSONObject resultJObj = resultMsg.getJSONObject(0);
					bRet = resultJObj.getString("extval").getBytes();
				}else{
					bRet = null;
				}
			 } catch(Exception e) {
				 bRet = null;
			 }
		        finally{
		        	if (bytestream != null) {
		        		try {
		        			bytestream.close();
		        		} catch (IOException e) {}
		        	}
		        	if (inputStream != null) {
		        		try {
		        			inputStream.close();
		        		} catch (IOException e) {}
		        	}
		        }
		}
		return bRet;
	}

	/**
	 * Parses the certificate from bytes and delegates; an unparsable buffer gives a null
	 * certificate, which the delegate then receives.
	 */
	public String getCertExtInfo(String sOid, byte[] bCert){
		X509Certificate oCert = (X509Certificate)getCertFromBuffer(bCert);
		return getCertExtInfo(sOid, oCert);			 
	}
	
	/**
	 * Hashes with the default provider's sAlg; sProviderName does not affect the choice. Null if
	 * the algorithm is unknown.
	 */
	public byte[] digest(byte[] bData, String sAlg, String sProviderName) {
		byte[] bDgt = null;
		MessageDigest instance;
		try {
			instance = MessageDigest.getInstance(sAlg);
		} catch (Exception e) {
			printErr("digest getInstance error:", e);
			return bDgt;
		}
		try {
			bDgt = instance.digest(bData);
		} catch (Exception e) {
			printErr("digest error:", e);
		}
		return bDgt;
	}
	
	/**
	 * Returns iByteLen bytes from SecureRandom.generateSeed of the named algorithm in the default
	 * provider, or null if the algorithm is unavailable.
	 */
	public byte[] random(int iByteLen, String sAlg, String sProviderName) {
		SecureRandom instance;
		byte[] bRand = null;
		try {
			instance = SecureRandom.getInstance(sAlg);
		} catch (Exception e) {
			printErr("randm getInstance error:", e);
			return null;
		}
		
		try {
			bRand = instance.generateSeed(iByteLen);
		} catch (Exception e) {
			printErr("random generateSeed error:", e);
		}
		return bRand;
	}
	
	//RSA 非对称密钥加密，对称密钥sm4加密
	   public com.alderel.sm2utils.shcaP7structure generateKeyWithEPK_RSA(byte[] oridata,int symAlgId,String certB64)
	    {

	        // Builds an RSA-keyed envelope: a fresh 16-byte symmetric key encrypts the data with
	        // SM4 and is itself encrypted with the certificate's RSA public key. aymAlgoID 0 marks
	        // the RSA variant, which encodeEnveloper and decodeEnveloper map to their RSA OIDs.
	        com.alderel.sm2utils.shcaP7structure p7=new com.alderel.sm2utils.shcaP7structure();

	        byte[] bRan = random(16, "SHA1PRNG", "SUN");

	        p7.cert=Base64.decode(certB64);
	        Certificate oCert = getCertFromBuffer(p7.cert);
	        
	        p7.aymAlgoID=0;
	        PublicKey pbkey=oCert.getPublicKey();
	        p7.symkeyCipher=encryptByPublicKey(pbkey,bRan,"RSA/ECB/PKCS1Padding","SunJCE");
	        // The symmetric id comes from gSymEncAlgoId, so encodeEnveloper produces output only
	        // while it equals K_SYM_SM4_ALGOID.
	        p7.symAlgoID=gSymEncAlgoId;
	        p7.cipherText=encrypt(oridata,bRan,"SM4","AlderelJCE");
	        p7.retcode=0;
	        return p7;
	    }
	    
	   /**
	    * DER-encodes the P7 structure as ContentInfo(envelope type, SEQUENCE{INTEGER 0,
	    * SET{recipient}, EncryptedContentInfo}). The recipient is SEQUENCE{INTEGER 1,
	    * IssuerAndSerialNumber, SEQUENCE{key algorithm OID}, OCTET STRING encrypted key}. Returns
	    * null when symAlgoID is not SM4 or when any step throws.
	    */
	   public byte[] encodeEnveloper(com.alderel.sm2utils.shcaP7structure p7)
	    {

	        byte[] out = null;

	        try {
				 
				// The recipient must have exactly these four elements in order, because
				// decodeEnveloper reads the encrypted key at index 3.
				ASN1Encodable[] receptInfoinfo=new ASN1Encodable[4];
				if(p7.symAlgoID==K_SYM_SM4_ALGOID)
				{
					
					String sSymAldOid ="1.2.156.10197.1.104";
					Certificate oCert = getCertFromBuffer(p7.cert);
				
					//1
					DERInteger  version=new DERInteger(1); 
					receptInfoinfo[0]=version;
					//2
					X509CertificateStructure bcx509struc=X509CertificateStructure.getInstance(new ASN1InputStream(new ByteArrayInputStream(oCert.getEncoded())).readObject());
					ASN1Integer serialNumber=bcx509struc.getSerialNumber();
		            X509Name nameDN = X509Name.getInstance(bcx509struc.getIssuer());
		            // Issuer name and serial number are taken from the recipient certificate so
		            // the receiver can match its own certificate.
		            receptInfoinfo[1]=new IssuerAndSerialNumber(nameDN,serialNumber).toASN1Primitive();
		           //3
		            DERObjectIdentifier  keyidentifier=null;
		            // aymAlgoID 0 selects the RSA key OID; any other value selects the SM2 OID.
		            // The same switch picks the content and envelope type OIDs below.
		            if(p7.aymAlgoID==0)
		               keyidentifier=new DERObjectIdentifier("1.2.840.113549.1.1.1");
		            else
		               keyidentifier=new DERObjectIdentifier("1.2.156.10197.1.301.3");
		            
		            DERSequence keyseq= new DERSequence(keyidentifier);
					receptInfoinfo[2]=keyseq;
					//4
					receptInfoinfo[3]=new DEROctetString(p7.symkeyCipher);
					
					DERSequence  receptInfoSeq= new DERSequence(receptInfoinfo);
					DERSet receptInfoSet=new DERSet(receptInfoSeq);
					ASN1ObjectIdentifier  conType2;
					if(p7.aymAlgoID==0)
						 conType2=new ASN1ObjectIdentifier("1.2.840.113549.1.7.1");
					else
						conType2=new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1");
					
					// The content algorithm identifier is the SM4 OID with a NULL parameter;
					// decodeEnveloper compares this OID to set symAlgoID.
					ASN1Encodable[] AlgorithmIdentifier1 = {new DERObjectIdentifier(sSymAldOid),new DERNull()};
					DERSequence ds=new DERSequence(AlgorithmIdentifier1);
					AlgorithmIdentifier ecryptAlg=AlgorithmIdentifier.getInstance(ds);
					EncryptedContentInfo ecryptecontent1=new EncryptedContentInfo(conType2,ecryptAlg,new DEROctetString(p7.cipherText));
					ASN1Encodable[] temp=new ASN1Encodable[3];
					temp[0]=new DERInteger(0);
					temp[1]=receptInfoSet;
					temp[2]=ecryptecontent1;
					DERSequence tempSeq=new DERSequence(temp);
					
					ASN1ObjectIdentifier evelopeIdentifier;
					if(p7.aymAlgoID==0 )
					    evelopeIdentifier= new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
					else
						evelopeIdentifier=new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.3");
					ContentInfo contentinfo2  = new ContentInfo(evelopeIdentifier,tempSeq);
					// Wrapping the ContentInfo in a DEROctetString and taking its octets yields
					// the DER encoding of the ContentInfo itself.
					out=new DEROctetString(contentinfo2.toASN1Primitive()).getOctets();
    			}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return out;							 

	  }
	  
	/**
	 * Builds the envelope with gSymEncAlgoId and the Base64 RSA certificate, then encodes it; the
	 * result is null if encoding does not apply.
	 */
	public byte[] encodeEnveloper_P7(byte[] oridata,String rsaCertB64)
	{		
		byte[] o=null;	
		com.alderel.sm2utils.shcaP7structure p7=generateKeyWithEPK_RSA(oridata,gSymEncAlgoId,rsaCertB64);
		o=encodeEnveloper(p7);
		return o;
	}
						  
	   /**
	    * Decrypts an encoded envelope: the RSA private key unwraps the symmetric key, which then
	    * decrypts the SM4 ciphertext. Returns null unless the parsed content algorithm is SM4.
	    */
	   public byte[] decodeEnveloper_P7(byte[] p7data,PrivateKey inPrivateKey)
	    {

	    	byte[] o=null;
	    	com.alderel.sm2utils.shcaP7structure p7=decodeEnveloper(p7data);
	    	if(p7.symAlgoID==K_SYM_SM4_ALGOID)
	    	{
	    		byte[] symKey=decryptByPrivateKey(inPrivateKey,p7.symkeyCipher,"RSA/ECB/PKCS1Padding","SunJCE");
	    		o=decrypt(p7.cipherText, symKey,"SM4","AlderelJCE");
	    	}
	    	return o;
	    }

	    /**
	     * Takes the private key from the store by alias, with the pin as key password, and
	     * delegates.
	     */
	    public byte[] decodeEnveloper_P7(byte[] p7data,KeyStore oKeyStore,String sAlias,String sPin)
	    {
	    	PrivateKey inPrikey=(PrivateKey) getPrivateKeyFromStore(oKeyStore, sAlias, sPin);
	        return decodeEnveloper_P7(p7data,inPrikey);
	    }

	
	  /**
	   * Parses DER bytes into the P7 structure, filling aymAlgoID, symkeyCipher, cipherText and,
	   * for SM4, symAlgoID. Only IOException is caught; a structure of the wrong ASN.1 types
	   * throws ClassCastException to the caller.
	   */
	  public  com.alderel.sm2utils.shcaP7structure decodeEnveloper(byte[] p7data)
	    {
		  com.alderel.sm2utils.shcaP7structure p7=new com.alderel.sm2utils.shcaP7structure();

	        try {
				ContentInfo contentinfo=ContentInfo.getInstance(ASN1Primitive.fromByteArray(p7data));
				ASN1ObjectIdentifier rsaEnvID= new ASN1ObjectIdentifier("1.2.840.113549.1.7.3");
				// The RSA envelope type gives 0; any other content type is recorded as 1.
				if(contentinfo.getContentType().equals(rsaEnvID))
					p7.aymAlgoID=0;//RSA
				else
					p7.aymAlgoID=1;//SM2
				EnvelopedData parseevlope=new EnvelopedData((DERSequence)contentinfo.getContent());
			    
				// Reads the encrypted key at element 3 of the first recipient, the layout written
				// by encodeEnveloper.
				DEROctetString  enckey=(DEROctetString)((DERSequence)((DERSet)parseevlope.getRecipientInfos()).getObjectAt(0)).getObjectAt(3);
			    p7.symkeyCipher = enckey.getOctets();
			    
			    EncryptedContentInfo  encrypte=parseevlope.getEncryptedContentInfo();
			    AlgorithmIdentifier algID=encrypte.getContentEncryptionAlgorithm();
			    ASN1ObjectIdentifier sm4ID=new ASN1ObjectIdentifier("1.2.156.10197.1.104");
			    // Only the SM4 OID sets symAlgoID; any other OID leaves the structure's default
			    // value.
			    if(algID.getAlgorithm().equals(sm4ID))
			    	p7.symAlgoID=K_SYM_SM4_ALGOID;//sm4
			    ASN1OctetString oct_enc=encrypte.getEncryptedContent();
                p7.cipherText=oct_enc.getOctets();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        return p7;
	    }
	    
	    /**
	     * Symmetric encryption. The SM4 provider name with SM4 uses the bundled SM4 routine with
	     * padding (mode 1 encrypts); everything else uses JCE Cipher.getInstance(sAlg) from the
	     * default provider. Returns null on failure.
	     */
	    public byte[] encrypt(byte[] bData, byte[] bKey, String sAlg, String sProviderName) {
	    	byte[] bCipher;

	    	if("AlderelJCE".equalsIgnoreCase(sProviderName)&&"SM4".equalsIgnoreCase(sAlg))
	    	{
	    		com.alderel.sm2utils.SM4 sm4cipher=new com.alderel.sm2utils.SM4();
	    		// Pads the input to the SM4 block size before the raw block routine; if padding
	    		// returns null, control falls through to the JCE path below.
	    		byte[] in=sm4cipher.File_P5pad(bData, bData.length, 0);
	    		if(in!=null)
	    		{
	    			bCipher=new byte[in.length];
	    			if(bCipher==null)
	    				return null;

	    			// A nonzero result code from the block routine means failure, and the result
	    			// becomes null.
	    			int result=sm4cipher.sms4(in, in.length, bKey, bCipher, 1);
	    			if(result!=0)
	    				bCipher=null;
	    			
	    			return bCipher;
	    		}
	    	}

			// On the JCE path sProviderName was only used to choose the branch above. sAlg is both
			// the key algorithm and the transformation, so provider defaults apply for mode and
			// padding.
			SecretKeySpec oKeySpec;
			try {
				oKeySpec = new SecretKeySpec(bKey, sAlg);	
			} catch (Exception e) {
				printErr("encrypt create SecretKeySpec error:", e);
				return null;
			}
		
			Cipher c1;
			try {
				c1 = Cipher.getInstance(sAlg);
			} catch (Exception e) {
				printErr("encrypt cipher getInstance error:", e);
				return null;
			}
			
			try {
				c1.init(Cipher.ENCRYPT_MODE, oKeySpec);
			} catch (Exception e) {
				printErr("encrypt cipher init error:", e);
				return null;
			}
		
			try {	
				bCipher = c1.doFinal(bData);
			} catch (Exception e) {
				printErr("encrypt cipher doFinal error:", e);
				bCipher = null;
			}
			return bCipher;
		}

		/**
		 * Mirror of encrypt: the SM4 branch decrypts with mode 0 and then strips the padding;
		 * other algorithms use the default-provider JCE cipher. Null on failure.
		 */
		public byte[] decrypt(byte[] bCipher, byte[] bKey, String sAlg, String sProviderName) {
			byte[] bDecipher;
			if("AlderelJCE".equalsIgnoreCase(sProviderName)&&"SM4".equalsIgnoreCase(sAlg))
			{	
		    	com.alderel.sm2utils.SM4 sm4cipher=new com.alderel.sm2utils.SM4();
		    	byte[] tmp=new byte[bCipher.length];
		    	// Output has the same length as the ciphertext; padding removal afterwards gives
		    	// the plaintext length.
		    	int result=sm4cipher.sms4(bCipher, bCipher.length, bKey, tmp, 0);
					 
				if(result!=0)
					bDecipher=null;
				else
					bDecipher=sm4cipher.File_P5unpad(tmp, tmp.length, 0);
			}
			else
			{
				SecretKeySpec oKeySpec;
				try {
					oKeySpec = new SecretKeySpec(bKey, sAlg);	
				} catch (Exception e) {
					printErr("decrypt create SecretKeySpec error:", e);
					return null;
				}
				Cipher c1;
				try {
					c1 = Cipher.getInstance(sAlg);	
				} catch (Exception e) {
					printErr("decrypt cipher getInstance error:", e);
					return null;
				}
				
				try {
					c1.init(Cipher.DECRYPT_MODE, oKeySpec);
				} catch (Exception e) {
					printErr("decrypt cipher init error:", e);
					return null;
				}

				try {	
					bDecipher = c1.doFinal(bCipher);
				} catch (Exception e) {
					printErr("decrypt cipher doFinal error:", e);
					bDecipher = null;
				}			
			}
			
			return bDecipher;
		}

		/**
		 * Returns 1 as soon as the public key of one chain certificate verifies the subject's
		 * signature, and -1 if none does or the chain is empty. Candidates are tried from the last
		 * list element down to the first. The subject's validity period is rechecked before each
		 * attempt, and an expired subject returns -1 at once.
		 */
		private int verifyCertChain(List<?> certChain, X509Certificate subject) {
			int nRtn = 1, size = certChain.size(), i = 0;
			if (size > 0) {
				while(size > 0) {
					++i;
					nRtn = -1;
					try {
						subject.checkValidity();
					} catch (Exception e) {
						return nRtn;
					}
					// size is decremented before use, so a three-element chain tries indexes 2, 1,
					// 0. Example: index 2 fails (i=1, continue), index 1 succeeds (i=2), and the
					// result is 1.
					X509Certificate issuer = (X509Certificate)certChain.get(--size);
					System.out.println(i + ":" + issuer.getSubjectDN());
					try {
						subject.verify(issuer.getPublicKey());
						nRtn = 1;
						System.out.println("succ" + i);
					}catch (Exception e) {
						nRtn = -1;
						System.out.println("err" + i);
			            // A failure continues to the next candidate until i equals the chain size;
			            // after the last candidate fails, control reaches the break with -1.
			            if (i != certChain.size()) {
			            	continue;
			            }
			        }
					break;
				}
			} else {
				nRtn = -1;
			}
			return nRtn;
		}

		private String initLocalURL(String url) {
				return url;
		}
		
		public void SetVerifyTimeout(int timeout) {
		}
		/**
		 * Returns whole days left until notAfter, truncated. Returns 0 when expired and -1 when
		 * not yet valid. Example: 36 hours left is 129600000 ms / 86400000 = 1 day; under 24 hours
		 * left also gives 0, the same as expired.
		 */
		@SuppressLint("SimpleDateFormat")
		public int getValidDays(X509Certificate oCert) {
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date();
			sf.format(date);
			Date oNA = oCert.getNotAfter();
			Date oNB = oCert.getNotBefore();
			int i = 0;
			if (date.after(oNA)) {
				i = 0; //"Expired";
				printErr("This certificate is expired.", null);
			} else if (date.before(oNB)) {
				i = -1; //"Not valid";
				printErr("This certificate hasn't become effective.", null);
			} else {
				long i1 = date.getTime();
				long i2 = oNA.getTime();
				i = (int)((i2 - i1) / (1000 * 3600 * 24));
			}		
			return i;
		}
		/**
		 * Parses and casts the buffer before delegating; an unparsable buffer gives a null
		 * certificate, and the delegate then throws.
		 */
		public int getValidDays(byte[] bCert) {
			X509Certificate oCert = (X509Certificate)getCertFromBuffer(bCert);
			return getValidDays(oCert);
		}

		/**
		 * RSA encryption with the default provider. For two specific provider names, sAlg is
		 * replaced by a fixed RSA transformation string; otherwise the given sAlg is used. Null on
		 * failure.
		 */
		public byte[] encryptByPublicKey(PublicKey pk, byte[] data, String sAlg, String sProvider) {
			byte[] bRet = null;
			Cipher cipher;
			try {
				if (sProvider.equals("SwxaJCE")) {
					sAlg = "RSA/ECB/PKCS1Padding";
				} else if (sProvider.equals("FishermanJCE")) {
					sAlg = "RSA/2/PKCS1PADDING";
				}
				cipher = Cipher.getInstance(sAlg);
			} catch (Exception e) {
				printErr("encryptByPublicKey cipher getInstance error:", e);
				return bRet;
			}
		
			try {
				cipher.init(Cipher.ENCRYPT_MODE, pk);
			} catch (Exception e) {
				printErr("encryptByPublicKey cipher init error:", e);
				return bRet;
			}
			cipher.getOutputSize(data.length);
			
			try {
				bRet = cipher.doFinal(data);
			} catch (Exception e) {
				printErr("encryptByPublicKey cipher encrypt error:", e);
			}
			return bRet;
		}
		
		/**
		 * Private-key decryption with the default provider's sAlg; sProvider does not affect the
		 * choice. Null on failure.
		 */
		public byte[] decryptByPrivateKey(PrivateKey pk, byte[] bCipher, String sAlg, String sProvider) {
			byte[] bRet = null;
			Cipher cipher;
			try {
				cipher = Cipher.getInstance(sAlg);
			} catch (Exception e) {
				printErr("decryptByPrivateKey cipher getInstance error:", e);
				return bRet;
			}
		
			try {
				cipher.init(Cipher.DECRYPT_MODE, pk);
			} catch (Exception e) {
				printErr("decryptByPrivateKey cipher init error:", e);
				return bRet;
			}
		
			try {
				bRet = cipher.doFinal(bCipher);
			} catch (Exception e) {
				printErr("decryptByPrivateKey cipher decrypt error:", e);
			}
			return bRet;
		}

		/**
		 * Raw envelope: i == 1 seals and i == 2 opens; any other i returns null. Sealing outputs
		 * RSA(key) followed by the symmetric ciphertext, and exceptions there become null. Opening
		 * splits the input at the RSA modulus length, and its exceptions propagate to the caller.
		 */
		public byte[] envelope(int i, byte[] out_data, Certificate oCert, PrivateKey oPrivateKey, String sAlg, String sProviderName, String sAlgProvider, String ranAlg, String encAlg) throws Exception 
		{	
			byte[] envelope=null;
			if(i == 1){
				try {
					// Key length follows encAlg: a name starting with "DES" gives 8 bytes, a name
					// containing "TripleDES" gives 24, and all others give 16.
					int iByteLen = 16;
					if(encAlg.indexOf("DES") == 0)
						iByteLen = 8;
					else if(encAlg.indexOf("TripleDES") >= 0)
						iByteLen = 24;
					
					byte[] bRan = random(iByteLen, ranAlg, sProviderName);
					// 对称加密
					byte[] encrypt_data;
					Sdbi sdbi=new Sdbi();
					// Only exactly "DES" and "TripleDES" (as DESede) use the JCE path; every other
					// name uses Sdbi.
					if(encAlg.equals("DES"))
						encrypt_data = encrypt(out_data, bRan, encAlg, sAlgProvider);
					else if(encAlg.equals("TripleDES"))
						encrypt_data = encrypt(out_data, bRan, "DESede", sAlgProvider);
					else
						encrypt_data = sdbi.SDBIEncryptData(out_data,bRan);
					
				    //public key加密
				    PublicKey pbkey=oCert.getPublicKey();				    
					byte[] encrpt_key=encryptByPublicKey(pbkey,bRan,sAlg,sAlgProvider);
					 
					//合并密钥密文数据和加密数据
					envelope=new byte[encrypt_data.length+encrpt_key.length];		     
				    // Key ciphertext first, data second; the opening branch relies on this order
				    // and on the key part being exactly one modulus long.
				    envelope=getMergeBytes(encrpt_key,encrypt_data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		    // Opening needs the encrypting certificate to know where the RSA block ends, since the
		    // output carries no length field.
		    if(i == 2){
			    //private key解密
			        PublicKey pubkey=oCert.getPublicKey();
			        byte[] pbkey=pubkey.getEncoded();
			        X509EncodedKeySpec spec = new X509EncodedKeySpec(pbkey);
			        int at=128;
			        
			        try{
				         KeyFactory keyfac=KeyFactory.getInstance("RSA");
				         RSAPublicKey keypub = (RSAPublicKey)keyfac.generatePublic(spec);
				         BigInteger btg = keypub.getModulus();
				         // Key block length is the modulus length in bytes: 2048 bits gives (2048
				         // + 7) / 8 = 256.
				         at=(btg.bitLength()+7)/8;
			        }catch(Exception e){
				    	// If the key cannot be read as RSA, the block length is guessed from the
				    	// encoded key size: 162-199 bytes gives 128, 270-400 gives 256, and
				    	// anything else gives 512.
				    	if(pbkey.length>=162&&pbkey.length<200)
				    		at=128;
				    	else  if(pbkey.length>=270&&pbkey.length<=400)
				    		at=256;
				    	else
				    		at=512;
				    }

				    byte[] bKey;
				    byte[] encrpt_key=new byte[at];
					int aCount=out_data.length;
					// Input shorter than the key block gives a negative size and throws; the
					// remainder after the block is the symmetric ciphertext.
					byte[] encrypt_data =new byte[out_data.length-at];
					
					for(int j=0;j<at;j++){
						encrpt_key[j] = out_data[j];
					}
					for (int j= at; j<aCount;j++) {
						encrypt_data[j-at] = out_data[j];
					}
					
				    bKey = decryptByPrivateKey(oPrivateKey,encrpt_key,sAlg,sAlgProvider);
				    // 对称算法解密
				    byte[] origin ;
					// Decryption choices mirror sealing: names starting with "DES" use the JCE
					// cipher with encAlg, names containing "TripleDES" use DESede, and others use
					// Sdbi.
					if(encAlg.indexOf("DES") == 0)		                
		                origin = decrypt(encrypt_data, bKey,encAlg,sAlgProvider);	
					else if(encAlg.indexOf("TripleDES") >= 0)
						origin = decrypt(encrypt_data, bKey, "DESede",sAlgProvider);
					else{	
						Sdbi sdbi=new Sdbi();
						origin = sdbi.SDBIDecryptData(encrypt_data,bKey);							
					}
			        envelope=origin;
		    }
			return envelope;
		}
	
		/**
		 * Raw envelope keyed by a store entry: the certificate (and, for opening, the private key)
		 * come from the alias, and the pin is used for both. Always uses a 16-byte SHA1PRNG key
		 * and Sdbi for the data.
		 */
		public byte[] envelope(int i, byte[] data, KeyStore oKeyStore, String sAlias,String sPin, String sAlg, String sProvider, String sAlgProvider) throws Exception 
		{	
			byte[] envelope=null;
			if(i == 1){
				 try {
					String ranAlg = "SHA1PRNG";					
					byte[] bRan = random(16, ranAlg, sProvider);
					Sdbi sdbi=new Sdbi();
					byte[] encrypt_data = sdbi.SDBIEncryptData(data, bRan);
				    Certificate oCert=getCertFromStore(oKeyStore, sAlias, sPin);
				    PublicKey pbkey=oCert.getPublicKey();
					byte[] encrpt_key=encryptByPublicKey(pbkey,bRan,sAlg,sAlgProvider);
					 
					  //合并密钥密文数据和加密数据
					  envelope=new byte[encrypt_data.length+encrpt_key.length];		     
				      envelope=getMergeBytes(encrpt_key,encrypt_data);
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		    if(i == 2){
			    //private key解密
				    Certificate oCert=getCertFromStore(oKeyStore, sAlias, sPin);
				    PublicKey pubkey=oCert.getPublicKey();
				    byte[] pbkey=pubkey.getEncoded();
				    X509EncodedKeySpec spec = new X509EncodedKeySpec(pbkey);
				    int at=128;
				    try{
				         KeyFactory keyfac=KeyFactory.getInstance("RSA");
				         RSAPublicKey keypub = (RSAPublicKey)keyfac.generatePublic(spec);
					     BigInteger btg = keypub.getModulus();
					     at=(btg.bitLength()+7)/8;
				    }catch(Exception e){
				    	if(pbkey.length>=162&&pbkey.length<200)
				    		at=128;
				    	else  if(pbkey.length>=270&&pbkey.length<=400)
				    		at=256;
				    	else
				    		at=512;
				    }
					byte[] bKey;
					byte[] encrpt_key=new byte[at];
					int aCount=data.length;
					byte[] encrypt_data =new byte[data.length-at];
					for(int j=0;j<at;j++){
						encrpt_key[j] = data[j];
					}
					for (int j=at; j<aCount;j++) {
						encrypt_data[j-at] = data[j];
					}
					
					// The same pin serves as entry password and key password.
					PrivateKey inPrikey=(PrivateKey) getPrivateKeyFromStore(oKeyStore, sAlias, sPin);
				    bKey = decryptByPrivateKey(inPrikey,encrpt_key,sAlg,sAlgProvider);
		 			
		 			Sdbi sdbi=new Sdbi();		
				    byte[] origin = sdbi.SDBIDecryptData(encrypt_data,bKey);
				    		 
			        envelope=origin;
		    }
			return envelope;
		}
		
		/**
		 * Decodes the Base64 certificate and delegates to the Certificate overload with the same
		 * mode and algorithms.
		 */
		public byte[] envelope(int i, byte[] out_data, String sCertB64, PrivateKey oPrivateKey, String sAlg, String sProviderName,String sAlgProvider) throws Exception 
		{
			byte[] bCert = Base64.decode(sCertB64);
			Certificate oCert = getCertFromBuffer(bCert);
			return envelope(i, out_data, oCert, oPrivateKey, sAlg, sProviderName,sAlgProvider);
		}
		
		/**
		 * Raw envelope with a 16-byte key and Sdbi data encryption. The random algorithm depends
		 * on the provider: two specific provider names use their own generator names, and
		 * everything else uses SHA1PRNG. Layout and splitting match the other envelope overloads.
		 */
		public byte[] envelope(int i, byte[] out_data, Certificate oCert, PrivateKey oPrivateKey, String sAlg, String sProviderName,String sAlgProvider) throws Exception 
		{	
			byte[] envelope=null;
			if(i == 1){
				try {
		             //public key加密
					String ranAlg = "SHA1PRNG";
					if (sAlgProvider.equals("SwxaJCE")) {
						ranAlg = "RND";
					} else 	if (sAlgProvider.equals("FishermanJCE")) {
						ranAlg = "TrueRandom";
					} 
					byte[] bRan = random(16, ranAlg, sProviderName);
					Sdbi sdbi=new Sdbi();
					byte[] encrypt_data = sdbi.SDBIEncryptData(out_data,bRan);
				    PublicKey pbkey=oCert.getPublicKey();
					byte[] encrpt_key=encryptByPublicKey(pbkey,bRan,sAlg,sAlgProvider);
					 
					  //合并密钥密文数据和加密数据
					envelope=new byte[encrypt_data.length+encrpt_key.length];		     
				    envelope=getMergeBytes(encrpt_key,encrypt_data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		    if(i == 2){
			    //private key解密
			        PublicKey pubkey=oCert.getPublicKey();
			        byte[] pbkey=pubkey.getEncoded();
			        X509EncodedKeySpec spec = new X509EncodedKeySpec(pbkey);
			        int at=128;
			        try{
				         KeyFactory keyfac=KeyFactory.getInstance("RSA");
				         RSAPublicKey keypub = (RSAPublicKey)keyfac.generatePublic(spec);
				         BigInteger btg = keypub.getModulus();
				         at=(btg.bitLength()+7)/8;
			        }catch(Exception e){
				    	if(pbkey.length>=162&&pbkey.length<200)
				    		at=128;
				    	else  if(pbkey.length>=270&&pbkey.length<=400)
				    		at=256;
				    	else
				    		at=512;
				    }
					byte[] bKey;
					byte[] encrpt_key=new byte[at];
					int aCount=out_data.length;
					byte[] encrypt_data =new byte[out_data.length-at];
					for(int j=0;j<at;j++){
						encrpt_key[j] = out_data[j];
					}
					for (int j= at; j<aCount;j++) {
						encrypt_data[j-at] = out_data[j];
					}
					System.out.println("sAlg="+sAlg+",sAlgProvider="+sAlgProvider);
					System.out.println("encrpt_key="+new String(Base64.encode(encrpt_key)));
				       bKey = decryptByPrivateKey(oPrivateKey,encrpt_key,sAlg,sAlgProvider);
				   
			       Sdbi sdbi=new Sdbi();		
			       byte[] origin = sdbi.SDBIDecryptData(encrypt_data,bKey);
			        
			        envelope=origin;
		    }
			return envelope;
		}
		
		/**
		 * Concatenates A then B into a new array. Example: lengths 3 and 2 give length 5, with B
		 * starting at index 3. Null arguments throw.
		 */
		public static byte[] getMergeBytes(byte[] pByteA,byte[] pByteB) {
			int aCount=pByteA.length;
			int bCount=pByteB.length;
			byte[] b=new byte[aCount+bCount];
			
			for(int i=0;i<aCount;i++){
				b[i] = pByteA[i];
			}
			for (int i = 0; i<bCount;i++) {
				b[aCount+i] = pByteB[i];
			}
			
			return b;
		}
	
		/**
		 * Encrypts a file in block-sized chunks with the named JCE provider, replacing any
		 * existing destination. Each update result is written as produced, and doFinal adds the
		 * last padded block. On any failure the partial destination is deleted and the exception
		 * rethrown.
		 */
		public void encrypt(String srcPath, String desPath, byte[] bKey, String sAlg, String sProviderName) throws Exception {
			File file = new File(desPath);
			RandomAccessFile oRaf = null;
			BufferedInputStream oInput = null;
			try {
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
			
				SecretKeySpec oKeySpec = new SecretKeySpec(bKey, sAlg);
				
				Cipher c1 = Cipher.getInstance(sAlg, sProviderName);
				c1.init(Cipher.ENCRYPT_MODE, oKeySpec);

				oRaf = new RandomAccessFile(desPath, "rw");
				oInput = new BufferedInputStream(new FileInputStream(srcPath));
				int iLen;
				byte[] tempByte;
				byte[] buf = new byte[block];
				while((iLen = oInput.read(buf)) != -1) {
					tempByte = c1.update(buf, 0, iLen);
					oRaf.write(tempByte);
				}
				tempByte = c1.doFinal();
				oRaf.write(tempByte);
			} catch (Exception e) {
				file.delete();
				throw e;
			} finally {
				if (oRaf != null) {
					try {
						oRaf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (oInput != null) {
					try {
						oInput.close();
					} catch (IOException e) {
					}
				}
			}
		}
		
		/**
		 * Streaming counterpart of the file encrypt. Reads the source in block-sized chunks and
		 * writes plaintext through a buffered stream. On failure the destination is deleted and
		 * the exception rethrown; close errors in finally also propagate.
		 */
		public void decrypt(String srcPath, String desPath, byte[] bKey, String sAlg, String sProviderName) throws Exception {
		    File file = new File(desPath);		 
			RandomAccessFile oRaf = null;
			BufferedOutputStream oOut = null;			
			try {
				if (file.exists()) {
					file.delete();
				}
				file.createNewFile();
			
				SecretKeySpec oKeySpec = new SecretKeySpec(bKey, sAlg);			
				Cipher c1 = Cipher.getInstance(sAlg, sProviderName);
				c1.init(Cipher.DECRYPT_MODE, oKeySpec);
				oRaf = new RandomAccessFile(srcPath,"r");
				oOut = new BufferedOutputStream(new FileOutputStream(desPath));

				int iLen;
				byte[] tempByte;
				byte[] buf = new byte[block];
				while((iLen = oRaf.read(buf)) != -1) {
					tempByte = c1.update(buf, 0, iLen);
					oOut.write(tempByte);
				}
				tempByte = c1.doFinal();
				oOut.write(tempByte);
			} catch (Exception e) {
				file.delete();
				throw e;
			} finally {
		        if (oRaf != null)
		            oRaf.close();
		        if (oOut != null)
		            oOut.close();
		     }
		}
	
		/**
		 * Verifies a signature over a file's contents, fed in block-sized chunks, using the
		 * provider looked up by name. All errors propagate to the caller.
		 */
		public boolean verifySign(String srcPath, byte [] bSign, String sAlg, Certificate oCert, String sProviderName) throws Exception {
			Provider oProvider = Security.getProvider(sProviderName);
			Signature oSig = Signature.getInstance(sAlg, oProvider);
			oSig.initVerify(oCert);
			byte[] bData = new byte[block];
			FileInputStream i = null;
			BufferedInputStream oIn = null;
			try {
				i = new FileInputStream(srcPath);
				oIn = new BufferedInputStream(i);
				int iLen;
				while((iLen = oIn.read(bData)) != -1) {
					oSig.update(bData, 0, iLen);
				}
				return oSig.verify(bSign);
			} finally {
				if (oIn != null) {
					oIn.close();
				}
				if(i != null) {
					i.close();
				}
			}
		}
		
		/**
		 * Returns the text of each CRL distribution point name in the certificate, or null when
		 * the extension is missing or malformed.
		 */
		private String[] getCRLDPN(X509Certificate oCert)
		{
			try{		
					byte[] bPath=oCert.getExtensionValue("2.5.29.31");
					// Removes the OCTET STRING header from the extension value so the bytes parse
					// as the distribution point sequence.
					bPath=getExtContent(bPath);
					ByteArrayInputStream bIn = new ByteArrayInputStream(bPath);
					ASN1InputStream aIn=new ASN1InputStream(bIn);
					ASN1Sequence seq=(ASN1Sequence)aIn.readObject();
					CRLDistPoint  distr=CRLDistPoint.getInstance(seq);
					DistributionPoint[] oDP=distr.getDistributionPoints();
					String[] sDPN=new String[oDP.length];
					int iNum;
					for (iNum=0; iNum < oDP.length; iNum++) {
						// The name is encoded as a tagged GeneralNames wrapper around a tagged
						// GeneralName. Stripping two headers leaves the raw string bytes, and each
						// byte is copied to a char directly.
						byte[] bName = oDP[iNum].getDistributionPoint().getName().toASN1Primitive().getEncoded();
						bName = getExtContent(bName);
						bName = getExtContent(bName);
						char [] cName = new char[bName.length];
						for(int i=0;i<bName.length;i++){
							cName[i]=(char)bName[i];
						}
						sDPN[iNum] = new String(cName);	
					}
					aIn.close();
					return sDPN;
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
			return null;
		}

		/**
		 * Both overloads delegate to the OCSP helper and return its status code unchanged.
		 */
		private int verifyCertStateByOCSP(X509Certificate cert, X509Certificate issuerCert) throws Exception {
			return shcaOcsp.check(cert,issuerCert);
		}
		
		private int verifyCertStateByOCSP(String certB64, String issuerCertB64) throws Exception {
			return shcaOcsp.check(certB64, issuerCertB64);
		}
	
		/**
		 * Returns true when the CRL does not list the certificate; an exception from isRevoked
		 * leaves ret false, so that case also returns true.
		 */
		private boolean verifyIsRevokedByCrl(X509Certificate oCert, X509CRL oCrl) {
			boolean ret = false;
			try{
				ret = oCrl.isRevoked(oCert);
			}catch(Exception e){
				
			}
			return !ret;
		}
		
		/**
		 * Reads a whole file into memory; a missing or unreadable file gives null.
		 */
		private byte[] readCrlFormCacheFile(String filepath)
		{
			byte[] bCrl=null;
			try{
				File file = new File(filepath);
				FileInputStream inStream = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				int len = -1;
				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				bCrl=outStream.toByteArray();
				outStream.close();
				inStream.close();
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
			return bCrl;
		}
		
		/**
		 * Creates the file if needed and overwrites it with the CRL bytes; errors are only
		 * printed.
		 */
		private void writeCrl2CacheFile(String filepath, byte[] bCrl)
		{
			try{
				System.out.println("writeFile="+filepath);
		        File file = new File(filepath);
		        System.out.println("checkFile is exist?");
		        if (!file.exists()) {
		            file.createNewFile();
		        }
		        FileOutputStream outStream = new FileOutputStream(file);
		        outStream.write(bCrl);
		        outStream.close();
			}
			catch(Exception e)
			{
				System.out.println(e.toString());
			}
		}
		
		/**
		 * Parses a CRL with the platform X.509 factory; null on failure.
		 */
		private X509CRL getX509CRL(byte[] bCrl)
		{
			X509CRL oCRL=null;
			try{
				CertificateFactory cf = CertificateFactory.getInstance("X.509");
				ByteArrayInputStream bIn = new ByteArrayInputStream(bCrl);
				oCRL = (X509CRL) cf.generateCRL(bIn);
			}
			catch (Exception e)
			{
				System.out.println(e.toString());
			}
			return oCRL;
		}
		
		/**
		 * True only when the CRL parses, the current time lies strictly between thisUpdate and
		 * nextUpdate, and the certificate is not listed. A stale or future CRL counts as not OK.
		 */
		private boolean isValidCrlAndNotRevoked(X509Certificate oCert, byte[] bCrl) {
			boolean isOK = false;
			X509CRL oCRL = getX509CRL(bCrl);
			if(oCRL != null){
				long lNow = new Date().getTime();
				if ((lNow > oCRL.getThisUpdate().getTime()) && (lNow < oCRL.getNextUpdate().getTime())) {
					if (oCRL.isRevoked(oCert)) {
						isOK = false; //"Revoked";
					} else {
						isOK = true; //"Valid";
					}
				}
			}
			return isOK;
		}
		
		/**
		 * Reads the stream to its end one byte at a time; the caller closes the stream.
		 */
		private static byte[] InputStreamToByte(InputStream is) throws IOException {
			ByteArrayOutputStream bytestream=new ByteArrayOutputStream();
			int ch;
			while((ch=is.read())!=-1){
				bytestream.write(ch);
			}
			byte[] imgdata=bytestream.toByteArray();
			bytestream.close();
			return imgdata;
		}
		
		/**
		 * Downloads a CRL with POST on a new background thread and, on HTTP 200, writes it to the
		 * cache file derived from the URL; the caller does not wait for completion.
		 */
		private void getCrlFromHttpAndCacheIt(final Context myContext ,final String crlUrl) {
			Thread myHttp = new Thread(new Runnable() {
				public void run() {
					HttpPost httpPost = new HttpPost(crlUrl);
					try {
						HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							byte[] bCrl = InputStreamToByte(httpResponse.getEntity().getContent());
							if (bCrl != null) {
								String myCacheFile = getCrlCacheFilePathFormUrl(myContext, crlUrl);
								writeCrl2CacheFile(myCacheFile, bCrl);
							}
						}
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			});
			myHttp.start();
		}
		
		/**
		 * Downloads a CRL with GET; returns the body on HTTP 200 and null otherwise or on error.
		 * The connection is always disconnected.
		 */
		private byte[] getCrlFromHttp(String crlUrl) {
			byte[] bCrl = null;
			HttpURLConnection conn = null;
			try {
				System.out.println("crlUrl="+crlUrl);
				URL url = new URL(crlUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				if(conn.getResponseCode()==200){
					System.out.println("getStatusCode OK.");
					InputStream inputStream = conn.getInputStream(); 
					try {
						bCrl = InputStreamToByte(inputStream); 
					} finally {
						inputStream.close();
					}
				}else{
					System.out.println("getStatusCode NG.");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (conn != null)
					conn.disconnect();
			}
			return bCrl;
		}
		
		/**
		 * The cache file is the URL's last path segment inside the external cache directory, so a
		 * URL ending in /ca/root.crl maps to root.crl there. Different URLs with the same last
		 * segment share one file.
		 */
		private String getCrlCacheFilePathFormUrl(Context myContext ,String crlUrl) {
			String myCacheFile = null;
			String[] arr=crlUrl.split("/");
			if(arr.length>0){
				myCacheFile = arr[arr.length-1];
				myCacheFile = myContext.getExternalCacheDir()+"/"+myCacheFile;
			}
			System.out.println("cachePath:"+myCacheFile);
			return myCacheFile;
		}
		
		/**
		 * Parses the Base64 certificate and delegates to the certificate overload.
		 */
		private boolean verifyCrlFromLocal(Context myContext, String sCertB64) {
			X509Certificate oCert = (X509Certificate)getCertFromBuffer(Base64.decode(sCertB64));
			return verifyCrlFromLocal(myContext, oCert);
		}
		
		private boolean verifyCrlFromLocal(Context myContext, X509Certificate oCert) {
			boolean isOK = false;
			String crlUrl = null;
			String [] crlUrlList = getCRLDPN(oCert);
			if(crlUrlList != null){
			//find the first http CRL distribution point.
				for(int i = 0; i<crlUrlList.length; ++i){
					if(crlUrlList[i].indexOf("http://")>=0){
						crlUrl = crlUrlList[i];
						break;
					}	
				}
				if(crlUrl != null){
					String myCacheFile = getCrlCacheFilePathFormUrl(myContext, crlUrl);
					byte[] bCrl = readCrlFormCacheFile(myCacheFile);
					// A cached CRL that is stale or lists the certificate does not end the check;
					// a fresh download decides instead.
					if(bCrl != null){
						isOK = isValidCrlAndNotRevoked(oCert, bCrl);
						if(isOK==true)
							return isOK;
					}		
					byte[] bCrl1 = getCrlFromHttp(crlUrl);
					if(bCrl1 != null){
						writeCrl2CacheFile(myCacheFile, bCrl1);
						isOK = isValidCrlAndNotRevoked(oCert, bCrl1);
					}
				}
			}
			return isOK;
		}
				
		private int checkIsRevokeFromLocal(X509Certificate oCert) {
			int nRet = -1;
			String [] crlUrlList = getCRLDPN(oCert);
			if(crlUrlList != null){
				System.out.println("cnt="+crlUrlList.length);
				String chkUrl = null;
				for(int i = 0; i<crlUrlList.length; ++i){
					if(crlUrlList[i].indexOf("http://")>=0){
						chkUrl = crlUrlList[i];
						break;
					}
				}
				if(chkUrl != null){
					String md5Path = new String(Base64.encode((digest(chkUrl.getBytes(),"MD5", ""))));
					System.out.println("md5Path:"+md5Path);
				}
			}else{
				System.out.println("crlUrlList is null.");
			}
			return nRet;
		}
		
		/**
		 * Returns 1 or another non-(-1) code when the certificate passes, and -1 when it fails.
		 * bChain is a PKCS7 certificate list. An SM2-signed certificate goes to the SM2 helper;
		 * others get validity and chain checks. If the mode is 1 or 4 and the first stage did not
		 * return -1, the CRL or OCSP result replaces it. iCfg does not affect the checks;
		 * gCrlCheckMode does.
		 */
		public int verifyCert(X509Certificate oCert, byte[] bChain, int iCfg) {
			int nRet;
			List<?> certs = null;
			try {
				ByteArrayInputStream bIn = new ByteArrayInputStream(bChain);
				CertificateFactory oCertFact = CertificateFactory.getInstance("X.509");
				CertPath oCP = oCertFact.generateCertPath(bIn, "PKCS7");
				certs = oCP.getCertificates();
			} catch (Exception e) {	
				printErr("verifyCert generateCertPath error:", e);
				// An unparsable chain becomes an empty list, which makes the RSA chain check
				// return -1.
				certs = new ArrayList<X509Certificate>();
			}
			
			// The signature algorithm name is compared with the SM2 signature OID string, so only
			// certificates whose name resolves to that OID take the SM2 path.
			if ("1.2.156.10197.1.501".equalsIgnoreCase(oCert.getSigAlgName()) ){
				nRet = JSm2Utils.verifySM2Cert(oCert, bChain);
			} else {
				//校验证书链,有效期
				nRet = verifyUserCert(oCert, certs, gCrlCheckMode);
			}
			
			if (nRet != -1 && gCrlCheckMode == 1) {
				if (verifyCrlFromLocal(gCtx, oCert))
					nRet = 1;
				else
					nRet = -1;
			} else if (nRet != -1 && gCrlCheckMode == 4) {
				X509Certificate oIssuer = null;
				// The issuer for OCSP is the last chain certificate whose subject matches the
				// certificate's issuer; if none matches, null is passed to the OCSP check.
				for (int i = 0; i < certs.size(); ++i)
					if (((X509Certificate)certs.get(i)).getSubjectX500Principal().equals(oCert.getIssuerX500Principal()))
						oIssuer = (X509Certificate)certs.get(i);
				try {
					nRet = verifyCertStateByOCSP(oCert,oIssuer);
				} catch (Exception e) {
					e.printStackTrace();
					nRet = -1;
				}
			}
		
		    return nRet;
		}
		
		/**
		 * Parses the certificate through the SM2 helper and the Base64 chain, then verifies using
		 * the instance check mode.
		 */
		public int verifyCert(String sCert, String sCertChain, int iCfg) {
			X509Certificate oCert = JSm2Utils.getX509CertFromBuffer(sCert);
			byte[] bCertChain = Base64.decode(sCertChain);
			return verifyCert(oCert, bCertChain, gCrlCheckMode);
		}
				
		/**
		 * An expired or not-yet-valid subject gives -1 without a chain walk; otherwise the chain
		 * result (1 or -1) is returned.
		 */
		private int verifyUserCert(X509Certificate subject, List<?> certChain, int iCfg) {
			int i= -1;
			
			try {
				subject.checkValidity();
			} catch (Exception e) {
				return i;
			}
			i = verifyCertChain(certChain, subject);
			
			return i;
		}

		/**
		 * Returns one certificate field as a string, selected by number. 1 version; 2 serial
		 * number in hex; 3 signature algorithm OID; 4-10 issuer country, organization, unit,
		 * state, common name, locality, email; 11 and 12 start and end time; 13-19 the same seven
		 * subject fields; 20 Base64 of the public key bits; 21 subject telephone. Any other number
		 * returns an empty string, and parse errors propagate.
		 */
		public String getCertDetail(int itemNo, byte[] bcert)throws Exception{
			
			
			ASN1InputStream asn1Input = new ASN1InputStream(new ByteArrayInputStream(bcert));
			 	
			ASN1Object asn1X509 = asn1Input.readObject();
			
		    String retval = "";
		    
		    X509CertificateStructure x509 = X509CertificateStructure.getInstance(asn1X509);
		    
		    if(itemNo == 1){
		    	retval = Integer.toString(x509.getVersion());
		    }else if(itemNo == 2){
		    	// Hex without leading zeros or a prefix: serial 255 gives "ff".
		    	retval = x509.getSerialNumber().getValue().toString(16);
		    }else if(itemNo == 3){
		    	retval = x509.getSignatureAlgorithm().getAlgorithm().getId();
		    }else if(itemNo == 4){
		    	retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.countryName));
		    }else if(itemNo == 5){
		    	retval =getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.organization));
		    }else if(itemNo == 6){
		    	retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.organizationalUnitName));
		    }else if(itemNo == 7){
		    	retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.stateOrProvinceName));
		    }else if(itemNo == 8){
		    	retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.commonName));
		    }else if(itemNo == 9){
		    	retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.localityName));
		    }else if(itemNo == 10){
		    	retval = getValueFromRDN(x509.getIssuer().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		    }else if(itemNo == 11){
		    	retval = x509.getStartDate().getTime();
		    }else if(itemNo == 12){
		    	retval = x509.getEndDate().getTime();
		    }else if(itemNo == 13){
		    	retval =getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.countryName));
		    }else if(itemNo == 14){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.organization));
		    }else if(itemNo == 15){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.organizationalUnitName));
		    }else if(itemNo == 16){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.stateOrProvinceName));
		    }else if(itemNo == 17){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.commonName));
		    }else if(itemNo == 18){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.localityName));
		    }else if(itemNo == 19){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		    }else if(itemNo == 20){
		    	// Only the BIT STRING contents are encoded, not the full SubjectPublicKeyInfo with
		    	// its algorithm identifier.
		    	SubjectPublicKeyInfo pukinfo = x509.getSubjectPublicKeyInfo();
		    	byte[] byPuk = pukinfo.getPublicKeyData().getBytes();
		    	retval = new String(Base64.encode(byPuk));
		    }else if(itemNo == 21){
		    	retval = getValueFromRDN(x509.getSubject().getRDNs(X509CertificateStructure.id_at_telephoneNumber));
		    }
		      
			return retval;
		
		}

		/**
		 * Joins the first value of each RDN with commas and no trailing comma: two OU values give
		 * "A,B". Null or empty input gives "".
		 */
		private String getValueFromRDN (RDN[] rdns) throws Exception {
			StringBuffer retVal = new StringBuffer("");
			if (rdns != null) {
				int len = rdns.length;
				int i = 0;
				for (RDN rdn : rdns) {
					if (++i == len) {
						retVal.append(rdn.getFirst().getValue().toString());
					} else {
						retVal.append(rdn.getFirst().getValue().toString()).append(",");
					}
				}
			}
			return retVal.toString();
		}
		
		
		/**
		 * Returns 0 when the SM2 signature verifies against the certificate, and the fixed error
		 * code otherwise.
		 */
		public int verifySM2Signature(String cert, byte[] oridata, byte[] signdata) {
			int retcode = 0x8205000B;
			boolean isOK = JSm2Utils.verifySm2SignByCert(oridata, signdata, cert);
			if (isOK) {
				retcode = 0;
			}
			return retcode;
		}
		
		public int verifySM2Cert(String cert, String certchain) {		
			return JSm2Utils.verifySM2Cert(cert, certchain);
		}
		
		/**
		 * res is a JSON array of objects whose "spc" field holds a Base64 PKCS7 chain. Each chain
		 * is tried until verifyCert returns 1, which is mapped to 0. With CRL mode 1 a second
		 * local CRL check must also pass. Returns 0 on success; otherwise -1 or the last code from
		 * verifyCert. A missing "spc" key or bad JSON throws and gives -1.
		 */
		public int verifyRSACertByResource(String cert, String res) {
			int ret = -1;
			try {
				X509Certificate oCert = (X509Certificate)getCertFromBuffer(Base64.decode(cert));
				if (oCert != null) {
					JSONArray jArr = new JSONArray(res);
					for (int i=0; i<jArr.length(); ++i) {
						JSONObject jObj = jArr.getJSONObject(i);
						if (jObj != null) {
							String isserCert = jObj.getString("spc");
							if (isserCert != null) {
								// verifyCert already applies the instance revocation mode, so with
								// mode 1 the CRL is checked again after a match.
								ret = verifyCert(oCert, Base64.decode(isserCert), 0);
								if (ret == 1) {
									ret =0;
									break;
								}
							}
						}
					}
					if (ret == 0 && gCrlCheckMode == 1) {
						boolean isOK = verifyCrlFromLocal(gCtx, cert);
						if (isOK)
							ret = 0;
						else
							ret = -1;
					}
				}
				} catch(Exception e) {
					ret = -1;
				}
				return ret;
			}

		
		/**
		 * SM2 counterpart: each "spc" chain is passed to the SM2 verifier until one returns 0. CRL
		 * mode 1 then requires the local CRL check to pass. JSON errors give -1; if no chain
		 * matches, the last verifier code is returned.
		 */
		public int verifySM2CertByResource(String cert, String res) {
			int ret = -1;
			try {
				JSONArray jArr = new JSONArray(res);
				for (int i=0; i<jArr.length(); ++i) {
					JSONObject jObj = jArr.getJSONObject(i);
					if (jObj != null) {
						String isserCert = jObj.getString("spc");
						if (isserCert != null) {
							ret = verifySM2Cert(cert, isserCert);
							if (ret == 0)
								break;
						}
					}
				}
				if (ret == 0 && gCrlCheckMode == 1) {
					boolean isOK = verifyCrlFromLocal(gCtx, cert);
					if (isOK)
						ret = 0;
					else
						ret = -1;
				}
			} catch(Exception e) {
				ret = -1;
			}	
			return ret;
		}
}
