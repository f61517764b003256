/*
 * Checks NotificationClient's lifecycle against the app's own NotificationService. Robolectric is
 * told to answer the client's bind intent with the service's binder. The test then binds, idles
 * the main looper so the connection callback runs, and reads the token. It finishes by registering
 * a callback and unbinding. freshProcess runs first and clears the service's static connection and
 * DataContainer maps.
 */
package com.eltevo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eltevo.pushservice.NotificationService;
import com.eltevo.pushservice.PushTesting;
import com.eltevo.pushservice.data.DataContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationClientTest {

    @Test
    public void bindsToTheServiceAndActsForItsApp() throws Exception {
        PushTesting.freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // The token is written before binding so getToken has a known value once connected; commit
        // writes it at once rather than in the background.
        app.getSharedPreferences("notification", Context.MODE_PRIVATE).edit().putString("token", "token-2").commit();
        // The bind intent names the push service's own package; here this app's service answers it.
        Intent bind = new Intent("com.eltevo.notification.server.NotificationService").setPackage("com.eltevo.notification.server");
        // onBind is called on a really created service, so the binder the client receives is the
        // service's own stub.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, NotificationService.class),
                Robolectric.buildService(NotificationService.class).create().get().onBind(bind));

        NotificationClient client = new NotificationClient(app, "news");
        final boolean[] connected = {false};
        client.setNotifyMessageInterface(new NotificationClient.INotifyMessageInterface() {
            public void setNotifyMessage(String msg) {
            }

            public void isConnected(boolean isConnect) {
                connected[0] = isConnect;
            }
        });
        // Before bind the client has no token.
        assertNull(client.getToken());

        client.bind();
        // Robolectric delivers the connection callback through the main looper, so isConnected
        // only runs when the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);
        assertEquals("token-2", client.getToken());
        client.registerCallback();
        // The callback is stored under the app code passed to the constructor, here "news".
        assertTrue(DataContainer.callbackMap.containsKey("news"));

        client.undBind();
        // After unbinding, the client again reports no token.
        assertNull(client.getToken());
    }
}
