/*
 * Checks that the web screen loads the URL passed in the WEBVIEW_URL extra. Its back button and
 * onBackPressed step back through WebView history while there is any, and finish the activity only
 * when there is none.
 */
package com.eltevo.shmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.eltevo.stub.PortalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageAndGoesBackInItsHistoryBeforeClosing() {
        String url = "http://" + PortalServer.start() + "/web/news.html";
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("WEBVIEW_URL", url)).setup().get();
        WebView webView = activity.findViewById(R.id.webview_web);
        ShadowWebView web = shadowOf(webView);
        assertEquals(url, web.getLastLoadedUrl());

        // The shadow's canGoBack flag picks the branch. When it is true, the click must call
        // goBack once and keep the screen open.
        web.setCanGoBack(true);
        activity.findViewById(R.id.webview_iv_back).performClick();
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
