/*
 * Tests the NFC reading screen. tapCardAndEnterPin enables NFC on the shadow adapter and builds
 * the screen. It then rebuilds the foreground-dispatch intent with a mock IsoDep tag, delivers it
 * through newIntent and enters a PIN in the dialog that appears. A wrong PIN leaves the screen
 * open. The right PIN, followed by a name and ID on IDCardActivity, completes dyrzAuth with a
 * token. Without NFC hardware the screen shows a toast and finishes.
 */
package com.garlator.dyrz.ui;

import static com.garlator.dyrz.DyrzTestServer.ID;
import static com.garlator.dyrz.DyrzTestServer.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.cyletra.eid.sdk.SimulatedCard;
import com.eltevo.host.MainLooper;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.DyrzTestServer;
import com.garlator.dyrz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NFCActivityTest {

    /** Starts the screen with NFC on, taps an IsoDep card as foreground dispatch does and enters the PIN. */
    private NFCActivity tapCardAndEnterPin(Intent start, String pin) {
        ActivityController<NFCActivity> controller = Robolectric.buildActivity(NFCActivity.class, start);
        // The NFC feature and adapter state are set on the controller's activity before setup, so
        // they are in place when onCreate and onResume run.
        shadowOf(controller.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(controller.get())).setEnabled(true);
        controller.setup();
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(controller.get());
        // The saved intent inside the screen's foreground-dispatch PendingIntent is reused, so the
        // tap arrives in the form the screen registered for.
        Intent tap = shadowOf(shadowOf(adapter).getIntent()).getSavedIntent();
        Tag tag = Tag.createMockTag(new byte[] {1, 2, 3, 4}, new int[] {TagTechnology.ISO_DEP},
                new Bundle[] {new Bundle()}, 0L);
        // newIntent calls onNewIntent, the way a foreground-dispatch tap reaches a running
        // activity.
        controller.newIntent(new Intent(tap).putExtra(NfcAdapter.EXTRA_TAG, tag));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.id_et_pin)).setText(pin);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs any work the PIN check posted, so the caller sees its toasts and started intents.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void wrongPinShowsMessageAndStaysForAnotherTap() {
        // A null start intent builds the screen with a plain launch, outside any SDK flow.
        NFCActivity activity = tapCardAndEnterPin(null, "000000");
        assertEquals("密码输入错误!", ShadowToast.getTextOfLatestToast());
        // No started activity means the identity screen does not open after a failed PIN.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rightPinAndIdentityGiveAToken() throws Exception {
        // Contract 9 only, so the first grid item leads to the card screen and the result reports
        // auth type 6.
        DyrzTestServer t = new DyrzTestServer(1, false, 9);
        try {
            SimulatedCard card = SimulatedCard.inField();
            // Registers the simulated card's certificate serial in base 16, with its public key,
            // for ID so the server can check the card's signature.
            t.server.addEidCard(SimulatedCard.ISSUER, card.cert.getSerialNumber().toString(16), ID,
                    card.cert.getPublicKey());
            Application app = RuntimeEnvironment.getApplication();
            DYRZSDK.getInstance().dyrzAuth(app, "tx-eid", t);
            DyrzHomeActivity home = Robolectric.buildActivity(DyrzHomeActivity.class,
                    MainLooper.nextStarted(app, 20000)).setup().get();
            RecyclerView grid = home.findViewById(R.id.dyrz_recycle_view);
            grid.measure(480, 800);
            grid.layout(0, 0, 480, 800);
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The intent the home screen started is passed in, so the NFC screen runs inside the
            // dyrzAuth flow.
            NFCActivity activity = tapCardAndEnterPin(shadowOf(home).getNextStartedActivity(), SimulatedCard.PIN);
            Intent idCardIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
            IDCardActivity idCard = Robolectric.buildActivity(IDCardActivity.class, idCardIntent).setup().get();
            ((EditText) idCard.findViewById(R.id.id_et_name)).setText(NAME);
            ((EditText) idCard.findViewById(R.id.id_et_idcard)).setText(ID);
            idCard.onClickOK(null);
            // Robolectric does not route results between these separately built activities, so the
            // identity screen's result code and intent are passed back by hand.
            shadowOf(activity).receiveResult(idCardIntent, shadowOf(idCard).getResultCode(),
                    shadowOf(idCard).getResultIntent());
            DYRZResultBean r = t.await();
            assertEquals("0", r.getCode());
            assertEquals(6, r.getAuthType());
            assertFalse(r.getToken().isEmpty());
            assertTrue(activity.isFinishing() && home.isFinishing());
        } finally {
            t.server.stop();
        }
    }

    @Test
    public void noNfcAdapterShowsMessage() {
        // With no NFC hardware, getDefaultAdapter returns null, so the screen should show its
        // message and finish at once.
        ShadowNfcAdapter.setNfcHardwareExists(false);
        Activity activity = Robolectric.buildActivity(NFCActivity.class).setup().get();
        assertEquals("手机没有NFC模块", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
