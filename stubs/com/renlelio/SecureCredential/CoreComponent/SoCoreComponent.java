/*
 * Stand-in for the SecureCredential crypto core (a native "So" library in the original), on
 * spongycastle and the JDK: one properties file per key container under <files>/sccore, SM2/RSA
 * key pairs, PIN tries, envelopes, certificate items, and the device half of the 104 threshold
 * keys whose other half the server holds.
 */
package com.renlelio.SecureCredential.CoreComponent;

import com.renlelio.SecureCredential.algorithm.AlgorithmFactory;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.encoders.Hex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import javax.crypto.Cipher;

/**
 * Keeps each key container as a Java properties file under rootDir/sccore, named by the hex of the
 * container id, so InitSoComponent must come first: until it sets root, most calls give NO_INIT,
 * NO_KEY or null. Each file holds the algorithm, the PIN and the tries left. Every PIN-guarded
 * call goes through check, which sets the tries back to 6 on a right PIN and takes one off on a
 * wrong one, saving either way, and gives PIN_LOCKED at zero. Algorithm 101 keeps an RSA-1024
 * PKCS8 key as hex and 103 an SM2 scalar. 104 keeps the device scalar d1 of a key made jointly
 * with the server's point. Threshold signing needs SignDataWithThresholdPart before
 * SignDataWithThresholdFull on the same container, because the nonce k1 is held in memory between
 * the two calls and the second call removes it. CheckApp always returns OK.
 */
public class SoCoreComponent implements Component {

	static final int OK = 0, FAIL = 1, PARAM = 2, PIN_WRONG = 3, PIN_LOCKED = 4, NO_KEY = 5, NO_INIT = 6, BAD_SIGN = 7;
	static final int MAX_TRIES = 6;
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	/** Certificate of the server, which the core carries; the server stand-in sets it when it starts. */
	public static byte[] serverCert;

	private File root;
	private String phoneId;
	private final Map<String, BigInteger> pendingK1 = new HashMap<String, BigInteger>();
	private final SecureRandom random = new SecureRandom();

	@Override
	public String getLibVersion() {
		return "SoftCore 1.0 (stand-in)";
	}

	@Override
	public synchronized int InitSoComponent(String appId, String rootDir, String phoneId, String apkPath) {
		if (rootDir == null) {
			return PARAM;
		}
		root = new File(rootDir, "sccore");
		this.phoneId = phoneId;
		return root.isDirectory() || root.mkdirs() ? OK : FAIL;
	}

	// ---- containers

	private File file(String containerId) {
		return new File(root, Hex.toHexString(containerId.getBytes()) + ".properties");
	}

