package com.eltevo.shmh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.eltevo.context.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsTheUrlAndGoesBackInItsHistoryBeforeClosing() {
        Intent intent = new Intent().putExtra("WEBVIEW_URL", AppContext.searchUrl);
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.webview_web));
        assertEquals(AppContext.searchUrl, page.getLastLoadedUrl());

        page.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        page.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
