/*
 * Tests the certificate toolkit on material built here: fresh RSA keys from rsa(), certificates
 * from UmspServer.issue, PKCS7 chains from chain() and signed OCSP replies from ocsp(). Every test
 * generates its own keys, so no test reads a stored key or file. The OCSP test runs a local HTTP
 * server that answers with whatever reply the test last set. The certificate's authority
 * information access extension is what points shcaOcsp at that server.
 */
package com.alderel.umplus.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alderel.javasafeengine;
import com.alderel.shcaOcsp;
import com.alderel.umsp.UmspServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.ASN1GeneralizedTime;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.asn1.ocsp.BasicOCSPResponse;
import org.spongycastle.asn1.ocsp.CertID;
import org.spongycastle.asn1.ocsp.CertStatus;
import org.spongycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.spongycastle.asn1.ocsp.OCSPResponse;
import org.spongycastle.asn1.ocsp.OCSPResponseStatus;
import org.spongycastle.asn1.ocsp.ResponderID;
import org.spongycastle.asn1.ocsp.ResponseBytes;
import org.spongycastle.asn1.ocsp.ResponseData;
import org.spongycastle.asn1.ocsp.RevokedInfo;
import org.spongycastle.asn1.ocsp.SingleResponse;
import org.spongycastle.asn1.oiw.OIWObjectIdentifiers;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AccessDescription;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.AuthorityInformationAccess;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

/** javasafeengine, shcaOcsp, SM4 and PKIUtil on certificates this test makes. */
@RunWith(RobolectricTestRunner.class)
public class PKIUtilTest {
	/**
	 * Issuer name of every certificate cert() makes and subject of the self-issued CA
	 * certificates, so the issuer of each leaf matches the CA subject.
	 */
	private static final X500Name CA = new X500Name("CN=Test CA");

	/**
	 * Each call makes a new 2048-bit pair, so a test can hold a second key to sign with the wrong
	 * issuer.
	 */
	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/**
	 * Signs key's public half with ca's private key under the CA name, with subject CN=李四,O=Test
	 * and one non-critical printable-string extension that getCertExtInfo must return unchanged. A
	 * years value of -1 gives the certificate that verifyCertificate scores 0.
	 */
	static X509Certificate cert(KeyPair ca, KeyPair key, int years) throws Exception {
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.1"), false, new DERPrintableString("SF310101"));
		return UmspServer.issue(CA, ca.getPrivate(), UmspServer.SHA256_RSA, "SHA256withRSA", new X500Name("CN=李四,O=Test"),
				key.getPublic(), years, ext);
	}

