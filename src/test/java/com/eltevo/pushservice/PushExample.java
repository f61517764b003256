/*
 * Run as a start example through AppBoot's main path. It starts the app's NotificationService
 * against a new local PushServer. It waits until a token is stored and the server has seen the
 * device, then pushes one message whose url is AppContext.mainUrl. It prints the notification's
 * title and text, and each intent a tap would start, with its extras.
 */
package com.eltevo.pushservice;

import static com.eltevo.pushservice.PushTesting.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.eltevo.context.AppContext;
import com.eltevo.pushservice.server.PushServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Start example: the app's push service against the stand-in push server; prints what the phone shows. */
public class PushExample {

    public static void main(String[] args) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PushServer server = new PushServer();
        // The address is stored before the service is created, so the service's connection goes to
        // this server.
        app.getSharedPreferences("config_setting", Context.MODE_PRIVATE).edit().putString("address", server.getAddress()).commit();
        final SharedPreferences notificationSP = app.getSharedPreferences("notification", Context.MODE_PRIVATE);
        Robolectric.buildService(NotificationService.class).create();
        idleUntil(() -> notificationSP.getString("token", null) != null && server.getDevice() != null);
        System.out.println("push server " + server.getAddress() + ", token " + notificationSP.getString("token", null));

        final int id = server.push(server.getDevice(), "shmh", "{\"alert\":\"今日天气已更新\",\"url\":\"" + AppContext.mainUrl + "\"}");
        final ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls until the server has the ack and exactly one notification is posted;
        // PushTesting.idleUntil fails with "timed out" after 10 seconds.
        idleUntil(() -> server.isAcked(id) && shown.size() == 1);
        Notification notification = shown.getAllNotifications().get(0);
        System.out.println("acked message " + id + "; notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The payload has a url, so the saved intents form a back stack; each one is printed by
        // its short class name with its extras.
        for (Intent intent : shadowOf(notification.contentIntent).getSavedIntents()) {
            System.out.println("tap opens " + intent.getComponent().getShortClassName() + " " + intent.getExtras());
        }
        // Closes the server once everything is printed.
        server.close();
    }
}
