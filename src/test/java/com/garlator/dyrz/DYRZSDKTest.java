/*
 * Exercises the SDK's headless mobileAuth and bankAuth calls against a local DyrzServer built by
 * DyrzTestServer, which also acts as the result callback. Each test builds a server with a
 * merchant status, trust flag and contract types, then calls the SDK. It then blocks in await
 * while the main looper runs until a result arrives. Result codes are compared as strings, with 0
 * for success. stop shuts the last server after each test.
 */
package com.garlator.dyrz;

import static com.garlator.dyrz.DyrzTestServer.BANK;
import static com.garlator.dyrz.DyrzTestServer.ID;
import static com.garlator.dyrz.DyrzTestServer.MOBILE;
import static com.garlator.dyrz.DyrzTestServer.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.eltevo.host.MainLooper;
import com.garlator.dyrz.ui.AuthorityActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DYRZSDKTest {

    private DyrzTestServer t;

    @After
    public void stop() {
        if (t != null) {
            t.server.stop();
        }
    }

    private DYRZResultBean mobile(String mobile) throws Exception {
        DYRZSDK.getInstance().mobileAuth(RuntimeEnvironment.getApplication(), NAME, ID, mobile, "tx1", t);
        return t.await();
    }

    @Test
    public void mobileAuthGivesAToken() throws Exception {
        // Contract type 6 lets mobileAuth through, and the result reports auth type 1.
        t = new DyrzTestServer(1, false, 6);
        DYRZResultBean r = mobile(MOBILE);
        assertEquals("0", r.getCode());
        assertEquals(1, r.getAuthType());
        assertFalse(r.getToken().isEmpty());
    }

    @Test
    public void bankAuthGivesATokenAndAWrongCardIsRefused() throws Exception {
        t = new DyrzTestServer(1, false, 7);
        Application app = RuntimeEnvironment.getApplication();
        DYRZSDK.getInstance().bankAuth(app, NAME, ID, MOBILE, BANK, "tx2", t);
        DYRZResultBean r = t.await();
        assertEquals("0", r.getCode());
        assertEquals(2, r.getAuthType());
        assertFalse(r.getToken().isEmpty());

        // await returns as soon as result is non-null, so result is cleared before the second call
        // in order to wait for a fresh answer.
        t.result = null;
        DYRZSDK.getInstance().bankAuth(app, NAME, ID, MOBILE, "6222000000000000000", "tx3", t);
        assertEquals("2004", t.await().getCode());
    }

    @Test
    public void trustedMerchantAsksForConsentFromAnApplicationContext() throws Exception {
        // With a trusted merchant, mobileAuth starts a consent screen rather than answering at
        // once. The test waits for that start on the Application context it passed in.
        t = new DyrzTestServer(1, true, 6);
        DYRZSDK.getInstance().mobileAuth(RuntimeEnvironment.getApplication(), NAME, ID, MOBILE, "tx4", t);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = MainLooper.nextStarted(app, 20000);
        assertEquals(AuthorityActivity.class.getName(), intent.getComponent().getClassName());
        AuthorityActivity consent = Robolectric.buildActivity(AuthorityActivity.class, intent).setup().get();
        consent.authBtnClick(null);
        DYRZResultBean r = t.await();
        assertEquals("0", r.getCode());
        assertEquals(1, r.getAuthType());
    }

    @Test
    public void initErrorsReachTheCaller() throws Exception {
        // Merchant status 2 gives code 2005. This server is stopped here because the next line
        // replaces t.
        t = new DyrzTestServer(2, false, 6);
        assertEquals("2005", mobile(MOBILE).getCode());
        t.server.stop();

        t = new DyrzTestServer(1, false, 7);
        // A merchant holding only contract 7 gets 2006 from mobileAuth.
        assertEquals("2006", mobile(MOBILE).getCode());

        t.result = null;
        // The SDK still holds the certificate set when this server was created, so after the
        // renewal the call fails with 2002.
        t.server.renewCertificate();
        assertEquals("2002", mobile(MOBILE).getCode());

        t.result = null;
        t.server.stop();
        DyrzTestServer down = t;
        // Clearing t keeps stop from stopping the server a second time. With the server down, the
        // call ends in 3001.
        t = null;
        DYRZSDK.getInstance().mobileAuth(RuntimeEnvironment.getApplication(), NAME, ID, MOBILE, "tx5", down);
        assertEquals("3001", down.await().getCode());
    }
}
