// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.SimulatedCard;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;

public class Login {
    public static long execute(String pin, UaiInfo.PinResult result) {
        SimulatedCard card = SimulatedCard.opened();
        if (card == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        return card.login(pin, result);
    }
}
