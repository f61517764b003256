// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.data.eiduai;

public class UaiInfo {
    public static class PinResult {
        public boolean bIsLock;
        public int iRetryNum;
    }

    public static class StringResult {
        public String strData;
    }

    public static class ABILITY_INFO {
        public byte[] idCarrier;
        public byte[] issuerOrg;
    }
}
