// Stand-in for the cyletra eID reader SDK (a device SDK that can't be had), backed by SimulatedCard.
package com.cyletra.eid.sdk.data.eiduai;

public class Constants {
    public enum TEID_HASH_ALG { TEID_ALG_SHA1 }

    public enum TEID_KEY_TYPE { TEID_SIGN }

    public enum TEID_ASYMMERTIC_ALG {
        TEID_ALG_RSA1024, TEID_ALG_RSA2048, TEID_ALG_SM2_1, TEID_ALG_SM2_2, TEID_ALG_SM2_3, TEID_ALG_RSA1280
    }
}
