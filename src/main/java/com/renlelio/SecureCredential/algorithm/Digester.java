/*
 * Hashes a whole byte array in one call and returns its digest.
 */
package com.renlelio.SecureCredential.algorithm;

public interface Digester {

	byte[] digest(byte[] data);
}
