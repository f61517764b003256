package com.eltevo.pushservice;

import static com.eltevo.pushservice.PushTesting.idleUntil;
import static org.junit.Assert.assertEquals;

import com.eltevo.stub.PortalServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The push web registration of a user and device, against the portal's stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WebRegistrationTest {

    private static final String URL = "http://" + PortalServer.start() + "/BBPushWeb/WebPush.ashx?m=RegUser";

    private static Map<String, String> registered(String devid) {
        synchronized (PortalServer.class) {
            for (Map<String, String> user : PortalServer.pushUsers) {
                if (devid.equals(user.get("devid"))) {
                    return user;
                }
            }
        }
        return null;
    }

    /** Posts the form and waits for the listener's answer: "ok:" + body or "failed:" + message. */
    private static String post(String url, String devid) throws Exception {
        final String[] answer = new String[1];
        HttpUtil httpUtil = new HttpUtil(url, "com.eltevo.shmh", "examplevendor", "SmartMHGuest", devid);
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
    public void httpUtilRegistersAndReportsTheAnswer() throws Exception {
        assertEquals("ok:ok", post(URL, "device-1"));
        assertEquals("SmartMHGuest", registered("device-1").get("uid"));
        assertEquals("examplevendor", registered("device-1").get("pf"));
        assertEquals("com.eltevo.shmh", registered("device-1").get("appid"));

        assertEquals("failed:null", post(URL.replace("/BBPushWeb/", "/nowhere/"), "device-2"));
        assertEquals("failed:IOException", post("http://127.0.0.1:1/", "device-3"));
    }

    @Test
    public void webPushRegistRegistersTheToken() throws Exception {
        new WebPushRegist(URL, "com.eltevo.shmh", "examplevendor", "user-1", "token-3").startRequest();
        idleUntil(() -> registered("token-3") != null);
        assertEquals("user-1", registered("token-3").get("uid"));
    }
}
