/*
 * Runs the SDK end to end as a plain main program. It starts a DyrzServer with one merchant and
 * one person and points the debug settings at it. It runs mobileAuth and bankAuth, then opens the
 * dyrzAuth home screen, prints each grid item's text and presses its back button. Results arrive
 * through the print callback, which stores them in last. DyrzTestServer.until runs the main looper
 * until last is set, and last is reset before each call.
 */
package com.garlator.dyrz;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.eltevo.host.MainLooper;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.server.DyrzServer;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.utils.MResource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What a calling app does: the headless checks, then dyrzAuth's screen, against the stand-in server. */
public class DyrzExample {

    /**
     * Written by the callback and polled by until. It is static so the lambda can assign it.
     */
    private static DYRZResultBean last;

    public static void main(String[] args) throws Exception {
        DyrzServer server = new DyrzServer().start();
        // addMerchant returns the app key that getInstance needs. The values after the name are
        // status 1, not trusted, and contracts 6, 7 and 8.
        String appKey = server.addMerchant("demo-app", "示例商户", 1, false, 6, 7, 8);
        server.addPerson("张三", "110101199003074477", "13800138000", "6222020200112233445");
        // The settings point the debug build at this machine.
        Config.server_url_t = server.getUrl();
        Constants.server_cert_t = server.getCertificate();
        Application app = RuntimeEnvironment.getApplication();
        DYRZResult print = bean -> {
            last = bean;
            System.out.println("DYRZ result: " + bean);
        };

        DYRZSDK sdk = DYRZSDK.getInstance("demo-app", appKey, DYRZSDK.BUILD_DEBUG);
        sdk.mobileAuth(app, "张三", "110101199003074477", "13800138000", "tx-1", print);
        DyrzTestServer.until(() -> last != null);
        last = null;
        sdk.bankAuth(app, "张三", "110101199003074477", "13800138000", "6222020200112233445", "tx-2", print);
        DyrzTestServer.until(() -> last != null);

        last = null;
        sdk.dyrzAuth(app, "tx-3", print);
        Intent intent = MainLooper.nextStarted(app, 20000);
        DyrzHomeActivity home = Robolectric.buildActivity(DyrzHomeActivity.class, intent).setup().get();
        RecyclerView grid = home.findViewById(MResource.getIdByName(home, "id", "dyrz_recycle_view"));
        // The grid has no window, so it is measured and laid out at 480 by 800 by hand; this
        // creates its item views before they are read.
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView item = grid.getChildAt(i).findViewById(MResource.getIdByName(home, "id", "id_tv_item"));
            System.out.println("grid: " + item.getText());
        }
        home.findViewById(MResource.getIdByName(home, "id", "left_back_btn")).performClick();
        server.stop();
    }
}
