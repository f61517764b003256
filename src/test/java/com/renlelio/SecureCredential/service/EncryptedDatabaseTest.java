package com.renlelio.SecureCredential.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.util.Base64;

import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;
import com.renlelio.SecureCredential.server.SecureCredentialServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The database opened with a random key kept sealed to the user's certificate. */
@RunWith(RobolectricTestRunner.class)
public class EncryptedDatabaseTest {
    /**
     * Uses the same app id under which the helper enrolled container c1.
     */
    private static final String APP = PdfTokenStoreTest.APP;
    private SecureCredentialServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The helper resets the SDK and certifies c1; the server it returns is stopped after each
        // test.
        server = PdfTokenStoreTest.sdkWithCertificate(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void writtenRowsAreReadBackAfterReopening() {
        EncryptedDatabase db = new EncryptedDatabase(context, true, null);
        assertEquals(0, db.openDatabase("notes.db", "", APP, "c1"));
        db.executeUpdate("create table notes(id integer, body text)");
        // A two-row insert reports 2 affected rows, as a Long.
        assertEquals(Long.valueOf(2), db.executeUpdate("insert into notes values(1, 'first'), (2, 'second')"));
        assertEquals(Long.valueOf(1), db.executeUpdate("update notes set body = 'changed' where id = 2"));

        EncryptedDatabase again = new EncryptedDatabase(context, true, null);
        assertEquals(0, again.openDatabase("notes.db", "", APP, "c1"));
        List<String[]> rows = again.query("select id, body from notes order by id");
        assertEquals(2, rows.size());
        assertEquals("changed", rows.get(1)[1]);
        // A query that matches no rows gives null rather than an empty list.
        assertNull(again.query("select * from notes where id = 3"));
        // A failing statement gives null, and getErrorCode then reports -1.
        assertNull(again.executeUpdate("insert into missing values(1)"));
        assertEquals(-1, again.getErrorCode());

        // the sealed key is 32 random bytes, whatever the length of the user id
        byte[] sealed = Base64.decode(CertStore.getDatabaseKey(context, "notes.db"), Base64.DEFAULT);
        // Unseals the stored key with c1's key under the hashed empty PIN, the same way
        // openDatabase must.
        byte[] key = CoreComponentFactory.getInstance().DecryptData(103, new BaseService(context).hashPin(""), sealed, "c1");
        assertEquals(32, new String(key).length());
    }

    @Test
    public void openingNeedsTheKeyOwnersPinAndCertificate() {
        assertEquals(0, new EncryptedDatabase(context, true, null).openDatabase("notes.db", "", APP, "c1"));
        // A wrong PIN cannot unseal the key and gives -14.
        assertEquals(-14, new EncryptedDatabase(context, true, null).openDatabase("notes.db", "wrong", APP, "c1"));
        // a failed open leaves the instance unopened, so the wrong PIN fails again on the same instance
        EncryptedDatabase retried = new EncryptedDatabase(context, true, null);
        retried.openDatabase("notes.db", "wrong", APP, "c1");
        assertEquals(-14, retried.openDatabase("notes.db", "wrong", APP, "c1"));
        // A container that holds no certificate gives -10.
        assertEquals(-10, new EncryptedDatabase(context, true, null).openDatabase("other.db", "", APP, "none"));
        EncryptedDatabase closed = new EncryptedDatabase(context, true, null);
        // Querying before any successful open gives null with error -28.
        assertNull(closed.query("select 1"));
        assertEquals(-28, closed.getErrorCode());
    }
}
