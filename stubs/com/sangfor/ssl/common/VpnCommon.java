// Stand-in for the Sangfor VPN SDK (old generation): its address helper.
package com.sangfor.ssl.common;

public class VpnCommon {
    /** "a.b.c.d" as an unsigned 32-bit number, a first. */
    public static long ipToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = (value << 8) | (Integer.parseInt(part) & 0xff);
        }
        return value;
    }
}
