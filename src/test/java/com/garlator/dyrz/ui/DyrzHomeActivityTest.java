/*
 * Walks the SDK's screens under Robolectric. home starts a DyrzTestServer, calls dyrzAuth and
 * builds the home activity from the intent that call starts. click lays out a grid by hand and
 * clicks one item. next waits up to 20000 ms for the next started activity and checks its class.
 * Each test follows one path through the screens and ends with the code the callback receives,
 * awaited through the server object. stop shuts that server after each test.
 */
package com.garlator.dyrz.ui;

import static com.garlator.dyrz.DyrzTestServer.ID;
import static com.garlator.dyrz.DyrzTestServer.MOBILE;
import static com.garlator.dyrz.DyrzTestServer.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.alderel.umplus.dao.MainActivity;
import com.eltevo.host.MainLooper;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.DyrzTestServer;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.MResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DyrzHomeActivityTest {

    private DyrzTestServer t;

    @After
    public void stop() {
        // Every test assigns t, either in home or directly.
        t.server.stop();
    }

    /** dyrzAuth: init, then the grid of the merchant's contracts. */
    private DyrzHomeActivity home(boolean trusted) throws Exception {
        // Status 1 with contracts 6, 7 and 8. trusted is true in the test where a consent screen
        // must follow the form.
        t = new DyrzTestServer(1, trusted, 6, 7, 8);
        Application app = RuntimeEnvironment.getApplication();
        DYRZSDK.getInstance().dyrzAuth(app, "tx9", t);
        return Robolectric.buildActivity(DyrzHomeActivity.class, next(DyrzHomeActivity.class)).setup().get();
    }

    private Intent next(Class<?> expected) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = MainLooper.nextStarted(app, 20000);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void click(Activity home, String gridId, int position) throws Exception {
        RecyclerView grid = home.findViewById(MResource.getIdByName(home, "id", gridId));
        // The adapter is set only once the screen's own loading finishes, so the looper runs until
        // it exists.
        DyrzTestServer.until(() -> grid.getAdapter() != null);
        grid.measure(480, 800);
        grid.layout(0, 0, 480, 800);
        // Each grid used here holds three items. findViewHolderForAdapterPosition only finds
        // holders that the manual layout created.
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void type(Activity a, String id, String text) {
        ((EditText) a.findViewById(MResource.getIdByName(a, "id", id))).setText(text);
    }

    @Test
    public void gridMobileFormConsentGivesAToken() throws Exception {
        DyrzHomeActivity home = home(true);
        click(home, "dyrz_recycle_view", 0);
        AuthMobileActivity form = Robolectric.buildActivity(AuthMobileActivity.class, next(AuthMobileActivity.class)).setup().get();
        type(form, "auth_id_name_et", NAME);
        // This ID differs from the registered one in its last digit. The form answers with an
        // error toast and stays open, and the correct ID is typed next.
        type(form, "auth_id_id_et", "110101199003074478");
        type(form, "auth_id_mobile_et", MOBILE);
        form.onClick(null);
        assertEquals("身份证号有误!", ShadowToast.getTextOfLatestToast());
        type(form, "auth_id_id_et", ID);
        form.onClick(null);
        AuthorityActivity consent = Robolectric.buildActivity(AuthorityActivity.class, next(AuthorityActivity.class)).setup().get();
        consent.authBtnClick(null);
        DYRZResultBean r = t.await();
        assertEquals("0", r.getCode());
        assertEquals(1, r.getAuthType());
        assertFalse(r.getToken().isEmpty());
        // Success finishes every screen of the flow, not only the consent screen.
        assertTrue(home.isFinishing() && form.isFinishing() && consent.isFinishing());
    }

    @Test
    public void alipayItemEndsInASystemErrorWithoutTheSigningKey() throws Exception {
        DyrzHomeActivity home = home(true);
        // Position 2 is the third item. The flow ends with code 3002 and auth type 4.
        click(home, "dyrz_recycle_view", 2);
        DYRZResultBean r = t.await();
        assertEquals("3002", r.getCode());
        assertEquals(4, r.getAuthType());
    }

    @Test
    public void olderScreensFaceItemEndsOnUniTrustsLicenceRefusal() throws Exception {
        // The older RenZhengActivity screen is started directly, without an SDK call, so the
        // result callback is set on DYRZManager by hand.
        t = new DyrzTestServer(1, false, 1, 6, 7);
        DYRZManager.getInstance().setDyrzResult(t);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), RenZhengActivity.class).putExtra("transactionID", "tx-v1");
        RenZhengActivity home = Robolectric.buildActivity(RenZhengActivity.class, start).setup().get();
        click(home, "id_rv_yuan", 0);
        AuthFaceIdActivity form = Robolectric.buildActivity(AuthFaceIdActivity.class, next(AuthFaceIdActivity.class)).setup().get();
        type(form, "auth_id_name_et", NAME);
        type(form, "auth_id_id_et", ID);
        form.onClick(null);
        Intent faceCheck = next(MainActivity.class);
        // Waits until a thread whose class is nested in AuthFaceIdActivity is blocked. Only then
        // is the face-check activity built, so the form's worker is already waiting for its
        // result.
        DyrzTestServer.untilWaiting(AuthFaceIdActivity.class);
        Robolectric.buildActivity(MainActivity.class, faceCheck).setup();
        DYRZResultBean r = t.await();
        // The face check's refusal is passed through to the caller as code 10029, and both screens
        // finish.
        assertEquals("10029", r.getCode());
        assertTrue(home.isFinishing() && form.isFinishing());
    }

    @Test
    public void backGivesCodeOne() throws Exception {
        DyrzHomeActivity home = home(false);
        // left_back_btn is read as a field of the activity. Going back reports code 1 and finishes
        // the home screen.
        home.left_back_btn.performClick();
        assertEquals("1", t.await().getCode());
        assertTrue(home.isFinishing());
    }
}
