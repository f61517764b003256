// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.SimulatedCard;
import com.cyletra.eid.sdk.data.eiduai.Constants;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class PrivateKeyCalc {
    /**
     * RSA with the container's private key after a login: sign pads the input as PKCS#1 block
     * type 1 (so a DigestInfo in gives a plain RSA signature), otherwise it decrypts. The result
     * is written to the start of out.
     */
    public static long execute(byte[] container, boolean sign, Constants.TEID_KEY_TYPE keyType,
            byte[] in, byte[] out) {
        SimulatedCard card = SimulatedCard.opened();
        if (card == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        if (!card.holds(container)) {
            return SimulatedCard.ERR_PARAM;
        }
        if (!card.isLoggedIn()) {
            return SimulatedCard.ERR_NOT_LOGGED_IN;
        }
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(sign ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, card.keys.getPrivate());
            byte[] result = cipher.doFinal(in);
            if (result.length > out.length) {
                return SimulatedCard.ERR_PARAM;
            }
            System.arraycopy(result, 0, out, 0, result.length);
            return SimulatedCard.OK;
        } catch (GeneralSecurityException e) {
            return SimulatedCard.ERR_CALC;
        }
    }
}
