package com.garlator.dyrz;

import com.eltevo.host.MainLooper;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.server.DyrzServer;

/** Starts the stand-in server for a test, points the SDK (both builds) at it and collects the result. */
public class DyrzTestServer implements DYRZResult {

    public static final String NAME = "张三";
    public static final String ID = "110101199003074477";
    public static final String MOBILE = "13800138000";
    public static final String BANK = "6222020200112233445";

    public final DyrzServer server;
    public volatile DYRZResultBean result;

    /** A merchant "app1" with the given status, trust and contracts, and one registered person. */
    public DyrzTestServer(int status, boolean trusted, int... authTypes) throws Exception {
        server = new DyrzServer().start();
        String key = server.addMerchant("app1", "测试商户", status, trusted, authTypes);
        server.addPerson(NAME, ID, MOBILE, BANK);
        Config.server_url_t = server.getUrl();
        Constants.server_cert_t = server.getCertificate();
        Config.server_url = server.getUrl();
        Constants.server_cert = server.getCertificate();
        DYRZSDK.getInstance("app1", key, DYRZSDK.BUILD_DEBUG);
    }

    @Override
    public void dyrzResultCallBack(DYRZResultBean bean) {
        result = bean;
    }

    /** Runs the main looper until the SDK has called back. */
    public DYRZResultBean await() throws InterruptedException {
        until(() -> result != null);
        return result;
    }

    /** Runs the main looper until cond holds. */
    public static void until(java.util.function.BooleanSupplier cond) throws InterruptedException {
        MainLooper.idleUntil(cond, 20000);
    }

    /** Runs the main looper until a worker thread of the screen waits (in a UniTrust call, for its flow's result). */
    public static void untilWaiting(Class<?> screen) throws InterruptedException {
        until(() -> Thread.getAllStackTraces().keySet().stream()
                .anyMatch(w -> w.getClass().getEnclosingClass() == screen && w.getState() == Thread.State.WAITING));
    }
}
