/*
 * Holds one key record decoded from a byte list: parse overwrites every field from a fixed-size
 * block at a given index, and reset sets them back to zeros and nulls. The constructor calls reset
 * and is package-private, so only this package creates instances, which can be reused by parsing
 * again.
 */
package com.cyletra.eid.sdk.internal;

import com.cyletra.eid.sdk.data.eiduai.Constants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Key information parsed from a byte list:
 * 40 bytes of key usage data, one byte each for two algorithms
 * (1, 2, 4, 8, 16, 32; any other value gives null), six 16-bit values,
 * two skipped bytes and a 32-bit value read in reverse byte order.
 */
public final class KeyInfo{
    public byte[] data = new byte[40];
    public Constants.TEID_ASYMMERTIC_ALG algorithm1, algorithm2;
    public short shortValue1, shortValue2, shortValue3, shortValue4, shortValue5, shortValue6;
    public int intValue;


    KeyInfo(){
        this.reset();
    }

    public final void reset() {
        Arrays.fill(this.data, (byte) 0);
        algorithm1 = null;
        algorithm2 = null;
        shortValue1 = shortValue2 = shortValue3 = shortValue4 = shortValue5 = shortValue6 = 0;
        intValue = 0;
    }

    /**
     * Reads 60 entries starting at i: key data at i..i+39, algorithms at i+40 and i+41, the six
     * shorts at i+42..i+53, skipped bytes i+54 and i+55, and the int from i+56..i+59; the list
     * needs at least i+60 elements or get throws, and the caller's index is not advanced.
     */
    public final void parse(ArrayList<Byte> list, int i) {

        int j;

        for (j = 0; j < 40; j++) {
            data[j] = list.get(i + j);
        }
        i += 40;
        // Unboxes the Byte, so a null element throws; bytes are signed, so a value such as 0x80
        // reads as -128 and falls to default.
        switch (list.get(i)) {
            case 1:
                algorithm1 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024;
                break;
            case 2:
                algorithm1 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048;
                break;
            case 4:
                algorithm1 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_1;
                break;
            case 8:
                algorithm1 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_2;
                break;
            case 16:
                algorithm1 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_3;
                break;
            case 32:
                algorithm1 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280;
                break;
            default:
                algorithm1 = null;
        }
        i += 1;
        switch (list.get(i)) {
            case 1:
                algorithm2 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1024;
                break;
            case 2:
                algorithm2 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA2048;
                break;
            case 4:
                algorithm2 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_1;
                break;
            case 8:
                algorithm2 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_2;
                break;
            case 16:
                algorithm2 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_SM2_3;
                break;
            case 32:
                algorithm2 = Constants.TEID_ASYMMERTIC_ALG.TEID_ALG_RSA1280;
                break;
            default:
                algorithm2 = null;
        }
        i += 1;
        shortValue1 = ByteConverter.bytesToShort(list.get(i), list.get(i + 1));
        i += 2;
        shortValue2 = ByteConverter.bytesToShort(list.get(i), list.get(i + 1));
        i += 2;
        shortValue3 = ByteConverter.bytesToShort(list.get(i), list.get(i + 1));
        i += 2;
        shortValue4 = ByteConverter.bytesToShort(list.get(i), list.get(i + 1));
        i += 2;
        shortValue5 = ByteConverter.bytesToShort(list.get(i), list.get(i + 1));
        i += 2;
        shortValue6 = ByteConverter.bytesToShort(list.get(i), list.get(i + 1));
        // Steps past shortValue6 and one more byte; with the read below starting at i + 1, that
        // skips two bytes, e.g. i = 52 before this line means bytes 54 and 55 are skipped.
        i += 3;
        intValue = ByteConverter.bytesToInt(list.get(i + 4), list.get(i + 3), list.get(i + 2), list.get(i + 1));
    }
}
