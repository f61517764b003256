// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.idspapi.impl;

import com.cyletra.eid.sdk.SimulatedCard;
import com.cyletra.eid.sdk.abstractReader.CardReader;
import com.cyletra.eid.sdk.data.BoolResult;
import com.cyletra.eid.sdk.data.FinancialCardInfo;

/** A device on a reader. Once opened, the idspapi.entity calls go to its card. */
public class eIDDeviceReader {
    private final CardReader reader;

    public eIDDeviceReader(CardReader reader) {
        this.reader = reader;
    }

    public long open() {
        if (!reader.connect()) {
            return SimulatedCard.ERR_NO_CARD;
        }
        SimulatedCard.open();
        return SimulatedCard.OK;
    }

    public long close() {
        SimulatedCard.close();
        reader.disconnect();
        return SimulatedCard.OK;
    }

    public long iseIDCard(BoolResult result) {
        if (SimulatedCard.opened() == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        result.data = SimulatedCard.opened().cert != null;
        return SimulatedCard.OK;
    }

    public long getFinancialCardInfo(FinancialCardInfo info) {
        if (SimulatedCard.opened() == null) {
            return SimulatedCard.ERR_NO_CARD;
        }
        info.ok = SimulatedCard.opened().bankNo != null;
        return SimulatedCard.OK;
    }
}
