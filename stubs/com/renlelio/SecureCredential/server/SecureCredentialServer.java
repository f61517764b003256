/*
 * Stand-in for the SecureCredential server: a loopback HTTP server answering the JSON requests of
 * the SDK (POST <address>/<request class name>) from what it holds: devices and their policy
 * statuses, the server half of the 104 threshold keys, certificates it issues under an SM2 CA key
 * it makes at start, the PINs of the threshold containers, and the logs it is sent.
 */
package com.renlelio.SecureCredential.server;

import com.renlelio.SecureCredential.CoreComponent.Sm2;
import com.renlelio.SecureCredential.CoreComponent.SoCoreComponent;
import com.renlelio.SecureCredential.algorithm.AlgorithmFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x500.X500NameBuilder;
import org.spongycastle.asn1.x500.style.BCStyle;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.Arrays;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;


public class SecureCredentialServer {

	/** A key container of a device as the server knows it. */
	static class Container {
		String status = "4";
		String subject = "CN=user";
		String pin;
		BigInteger d2;
		byte[] encCert;
	}

	/** A device (cipher equipment) and its policy statuses: "1" normal, "2" locked, "3" revoked, "4" replaced, "5" destroyed. */
	static class Device {
		String appStatus = "1", cipherEquipmentStatus = "1", devStatus = "1";
		final Map<String, Container> containers = new LinkedHashMap<String, Container>();
	}

	private static final String OK = "0", PIN_WRONG = "100002", UNKNOWN_DEVICE = "100013", FAIL = "100001";
	private final ObjectMapper mapper = new ObjectMapper();
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	/** The PDF passwords the server gave, by the hash of the file. */
	private final Map<String, String> pdfTokens = new HashMap<String, String>();
	/** The requests of PostLog and SynCertRecord, in arrival order. */
	public final List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>();
	private final BigInteger caKey = Sm2.randomScalar();
	private final X500Name caName = new X500Name("CN=SecureCredential stand-in CA");
	private final HttpServer http;

	/** Listens on 127.0.0.1 at port (0 = a free one). */
	public SecureCredentialServer(int port) throws Exception {
		SoCoreComponent.serverCert = issue(caName, sm2Info(Sm2.G.multiply(caKey)));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** The address to give initSDK. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/sc";
	}

	public void stop() {
		http.stop(0);
	}

	/** Sets the policy statuses of a device. */
	public synchronized void setStatus(String cipherEquipmentId, String appStatus, String cipherEquipmentStatus, String devStatus) {
		Device device = devices.get(cipherEquipmentId);
		device.appStatus = appStatus;
		device.cipherEquipmentStatus = cipherEquipmentStatus;
		device.devStatus = devStatus;
	}

	/** Sets the status of a container's certificate ("1" conflict, "2" locked, "3" replaced, "4" valid, "5" destroyed). */
	public synchronized void setCertStatus(String cipherEquipmentId, String containerId, String status) {
		devices.get(cipherEquipmentId).containers.get(containerId).status = status;
	}

	private void handle(HttpExchange exchange) {
		try {
			String path = exchange.getRequestURI().getPath();
			String message = path.substring(path.lastIndexOf('/') + 1);
			byte[] body;
			Map<String, Object> reply = new HashMap<String, Object>();
			if (message.equals("GetPdfTokenModel")) {
				body = pdfToken(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
			} else {
				@SuppressWarnings("unchecked")
				Map<String, Object> request = mapper.readValue(exchange.getRequestBody(), Map.class);
				synchronized (this) {
					reply = answer(message, request);
				}
				body = mapper.writeValueAsBytes(reply);
			}
			exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : body.length);
			if (reply != null) {
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		} catch (Exception e) {
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
				// the client is gone
			}
		} finally {
			exchange.close();
		}
	}

