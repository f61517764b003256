// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.entity;

import com.cyletra.eid.sdk.SimulatedCard;

import java.util.Arrays;

public class GetContainerList {
    /** Writes the card's container names, NUL-padded, one to a row. */
    public static long execute(byte[][] list) {
        if (SimulatedCard.opened() == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        byte[] name = SimulatedCard.CONTAINER.getBytes();
        if (list.length == 0 || list[0].length < name.length) {
            return SimulatedCard.ERR_PARAM;
        }
        for (byte[] row : list) {
            Arrays.fill(row, (byte) 0);
        }
        System.arraycopy(name, 0, list[0], 0, name.length);
        return SimulatedCard.OK;
    }
}
