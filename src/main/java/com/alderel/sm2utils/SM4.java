/*
 * Encrypts and decrypts data in independent 16-byte SM4 blocks, and adds or strips the padding
 * that makes data fit those blocks. Callers pad before encrypting and unpad after decrypting.
 */
package com.alderel.sm2utils;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * SM4 分组加解密（ECB）及 PKCS#5 填充
 */
public class SM4 {
	private static final int BLOCK = 16;

	/**
	 * 按16字节分组做 PKCS#5 填充
	 */
	public byte[] File_P5pad(byte[] in, int len, int flag) {
		// A length that is already a multiple of 16 still gets a full block of padding. For
		// example, len 20 gives pad 12 and 32 bytes out, and len 32 gives pad 16 and 48 bytes out.
		int pad = BLOCK - len % BLOCK;
		byte[] out = new byte[len + pad];
		System.arraycopy(in, 0, out, 0, len);
		for (int i = len; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		return out;
	}

	/**
	 * 去掉 PKCS#5 填充，填充不合法时返回 null
	 */
	public byte[] File_P5unpad(byte[] in, int len, int flag) {
		if (len == 0 || len % BLOCK != 0) {
			return null;
		}
		int pad = in[len - 1] & 0xff;
		if (pad < 1 || pad > BLOCK) {
			return null;
		}
		// Every pad byte must equal the count, so a last byte of 3 needs the final three bytes all
		// to be 3.
		for (int i = len - pad; i < len; i++) {
			if ((in[i] & 0xff) != pad) {
				return null;
			}
		}
		byte[] out = new byte[len - pad];
		System.arraycopy(in, 0, out, 0, out.length);
		return out;
	}

	/**
	 * ECB 方式加解密 len 字节（16的倍数）。mode：1-加密 0-解密。成功返回0
	 */
	public int sms4(byte[] in, int len, byte[] key, byte[] out, int mode) {
		if (key == null || key.length != BLOCK || len % BLOCK != 0 || out.length < len) {
			return -1;
		}
		SM4Engine engine = new SM4Engine();
		engine.init(mode == 1, new KeyParameter(key));
		// Each block is processed on its own at the same offset, e.g. len 32 runs offsets 0 and
		// 16.
		for (int off = 0; off < len; off += BLOCK) {
			engine.processBlock(in, off, out, off);
		}
		return 0;
	}
}