	private Map<String, Object> answer(String message, Map<String, Object> q) throws Exception {
		Map<String, Object> a = new HashMap<String, Object>();
		a.put("businessCode", OK);
		if (message.equals("PostLog") || message.equals("SynCertRecord")) {
			logs.add(q);
			return a;
		}
		String deviceId = (String) q.get("cipherEquipmentId");
		Device device = deviceId == null ? null : devices.get(deviceId);
		if (message.equals("SecurityPolicySyn") && "".equals(deviceId)) {
			deviceId = "CE" + new BigInteger(56, random).toString(16).toUpperCase();
			device = new Device();
			devices.put(deviceId, device);
		}
		if (device == null && !message.equals("DigitalEnvelopeAnalysis")) {
			a.put("businessCode", UNKNOWN_DEVICE);
			return a;
		}
		String containerId = (String) q.get("containerId");
		Container container = device == null || containerId == null ? null : device.containers.get(containerId);
		switch (message) {
		case "SecurityPolicySyn":
			a.put("businessDesc", "ok");
			a.put("veriftyFlag", "0");
			a.put("appStatus", device.appStatus);
			a.put("cipherEquipmentStatus", device.cipherEquipmentStatus);
			a.put("devStatus", device.devStatus);
			a.put("cipherEquipmentId", deviceId);
			List<Map<String, String>> list = new ArrayList<Map<String, String>>();
			for (Map.Entry<String, Container> c : device.containers.entrySet()) {
				Map<String, String> item = new HashMap<String, String>();
				item.put("containId", c.getKey());
				item.put("certStatus", c.getValue().status);
				list.add(item);
			}
			a.put("containInfocertList", list);
			return a;
		case "GetPartPublicKey":
			container = new Container();
			container.d2 = Sm2.randomScalar();
			container.pin = (String) q.get("pin");
			container.status = "0";
			device.containers.put(containerId, container);
			a.put("p1", b64(Sm2.xy(Sm2.G.multiply(container.d2.modInverse(Sm2.N)))));
			return a;
		case "ApplyCert":
		case "UpdateCert":
			if (container == null) {
				container = new Container();
				device.containers.put(containerId, container);
			}
			if (message.equals("ApplyCert")) {
				X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.CN, (String) q.get("userName"));
				if (!"".equals(q.get("unitName"))) {
					name.addRDN(BCStyle.O, (String) q.get("unitName"));
				}
				container.subject = name.build().toString();
			}
			String[] issued = issueFor(container, (String) q.get("publicKey"), new X500Name(container.subject));
			container.status = "4";
			container.encCert = unb64(issued[1]);
			a.put("signCert", issued[0]);
			a.put("encryptCert", issued[1]);
			a.put("encryptedPrivateKey", issued[2]);
			a.put("encryptedSymKey", "");
			return a;
		case "UpdateCertStatus":
			if ("".equals(containerId)) {
				device.containers.clear();
			} else if ("0".equals(q.get("status"))) {
				device.containers.remove(containerId);
			} else if (container != null) {
				container.status = (String) q.get("status");
			}
			return a;
		case "EraseCert":
			device.containers.clear();
			return a;
		case "GetPartDecrypt":
		case "GetPartSign":
		case "ChangePin":
			if (container == null || container.d2 == null) {
				a.put("businessCode", FAIL);
			} else if (!container.pin.equals(q.get(message.equals("ChangePin") ? "oldPin" : "pin"))) {
				a.put("businessCode", PIN_WRONG);
			} else if (message.equals("ChangePin")) {
				container.pin = (String) q.get("newPin");
			} else if (message.equals("GetPartDecrypt")) {
				ECPoint t1 = Sm2.point(unb64(q.get("t1")));
				a.put("t2", b64(t1.multiply(container.d2.modInverse(Sm2.N)).normalize().getEncoded(false)));
			} else {
				partSign(container.d2, Sm2.point(unb64(q.get("q1"))), new BigInteger(1, unb64(q.get("e"))), a);
			}
			return a;
		case "DigitalEnvelopeAnalysis":
			// the envelope's cipher is SM1 in the original; this stand-in takes SM4
			byte[] key = AlgorithmFactory.getSymmetric(201, null).decrypt(new String(unb64(q.get("symKey"))), unb64(q.get("cipherText")));
			if (key == null) {
				a.put("businessCode", FAIL);
				return a;
			}
			SubjectPublicKeyInfo to = SubjectPublicKeyInfo.getInstance(unb64(q.get("publicKey")));
			a.put("cipherText", b64(envelope(to, key, 201)));
			return a;
		case "SynCertInfo":
			if (container == null) {
				container = new Container();
				device.containers.put(containerId, container);
			}
			container.status = "4";
			container.encCert = "".equals(q.get("encryptCert")) ? null : unb64(q.get("encryptCert"));
			a.put("businessCode", "000000");
			return a;
		default:
			return null;
		}
	}

	/**
	 * The old XML message GetPdfDecryptToken, sealed to the server certificate: the password of the
	 * file with hash FileHash, encrypted to the encryption certificate of container BusinessId.
	 */
	private synchronized String pdfToken(String request) throws Exception {
		String xml = new String(Sm2.decrypt(caKey, java.util.Base64.getMimeDecoder().decode(request)), "UTF-8");
		String fileHash = field(xml, "FileHash");
		String containerId = field(xml, "BusinessId");
		byte[] encCert = null;
		for (Device device : devices.values()) {
			Container container = device.containers.get(containerId);
			encCert = container != null && container.encCert != null ? container.encCert : encCert;
		}
		String business = "4", token = "";
		if (encCert != null) {
			if (!pdfTokens.containsKey(fileHash)) {
				pdfTokens.put(fileHash, new BigInteger(128, random).toString(16));
			}
			business = "0";
			token = b64(SoCoreComponent.encryptTo(Certificate.getInstance(encCert).getSubjectPublicKeyInfo(), pdfTokens.get(fileHash).getBytes()));
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Message><Head><Result>0</Result></Head><Body><BusinessCode>" + business
				+ "</BusinessCode><PdfDecryptToken>" + token + "</PdfDecryptToken><PdfValidity>60</PdfValidity></Body></Message>";
	}

	private static String field(String xml, String name) {
		int start = xml.indexOf("<" + name + ">") + name.length() + 2;
		return xml.substring(start, xml.indexOf("</" + name + ">", start));
	}

	/** Server part of a threshold signature: r from k3*Q1 + k2*G, s2 = d2*k3, s3 = d2*(r + k2). */
	private void partSign(BigInteger d2, ECPoint q1, BigInteger e, Map<String, Object> a) {
		BigInteger k2, k3, r;
		do {
			k2 = Sm2.randomScalar();
			k3 = Sm2.randomScalar();
			BigInteger x1 = q1.multiply(k3).add(Sm2.G.multiply(k2)).normalize().getAffineXCoord().toBigInteger();
			r = x1.add(e).mod(Sm2.N);
		} while (r.signum() == 0);
		a.put("s2", b64(Sm2.bytes32(d2.multiply(k3).mod(Sm2.N))));
		a.put("s3", b64(Sm2.bytes32(d2.multiply(r.add(k2)).mod(Sm2.N))));
		a.put("r", b64(Sm2.bytes32(r)));
	}

	/**
	 * Certificates for a public key (Base64 DER) taken from outside any request, as another CA
	 * would issue them: {signCert, encryptCert, envelope of the encryption private key}.
	 */
	public synchronized String[] issue(String publicKey, String userName) throws Exception {
		return issueFor(new Container(), publicKey, new X500Name("CN=" + userName));
	}

	/** Signing and encryption certificates, and the encryption key sealed to the signing key (to d1^-1*G for threshold keys). */
	private String[] issueFor(Container container, String publicKey, X500Name subject) throws Exception {
		SubjectPublicKeyInfo info = SubjectPublicKeyInfo.getInstance(unb64(publicKey));
		byte[] signCert = issue(subject, info);
		if (info.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
			ECPoint pub = Sm2.point(info.getPublicKeyData().getBytes());
			if (container.d2 != null) {
				pub = pub.add(Sm2.G).multiply(container.d2);
			}
			BigInteger encKey = Sm2.randomScalar();
			byte[] encCert = issue(subject, sm2Info(Sm2.G.multiply(encKey)));
			return new String[] {b64(signCert), b64(encCert), b64(envelope(sm2Info(pub), Sm2.bytes32(encKey), 202))};
		}
		KeyPair pair = java.security.KeyPairGenerator.getInstance("RSA").generateKeyPair();
		byte[] encCert = issue(subject, SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
		return new String[] {b64(signCert), b64(encCert), b64(envelope(info, pair.getPrivate().getEncoded(), 203))};
	}

	/** 2 bytes length || a random 16-character key sealed to the SM2 or RSA key || content under that key. */
	private byte[] envelope(SubjectPublicKeyInfo to, byte[] content, int algorithm) throws Exception {
		byte[] seed = new byte[12];
		random.nextBytes(seed);
		byte[] key = Base64.getEncoder().encode(seed);
		byte[] sealed = SoCoreComponent.encryptTo(to, key);
		byte[] body = AlgorithmFactory.getSymmetric(algorithm, null).encrypt(new String(key), content);
		return Arrays.concatenate(new byte[] {(byte) (sealed.length >> 8), (byte) sealed.length}, sealed, body);
	}

	private static SubjectPublicKeyInfo sm2Info(ECPoint point) {
		return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1),
				point.normalize().getEncoded(false));
	}

	/** A certificate valid for a year, signed SM3withSM2 by the CA key. */
	private byte[] issue(X500Name subject, SubjectPublicKeyInfo info) throws Exception {
		AlgorithmIdentifier algorithm = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(new BigInteger(63, random)));
		tbs.setIssuer(caName);
		tbs.setSubject(subject);
		long now = System.currentTimeMillis();
		tbs.setStartDate(new Time(new Date(now - 86400000L)));
		tbs.setEndDate(new Time(new Date(now + 365 * 86400000L)));
		tbs.setSubjectPublicKeyInfo(info);
		tbs.setSignature(algorithm);
		TBSCertificate certificate = tbs.generateTBSCertificate();
		byte[] sign = Sm2.sign(caKey, Sm2.G.multiply(caKey), certificate.getEncoded());
		ASN1EncodableVector rs = new ASN1EncodableVector();
		rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sign, 0, 32))));
		rs.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sign, 32, 64))));
		ASN1EncodableVector cert = new ASN1EncodableVector();
		cert.add(certificate);
		cert.add(algorithm);
		cert.add(new DERBitString(new DERSequence(rs)));
		return Certificate.getInstance(new DERSequence(cert)).getEncoded();
	}

	private static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	private static byte[] unb64(Object text) {
		return Base64.getDecoder().decode((String) text);
	}
}