	private Properties load(String containerId) {
		if (root == null || containerId == null || !file(containerId).isFile()) {
			return null;
		}
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(file(containerId))) {
			p.load(in);
			return p;
		} catch (Exception e) {
			return null;
		}
	}

	private int save(String containerId, Properties p) {
		try (FileOutputStream out = new FileOutputStream(file(containerId))) {
			p.store(out, null);
			return OK;
		} catch (Exception e) {
			return FAIL;
		}
	}

	/** Checks the PIN against the container and counts the tries; OK, PIN_WRONG, PIN_LOCKED or NO_KEY. */
	private int check(String pin, String containerId, Properties p) {
		if (p == null) {
			return root == null ? NO_INIT : NO_KEY;
		}
		int tries = Integer.parseInt(p.getProperty("tries"));
		if (tries <= 0) {
			return PIN_LOCKED;
		}
		boolean right = p.getProperty("pin").equals(pin);
		p.setProperty("tries", String.valueOf(right ? MAX_TRIES : tries - 1));
		save(containerId, p);
		return right ? OK : PIN_WRONG;
	}

	private Properties open(String pin, String containerId) {
		Properties p = load(containerId);
		return check(pin, containerId, p) == OK ? p : null;
	}

	private Properties create(int algorithm, String pin) {
		Properties p = new Properties();
		p.setProperty("alg", String.valueOf(algorithm));
		p.setProperty("pin", pin);
		p.setProperty("tries", String.valueOf(MAX_TRIES));
		return p;
	}

	private static BigInteger scalar(Properties p, String name) {
		return new BigInteger(p.getProperty(name), 16);
	}

	private static boolean isRsa(Properties p) {
		return "101".equals(p.getProperty("alg"));
	}

	@Override
	public synchronized int DestroyAllKeys() {
		if (root == null) {
			return NO_INIT;
		}
		File[] files = root.listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		return OK;
	}

	@Override
	public synchronized int DeleteContainer(String containerId) {
		return load(containerId) == null ? NO_KEY : file(containerId).delete() ? OK : FAIL;
	}

	@Override
	public synchronized byte[] GenKeyPair(int algorithm, String pin, String containerId) {
		if (root == null || pin == null || containerId == null) {
			return null;
		}
		Properties p = create(algorithm, pin);
		byte[] pub;
		if (algorithm == 101) {
			KeyPair pair = rsaPair();
			p.setProperty("sig.priv", Hex.toHexString(pair.getPrivate().getEncoded()));
			pub = pair.getPublic().getEncoded();
		} else if (algorithm == 103) {
			BigInteger d = Sm2.randomScalar();
			p.setProperty("sig.priv", d.toString(16));
			pub = Sm2.xy(Sm2.G.multiply(d));
		} else {
			return null;
		}
		p.setProperty("sig.pub", Hex.toHexString(pub));
		return save(containerId, p) == OK ? pub : null;
	}

	@Override
	public synchronized byte[] GenThresholdKeyPair(int algorithm, String pin, String containerId, byte[] serverPart) {
		if (root == null || pin == null || containerId == null || serverPart == null) {
			return null;
		}
		// joint key d = (d1*d2)^-1 - 1: P = d1^-1 * P1 - G with P1 = d2^-1 * G from the server
		BigInteger d1 = Sm2.randomScalar();
		byte[] pub = Sm2.xy(Sm2.point(serverPart).multiply(d1.modInverse(Sm2.N)).subtract(Sm2.G));
		Properties p = create(104, pin);
		p.setProperty("sig.priv", d1.toString(16));
		p.setProperty("sig.pub", Hex.toHexString(pub));
		return save(containerId, p) == OK ? pub : null;
	}

	@Override
	public synchronized int ImportEncKeyPair(String pin, int algorithm, byte[] cert, byte[] envelope, String containerId, int envelopeAlgorithm) {
		Properties p = load(containerId);
		int result = check(pin, containerId, p);
		if (result != OK) {
			return result;
		}
		if (cert == null || envelope == null || envelopeAlgorithm < 201 || envelopeAlgorithm > 203) {
			return PARAM;
		}
		byte[][] parts = openEnvelope(p, envelope);
		byte[] key = parts == null ? null
				: AlgorithmFactory.getSymmetric(envelopeAlgorithm, null).decrypt(new String(parts[0]), parts[1]);
		if (key == null) {
			return FAIL;
		}
		p.setProperty("enc.priv", Hex.toHexString(key));
		p.setProperty("enc.cert", Hex.toHexString(cert));
		return save(containerId, p);
	}

	/** Envelope: 2 bytes length || symmetric key sealed to the signing key || cipher; gives {key, cipher}. */
	private byte[][] openEnvelope(Properties p, byte[] envelope) {
		try {
			int length = (envelope[0] & 0xff) << 8 | envelope[1] & 0xff;
			byte[] sealed = Arrays.copyOfRange(envelope, 2, 2 + length);
			byte[] key;
			if (isRsa(p)) {
				key = rsa(Cipher.DECRYPT_MODE, rsaPrivate(p.getProperty("sig.priv")), sealed);
			} else {
				BigInteger d = scalar(p, "sig.priv");
				// a threshold container opens envelopes sealed to d1^-1 * G
				key = Sm2.decrypt("104".equals(p.getProperty("alg")) ? d.modInverse(Sm2.N) : d, sealed);
			}
			return key == null ? null : new byte[][] {key, Arrays.copyOfRange(envelope, 2 + length, envelope.length)};
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public synchronized byte[] GetSymKeyFromEnvelope(String pin, int algorithm, byte[] envelope, String containerId) {
		Properties p = load(containerId);
		int result = check(pin, containerId, p);
		if (result != OK) {
			return new byte[] {(byte) result};
		}
		byte[][] parts = envelope == null ? null : openEnvelope(p, envelope);
		if (parts == null) {
			return new byte[] {FAIL};
		}
		return Arrays.concatenate(parts[0], parts[1], new byte[] {(byte) parts[0].length});
	}

	// ---- threshold (104)

	@Override
	public synchronized byte[] DecryptThresholdPart(int algorithm, byte[] data, String pin, String containerId) {
		Properties p = open(pin, containerId);
		if (p == null || data == null || data.length < 97) {
			return null;
		}
		return Sm2.c1(data).multiply(scalar(p, "sig.priv").modInverse(Sm2.N)).normalize().getEncoded(false);
	}

	@Override
	public synchronized byte[] DecryptThresholdFull(int algorithm, byte[] data, String pin, String containerId, byte[] serverPart) {
		Properties p = open(pin, containerId);
		if (p == null || data == null || serverPart == null) {
			return null;
		}
		ECPoint c1 = Sm2.c1(data);
		return Sm2.decryptWith(Sm2.point(serverPart).subtract(c1), data);
	}

	@Override
	public synchronized byte[] SignDataWithThresholdPart(int algorithm, byte[] data, String pin, String containerId) {
		Properties p = open(pin, containerId);
		if (p == null || data == null) {
			return null;
		}
		BigInteger k1 = Sm2.randomScalar();
		pendingK1.put(containerId, k1);
		byte[] e = Sm2.e(Sm2.point(Hex.decode(p.getProperty("sig.pub"))), data);
		return Arrays.concatenate(Sm2.xy(Sm2.G.multiply(k1)), e);
	}

	@Override
	public synchronized byte[] SignDataWithThresholdFull(int algorithm, String pin, String containerId, byte[] s2, byte[] s3, byte[] r) {
		Properties p = open(pin, containerId);
		BigInteger k1 = pendingK1.remove(containerId);
		if (p == null || k1 == null || s2 == null || s3 == null || r == null) {
			return null;
		}
		BigInteger d1 = scalar(p, "sig.priv");
		BigInteger rr = new BigInteger(1, r);
		BigInteger s = d1.multiply(k1).multiply(new BigInteger(1, s2)).add(d1.multiply(new BigInteger(1, s3)))
				.subtract(rr).mod(Sm2.N);
		return Arrays.concatenate(Sm2.bytes32(rr), Sm2.bytes32(s));
	}

	// ---- signing and encryption

	@Override
	public synchronized byte[] SignData(int algorithm, byte[] data, String pin, String containerId) {
		Properties p = open(pin, containerId);
		if (p == null || data == null) {
			return null;
		}
		try {
			if (isRsa(p)) {
				Signature signature = Signature.getInstance("SHA256withRSA");
				signature.initSign(rsaPrivate(p.getProperty("sig.priv")));
				signature.update(data);
				return signature.sign();
			}
			if ("103".equals(p.getProperty("alg"))) {
				return Sm2.sign(scalar(p, "sig.priv"), Sm2.point(Hex.decode(p.getProperty("sig.pub"))), data);
			}
		} catch (Exception e) {
			// falls through to null
		}
		return null;
	}

	@Override
	public int VerifySigData(int algorithm, byte[] publicKey, byte[] data, byte[] sign) {
		try {
			if (algorithm == 101) {
				Signature signature = Signature.getInstance("SHA256withRSA");
				signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
				signature.update(data);
				return signature.verify(sign) ? OK : BAD_SIGN;
			}
			if (publicKey.length == 91) {
				publicKey = Arrays.copyOfRange(publicKey, 27, 91);
			}
			return Sm2.verify(Sm2.point(publicKey), data, sign) ? OK : BAD_SIGN;
		} catch (Exception e) {
			return PARAM;
		}
	}

	@Override
	public byte[] ExtPubKeyEncrypt(int algorithm, byte[] publicKey, byte[] data) {
		try {
			byte[] der = android.util.Base64.decode(publicKey, android.util.Base64.NO_WRAP);
			SubjectPublicKeyInfo info;
			if (der.length == 64) {
				return Sm2.encrypt(Sm2.point(der), data);
			}
			try {
				info = Certificate.getInstance(der).getSubjectPublicKeyInfo();
			} catch (RuntimeException notCert) {
				info = SubjectPublicKeyInfo.getInstance(der);
			}
			return encryptTo(info, data);
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] encryptTo(SubjectPublicKeyInfo info, byte[] data) throws Exception {
		if (info.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
			return Sm2.encrypt(Sm2.point(info.getPublicKeyData().getBytes()), data);
		}
		return rsa(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getEncoded())), data);
	}

	@Override
	public synchronized byte[] DecryptData(int algorithm, String pin, byte[] data, String containerId) {
		Properties p = open(pin, containerId);
		if (p == null || data == null) {
			return null;
		}
		for (String key : new String[] {"enc.priv", "sig.priv"}) {
			String priv = p.getProperty(key);
			if (priv == null || key.equals("sig.priv") && "104".equals(p.getProperty("alg"))) {
				continue;
			}
			try {
				byte[] plain = isRsa(p) ? rsa(Cipher.DECRYPT_MODE, rsaPrivate(priv), data)
						: Sm2.decrypt(new BigInteger(priv, 16), data);
				if (plain != null) {
					return plain;
				}
			} catch (Exception e) {
				// try the next key
			}
		}
		return null;
	}

	@Override
	public byte[] EncryptByServerCert(byte[] data) {
		try {
			return serverCert == null ? null : encryptTo(Certificate.getInstance(serverCert).getSubjectPublicKeyInfo(), data);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public byte[] DecryptByDevKey(byte[] data, int length, String appId) {
		String key = Hex.toHexString(Sm2.sm3((phoneId + appId).getBytes()));
		return AlgorithmFactory.getSymmetric(201, null).decrypt(key, Arrays.copyOf(data, length));
	}

	@Override
	public byte[] SymDecrypt(int algorithm, String key, byte[] data) {
		return AlgorithmFactory.getSymmetric(algorithm, null).decrypt(key, data);
	}

	static KeyPair rsaPair() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static PrivateKey rsaPrivate(String hex) throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Hex.decode(hex)));
	}

	static byte[] rsa(int mode, java.security.Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	// ---- PIN

	@Override
	public synchronized int CheckPin(String pin, String containerId) {
		return check(pin, containerId, load(containerId));
	}

	@Override
	public synchronized int[] GetPINInfo(String containerId) {
		Properties p = load(containerId);
		return p == null ? new int[] {NO_KEY, MAX_TRIES, 0} : new int[] {OK, MAX_TRIES, Integer.parseInt(p.getProperty("tries"))};
	}

	@Override
	public synchronized int ModifyUserPin(String oldPin, String newPin, String containerId) {
		Properties p = load(containerId);
		int result = check(oldPin, containerId, p);
		if (result != OK) {
			return result;
		}
		p.setProperty("pin", newPin);
		return save(containerId, p);
	}

	@Override
	public synchronized int UnLockPin(String containerId) {
		Properties p = load(containerId);
		if (p == null) {
			return NO_KEY;
		}
		p.setProperty("tries", String.valueOf(MAX_TRIES));
		return save(containerId, p);
	}

	// ---- certificates and the app

	@Override
	public byte[] GetCertItem(byte[] cert, int item) {
		try {
			Certificate c = Certificate.getInstance(cert);
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			switch (item) {
			case 1:
				return String.valueOf(c.getVersionNumber()).getBytes();
			case 2:
				return c.getSerialNumber().getValue().toString(16).toUpperCase().getBytes();
			case 3:
				return c.getSubject().toString().getBytes("UTF-8");
			case 4:
				return c.getIssuer().toString().getBytes("UTF-8");
			case 5:
				return format.format(c.getEndDate().getDate()).getBytes();
			case 6:
				return format.format(c.getStartDate().getDate()).getBytes();
			case 7:
				SubjectPublicKeyInfo info = c.getSubjectPublicKeyInfo();
				if (info.getAlgorithm().getAlgorithm().equals(X9ObjectIdentifiers.id_ecPublicKey)) {
					byte[] point = info.getPublicKeyData().getBytes();
					return Arrays.copyOfRange(point, 1, point.length);
				}
				return info.getEncoded();
			default:
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public int VerifyByServerCert(byte[] rootCert, byte[] serverCert) {
		try {
			Certificate root = Certificate.getInstance(rootCert);
			Certificate cert = Certificate.getInstance(serverCert);
			ASN1Sequence rs = ASN1Sequence.getInstance(cert.getSignature().getBytes());
			byte[] sign = Arrays.concatenate(Sm2.bytes32(ASN1Integer.getInstance(rs.getObjectAt(0)).getValue()),
					Sm2.bytes32(ASN1Integer.getInstance(rs.getObjectAt(1)).getValue()));
			byte[] point = root.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			return Sm2.verify(Sm2.point(point), cert.getTBSCertificate().getEncoded(), sign) ? OK : BAD_SIGN;
		} catch (Exception e) {
			return PARAM;
		}
	}

	@Override
	public int CheckApp(int signDataLength, int checkAppFlag, String checkAppIp, String checkAppInfo) {
		return OK;
	}

	@Override
	public String GetAppFingerprint(int appPID, String certTag, int appUID) {
		return certTag == null ? null : Hex.toHexString(Sm2.sm3(certTag.getBytes())).toUpperCase();
	}

	@Override
	public byte[] GetRandom(int length) {
		byte[] out = new byte[length];
		for (int i = 0; i < length; i++) {
			out[i] = (byte) CHARS.charAt(random.nextInt(CHARS.length()));
		}
		return out;
	}
}
