// Stand-in for the UMSP/CA server that UniTrust talks to (a remote service that can't be had).
// Working replacement on loopback: form posts in, {returnCode, returnMsg, result} out, a session
// cookie after login. Its CA makes an RSA and an SM2 CA key at start and issues real certificates
// from the uploaded PKCS#10 (SM2: a signing and an encryption certificate, the encryption key sent
// as an SM2 envelope to the signing key). GetAppLicence is a licence server: it always refuses.
// Face recognition is plain: a face photo sent for an issued task GUID matches; the result is signed.
// The app reaches it through the string resources UMSP_Service_* and ShcaCciStd_Service_Url.
// Run alone: java ... com.alderel.umsp.UmspServer [port]
package com.alderel.umsp;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UmspServer {
	public static final int DEFAULT_PORT = 28457;
	private static final String SM2_TYPE = "个人移动证书_ALDEREL_SM2";
	public static final AlgorithmIdentifier SHA256_RSA = new AlgorithmIdentifier(
			new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"), DERNull.INSTANCE);
	public static final AlgorithmIdentifier SM3_SM2 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.501"));
	/** the holder's ID number, read as UniqueID */
	private static final ASN1ObjectIdentifier OID_ID_NUMBER = new ASN1ObjectIdentifier("1.2.156.10260.4.1.1");

	private final HttpServer server;
	private final KeyPair rsaCa;
	private final X509Certificate rsaCaCert;
	private final KeyPair sm2Ca;
	private final X509Certificate sm2CaCert;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, String[]> loginRequests = new ConcurrentHashMap<String, String[]>();
	private final Map<String, Map<String, String>> applications = new ConcurrentHashMap<String, Map<String, String>>();
	/** task GUIDs issued and not yet used by a face recognition */
	private final Map<String, Boolean> tasks = new ConcurrentHashMap<String, Boolean>();
	/** last body posted under /qr/ (the business server that receives scan results) */
	public volatile String lastCallback = null;

	static {
		if (Security.getProvider("SC") == null) {
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
		}
	}

	/** Starts on 127.0.0.1:port, waiting while another run holds the port. */
	public static UmspServer start(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				return new UmspServer(port);
			} catch (BindException e) {
				if (i >= 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("UMSP stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : DEFAULT_PORT) + "/umsp/");
	}

	private UmspServer(int port) throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
		rsa.initialize(2048);
		rsaCa = rsa.generateKeyPair();
		rsaCaCert = issue(new X500Name("CN=UMSP Stand-in RSA CA"), rsaCa.getPrivate(), SHA256_RSA, "SHA256withRSA",
				new X500Name("CN=UMSP Stand-in RSA CA"), rsaCa.getPublic(), 10, null);
		sm2Ca = JShcaCciStd.newSM2KeyPair();
		sm2CaCert = issue(new X500Name("CN=UMSP Stand-in SM2 CA"), sm2Ca.getPrivate(), SM3_SM2, "SM3withSM2",
				new X500Name("CN=UMSP Stand-in SM2 CA"), sm2Ca.getPublic(), 10, null);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				respond(ex);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void respond(HttpExchange ex) {
		try {
			byte[] in = ex.getRequestBody().readAllBytes();
			String body = new String(in, "UTF-8");
			String op = ex.getRequestURI().getPath().substring(ex.getRequestURI().getPath().lastIndexOf('/') + 1);
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			String session = cookie != null && cookie.contains("UMSPSESSION=") ? cookie.substring(cookie.indexOf("UMSPSESSION=") + 12).split(";")[0] : "";
			JSONObject reply;
			if (ex.getRequestURI().getPath().startsWith("/qr/")) {
				lastCallback = body;
				reply = ok(null);
			} else {
				reply = handle(op, form(body), session, ex);
			}
			byte[] out = reply.toString().getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private JSONObject handle(String op, Map<String, String> p, String session, HttpExchange ex) throws Exception {
		String account = sessions.get(session);
		if ("GetAppLicence".equals(op)) {
			return fail(10025, "应用未获授权");
		} else if ("securityInfo".equals(op)) {
			return p.get("appID") == null || "".equals(p.get("appID")) ? fail(1, "appID为空") : ok(null);
		} else if ("GetTPALoginRequest".equals(op)) {
			String req = UUID.randomUUID().toString().replace("-", "");
			loginRequests.put(req, new String[] {p.get("accountUID"), p.get("reqAppID")});
			return ok(new JSONObject().put("loginRequest", req));
		} else if ("LoginFromTPA".equals(op)) {
			String[] req = loginRequests.remove(String.valueOf(p.get("loginRequest")));
			if (req == null || !req[0].equals(p.get("accountUID"))) {
				return fail(10003, "登录请求无效");
			}
			String id = UUID.randomUUID().toString();
			sessions.put(id, req[0] + "\n" + req[1]);
			ex.getResponseHeaders().add("Set-Cookie", "UMSPSESSION=" + id + "; Path=/");
			return ok(new JSONObject().put("accountType", "1"));
		} else if ("GetTaskGUIDWithoutLogin".equals(op)) {
			return task();
		} else if ("FaceRecognitionWithoutLogin".equals(op)) {
			return faceRecognition(p);
		} else if (account == null) {
			return fail(10002, "未登录");
		}
		String accountUID = account.split("\n")[0];
		if ("GetPersonalInfo".equals(op)) {
			return ok(new JSONObject().put("status", "1").put("name", accountUID).put("identityCode", "")
					.put("copyIDPhoto", "").put("orgName", "").put("type", "1"));
		} else if ("GetAllAppInfos".equals(op)) {
			JSONObject app = new JSONObject().put("appID", account.split("\n", -1)[1]).put("name", "")
					.put("visibility", "1").put("description", "").put("contactPerson", "").put("contactPhone", "")
					.put("contactEmail", "").put("assignTime", "");
			return ok(new JSONArray().put(app));
		} else if ("Logout".equals(op)) {
			sessions.remove(session);
			return ok(null);
		} else if ("GetTaskGUID".equals(op)) {
			return task();
		} else if ("FaceRecognition".equals(op)) {
			return faceRecognition(p);
		} else if ("ApplyCert".equals(op)) {
			String requestNumber = UUID.randomUUID().toString().replace("-", "");
			Map<String, String> app = new HashMap<String, String>(p);
			app.put("account", accountUID);
			app.put("status", "0");
			applications.put(requestNumber, app);
			return ok(new JSONObject().put("requestNumber", requestNumber));
		} else if ("GetCertApplyList".equals(op)) {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Map<String, String>> e : applications.entrySet()) {
				if (accountUID.equals(e.getValue().get("account"))) {
					list.put(new JSONObject().put("requestNumber", e.getKey()).put("commonName", e.getValue().get("commonName"))
							.put("certType", e.getValue().get("certType")).put("status", e.getValue().get("status")));
				}
			}
			return ok(list);
		}
		Map<String, String> app = applications.get(String.valueOf(p.get("requestNumber")));
		if (app == null || !accountUID.equals(app.get("account"))) {
			return fail(10020, "证书申请不存在");
		} else if ("QueryCertApplyStatus".equals(op)) {
			return ok(new JSONObject().put("status", app.get("status")));
		} else if ("UploadPkcs10".equals(op)) {
			return uploadPkcs10(app, p.get("p10"));
		} else if ("DownloadCert".equals(op)) {
			if (app.get("userCert") == null) {
				return fail(10021, "证书尚未签发");
			}
			return ok(new JSONObject().put("userCert", app.get("userCert")).put("encCert", app.get("encCert"))
					.put("encKey", app.get("encKey")).put("certChain", app.get("certChain")).put("encAlgorithm", "SM4"));
		} else if ("SetSuccessStatus".equals(op)) {
			app.put("status", "3");
			return ok(null);
		}
		return fail(404, "未知的服务:" + op);
	}

	private JSONObject task() throws Exception {
		String guid = UUID.randomUUID().toString();
		tasks.put(guid, Boolean.TRUE);
		return ok(new JSONObject().put("taskGUID", guid));
	}

	/** One recognition per task GUID; the person and the result are signed with the RSA CA key. */
	private JSONObject faceRecognition(Map<String, String> p) throws Exception {
		String bizSN = String.valueOf(p.get("bizSN"));
		if (tasks.remove(bizSN) == null) {
			return fail(10040, "任务流水号无效");
		} else if (p.get("facePhoto") == null || "".equals(p.get("facePhoto"))) {
			return fail(10041, "未检测到人脸");
		}
		Signature sig = Signature.getInstance("SHA256withRSA", "SC");
		sig.initSign(rsaCa.getPrivate());
		sig.update((bizSN + "|" + p.get("personName") + "|" + p.get("personID")).getBytes("UTF-8"));
		return ok(new JSONObject().put("BizSN", bizSN).put("PersonName", p.get("personName")).put("PersonID", p.get("personID"))
				.put("SignatureAlgorithm", "SHA256withRSA").put("SignatureValue", Base64.toBase64String(sig.sign())));
	}

	/** Checks the PKCS#10 and issues the certificate(s) under the CA of the requested type. */
	private JSONObject uploadPkcs10(Map<String, String> app, String p10) throws Exception {
		CertificationRequest req = CertificationRequest.getInstance(Base64.decode(p10));
		SubjectPublicKeyInfo spki = req.getCertificationRequestInfo().getSubjectPublicKeyInfo();
		boolean sm2 = SM2_TYPE.equals(app.get("certType"));
		PublicKey key = KeyFactory.getInstance(sm2 ? "EC" : "RSA", "SC").generatePublic(new X509EncodedKeySpec(spki.getEncoded()));
		Signature check = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA1withRSA", "SC");
		check.initVerify(key);
		check.update(req.getCertificationRequestInfo().getEncoded("DER"));
		if (!check.verify(req.getSignature().getBytes())) {
			return fail(10022, "证书请求签名无效");
		}
		int years = 3;
		try {
			years = Integer.parseInt(app.get("validity"));
		} catch (Exception e) {
		}
		X500Name subject = new X500Name("CN=" + app.get("commonName").replace(",", "\\,"));
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(OID_ID_NUMBER, false, new DERPrintableString(String.valueOf(app.get("paperNo"))));
		if (sm2) {
			X509Certificate sign = issue(x500(sm2CaCert), sm2Ca.getPrivate(), SM3_SM2, "SM3withSM2", subject, key, years, ext);
			KeyPair enc = JShcaCciStd.newSM2KeyPair();
			X509Certificate encCert = issue(x500(sm2CaCert), sm2Ca.getPrivate(), SM3_SM2, "SM3withSM2", subject, enc.getPublic(), years, ext);
			app.put("userCert", Base64.toBase64String(sign.getEncoded()));
			app.put("encCert", Base64.toBase64String(encCert.getEncoded()));
			app.put("encKey", Base64.toBase64String(JShcaCciStd.encryptEnvelope(key, enc.getPrivate().getEncoded())));
			app.put("certChain", chain(sm2CaCert));
		} else {
			X509Certificate sign = issue(x500(rsaCaCert), rsaCa.getPrivate(), SHA256_RSA, "SHA256withRSA", subject, key, years, ext);
			app.put("userCert", Base64.toBase64String(sign.getEncoded()));
			app.put("encCert", "");
			app.put("encKey", "");
			app.put("certChain", chain(rsaCaCert));
		}
		app.put("status", "2");
		return ok(null);
	}

	private static X500Name x500(X509Certificate cert) {
		return X500Name.getInstance(cert.getSubjectX500Principal().getEncoded());
	}

	private static String chain(X509Certificate ca) throws Exception {
		return Base64.toBase64String(CertificateFactory.getInstance("X.509", "SC")
				.generateCertPath(new ArrayList<X509Certificate>(Arrays.asList(ca))).getEncoded("PKCS7"));
	}

	/** A certificate for key under the CA key; years < 0 gives one that has expired. */
	public static X509Certificate issue(X500Name issuer, PrivateKey caKey, AlgorithmIdentifier alg, String sigAlg,
			X500Name subject, PublicKey key, int years, ExtensionsGenerator ext) throws Exception {
		long now = System.currentTimeMillis();
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(new BigInteger(64, new SecureRandom()).abs().add(BigInteger.ONE)));
		tbs.setIssuer(issuer);
		tbs.setSubject(subject);
		tbs.setStartDate(new Time(new Date(now - 60000L)));
		tbs.setEndDate(new Time(new Date(now + years * 365L * 24 * 3600 * 1000)));
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
		tbs.setSignature(alg);
		if (ext != null) {
			tbs.setExtensions(ext.generate());
		}
		TBSCertificate tbsCert = tbs.generateTBSCertificate();
		Signature sig = Signature.getInstance(sigAlg, "SC");
		sig.initSign(caKey);
		sig.update(tbsCert.getEncoded("DER"));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbsCert);
		v.add(alg);
		v.add(new DERBitString(sig.sign()));
		return (X509Certificate) CertificateFactory.getInstance("X.509", "SC")
				.generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded("DER")));
	}

	private static JSONObject ok(Object result) throws Exception {
		JSONObject jo = new JSONObject().put("returnCode", "0").put("returnMsg", "成功");
		return result == null ? jo : jo.put("result", result);
	}

	private static JSONObject fail(int code, String msg) throws Exception {
		return new JSONObject().put("returnCode", String.valueOf(code)).put("returnMsg", msg);
	}

	private static Map<String, String> form(String body) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				map.put(URLDecoder.decode(pair.substring(0, pos), "UTF-8"), URLDecoder.decode(pair.substring(pos + 1), "UTF-8"));
			}
		}
		return map;
	}
}
