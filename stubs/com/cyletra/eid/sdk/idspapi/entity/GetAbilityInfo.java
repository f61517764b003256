// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.SimulatedCard;
import com.cyletra.eid.sdk.data.eiduai.UaiInfo;

public class GetAbilityInfo {
    public static long execute(UaiInfo.ABILITY_INFO info) {
        SimulatedCard card = SimulatedCard.opened();
        if (card == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        info.idCarrier = card.idCarrier.clone();
        info.issuerOrg = card.issuerOrg.clone();
        return SimulatedCard.OK;
    }
}
