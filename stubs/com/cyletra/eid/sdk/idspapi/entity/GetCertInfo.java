// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.SimulatedCard;
import com.cyletra.eid.sdk.data.CertInfo;
import com.cyletra.eid.sdk.data.eiduai.Constants;

public class GetCertInfo {
    /** The certificate of the key in this container; serials in hex. */
    public static long execute(byte[] container, Constants.TEID_KEY_TYPE keyType, CertInfo info) {
        SimulatedCard card = SimulatedCard.opened();
        if (card == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        if (!card.holds(container)) {
            return SimulatedCard.ERR_PARAM;
        }
        info.eIDIssuer = SimulatedCard.ISSUER;
        info.eIDSn = card.cert.getSerialNumber().toString(16);
        info.eIDIssuerSn = card.issuerCert.getSerialNumber().toString(16);
        return SimulatedCard.OK;
    }
}
