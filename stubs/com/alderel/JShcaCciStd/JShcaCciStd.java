// Stand-in for the CA vendor's JShcaCciStd "mobile shield" SDK (a native SM2 key-container library
// that can't be had). Working replacement in software on SpongyCastle: SM2 key pairs kept on the
// device in containers protected by a PIN (private keys SM4-encrypted under a key derived from the
// PIN), PKCS#10, certificates, PIN change and check, container destroy and SM2 envelopes.
// Its online init posts the app id to the stand-in CA server named by the string resource
// ShcaCciStd_Service_Url (this machine), in place of the vendor's host.
package com.alderel.JShcaCciStd;

import android.content.Context;
import android.content.SharedPreferences;

import com.alderel.sm2utils.SM4;

import org.json.JSONObject;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Scanner;
import java.util.UUID;

public class JShcaCciStd {
	public static final int OK = 0;
	public static final int ERR_PIN = 0x0A000024;
	public static final int ERR_CONTAINER = 0x0A000031;
	public static final int ERR_FAIL = -1;
	private static final String SM3_SM2_OID = "1.2.156.10197.1.501";

	private static JShcaCciStd sInstance;
	private final Context mContext;
	private final SharedPreferences mStore;

	static {
		if (Security.getProvider("SC") == null) {
			Security.insertProviderAt(new BouncyCastleProvider(), 1);
		}
	}

	private JShcaCciStd(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mStore = mContext.getSharedPreferences("shca_ccistd_containers", Context.MODE_PRIVATE);
	}

	public static synchronized JShcaCciStd getIntence(Context context) {
		if (sInstance == null) {
			sInstance = new JShcaCciStd(context);
		}
		return sInstance;
	}

	/**
	 * Online init: the server answers {returnCode:0} for the app id. The path of url is kept, its host
	 * is the one of the setting ShcaCciStd_Service_Url.
	 */
	public int initService(String appId, boolean debug, String url, int timeout, boolean checkDevice) {
		try {
			int id = mContext.getResources().getIdentifier("ShcaCciStd_Service_Url", "string", mContext.getPackageName());
			HttpURLConnection conn = (HttpURLConnection) new URL(mContext.getString(id)).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			OutputStream out = conn.getOutputStream();
			out.write(("appID=" + URLEncoder.encode(appId, "UTF-8")).getBytes("UTF-8"));
			out.close();
			Scanner in = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			String body = in.hasNext() ? in.next() : "";
			in.close();
			conn.disconnect();
			JSONObject jo = new JSONObject(body);
			return jo.getInt("returnCode") == 0 ? OK : jo.getInt("returnCode");
		} catch (Exception e) {
			return ERR_FAIL;
		}
	}

	public shcaCciStdGenKeyPairRes genSM2KeyPair(String pin) {
		shcaCciStdGenKeyPairRes res = new shcaCciStdGenKeyPairRes();
		try {
			KeyPair kp = newSM2KeyPair();
			String cid = UUID.randomUUID().toString();
			mStore.edit().putString(cid + ".pin", pinHash(cid, pin))
					.putString(cid + ".key", seal(cid, pin, kp.getPrivate().getEncoded()))
					.putString(cid + ".pub", Base64.toBase64String(kp.getPublic().getEncoded())).commit();
			res.retcode = OK;
			res.containerID = cid;
			res.pubkey = Base64.toBase64String(kp.getPublic().getEncoded());
		} catch (Exception e) {
			res.retcode = ERR_FAIL;
		}
		return res;
	}

