// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.data;

/** Identifies the certificate of a key container: its issuer, its serial and the issuer's serial. */
public class CertInfo {
    public String eIDIssuer;
    public String eIDSn;
    public String eIDIssuerSn;

    public String geteIDIssuer() {
        return eIDIssuer;
    }

    public String geteIDSn() {
        return eIDSn;
    }

    public String geteIDIssuerSn() {
        return eIDIssuerSn;
    }
}
