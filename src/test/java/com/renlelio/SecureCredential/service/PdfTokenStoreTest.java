package com.renlelio.SecureCredential.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.renlelio.SecureCredential.sdk.SDKImplTest;
import com.renlelio.SecureCredential.server.SecureCredentialServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** PDF passwords from the server (old XML message), cached per file hash. */
@RunWith(RobolectricTestRunner.class)
public class PdfTokenStoreTest {
    static final String APP = "app001";
    private SecureCredentialServer server;
    private Context context;

    /** An initialised SDK with container c1 (PIN "") certified by the server stand-in. */
    static SecureCredentialServer sdkWithCertificate(Context context) throws Exception {
        SDKImplTest.resetSdk();
        SecureCredentialServer server = new SecureCredentialServer(0);
        SDKImpl sdk = SDKImpl.getIntence(context);
        assertEquals(0, sdk.initSDK(APP, false, server.url(), 1).getResultCode());
        assertEquals(0, sdk.applyCert(SDKImplTest.USER, APP, "c1", 1, 103, null, server.url()).getResultCode());
        return server;
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = sdkWithCertificate(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes the content to a file under the app's files directory and returns its path.
     */
    private String file(String name, String content) throws Exception {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
        return file.getPath();
    }

    @Test
    public void tokenIsFetchedThenCached() throws Exception {
        PdfTokenStore store = new PdfTokenStore(context);
        String contract = file("contract.pdf", "%PDF-1.4 contract");
        String token = store.getPdfPass(false, "", contract, APP, "c1");
        assertNotNull(token);
        // The first request is fetched from the server and leaves exactly one cached row.
        assertEquals(1, store.querySqlInt("select count(*) from pdfToken"));
        String other = store.getPdfPass(false, "", file("invoice.pdf", "%PDF-1.4 invoice"), APP, "c1");
        // A file with different content gets a different token.
        assertNotEquals(token, other);
        // A wrong PIN yields no token.
        assertNull(store.getPdfPass(false, "wrong", contract, APP, "c1"));

        server.stop();
        // With the server stopped, the token still comes back from the cache.
        assertEquals(token, store.getPdfPass(false, "", contract, APP, "c1"));
        // A copy with the same content under another name gets the cached token, so the cache is
        // keyed by content, not by path.
        assertEquals(token, store.getPdfPass(false, "", file("copy.pdf", "%PDF-1.4 contract"), APP, "c1"));
        // With true as the first argument and the server down, no token is returned.
        assertNull(store.getPdfPass(true, "", contract, APP, "c1"));
        // Only the two distinct contents were cached; the copy added no row.
        assertEquals(2, store.querySqlInt("select count(*) from pdfToken"));
    }

    @Test
    public void noTokenForAContainerWithoutCertificate() throws Exception {
        // Container "none" holds no certificate, so no token is returned.
        assertNull(new PdfTokenStore(context).getPdfPass(false, "", file("a.pdf", "%PDF"), APP, "none"));
    }
}