	/**
	 * PKCS#10 (SM3withSM2) of the container's key for dn, Base64. null on a wrong PIN or container.
	 */
	public String getSM2PKCS10(String dn, byte[] pubkey, String pin, String containerID) {
		try {
			if (verifyUserPin(containerID, pin) != OK) {
				return null;
			}
			PrivateKey priv = privateKey(containerID, pin, ".key");
			CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn),
					SubjectPublicKeyInfo.getInstance(pubkey), null);
			Signature sig = Signature.getInstance("SM3withSM2", "SC");
			sig.initSign(priv);
			sig.update(info.getEncoded("DER"));
			CertificationRequest req = new CertificationRequest(info,
					new AlgorithmIdentifier(new ASN1ObjectIdentifier(SM3_SM2_OID)), new DERBitString(sig.sign()));
			return Base64.toBase64String(req.getEncoded("DER"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Saves the signing certificate, the encryption certificate and its private key (encKey: Base64
	 * SM2 envelope of its PKCS#8 to the signing key, as the CA sends it).
	 */
	public int saveSM2DoubleCert(String containerID, String pin, String signCert, String encCert, String encKey) {
		int ret = saveSM2SignatureCert(containerID, pin, signCert);
		if (ret != OK) {
			return ret;
		}
		try {
			byte[] encPriv = decryptEnvelope(privateKey(containerID, pin, ".key"), Base64.decode(encKey));
			parseCert(encCert);
			mStore.edit().putString(containerID + ".enc", encCert)
					.putString(containerID + ".enckey", seal(containerID, pin, encPriv)).commit();
			return OK;
		} catch (Exception e) {
			return ERR_FAIL;
		}
	}

	public int saveSM2SignatureCert(String containerID, String pin, String cert) {
		int ret = verifyUserPin(containerID, pin);
		if (ret != OK) {
			return ret;
		}
		try {
			PublicKey certKey = parseCert(cert).getPublicKey();
			if (!Arrays.equals(certKey.getEncoded(), Base64.decode(mStore.getString(containerID + ".pub", "")))) {
				return ERR_FAIL;
			}
			mStore.edit().putString(containerID + ".sign", cert).commit();
			return OK;
		} catch (Exception e) {
			return ERR_FAIL;
		}
	}

	public int changePin(String containerID, String oldPin, String newPin) {
		int ret = verifyUserPin(containerID, oldPin);
		if (ret != OK) {
			return ret;
		}
		try {
			SharedPreferences.Editor edit = mStore.edit();
			edit.putString(containerID + ".key", seal(containerID, newPin, open(containerID, oldPin, ".key")));
			if (mStore.contains(containerID + ".enckey")) {
				edit.putString(containerID + ".enckey", seal(containerID, newPin, open(containerID, oldPin, ".enckey")));
			}
			edit.putString(containerID + ".pin", pinHash(containerID, newPin)).commit();
			return OK;
		} catch (Exception e) {
			return ERR_FAIL;
		}
	}

	public int verifyUserPin(String containerID, String pin) {
		String hash = mStore.getString(containerID + ".pin", null);
		if (hash == null) {
			return ERR_CONTAINER;
		}
		return hash.equals(pinHash(containerID, pin)) ? OK : ERR_PIN;
	}

	public int detroySM2Container(String containerID) {
		if (!mStore.contains(containerID + ".pin")) {
			return ERR_CONTAINER;
		}
		SharedPreferences.Editor edit = mStore.edit();
		for (String suffix : new String[] {".pin", ".key", ".pub", ".sign", ".enc", ".enckey"}) {
			edit.remove(containerID + suffix);
		}
		edit.commit();
		return OK;
	}

	/**
	 * SM3withSM2 signature by the container's signing key; null on a wrong PIN.
	 */
	public byte[] doSM2Signature(String containerID, String pin, byte[] data) {
		try {
			if (verifyUserPin(containerID, pin) != OK) {
				return null;
			}
			Signature sig = Signature.getInstance("SM3withSM2", "SC");
			sig.initSign(privateKey(containerID, pin, ".key"));
			sig.update(data);
			return sig.sign();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * SM2 envelope to the certificate's key: SEQUENCE { SM2(C1C3C2) of a random SM4 key, SM4 data }.
	 */
	public byte[] doEncSM2Enveloper(byte[] data, String encCert) {
		try {
			return encryptEnvelope(parseCert(encCert).getPublicKey(), data);
		} catch (Exception e) {
			return null;
		}
	}

	public byte[] doDecSM2Enveloper(String containerID, String pin, byte[] envelope) {
		try {
			return decryptEnvelope(privateKey(containerID, pin, ".enckey"), envelope);
		} catch (Exception e) {
			return null;
		}
	}

	/** A new SM2 key pair (sm2p256v1). */
	public static KeyPair newSM2KeyPair() throws Exception {
		KeyPairGenerator gen = KeyPairGenerator.getInstance("EC", "SC");
		gen.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
		return gen.generateKeyPair();
	}

	public static byte[] encryptEnvelope(PublicKey key, byte[] data) throws Exception {
		byte[] sym = new byte[16];
		new SecureRandom().nextBytes(sym);
		SM2Engine sm2 = new SM2Engine();
		sm2.init(true, new ParametersWithRandom(ECUtil.generatePublicKeyParameter(key), new SecureRandom()));
		byte[] symCipher = sm2.processBlock(sym, 0, sym.length);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new DEROctetString(symCipher));
		v.add(new DEROctetString(sm4(true, sym, pad(data))));
		return new DERSequence(v).getEncoded("DER");
	}

	public static byte[] decryptEnvelope(PrivateKey key, byte[] envelope) throws Exception {
		ASN1Sequence seq = ASN1Sequence.getInstance(envelope);
		byte[] symCipher = ASN1OctetString.getInstance(seq.getObjectAt(0)).getOctets();
		SM2Engine sm2 = new SM2Engine();
		sm2.init(false, ECUtil.generatePrivateKeyParameter(key));
		byte[] sym = sm2.processBlock(symCipher, 0, symCipher.length);
		byte[] plain = sm4(false, sym, ASN1OctetString.getInstance(seq.getObjectAt(1)).getOctets());
		return Arrays.copyOf(plain, plain.length - plain[plain.length - 1]);
	}

	private PrivateKey privateKey(String containerID, String pin, String suffix) throws Exception {
		return KeyFactory.getInstance("EC", "SC").generatePrivate(new PKCS8EncodedKeySpec(open(containerID, pin, suffix)));
	}

	private static java.security.cert.Certificate parseCert(String certB64) throws Exception {
		return CertificateFactory.getInstance("X.509", "SC").generateCertificate(new ByteArrayInputStream(Base64.decode(certB64)));
	}

	private String seal(String containerID, String pin, byte[] plain) throws Exception {
		return Base64.toBase64String(sm4(true, pinKey(containerID, pin), pad(plain)));
	}

	private byte[] open(String containerID, String pin, String suffix) throws Exception {
		byte[] plain = sm4(false, pinKey(containerID, pin), Base64.decode(mStore.getString(containerID + suffix, "")));
		return Arrays.copyOf(plain, plain.length - plain[plain.length - 1]);
	}

	private static byte[] pinKey(String containerID, String pin) throws Exception {
		MessageDigest md = MessageDigest.getInstance("SM3", "SC");
		return Arrays.copyOf(md.digest(("key:" + containerID + ":" + pin).getBytes("UTF-8")), 16);
	}

	private static String pinHash(String containerID, String pin) {
		try {
			MessageDigest md = MessageDigest.getInstance("SM3", "SC");
			return Hex.toHexString(md.digest(("pin:" + containerID + ":" + pin).getBytes("UTF-8")));
		} catch (Exception e) {
			return "";
		}
	}

	private static byte[] pad(byte[] data) {
		return new SM4().File_P5pad(data, data.length, 0);
	}

	private static byte[] sm4(boolean encrypt, byte[] key, byte[] in) {
		byte[] out = new byte[in.length];
		if (new SM4().sms4(in, in.length, key, out, encrypt ? 1 : 0) != 0) {
			throw new IllegalArgumentException("SM4: bad key or length");
		}
		return out;
	}
}
