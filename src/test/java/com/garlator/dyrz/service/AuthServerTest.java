/*
 * Checks AuthServer.authID against a local DyrzServer. A token from a successful mobileAuth is
 * used to verify the registered name and ID number, which gives ret 0. Another name with the same
 * ID gives ret 2.
 */
package com.garlator.dyrz.service;

import static com.garlator.dyrz.DyrzTestServer.ID;
import static com.garlator.dyrz.DyrzTestServer.MOBILE;
import static com.garlator.dyrz.DyrzTestServer.NAME;
import static org.junit.Assert.assertEquals;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.DyrzTestServer;
import com.garlator.dyrz.bean.AuthIdBean;
import com.garlator.dyrz.config.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthServerTest {

    @Test
    public void registeredPersonPassesUnderTheIssuedTokenAndAnotherNameFails() throws Exception {
        DyrzTestServer t = new DyrzTestServer(1, false, 6);
        try {
            DYRZSDK.getInstance().mobileAuth(RuntimeEnvironment.getApplication(), NAME, ID, MOBILE, "tx-id", t);
            String token = t.await().getToken();
            // authID sends its request to Config.temp_auth_url, so this points it at the test's
            // server.
            Config.temp_auth_url = t.server.getUrl();
            AuthIdBean bean = AuthServer.authID(token, NAME, ID);
            assertEquals(0, bean.getRet());
            assertEquals("核验通过", bean.getMessage());
            assertEquals(2, AuthServer.authID(token, "王五", ID).getRet());
        } finally {
            t.server.stop();
        }
    }
}
