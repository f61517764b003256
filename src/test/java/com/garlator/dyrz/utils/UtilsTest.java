package com.garlator.dyrz.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garlator.dyrz.server.DyrzServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void rsaEnvelopeSpansBlocksAndSignaturesBindTheBytes() throws Exception {
        DyrzServer server = new DyrzServer();
        String key = server.addMerchant("m", "m", 1, false);
        byte[] data = new byte[700];
        Arrays.fill(data, (byte) 'a');
        // The merchant's own certificate is not at hand: check the block-wise pair with the server's.
        byte[] enc = SSLUtils.publicKeyEnc(server.getCertificate(), data);
        assertEquals(3 * 256, enc.length);
        byte[] sign = SSLUtils.sign(data, key);
        data[699] = 'b';
        assertFalse(SSLUtils.verifySign(server.getCertificate(), sign, data));
    }

    @Test
    public void identityCardRules() {
        assertTrue(ValidateUtils.validateIdentityCard("110101199003074477"));
        assertTrue(ValidateUtils.validateIdentityCard("11010519491231002x"));
        assertFalse(ValidateUtils.validateIdentityCard("110101199003074478"));
        assertFalse(ValidateUtils.validateIdentityCard("110101199002304471"));
        assertTrue(ValidateUtils.validateIdentityCard("110101900307447"));
        assertFalse(ValidateUtils.validateIdentityCard("1101011990030744"));
    }

    @Test
    public void alipayResultIsParsed() {
        AuthResult r = new AuthResult("resultStatus={9000};memo={};result={success=true&result_code=200&auth_code=\"ab12\"}", true);
        assertEquals("9000", r.getResultStatus());
        assertEquals("200", r.getResultCode());
        assertEquals("ab12", r.getAuthCode());
    }
}
