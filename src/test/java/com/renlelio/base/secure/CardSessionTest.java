package com.renlelio.base.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renlelio.base.se.channel.SeException;
import com.renlelio.base.se.channel.SeServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SeServiceHelper.class)
public class CardSessionTest {

    @Test
    public void businessesAreCreatedOnTheSimAndExportTheirKeys() throws SeException {
        CardSession card = new CardSession(RuntimeEnvironment.getApplication(), "A0000000031010");
        assertEquals(0, card.createBusiness("app.one"));
        String key = card.exportPublicKey(2, "app.one");
        assertEquals(0, HexUtils.checkStatusWord(key));
        assertEquals(64 * 2 + 4, key.length());
        assertEquals(key, card.exportPublicKey(2, "app.one"));

        assertEquals(0, card.createBusiness("app.two"));
        assertNotEquals(key, card.exportPublicKey(2, "app.two"));
        assertNotEquals(key, card.exportPublicKey(4, "app.one"));
        // keys of one and of two 254-byte segments
        assertEquals(0, card.importPrivateKey("app.one", key.substring(0, 128)));
        assertEquals(0, card.importPrivateKey("app.one", key.substring(0, 128) + new String(new char[800]).replace('\0', 'a')));

        assertEquals(0, card.resetAll());
        assertEquals(-1, HexUtils.checkStatusWord(card.exportPublicKey(2, "app.one")));
        try {
            card.exportPublicKey(3, "app.one");
            fail();
        } catch (SeException e) {
            assertTrue(e.getMessage().contains("pubKeyType"));
        }
    }
}
