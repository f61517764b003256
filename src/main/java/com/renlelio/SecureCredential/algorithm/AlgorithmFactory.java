/*
 * Maps the SDK's algorithm numbers to ciphers, signers and digests. Symmetric work runs in this
 * class through SpongyCastle; asymmetric work goes to the single crypto core from
 * CoreComponentFactory, so every Signer shares its key containers. Digests are computed here as
 * well.
 */
package com.renlelio.SecureCredential.algorithm;

import android.content.Context;

import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;

import org.spongycastle.crypto.BlockCipher;
import org.spongycastle.crypto.Digest;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.crypto.engines.AESEngine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

import java.nio.charset.StandardCharsets;

/**
 * The algorithms by their SDK numbers: symmetric 203 AES, others SM4 (ECB, PKCS7 padding);
 * asymmetric 101 RSA, 103/104 SM2, run by the crypto core; digest 301 SM3, others SHA-256.
 */
public class AlgorithmFactory {

	public static FileCipher getSymmetric(final int algorithm, Context context) {
		return new FileCipher() {
			@Override
			public byte[] encrypt(String key, byte[] data) {
				return symmetric(algorithm, true, key, data);
			}

			@Override
			public byte[] decrypt(String key, byte[] data) {
				return symmetric(algorithm, false, key, data);
			}
		};
	}

	public static Signer getAsymmetric(final int algorithm, Context context) {
		// The core is fetched once, when the Signer is made, and each of its methods passes the
		// algorithm number given here.
		final Component core = CoreComponentFactory.getInstance();
		return new Signer() {
			@Override
			public byte[] encrypt(byte[] data, byte[] key) {
				return core.ExtPubKeyEncrypt(algorithm, key, data);
			}

			@Override
			public byte[] decrypt(String containerId, byte[] data, String pin, String appId) {
				return core.DecryptData(algorithm, pin, data, containerId);
			}

			@Override
			public byte[] sign(String containerId, byte[] data, String pin, String appId) {
				return core.SignData(algorithm, data, pin, containerId);
			}

			@Override
			public int verify(byte[] publicKey, byte[] plain, byte[] sign) {
				return core.VerifySigData(algorithm, publicKey, plain, sign);
			}
		};
	}

	public static Digester getDigest(final int algorithm, Context context) {
		return new Digester() {
			@Override
			public byte[] digest(byte[] data) {
				// A new digest is made on every call, so one Digester can serve several threads;
				// SM3 and SHA-256 both give 32 bytes.
				Digest digest = algorithm == 301 ? new SM3Digest() : new SHA256Digest();
				byte[] out = new byte[digest.getDigestSize()];
				digest.update(data, 0, data.length);
				digest.doFinal(out, 0);
				return out;
			}
		};
	}

	/**
	 * Uses the block cipher directly, without a chaining mode, so each 16-byte block is handled on
	 * its own; PaddedBufferedBlockCipher adds PKCS7 padding by default. Any failure, such as bad
	 * padding from a wrong key on decryption, gives null.
	 */
	private static byte[] symmetric(int algorithm, boolean encrypt, String key, byte[] data) {
		try {
			BlockCipher engine = algorithm == 203 ? new AESEngine() : new SM4Engine();
			// The key text's UTF-8 bytes are cut or zero-filled to 16 bytes; "abc", for example,
			// becomes 3 bytes followed by 13 zero bytes.
			byte[] keyBytes = new byte[16];
			byte[] given = key.getBytes(StandardCharsets.UTF_8);
			System.arraycopy(given, 0, keyBytes, 0, Math.min(16, given.length));
			PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine);
			cipher.init(encrypt, new KeyParameter(keyBytes));
			// getOutputSize is an upper bound. When decryption removes padding, fewer bytes come
			// out, so only the n bytes written are copied out below; 20 bytes of plain text
			// encrypt to 32.
			byte[] out = new byte[cipher.getOutputSize(data.length)];
			int n = cipher.processBytes(data, 0, data.length, out, 0);
			n += cipher.doFinal(out, n);
			byte[] result = new byte[n];
			System.arraycopy(out, 0, result, 0, n);
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
