/*
 * Drives NotificationService through its AIDL interfaces as a client in another process would. The
 * factory binder and each per-app binder are wrapped by PushTesting.remote, so asInterface builds
 * proxies. Every call is therefore written into a Parcel and read back by the stub. A Condition
 * field or array that does not survive that round trip shows up as a failed assertion. setUp
 * starts each test from freshProcess with "token-1" stored.
 */
package com.eltevo.pushservice;

import static com.eltevo.pushservice.PushTesting.remote;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.ICreateNotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The binder as another app's process reaches it: every call travels as Parcels. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceAIDlTest {

    /**
     * A proxy to the service's factory interface, rebuilt in setUp for each test.
     */
    private ICreateNotificationServiceAIDL factory;

    @Before
    public void setUp() throws Exception {
        PushTesting.freshProcess();
        RuntimeEnvironment.getApplication().getSharedPreferences("notification", Context.MODE_PRIVATE).edit()
                .putString("token", "token-1").commit();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // Once wrapped, the binder has no local interface, so asInterface returns a proxy.
        factory = ICreateNotificationServiceAIDL.Stub.asInterface(remote(service.onBind(new Intent())));
    }

    private INotificationServiceAIDL forApp(String appCode) throws Exception {
        // The factory's result is the per-app object; its binder is wrapped as well, so calls on
        // the returned interface are marshalled too.
        INotificationServiceAIDL local = factory.getINotificationServiceAIDL(appCode,
                new INotificationServiceCheckBinderCallBack.Stub() {});
        return INotificationServiceAIDL.Stub.asInterface(remote(local.asBinder()));
    }

    @Test
    public void eachAppGetsTheTokenAndKeepsItsOwnFilters() throws Exception {
        INotificationServiceAIDL news = forApp("news");
        INotificationServiceAIDL mail = forApp("mail");
        assertEquals("token-1", news.getToken());

        Condition onlyNews = new Condition();
        // The app code here holds a JSON filter string; onlyNews is switched on, while off keeps
        // the status it was created with, read back below as false.
        onlyNews.setAppCode("{\"type\":\"news\"}");
        onlyNews.setAppStatus(true);
        Condition off = new Condition();
        off.setAppCode("{\"type\":\"ad\"}");
        news.setFilterCondition(new Condition[] {onlyNews, off});

        Condition[] kept = news.getFilterCondition();
        assertEquals(2, kept.length);
        assertEquals("{\"type\":\"news\"}", kept[0].getAppCode());
        assertTrue(kept[0].isAppStatus());
        assertFalse(kept[1].isAppStatus());
        // Filters are kept per app code, so "mail" still has none.
        assertNull(mail.getFilterCondition());

        news.setFilterCondition(new Condition[0]);
        // Setting an empty array reads back as null, not as an empty array.
        assertNull(news.getFilterCondition());
    }

    @Test
    public void serviceStatusIsPerAppAndOnByDefault() throws Exception {
        INotificationServiceAIDL news = forApp("news");
        // Switching "news" off leaves "mail" at its default status of on.
        news.setNotificationserviceStatus(false);
        assertFalse(news.getNotificationserviceStatus());
        assertTrue(forApp("mail").getNotificationserviceStatus());
    }
}
