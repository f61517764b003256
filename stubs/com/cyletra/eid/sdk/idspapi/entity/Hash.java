// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.SimulatedCard;
import com.cyletra.eid.sdk.data.ByteResult;
import com.cyletra.eid.sdk.data.eiduai.Constants;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
    public static long execute(Constants.TEID_HASH_ALG alg, byte[] data, ByteResult result) {
        if (SimulatedCard.opened() == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        try {
            result.arrData = MessageDigest.getInstance("SHA-1").digest(data);
            return SimulatedCard.OK;
        } catch (NoSuchAlgorithmException e) {
            return SimulatedCard.ERR_CALC;
        }
    }
}
