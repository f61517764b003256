/*
 * Tests the VPN web screen by calling the WebViewClient, WebChromeClient and DownloadListener it
 * installs directly, with the page served by the local PortalServer. setUp clears FileProvider's
 * static root cache, starts the server and builds the activity on office.html. Each test then
 * feeds in a URL, an alert, a load error, a file-chooser request or a download. It checks the next
 * loaded URL, visible layout, started intent or toast. Work posted to the main looper runs only
 * when a test calls idle or idleFor, and downloads are awaited through MainLooper helpers for up
 * to 5000 ms.
 */
package com.eltevo.shmh.vpn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.support.v4.content.FileProvider;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.artifex.mupdflib.MuPDFActivity;
import com.eltevo.context.AppContext;
import com.eltevo.host.MainLooper;
import com.eltevo.shmh.R;
import com.eltevo.stub.PortalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class VPNWebviewActivityTest {
    private String base;
    private VPNWebviewActivity activity;
    private WebView webview;

    /** FileProvider keeps its roots across tests, whose data folders differ: start and end clean. */
    @After
    public void noFileRoots() {
        // sCache is a private static map inside the support FileProvider, reached by reflection.
        // Clearing it makes the next lookup rebuild its roots for the current data folder.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Before
    public void setUp() {
        // This also runs before each test, so a cache left by a test in another class cannot carry
        // over.
        noFileRoots();
        base = "http://" + PortalServer.start();
        activity = Robolectric.buildActivity(VPNWebviewActivity.class,
                new Intent().putExtra("url", base + "/web/office.html")).setup().get();
        webview = activity.findViewById(R.id.vpn_webview);
    }

    private ShadowWebView web() {
        return shadowOf(webview);
    }

    @Test
    public void connvpnLogsInThroughTheVpnThenOpensVpnseccess() {
        assertEquals(base + "/web/office.html", web().getLastLoadedUrl());
        // A connvpn URL must be intercepted (true) rather than loaded. The bare trailing flag has
        // no value, and the expected vpnseccess URL shows it forwarded as flag= with user and pwd
        // dropped.
        assertTrue(web().getWebViewClient().shouldOverrideUrlLoading(webview,
                base + "/cmd/connvpn?user=zhang&pwd=secret&from=desk&flag"));
        // The login and the follow-up load are posted to the main looper, so nothing changes until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(base + "/cmd/vpnseccess?from=desk&flag=", web().getLastLoadedUrl());
        assertTrue(AppContext.getInstance().isSignVpnSuccess());
    }

    @Test
    public void aLoadErrorShowsTheErrorLayoutAfterASecondWithoutHoldingTheScreen() {
        // held adds up only the time spent inside onReceivedError and the refresh click. The final
        // assertion therefore shows that the one-second delay is posted, not slept on the calling
        // thread.
        long held = System.nanoTime();
        web().getWebViewClient().onReceivedError(webview, -2, "", base);
        held = System.nanoTime() - held;
        // Advancing the looper clock by one second releases the delayed task that shows the error
        // layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.vpn_layout_empty).getVisibility());
        long click = System.nanoTime();
        activity.findViewById(R.id.iv_refresh).performClick();
        held += System.nanoTime() - click;
        assertEquals(View.GONE, activity.findViewById(R.id.vpn_layout_empty).getVisibility());
        // 1000000000 ns is one second, so a call that waited out the delay would push held past
        // it.
        assertTrue(held < 1000000000L);
    }

    @Test
    public void cmdBackFinishes() {
        // The return value is ignored here; finishing the activity is the only effect checked.
        web().getWebViewClient().shouldOverrideUrlLoading(webview, base + "/cmd/back");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void jsRequestRunsThePluginAndAnswersTheCallback() {
        // The JsResult handler does nothing, because the page is answered through a javascript:
        // URL instead.
        JsResult result = new JsResult(r -> { });
        assertTrue(web().getWebChromeClient().onJsAlert(webview, base,
                "androidSHMH:///request?class=WebPlugin&method=refresh&code=done", result));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:androidSHMH.done({});", web().getLastLoadedUrl());

        web().getWebChromeClient().onJsAlert(webview, base,
                "androidSHMH:///request?class=NoSuch&method=x&params=%7B%7D&code=fail", result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:androidSHMH.fail({});", web().getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedFileToThePage() {
        // The one-element array lets the lambda keep what the page's callback receives.
        Uri[][] picked = new Uri[1][];
        ValueCallback<Uri[]> callback = uris -> picked[0] = uris;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        web().getWebChromeClient().onShowFileChooser(webview, callback, params);
        // Choosing the picture option in the screen's dialog starts a system chooser for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_picture).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/1");
        // Returning RESULT_OK with a data URI must hand exactly that URI to the page's callback.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, picked[0]);

        // the camera: the photo comes back in the file the app named
        web().getWebChromeClient().onShowFileChooser(webview, callback, params);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[] {camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, picked[0]);
        // also when the camera answers with an empty intent
        web().getWebChromeClient().onShowFileChooser(webview, callback, params);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_camera).performClick();
        camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[] {camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, picked[0]);
    }

    @Test
    public void downloadsOpenPdfsInTheViewerAndOtherFilesThroughOpenFile() throws Exception {
        // External storage is reported as mounted so the screen takes its download path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // PortalServer.files maps a name under /download/ to the bytes it serves.
        PortalServer.files.put("report.pdf", "%PDF-1.4".getBytes("UTF-8"));
        PortalServer.files.put("notice.doc", "notice".getBytes("UTF-8"));

        // The five arguments follow DownloadListener: URL, user agent, content disposition, MIME
        // type and content length.
        web().getDownloadListener().onDownloadStart(base + "/download/report.pdf", "", "attachment; filename=\"report.pdf\"",
                "application/pdf", 8);
        Intent pdf = nextStarted();
        // A PDF opens in the in-app viewer activity.
        assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());

        web().getDownloadListener().onDownloadStart(base + "/download/notice.doc", "", null, "application/msword", 6);
        Intent doc = nextStarted();
        assertEquals(Intent.ACTION_VIEW, doc.getAction());
        assertEquals("application/msword", doc.getType());
        // Other types open with ACTION_VIEW and their MIME type on the saved file, which is stored
        // under minhang/mobile.
        assertTrue(doc.getData().getPath().endsWith("/minhang/mobile/notice.doc"));
    }

    @Test
    public void aDownloadTheServerRefusesIsReportedAndOpensNothing() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // missing has no entry in PortalServer.files, so the server refuses it.
        web().getDownloadListener().onDownloadStart(base + "/download/missing?id=42", "", "attachment; filename=42.doc",
                "application/msword", 0);
        // The download runs away from the main thread, so the looper is idled until a toast
        // appears or 5000 ms pass.
        MainLooper.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private Intent nextStarted() throws InterruptedException {
        // Waits up to 5000 ms for an activity start, because files are fetched in the background
        // first.
        Intent next = MainLooper.nextStarted(activity, 5000);
        if (next == null) {
            throw new AssertionError("nothing opened");
        }
        return next;
    }
}
