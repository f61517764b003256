package com.eltevo.pushservice;

import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.eltevo.host.MainLooper;
import com.eltevo.pushservice.data.DataContainer;
import com.eltevo.stub.PortalServer;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers of the push tests. */
public class PushTesting {

    /**
     * The service keeps its connection for the whole process (static fields); each test starts
     * as a fresh process would.
     */
    public static void freshProcess() throws Exception {
        for (String name : new String[] {"connect", "connectThread", "pingThread"}) {
            Field field = NotificationService.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        DataContainer.appMap.clear();
        DataContainer.callbackMap.clear();
    }

    /** Runs the main looper until done holds; the socket threads work meanwhile. */
    public static void idleUntil(BooleanSupplier done) throws Exception {
        if (!MainLooper.idleUntil(done, 10000)) {
            fail("timed out");
        }
    }

    /** A binder of another process: calls reach the local one only as Parcels. */
    public static IBinder remote(final IBinder local) {
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** The push web registration the portal's stand-in received for devid, or null. */
    public static Map<String, String> registered(String devid) {
        synchronized (PortalServer.class) {
            for (Map<String, String> user : PortalServer.pushUsers) {
                if (devid.equals(user.get("devid"))) {
                    return user;
                }
            }
        }
        return null;
    }
}
