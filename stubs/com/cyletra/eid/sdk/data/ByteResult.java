// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.data;

public class ByteResult {
    public byte[] arrData;
}
