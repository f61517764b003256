package com.renlelio.SecureCredential.algorithm;

/**
 * Symmetric cipher keyed by the first 16 bytes of a key text; null on failure.
 */
public interface FileCipher {

	byte[] encrypt(String key, byte[] data);

	byte[] decrypt(String key, byte[] data);
}
