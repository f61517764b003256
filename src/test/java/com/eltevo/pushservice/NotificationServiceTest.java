/*
 * Runs the real NotificationService against a local PushServer whose address is written to the
 * config_setting preferences in setUp. The service's socket threads talk to that server while the
 * tests idle the main looper through PushTesting.idleUntil. Each step waits until server state,
 * stored preferences, portal registrations and posted notifications show it has happened. The
 * tests cover first registration and token storage, login with a stored token, and an app switched
 * off with delivery to its callback. They also cover a ping answered early and registering again
 * under a user id. freshProcess resets the static connection so each test starts a new one, and
 * tearDown closes the server.
 */
package com.eltevo.pushservice;

import static com.eltevo.pushservice.PushTesting.idleUntil;
import static com.eltevo.pushservice.PushTesting.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltevo.notification.aidl.ICreateNotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;
import com.eltevo.pushservice.server.PushServer;
import com.eltevo.shmh.Main1Activity;
import com.eltevo.shmh.WebViewActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * A new server for each test, closed in tearDown so it does not carry over into the next test.
     */
    private PushServer server;
    private Context app;
    private SharedPreferences notificationSP;
    /**
     * Shadow of the system NotificationManager; shown reads every posted notification from it.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        PushTesting.freshProcess();
        server = new PushServer();
        app = RuntimeEnvironment.getApplication();
        // Written before any test builds the service, so the service's connection goes to this
        // test's server.
        app.getSharedPreferences("config_setting", Context.MODE_PRIVATE).edit()
                .putString("address", server.getAddress()).commit();
        notificationSP = app.getSharedPreferences("notification", Context.MODE_PRIVATE);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Finds a posted notification by its exact text and returns null while none matches, which is
     * what the idleUntil conditions poll for.
     */
    private Notification shown(String text) {
        for (Notification notification : notifications.getAllNotifications()) {
            if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void registersStoresTheTokenAndShowsEachPushedMessage() throws Exception {
        // The test does not choose the device token; it reads back whatever the server received.
        Robolectric.buildService(NotificationService.class).create();
        idleUntil(() -> server.getDevice() != null);
        final String token = server.getDevice();
        // The waits come in order: the server has seen the device, the same token is stored in
        // preferences, and then the portal has a registration for it.
        idleUntil(() -> token.equals(notificationSP.getString("token", null)));
        idleUntil(() -> PushTesting.registered(token) != null);

        // The returned id names this message, so isAcked can be polled for it.
        final int withUrl = server.push(token, "shmh", "{\"alert\":\"办事指南已更新\",\"url\":\"http://127.0.0.1/web/guide.html\"}");
        idleUntil(() -> server.isAcked(withUrl) && shown("办事指南已更新") != null);
        Notification notification = shown("办事指南已更新");
        assertEquals("消息", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A payload with a url opens a two-intent back stack: Main1Activity beneath
        // WebViewActivity, which carries the url in the WEBVIEW_URL extra.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(Main1Activity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(WebViewActivity.class.getName(), stack[1].getComponent().getClassName());
        assertEquals("http://127.0.0.1/web/guide.html", stack[1].getStringExtra("WEBVIEW_URL"));

        final int withoutUrl = server.push(token, "shmh", "{\"alert\":\"欢迎\"}");
        idleUntil(() -> server.isAcked(withoutUrl) && shown("欢迎") != null);
        // Without a url, the tap starts a single intent with the action android.mh.mainactivity.
        assertEquals("android.mh.mainactivity", shadowOf(shown("欢迎").contentIntent).getSavedIntent().getAction());
        // After both messages the server has counted no bad acknowledgements.
        assertEquals(0, server.getBadAcks());
    }

    @Test
    public void logsInWithTheStoredToken() throws Exception {
        // With a token already stored, the service logs in as "token-7", and the stored token is
        // unchanged afterwards.
        notificationSP.edit().putString("token", "token-7").commit();
        Robolectric.buildService(NotificationService.class).create();
        idleUntil(() -> "token-7".equals(server.getDevice()));

        final int id = server.push("token-7", "shmh", "{\"alert\":\"a\"}");
        idleUntil(() -> server.isAcked(id) && shown("a") != null);
        assertEquals("token-7", notificationSP.getString("token", null));
    }

    @Test
    public void anAppSwitchedOffGetsNoNotificationAndItsCallbackGetsThePayload() throws Exception {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The binder is used in-process here, without the Parcel wrapping of the AIDL test.
        ICreateNotificationServiceAIDL factory = ICreateNotificationServiceAIDL.Stub.asInterface(service.onBind(new Intent()));
        INotificationServiceAIDL news = factory.getINotificationServiceAIDL("news", new INotificationServiceCheckBinderCallBack.Stub() {});
        // "mail" is only registered, so its message still becomes a notification.
        factory.getINotificationServiceAIDL("mail", new INotificationServiceCheckBinderCallBack.Stub() {});
        final String[] payload = new String[1];
        news.registerCallback(new INotificationServiceCallBack.Stub() {
            public void setNotifyMessage(String message) {
                payload[0] = message;
            }
        });
        // "news" is switched off before the device comes online, so its push goes to the callback
        // and is never posted.
        news.setNotificationStatus(false);
        idleUntil(() -> server.getDevice() != null);

        server.push(server.getDevice(), "news", "{\"alert\":\"新闻\"}");
        server.push(server.getDevice(), "mail", "{\"alert\":\"邮件\"}");
        // Waiting for both the callback and the mail notification means both pushes were handled
        // before the test asserts that the news text was never shown.
        idleUntil(() -> payload[0] != null && shown("邮件") != null);
        assertEquals("{\"alert\":\"新闻\"}", payload[0]);
        assertNull(shown("新闻"));
    }

    @Test
    public void aPingAnsweredAtOnceKeepsTheDeviceOnline() throws Exception {
        // The app's log of its ping is held until the stand-in's answer has come in; the countdown
        // that this ping starts is caught by its own log line.
        final boolean[] pinged = {false};
        final Thread[] countDown = new Thread[1];
        PrintStream logStream = ShadowLog.stream;
        // Robolectric writes each log line through ShadowLog.stream on the thread that logs it.
        // Sleeping here for 500 ms holds up the pinging thread just after its "send ping" line.
        // The first later line containing "isPingSucessed" marks the thread that runs the
        // countdown.
        ShadowLog.stream = new PrintStream(new ByteArrayOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("send ping")) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    pinged[0] = true;
                } else if (pinged[0] && countDown[0] == null && line.contains("isPingSucessed")) {
                    countDown[0] = Thread.currentThread();
                }
            }
        };
        try {
            Robolectric.buildService(NotificationService.class).create();
            // Waits until that countdown thread has ended; the push that follows then shows the
            // device was still online after the early answer.
            idleUntil(() -> countDown[0] != null && !countDown[0].isAlive());
        } finally {
            // ShadowLog.stream is static, so it is restored even on failure; otherwise later
            // tests' logs would go to this stream.
            ShadowLog.stream = logStream;
        }
        final int id = server.push(server.getDevice(), "shmh", "{\"alert\":\"在线\"}");
        idleUntil(() -> server.isAcked(id) && shown("在线") != null);
    }

    @Test
    public void setUidRegistersTheTokenAgainUnderTheUser() throws Exception {
        Robolectric.buildService(NotificationService.class).create();
        idleUntil(() -> server.getDevice() != null);
        final String token = server.getDevice();
        idleUntil(() -> registered(token) != null);

        // setUid registers the current token with the portal again, now under "user-1".
        new WebPushRegist(app).setUid("user-1");
        // the server keeps the uid before it answers; the app marks the registration once answered
        // the old registration is discarded first, so it is read once per check
        idleUntil(() -> {
            Map<String, String> user = registered(token);
            return user != null && "user-1".equals(user.get("uid")) && notificationSP.getBoolean("overreq", false);
        });
        assertTrue(notificationSP.getBoolean("overreq", false));
    }
}
