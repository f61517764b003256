/*
 * Stand-in for the credential applet on the SIM behind the Open Mobile API (plain). The
 * project's APDUs carry no class or instruction bytes, so it tells them apart by shape only:
 * an empty command resets the applet; [business, 00] creates the business with two key pairs
 * (type 02 and 04) unless it exists; [business, 02|04] exports that public key as X||Y; anything
 * else is accepted. Replies end with the status word (9000, or 6A82 for an unknown business).
 */
package org.simalliance.openmobileapi;

import org.spongycastle.util.BigIntegers;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.ECPublicKey;
import java.util.HashMap;
import java.util.Map;

class SimApplet {
    private static final byte[] OK = {(byte) 0x90, 0x00};
    private static final byte[] NOT_FOUND = {0x6A, (byte) 0x82};

    private final Map<Integer, KeyPair[]> businesses = new HashMap<>();

    synchronized byte[] process(byte[] command) {
        if (command.length == 0) {
            businesses.clear();
            return OK;
        }
        if (command.length != 2) {
            return OK;
        }
        int business = command[0];
        int type = command[1];
        if (type == 0) {
            if (!businesses.containsKey(business)) {
                businesses.put(business, new KeyPair[]{newKeyPair(), newKeyPair()});
            }
            return OK;
        }
        KeyPair[] keys = businesses.get(business);
        if (keys == null || (type != 2 && type != 4)) {
            return NOT_FOUND;
        }
        ECPublicKey pub = (ECPublicKey) keys[type / 4].getPublic();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(BigIntegers.asUnsignedByteArray(32, pub.getW().getAffineX()), 0, 32);
        out.write(BigIntegers.asUnsignedByteArray(32, pub.getW().getAffineY()), 0, 32);
        out.write(OK, 0, 2);
        return out.toByteArray();
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
