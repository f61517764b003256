// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.internal;

/** Big-endian: the first byte is the most significant. */
public final class ByteConverter {

    public static short bytesToShort(byte b0, byte b1) {
        return (short) (((b0 & 0xff) << 8) | (b1 & 0xff));
    }

    public static int bytesToInt(byte b0, byte b1, byte b2, byte b3) {
        return ((b0 & 0xff) << 24) | ((b1 & 0xff) << 16) | ((b2 & 0xff) << 8) | (b3 & 0xff);
    }
}
