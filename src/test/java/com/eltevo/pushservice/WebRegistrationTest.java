/*
 * Checks the push web registration against PortalServer's recorded registrations. Confirming exit
 * on Main1Activity should register the TelephonyManager device id as the guest user of the app and
 * send a com.android.push.receiver broadcast. HttpUtil should report each kind of failure through
 * its listener. Each wait goes through PushTesting.idleUntil, because the answers only arrive
 * while the main looper is idled.
 */
package com.eltevo.pushservice;

import static com.eltevo.pushservice.PushTesting.idleUntil;
import static com.eltevo.pushservice.PushTesting.registered;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.Main1Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The push web registration of a user and device, against the portal's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebRegistrationTest {

    @Test
    public void leavingTheAppRegistersTheDeviceAsGuest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device id set here is the devid the registration is looked up by below.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000007");
        Main1Activity activity = Robolectric.buildActivity(Main1Activity.class).setup().get();
        // Clicking exit opens a confirmation dialog; the registration follows from pressing its
        // positive button.
        activity.getLlexit().performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        idleUntil(() -> registered("860000000000007") != null);
        assertEquals("SmartMHGuest", registered("860000000000007").get("uid"));
        assertEquals("com.eltevo.shmh", registered("860000000000007").get("appid"));
        // Waits until any broadcast has been sent, then checks that at least one has the push
        // receiver action.
        idleUntil(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        boolean told = false;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            told |= "com.android.push.receiver".equals(intent.getAction());
        }
        assertTrue(told);
    }

    /** Posts the form and waits for the listener's answer: "ok:" + body or "failed:" + message. */
    private static String post(String url) throws Exception {
        final String[] answer = new String[1];
        // App, vendor, guest uid and device values are fixed; only the url changes between calls.
        HttpUtil httpUtil = new HttpUtil(url, "com.eltevo.shmh", "examplevendor", "SmartMHGuest", "device-2");
        httpUtil.setListener(new HttpUtil.SendRequestLinstener() {
            public void onRequestSuccess(String response) {
                answer[0] = "ok:" + response;
            }

            public void onRequestFailue(String msg) {
                answer[0] = "failed:" + msg;
            }
        });
        httpUtil.startRequest();
        idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void httpUtilReportsEachFailure() throws Exception {
        // A path the portal does not serve ends in a failure with a null message, seen as
        // "failed:null".
        assertEquals("failed:null", post(AppContext.pushRegUrl.replace("/BBPushWeb/", "/nowhere/")));
        // Nothing listens on port 1 of localhost, so the connection fails and the listener gets
        // "IOException".
        assertEquals("failed:IOException", post("http://127.0.0.1:1/"));
    }
}
