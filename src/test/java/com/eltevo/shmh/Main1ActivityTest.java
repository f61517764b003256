/*
 * Exercises the three-tab launcher against the stub portal server: tabs, weather, web page load
 * errors, the side menu, login through a web page, update dialogs, exit and double back.
 * answerRequests is the wait shared across this package. It idles the main looper until no worker
 * thread of the app's HTTP clients or downloader is alive. start and open build a screen and then
 * wait. An @After method resets the release record that the update tests change.
 */
package com.eltevo.shmh;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.json.client.Client;
import com.eltevo.pushservice.HttpUtil;
import com.eltevo.shmh.download.Downloader;
import com.eltevo.shmh.mainview.GovernmentView;
import com.eltevo.shmh.view.NoScrollViewPager;
import com.eltevo.shmh.x5webview.X5WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.eltevo.shmh.vpn.VPNWebviewActivity;
import com.eltevo.stub.PortalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Main1ActivityTest {

    @After
    public void currentRelease() throws Exception {
        // Both the version and the forced flag are reset, since two tests raise them and the
        // update check runs at every start.
        PortalServer.release.put("Version", "1").put("ForceUpdate", false);
    }

    /** Idles the main looper until the app's requests (worker threads of Client and HttpUtil) are answered. */
    static void answerRequests() throws InterruptedException {
        // Allows up to 1000 rounds with a 5 ms sleep each, about five seconds plus idling, before
        // failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(getMainLooper()).idle();
            boolean busy = false;
            // Threads are recognised by class name: inner or anonymous Thread classes of Client,
            // HttpUtil or Downloader have names starting with the outer class name and '$'. A live
            // one may still post a reply to the main looper.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                String name = t.getClass().getName();
                busy |= t.isAlive() && (name.startsWith(Client.class.getName() + "$") || name.startsWith(HttpUtil.class.getName() + "$")
                        || name.startsWith(Downloader.class.getName() + "$"));
            }
            if (!busy) {
                // One more idle runs whatever a thread posted between the first idle and the
                // check.
                shadowOf(getMainLooper()).idle();
                return;
            }
            Thread.sleep(5);
        }
        // Fails here instead of letting later asserts read stale state.
        throw new AssertionError("requests unanswered");
    }

    private static Main1Activity start() throws InterruptedException {
        Main1Activity activity = Robolectric.buildActivity(Main1Activity.class).setup().get();
        answerRequests();
        return activity;
    }

    @Test
    public void launcherShowsThreeTabsAndTheWeatherFromTheServer() throws Exception {
        Main1Activity activity = start();
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.viewPager);
        // Three pages, one per tab.
        assertEquals(3, pager.getAdapter().getCount());
        TextView weather = (TextView) activity.findViewById(R.id.main_layout_weather_tv);
        assertEquals(PortalServer.weather.getString("MinTemperature") + "℃/"
                + PortalServer.weather.getString("MaxTemperature") + "℃", weather.getText().toString());
        ImageView icon = (ImageView) activity.findViewById(R.id.main_layout_weather_iv);
        // With the stub server's weather, the icon must be built from drawable a1.
        assertEquals(R.drawable.a1, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // No update dialog appears, since the release version matches the app's.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        icon.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PortalServer.weather.getString("Link"), intent.getStringExtra("WEBVIEW_URL"));
    }

    @Test
    public void aTabClickSwitchesThePageThatThenGetsTheResponses() throws Exception {
        Main1Activity activity = start();
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.viewPager);
        activity.findViewById(R.id.id_tab_government).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Pages are tagged with their position, so findViewWithTag(1) finds the government page.
        assertTrue(pager.findViewWithTag(pager.getCurrentItem()) instanceof GovernmentView);
        // The selected tab's text turns opaque blue 0xFF4B97F7, and the home tab takes the colour
        // resource ccc.
        assertEquals(0xFF4B97F7, ((TextView) activity.findViewById(R.id.tv_tab_government)).getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.ccc), ((TextView) activity.findViewById(R.id.tv_tab_home)).getCurrentTextColor());
    }

    @Test
    public void aLoadErrorAndARetryShowTheirLayoutsAfterASecondWithoutHoldingTheScreen() throws Exception {
        Main1Activity activity = start();
        NoScrollViewPager pager = (NoScrollViewPager) activity.findViewById(R.id.viewPager);
        for (int tab : new int[] {R.id.id_tab_chat, R.id.id_tab_government, R.id.id_tab_overview}) {
            activity.findViewById(tab).performClick();
            View page = pager.findViewWithTag(pager.getCurrentItem());
            X5WebView web = (X5WebView) page.findViewById(R.id.webView);
            // Only the error callback and the refresh click are timed. Together they must return
            // in under a second, so the one-second delay has to be posted to the looper rather
            // than spent on the calling thread.
            long held = System.nanoTime();
            // The error goes straight into the page's client field, as the web view would report a
            // failed load.
            ReflectionHelpers.<WebViewClient>getField(web, "client").onReceivedError(web, -2, "", "");
            held = System.nanoTime() - held;
            // The empty layout shows only after the looper clock has moved a second.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, page.findViewById(R.id.layout_empty).getVisibility());
            long click = System.nanoTime();
            page.findViewById(R.id.iv_refresh).performClick();
            held += System.nanoTime() - click;
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The retry hides the empty layout again after another second.
            assertEquals(View.GONE, page.findViewById(R.id.layout_empty).getVisibility());
            assertTrue(held < 1000000000L);
        }
    }

    @Test
    public void eachSideMenuItemStartsItsScreen() throws Exception {
        Main1Activity activity = start();
        activity.findViewById(R.id.main_iv_setting).performClick();
        // The setting icon opens the side menu, which makes its items visible.
        assertEquals(View.VISIBLE, activity.getLlbook().getVisibility());

        List<Intent> started = new ArrayList<>();
        // The order matters: started.get(i) below is matched to the item at the same position
        // here.
        for (View item : new View[] {activity.getLlbook(), activity.getLlfeedback(), activity.getLlUser(),
                activity.getLlRightAbout(), activity.getLlYourcustom(), activity.getLlMobileOffice()}) {
            item.performClick();
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        assertEquals(EditMenuItemActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(activity.yjfkUrl, started.get(1).getStringExtra("WEBVIEW_URL"));
        assertEquals(AppContext.loginUrl, started.get(2).getStringExtra("WEBVIEW_URL"));
        assertEquals(AboutActivity.class.getName(), started.get(3).getComponent().getClassName());
        assertEquals(CustomActivity.class.getName(), started.get(4).getComponent().getClassName());
        assertEquals(VPNWebviewActivity.class.getName(), started.get(5).getComponent().getClassName());

        assertNotNull(open(EditMenuItemActivity.class, started.get(0)).findViewById(R.id.edit_menu_tv_add));
        WebViewActivity web = (WebViewActivity) open(WebViewActivity.class, started.get(2));
        assertEquals(AppContext.loginUrl, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview_web)).getLastLoadedUrl());
        assertNotNull(open(AboutActivity.class, started.get(3)).findViewById(R.id.about_check_btn));
        assertNotNull(open(CustomActivity.class, started.get(4)).findViewById(R.id.custom_menu_gv_myuse));
        // The screens opened above send their own requests; this wait lets them reach the server's
        // log before it is read.
        answerRequests();

        List<String> logged = new ArrayList<>();
        for (org.json.JSONObject entry : PortalServer.requestLog) {
            logged.add(entry.getString("Action"));
        }
        // containsAll ignores order and any extra entries in the log.
        assertTrue(logged.containsAll(java.util.Arrays.asList("订阅", "意见反馈", "关于", "为您定制")));
    }

    @Test
    public void theUserEntryLogsInThroughTheLoginPageAndTheMenuShowsTheUser() throws Exception {
        Main1Activity activity = start();
        activity.getLlUser().performClick();
        WebViewActivity page = (WebViewActivity) open(WebViewActivity.class, shadowOf(activity).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webview_web);
        assertEquals(AppContext.loginUrl, shadowOf(web).getLastLoadedUrl());

        // the page's form goes to the login API, as the browser sends it
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppContext.baseloginUrl + "UserLogin?username=zhangsan&psd=12345");
        answerRequests();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals("未登录", activity.tvUser.getText().toString());

        // The right password finishes the page, and the launcher's menu then shows the user name
        // and the mobile office entry.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, AppContext.baseloginUrl + "UserLogin?username=zhangsan&psd=123456");
        answerRequests();
        assertTrue(page.isFinishing());
        assertEquals("zhangsan", activity.tvUser.getText().toString());
        assertEquals(View.VISIBLE, activity.getLlMobileOffice().getVisibility());
        assertEquals("移动办公", activity.mTvMobileOffice.getText().toString());
        activity.getLlMobileOffice().performClick();
        // PortalServer.start() supplies the address part of the office page URL.
        assertEquals("http://" + PortalServer.start() + "/web/office.html", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
        activity.getLlUser().performClick();
        // Once logged in, the user entry leads to the user centre instead of the login page.
        assertEquals(AppContext.userCenterUrl, shadowOf(activity).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
    }

    private static Activity open(Class<? extends Activity> cls, Intent intent) throws InterruptedException {
        Activity screen = Robolectric.buildActivity(cls, intent).setup().get();
        answerRequests();
        return screen;
    }

    @Test
    public void anUpdateCheckThatFindsANewerVersionShowsTheDialog() throws Exception {
        PortalServer.release.put("Version", "2");
        Main1Activity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Version 2 in the stub release makes the check at start show the dialog.
        assertTrue(dialog.isShowing());
        assertEquals("有新版本啦！", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // After the negative button the content holds one child, and the activity keeps running.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.base_ll_content)).getChildCount());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aForcedUpdateDialogStaysOnBackAndLaterExits() throws Exception {
        PortalServer.release.put("Version", "2").put("ForceUpdate", true);
        Main1Activity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With ForceUpdate set the dialog ignores back, and its negative button then finishes the
        // activity.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitFromTheMenuRegistersTheGuestForPushAndEnds() throws Exception {
        Main1Activity activity = start();
        // A stored session id lets the test see exit clearing the whole preferences file.
        activity.getSharedPreferences("MH_SHARED", 0).edit().putString("MH_SESSIONID", "s1").commit();
        activity.getLlexit().performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        answerRequests();
        // The last push registration carries the guest uid, and the process is killed after
        // finishing.
        assertEquals("SmartMHGuest", PortalServer.pushUsers.get(PortalServer.pushUsers.size() - 1).get("uid"));
        assertTrue(activity.getSharedPreferences("MH_SHARED", 0).getAll().isEmpty());
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backTwiceExits() throws Exception {
        Main1Activity activity = start();
        // The first back only leaves the screen open; the second ends it.
        activity.onBackPressed();
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
