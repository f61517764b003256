/*
 * Robolectric tests that drive CardSession, with SeServiceHelper as the application, through
 * creating, deleting and resetting businesses and through exporting and importing keys. The tests
 * check the hex strings the card returns and compare exported public keys to tell businesses
 * apart. They also read the APDUs the channel sent back out of ShadowLog, so each test clears the
 * log before the step it measures.
 */
package com.renlelio.base.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.renlelio.base.se.channel.SeException;
import com.renlelio.base.se.channel.SeServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = SeServiceHelper.class)
public class CardSessionTest {

    @Test
    public void businessesAreCreatedOnTheSimAndExportTheirKeys() throws SeException {
        CardSession card = new CardSession(RuntimeEnvironment.getApplication(), "A0000000031010");
        assertEquals(0, card.createBusiness("app.one"));
        String key = card.exportPublicKey(2, "app.one");
        assertEquals(0, HexUtils.checkStatusWord(key));
        // 64 bytes of key as hex give 128 characters; the 4 characters after them are the part
        // that checkStatusWord reads as 0 above.
        assertEquals(64 * 2 + 4, key.length());
        assertEquals(key, card.exportPublicKey(2, "app.one"));

        assertEquals(0, card.createBusiness("app.two"));
        assertNotEquals(key, card.exportPublicKey(2, "app.two"));
        // The same business gives a different key for type 4 than for type 2.
        assertNotEquals(key, card.exportPublicKey(4, "app.one"));
        // keys of one and of two 254-byte segments
        assertEquals(0, card.importPrivateKey("app.one", key.substring(0, 128)));
        // 128 + 800 = 928 hex characters, more than one segment holds.
        assertEquals(0, card.importPrivateKey("app.one", key.substring(0, 128) + new String(new char[800]).replace('\0', 'a')));

        assertEquals(0, card.resetAll());
        // An export from a business that resetAll removed still returns a string instead of
        // throwing, and its status word reads as -1.
        assertEquals(-1, HexUtils.checkStatusWord(card.exportPublicKey(2, "app.one")));
        // Type 3 is rejected with an SeException that names pubKeyType, while types 2 and 4 above
        // are accepted.
        try {
            card.exportPublicKey(3, "app.one");
            fail();
        } catch (SeException e) {
            assertTrue(e.getMessage().contains("pubKeyType"));
        }
    }

    @Test
    public void businessesAreCountedOnceAndNeverShareAnId() throws SeException {
        CardSession card = new CardSession(RuntimeEnvironment.getApplication(), "A0000000031010");
        assertEquals(0, card.resetAll());
        // creating again reuses the business without counting it again
        for (int i = 0; i < 5; i++)
            assertEquals(0, card.createBusiness("app.one"));
        assertEquals(0, card.createBusiness("app.two"));
        // a new business takes the id freed by a deleted one, not one still in use
        assertEquals(0, card.createBusiness("app.three"));
        assertEquals(0, card.deleteBusiness("app.two"));
        assertEquals(0, card.createBusiness("app.four"));
        // Ids are compared through the keys: if app.four had taken app.three's id, both exports
        // would be equal.
        assertNotEquals(card.exportPublicKey(2, "app.three"), card.exportPublicKey(2, "app.four"));
    }

    @Test
    public void keyImportsSendEachSegmentAloneAndDeleteOnTheCardOnFailure() throws SeException {
        CardSession card = new CardSession(RuntimeEnvironment.getApplication(), "A0000000031010");
        assertEquals(0, card.resetAll());
        assertEquals(0, card.createBusiness("app.one"));
        // 254 chars each replaced by "aa" give 508 hex characters, exactly one 254-byte segment;
        // the next line gives 10 bytes.
        String first = new String(new char[254]).replace("\0", "aa");
        String last = new String(new char[10]).replace("\0", "bb");
        ShadowLog.clear();
        assertEquals(0, card.importPrivateKey("app.one", first + last));
        List<String> sent = sentApdus();
        assertEquals(2, sent.size());
        // business id, length, segment tag, then the segment alone
        assertEquals("01ff00" + first, sent.get(0));
        // The length byte is one more than the segment (254 + 1 = 0xff, 10 + 1 = 0x0b), and the
        // tag changes from 00 on the first segment to 02 on the last.
        assertEquals("010b02" + last, sent.get(1));

        // a failed import deletes the business on the card as well, not only its record here
        ShadowLog.clear();
        try {
            card.importKey(3, "app.one", first);
            fail();
        } catch (SeException e) {
            assertTrue(e.getMessage().contains("pubKeyType"));
        }
        assertEquals(Collections.singletonList("0100"), sentApdus());
    }

    /**
     * Collects the hex after the "transmitAPUD send apdu:" prefix from INFO lines under
     * SEChannel-TAG, in the order they were logged.
     */
    private static List<String> sentApdus() {
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SEChannel-TAG"))
            if (item.type == Log.INFO && item.msg.startsWith("transmitAPUD send apdu:"))
                sent.add(item.msg.substring("transmitAPUD send apdu:".length()));
        return sent;
    }
}
