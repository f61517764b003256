// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had): the simulated eID card.
package com.cyletra.eid.sdk;

import com.cyletra.eid.sdk.data.eiduai.UaiInfo;

import org.spongycastle.x509.X509V3CertificateGenerator;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

/**
 * The card on the reader, made at run time on first use: an RSA-1024 signing key in one container,
 * its X.509 certificate issued by a simulated eID issuer, a bank card number and the PIN 123456
 * with 6 tries. A right PIN resets the tries; with none left the card is locked. A card that is
 * opened again is logged out.
 */
public final class SimulatedCard {
    public static final String PIN = "123456";
    public static final int MAX_TRIES = 6;
    public static final String ISSUER = "SIMEID01";
    public static final String CONTAINER = "{4A7A26B1-ABA5-48ef-8B6A-24A4BA42E787}";

    public static final long OK = 0;
    public static final long ERR_NO_CARD = 0x0A000001L;
    public static final long ERR_PARAM = 0x0A000002L;
    public static final long ERR_PIN = 0x0A000003L;
    public static final long ERR_PIN_LOCKED = 0x0A000004L;
    public static final long ERR_NOT_LOGGED_IN = 0x0A000005L;
    public static final long ERR_CALC = 0x0A000006L;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static SimulatedCard inField;
    private static SimulatedCard opened;

    public final KeyPair keys;
    public final X509Certificate cert;
    public final X509Certificate issuerCert;
    public final byte[] issuerOrg = new byte[4];
    public final byte[] idCarrier = new byte[8];
    public final String bankNo;
    private int tries = MAX_TRIES;
    private boolean loggedIn;

    private SimulatedCard() throws GeneralSecurityException {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024, RANDOM);
        KeyPair issuerKeys = gen.generateKeyPair();
        keys = gen.generateKeyPair();
        X500Principal issuer = new X500Principal("CN=" + ISSUER);
        issuerCert = certificate(issuer, issuer, issuerKeys.getPublic(), issuerKeys.getPrivate());
        cert = certificate(new X500Principal("CN=eID holder"), issuer, keys.getPublic(), issuerKeys.getPrivate());
        RANDOM.nextBytes(issuerOrg);
        RANDOM.nextBytes(idCarrier);
        bankNo = "6217" + String.format("%015d", new BigInteger(60, RANDOM).mod(BigInteger.TEN.pow(15)));
    }

    private static X509Certificate certificate(X500Principal subject, X500Principal issuer, PublicKey key,
            PrivateKey signer) throws GeneralSecurityException {
        X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
        gen.setSerialNumber(new BigInteger(63, RANDOM));
        gen.setIssuerDN(issuer);
        gen.setSubjectDN(subject);
        gen.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        gen.setNotAfter(new Date(System.currentTimeMillis() + 10 * 365 * 86400000L));
        gen.setPublicKey(key);
        gen.setSignatureAlgorithm("SHA1withRSA");
        return gen.generate(signer);
    }

    /** The card on the reader. */
    public static synchronized SimulatedCard inField() {
        if (inField == null) {
            try {
                inField = new SimulatedCard();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return inField;
    }

    /** The card of the last opened device, or null. */
    public static synchronized SimulatedCard opened() {
        return opened;
    }

    public static synchronized void open() {
        opened = inField();
        opened.loggedIn = false;
    }

    public static synchronized void close() {
        opened = null;
    }

    public boolean holds(byte[] container) {
        return container != null && CONTAINER.equals(new String(container).trim());
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Checks the PIN and tells the tries left and whether the PIN is locked. */
    public synchronized long login(String pin, UaiInfo.PinResult result) {
        if (tries == 0) {
            loggedIn = false;
        } else if (PIN.equals(pin)) {
            tries = MAX_TRIES;
            loggedIn = true;
        } else {
            tries--;
            loggedIn = false;
        }
        result.iRetryNum = tries;
        result.bIsLock = tries == 0;
        return loggedIn ? OK : tries == 0 ? ERR_PIN_LOCKED : ERR_PIN;
    }
}
