/*
 * Stand-in for the SM2 arithmetic of the SecureCredential crypto core (native in the original),
 * on spongycastle: keys, SM3 with the signer's Z, signatures r||s, encryption C1||C2||C3, and the
 * points of the threshold (104) scheme shared by the core and the server stand-in.
 */
package com.renlelio.SecureCredential.CoreComponent;

import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.Arrays;
import org.spongycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Sm2 {

	public static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
	public static final ECPoint G = CURVE.getG();
	public static final BigInteger N = CURVE.getN();
	private static final SecureRandom RANDOM = new SecureRandom();
	private static final byte[] USER_ID = "1234567812345678".getBytes();

	public static BigInteger randomScalar() {
		BigInteger k;
		do {
			k = new BigInteger(N.bitLength(), RANDOM);
		} while (k.signum() == 0 || k.compareTo(N) >= 0);
		return k;
	}

	/** A point from 64 bytes X||Y, or 65 bytes 04||X||Y. */
	public static ECPoint point(byte[] encoded) {
		if (encoded.length == 64) {
			encoded = Arrays.concatenate(new byte[] {4}, encoded);
		}
		return CURVE.getCurve().decodePoint(encoded).normalize();
	}

	/** 64 bytes X||Y. */
	public static byte[] xy(ECPoint p) {
		byte[] encoded = p.normalize().getEncoded(false);
		return Arrays.copyOfRange(encoded, 1, 65);
	}

	public static byte[] bytes32(BigInteger v) {
		return BigIntegers.asUnsignedByteArray(32, v);
	}

	public static byte[] sm3(byte[]... parts) {
		SM3Digest digest = new SM3Digest();
		for (byte[] part : parts) {
			digest.update(part, 0, part.length);
		}
		byte[] out = new byte[32];
		digest.doFinal(out, 0);
		return out;
	}

	/** e = SM3(Z || message), Z over the default user id and the public key. */
	public static byte[] e(ECPoint pub, byte[] message) {
		byte[] entl = {(byte) (USER_ID.length * 8 >> 8), (byte) (USER_ID.length * 8)};
		byte[] z = sm3(entl, USER_ID, bytes32(CURVE.getCurve().getA().toBigInteger()),
				bytes32(CURVE.getCurve().getB().toBigInteger()), xy(G), xy(pub));
		return sm3(z, message);
	}

	/** Signature r||s of message by d (public key pub). */
	public static byte[] sign(BigInteger d, ECPoint pub, byte[] message) {
		BigInteger e = new BigInteger(1, e(pub, message));
		while (true) {
			BigInteger k = randomScalar();
			BigInteger r = e.add(G.multiply(k).normalize().getAffineXCoord().toBigInteger()).mod(N);
			if (r.signum() == 0 || r.add(k).equals(N)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(N).multiply(k.subtract(r.multiply(d))).mod(N);
			if (s.signum() != 0) {
				return Arrays.concatenate(bytes32(r), bytes32(s));
			}
		}
	}

	public static boolean verify(ECPoint pub, byte[] message, byte[] signature) {
		if (signature == null || signature.length != 64) {
			return false;
		}
		BigInteger r = new BigInteger(1, Arrays.copyOfRange(signature, 0, 32));
		BigInteger s = new BigInteger(1, Arrays.copyOfRange(signature, 32, 64));
		if (r.signum() == 0 || s.signum() == 0 || r.compareTo(N) >= 0 || s.compareTo(N) >= 0) {
			return false;
		}
		BigInteger t = r.add(s).mod(N);
		if (t.signum() == 0) {
			return false;
		}
		BigInteger x1 = G.multiply(s).add(pub.multiply(t)).normalize().getAffineXCoord().toBigInteger();
		BigInteger e = new BigInteger(1, e(pub, message));
		return e.add(x1).mod(N).equals(r);
	}

	/** C1 (65 bytes) || C2 || C3 (32 bytes). */
	public static byte[] encrypt(ECPoint pub, byte[] message) {
		// Each encryption uses the KDF key stream as it comes: the SM2 standard draws a new k when
		// that stream is all zero bytes, but nothing here checks for that, so a fresh k is taken
		// only on the next call.
		BigInteger k = randomScalar();
		byte[] c1 = G.multiply(k).normalize().getEncoded(false);
		byte[] shared = xy(pub.multiply(k));
		byte[] c2 = xor(message, kdf(shared, message.length));
		byte[] c3 = sm3(Arrays.copyOfRange(shared, 0, 32), message, Arrays.copyOfRange(shared, 32, 64));
		return Arrays.concatenate(c1, c2, c3);
	}

	public static byte[] decrypt(BigInteger d, byte[] cipher) {
		return decryptWith(c1(cipher).multiply(d), cipher);
	}

	public static ECPoint c1(byte[] cipher) {
		return point(Arrays.copyOfRange(cipher, 0, 65));
	}

	/** Decrypts with the shared point d*C1; null when the data does not check. */
	public static byte[] decryptWith(ECPoint dC1, byte[] cipher) {
		if (cipher.length < 97) {
			return null;
		}
		byte[] shared = xy(dC1);
		byte[] c2 = Arrays.copyOfRange(cipher, 65, cipher.length - 32);
		// Decryption goes straight on from the key stream: the SM2 standard rejects the ciphertext
		// when that stream is all zero, but here only the C3 hash comparison below can give null.
		byte[] message = xor(c2, kdf(shared, c2.length));
		byte[] c3 = sm3(Arrays.copyOfRange(shared, 0, 32), message, Arrays.copyOfRange(shared, 32, 64));
		return Arrays.constantTimeAreEqual(c3, Arrays.copyOfRange(cipher, cipher.length - 32, cipher.length)) ? message : null;
	}

	private static byte[] kdf(byte[] z, int length) {
		byte[] out = new byte[length];
		for (int ct = 1, off = 0; off < length; ct++, off += 32) {
			byte[] block = sm3(z, new byte[] {(byte) (ct >> 24), (byte) (ct >> 16), (byte) (ct >> 8), (byte) ct});
			System.arraycopy(block, 0, out, off, Math.min(32, length - off));
		}
		return out;
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}
}
