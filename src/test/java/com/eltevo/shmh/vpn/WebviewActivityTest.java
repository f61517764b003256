/*
 * Checks the older web screen. With the office login flag and credentials saved under MH_SHARED,
 * starting the screen logs in through VPNManager and copies the user into the vpn.info
 * preferences. A connvpn URL then makes it load the vpnseccess URL with user and pwd removed.
 */
package com.eltevo.shmh.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.R;
import com.eltevo.stub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {

    @Test
    public void storedCredentialsLogInThroughVpnManagerThenConnvpnOpensVpnseccess() {
        String base = "http://" + PortalServer.start();
        // commit writes synchronously, so the preferences are in place before setup runs the
        // activity.
        AppContext.getInstance().getSharedPreferences("MH_SHARED", Context.MODE_PRIVATE).edit()
                .putBoolean("MH_ISLOGINOFFICE", true).putString("MH_OFFICE_UID", "zhang")
                .putString("MH_OFFICE_PWD", "secret").commit();
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class,
                new Intent().putExtra("url", base + "/web/office.html")).setup().get();
        // The login completes in work posted to the main looper, so the looper is idled before
        // VPNManager is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(VPNManager.IsLoginSuccess());
        assertEquals("zhang", AppContext.getInstance().getSharedPreferences("vpn.info", Context.MODE_PRIVATE)
                .getString("vpn.info.uid", ""));

        WebView webview = activity.findViewById(R.id.webivew);
        ShadowWebView web = shadowOf(webview);
        web.getWebViewClient().shouldOverrideUrlLoading(webview, base + "/cmd/connvpn?user=zhang&pwd=secret&app=oa");
        // No looper idle comes before this check, so the vpnseccess load happens within the
        // shouldOverrideUrlLoading call.
        assertEquals(base + "/cmd/vpnseccess?app=oa", web.getLastLoadedUrl());
    }
}