	/**
	 * Base64 of the certificates encoded as a PKCS7 cert path, the chain form verifyCertificate
	 * takes directly and verifyCert takes once decoded.
	 */
	static String chain(X509Certificate... certs) throws Exception {
		return Base64.toBase64String(CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certs)).getEncoded("PKCS7"));
	}

	/**
	 * Builds a DER OCSP response with status 0 (successful) around a basic response for cert's
	 * serial. The SHA256withRSA signature covers the DER of the response data, so a test can vary
	 * only the signer or the certificate status.
	 */
	static byte[] ocsp(PrivateKey signer, X509Certificate cert, CertStatus status) throws Exception {
		CertID id = new CertID(new AlgorithmIdentifier(OIWObjectIdentifiers.idSHA1), new DEROctetString(new byte[20]),
				new DEROctetString(new byte[20]), new ASN1Integer(cert.getSerialNumber()));
		ResponseData data = new ResponseData(new ResponderID(CA), new ASN1GeneralizedTime(new Date()),
				new DERSequence(new SingleResponse(id, status, new ASN1GeneralizedTime(new Date()), null, (Extensions) null)), (Extensions) null);
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(signer);
		sig.update(data.getEncoded("DER"));
		BasicOCSPResponse basic = new BasicOCSPResponse(data, UmspServer.SHA256_RSA, new DERBitString(sig.sign()), null);
		return new OCSPResponse(new OCSPResponseStatus(0), new ResponseBytes(OCSPObjectIdentifiers.id_pkix_ocsp_basic,
				new DEROctetString(basic))).getEncoded();
	}

	@Test
	public void engineReadsDetailsAndExtensionsAndSignsAndEnvelopes() throws Exception {
		KeyPair ca = rsa(), key = rsa();
		X509Certificate cert = cert(ca, key, 1);
		javasafeengine jse = new javasafeengine();
		// Each numbered detail lookup is pinned to a value set above: the subject CN, the serial
		// as BigInteger.toString(16) prints it, and the issuer CN.
		assertEquals("李四", jse.getCertDetail(17, cert.getEncoded()));
		assertEquals(cert.getSerialNumber().toString(16), jse.getCertDetail(2, cert.getEncoded()));
		assertEquals("Test CA", jse.getCertDetail(8, cert.getEncoded()));
		assertEquals("SF310101", jse.getCertExtInfo("1.2.156.10260.4.1.1", cert));

		// The signature must verify against the certificate over the same bytes and fail once a
		// single character is appended.
		byte[] sig = jse.sign("原文".getBytes("UTF-8"), key.getPrivate(), "SHA256withRSA", "SunRsaSign");
		assertTrue(jse.verifySign("原文".getBytes("UTF-8"), sig, "SHA256withRSA", (Certificate) cert, "SunRsaSign"));
		assertTrue(!jse.verifySign("原文!".getBytes("UTF-8"), sig, "SHA256withRSA", (Certificate) cert, "SunRsaSign"));

		// load(null, null) gives the empty store that setKeyEntry needs; the entry and the file
		// share one PIN, so envelopeDecrypt opens both with one password.
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		p12.setKeyEntry("", key.getPrivate(), "pin12345".toCharArray(), new Certificate[] {cert});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p12.store(out, "pin12345".toCharArray());
		// Encrypts to the certificate's public key and decrypts with the private key from the
		// Base64 PKCS12; the mixed Chinese and ASCII text checks that the string encoding survives
		// the round trip.
		String env = PKIUtil.envelopeEncrypt("机密 data", Base64.toBase64String(cert.getEncoded()));
		assertEquals("机密 data", PKIUtil.envelopeDecrypt(env, Base64.toBase64String(out.toByteArray()), "pin12345"));
	}

	@Test
	public void envelopeNamesRecipientByIssuerAndSerial() throws Exception {
		KeyPair ca = rsa(), key = rsa();
		X509Certificate cert = UmspServer.issue(new X500Name("C=CN,O=Test,CN=Test CA"), ca.getPrivate(), UmspServer.SHA256_RSA,
				"SHA256withRSA", new X500Name("CN=李四,O=Test"), key.getPublic(), 1, null);
		byte[] env = new javasafeengine().encodeEnveloper_P7("data".getBytes(), Base64.toBase64String(cert.getEncoded()));
		// In CMS a key-transport recipient is a sequence of version, rid, algorithm and encrypted
		// key, so element 1 is the issuer-and-serial identifier compared below.
		ASN1Sequence recipient = (ASN1Sequence) EnvelopedData.getInstance(ContentInfo.getInstance(env).getContent()).getRecipientInfos().getObjectAt(0);
		IssuerAndSerialNumber rid = IssuerAndSerialNumber.getInstance(recipient.getObjectAt(1));
		assertArrayEquals(cert.getIssuerX500Principal().getEncoded(), rid.getName().getEncoded());
		assertEquals(cert.getSerialNumber(), rid.getCertificateSerialNumber().getValue());
	}

	@Test
	public void sm4RoundTripsWithPadding() {
		javasafeengine jse = new javasafeengine();
		// A 16-byte key and a plaintext of exactly one block: padding adds a whole extra block, so
		// 16 bytes in gives 32 out, and decrypt must strip it back to the 16.
		byte[] key = "0123456789abcdef".getBytes();
		byte[] plain = "exactly sixteen!".getBytes();
		byte[] cipher = jse.encrypt(plain, key, "SM4", "AlderelJCE");
		assertEquals(32, cipher.length);
		assertArrayEquals(plain, jse.decrypt(cipher, key, "SM4", "AlderelJCE"));
	}

	@Test
	public void certificateChecks() throws Exception {
		KeyPair ca = rsa(), other = rsa(), key = rsa();
		X509Certificate caCert = UmspServer.issue(CA, ca.getPrivate(), UmspServer.SHA256_RSA, "SHA256withRSA", CA, ca.getPublic(), 5, null);
		String chain = chain(caCert);
		// Expected results: 1 for a current certificate signed by the chain's key, 0 for one
		// issued with -1 years, -1 for one signed by a key outside the chain.
		assertEquals(1, PKIUtil.verifyCertificate(Base64.toBase64String(cert(ca, key, 1).getEncoded()), chain));
		assertEquals(0, PKIUtil.verifyCertificate(Base64.toBase64String(cert(ca, key, -1).getEncoded()), chain));
		assertEquals(-1, PKIUtil.verifyCertificate(Base64.toBase64String(cert(other, key, 1).getEncoded()), chain));
	}

	@Test
	public void ocspReportsOnlyGoodStatusSignedByIssuer() throws Exception {
		KeyPair ca = rsa(), other = rsa(), key = rsa();
		X509Certificate caCert = UmspServer.issue(CA, ca.getPrivate(), UmspServer.SHA256_RSA, "SHA256withRSA", CA, ca.getPublic(), 5, null);
		// A one-slot array lets the handler lambda read the reply the test set last, which a
		// reassigned local variable could not do.
		byte[][] reply = new byte[1][];
		// Port 0 lets the system pick a free port; the port is read back to build the OCSP URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			x.sendResponseHeaders(200, reply[0].length);
			x.getResponseBody().write(reply[0]);
			x.close();
		});
		server.start();
		try {
			ExtensionsGenerator ext = new ExtensionsGenerator();
			// This URL is the only link from the certificate to the server, so the certificate is
			// issued after the server has started.
			ext.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription(AccessDescription.id_ad_ocsp,
					new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1:" + server.getAddress().getPort() + "/"))));
			X509Certificate cert = UmspServer.issue(CA, ca.getPrivate(), UmspServer.SHA256_RSA, "SHA256withRSA", new X500Name("CN=李四,O=Test"),
					key.getPublic(), 1, ext);
			// Revoked but signed by the CA gives -1, good but signed by another key gives -1, and
			// only good signed by the CA gives 0.
			reply[0] = ocsp(ca.getPrivate(), cert, new CertStatus(new RevokedInfo(new ASN1GeneralizedTime(new Date()), null)));
			assertEquals(-1, shcaOcsp.check(cert, caCert));
			reply[0] = ocsp(other.getPrivate(), cert, new CertStatus());
			assertEquals(-1, shcaOcsp.check(cert, caCert));
			reply[0] = ocsp(ca.getPrivate(), cert, new CertStatus());
			assertEquals(0, shcaOcsp.check(cert, caCert));
			// an answer that is no OCSP response fails the certificate in the engine's OCSP mode
			reply[0] = "<html></html>".getBytes("UTF-8");
			javasafeengine jse = new javasafeengine();
			// The same check mode is set on the engine and passed to verifyCert; with an HTML body
			// in place of an OCSP response the result is -1.
			jse.setCheckMode(4);
			assertEquals(-1, jse.verifyCert(cert, Base64.decode(chain(caCert)), 4));
		} finally {
			server.stop(0);
		}
	}
}
