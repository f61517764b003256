package com.renlelio.SecureCredential.pinpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;

import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.renlelio.SecureCredential.sdk.SDKImplTest;
import com.renlelio.SecureCredential.server.SecureCredentialServer;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** The SDK's PIN-pad forms, driven by taps on the pad's keys. */
@RunWith(RobolectricTestRunner.class)
public class PinPadTest {
    private static final String APP = "app001";
    private static final byte[] DATA = "contract 2026-12".getBytes();
    /**
     * A single thread runs one blocking SDK call at a time, while the test thread waits for the
     * pad and taps on it.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    private SecureCredentialServer server;
    private SDKImpl sdk;

    @Before
    public void initSdk() throws Exception {
        // Clears the SDK's static state left by earlier tests, so initSDK runs against this test's
        // server and not a stale instance.
        SDKImplTest.resetSdk();
        server = new SecureCredentialServer(0);
        sdk = SDKImpl.getIntence(RuntimeEnvironment.getApplication());
        assertEquals(0, sdk.initSDK(APP, false, server.url(), 1).getResultCode());
    }

    @After
    public void stopServer() {
        // shutdownNow interrupts a call still waiting on a pad that never finished, before the
        // server goes away.
        caller.shutdownNow();
        server.stop();
    }

    /** Runs the SDK call, taps the keys on the pad it shows, and gives the call's result. */
    private <T> T onPad(Callable<T> call, String... keys) throws Exception {
        // Remembers the latest dialog, so that a pad left over from an earlier call is not taken
        // as the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        Future<T> result = caller.submit(call);
        Dialog pad;
        long deadline = System.currentTimeMillis() + 20000;
        // Polls every 10 ms until a different dialog exists and its decor view is attached; the
        // assertion fails the test once 20 seconds have passed.
        while ((pad = ShadowDialog.getLatestDialog()) == before || !pad.getWindow().getDecorView().isAttachedToWindow()) {
            assertTrue("no pad shown", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        final Dialog shown = pad;
        // The taps are queued on the dialog's view, so they run on the thread that handles that
        // view's messages and not on the caller thread.
        shown.getWindow().getDecorView().post(() -> {
            KeyBoardViewGroup keyboard = (KeyBoardViewGroup) shown.findViewById(
                    ResourceUtil.getId(shown.getContext(), "myGroupView"));
            // Keys are pressed in order; each key clicks every button with that exact label, and a
            // key with no matching button is silently skipped.
            for (String key : keys) {
                for (int i = 0; i < keyboard.getChildCount(); i++) {
                    Button button = (Button) keyboard.getChildAt(i);
                    if (button.getText().toString().equals(key)) {
                        button.performClick();
                    }
                }
            }
        });
        // After the taps, the SDK call has 20 seconds to return; a pad that stays open ends in a
        // TimeoutException.
        return result.get(20, TimeUnit.SECONDS);
    }

    /**
     * Splits the PIN into one-character keys and appends the extra key labels; typed("12", "完成")
     * gives {"1", "2", "完成"}.
     */
    private static String[] typed(String pin, String... more) {
        String[] keys = new String[pin.length() + more.length];
        for (int i = 0; i < pin.length(); i++) {
            keys[i] = pin.substring(i, i + 1);
        }
        System.arraycopy(more, 0, keys, pin.length(), more.length);
        return keys;
    }

    /**
     * Enrolls a container through the pad-driven applyCert overload, with the PIN typed once and
     * confirmed with 完成, and requires result code 0.
     */
    private ResultVo applyOnPad(String containerId, String pin) throws Exception {
        ResultVo vo = onPad(() -> sdk.applyCert(SDKImplTest.USER, APP, 1, 103, containerId), typed(pin, "完成"));
        assertEquals(0, vo.getResultCode());
        return vo;
    }

    @Test
    public void pinTypedOnThePadReachesSignature() throws Exception {
        // An empty container id is refused with -3, and the call returns without waiting on the
        // pad.
        assertEquals(-3, sdk.applyCert(SDKImplTest.USER, APP, 1, 103, "").getResultCode());
        ResultVo vo = applyOnPad("c1", "12345678");
        // a ninth digit is refused, and 退格 takes back the eighth
        byte[] sign = onPad(() -> sdk.signature(103, DATA, "c1"), typed("123456799", "退格", "8", "完成"));
        assertNotNull(sign);
        assertEquals(0, sdk.verifySignature(103, vo.getSignatureCert(), DATA, sign));
        // A wrong PIN on the pad makes signature return null instead of a signature.
        assertNull(onPad(() -> sdk.signature(103, DATA, "c1"), typed("87654321", "完成")));
        // 完成 on a short PIN keeps the pad open
        assertNotNull(onPad(() -> sdk.signature(103, DATA, "c1"), typed("1234", "完成", "5", "6", "7", "8", "完成")));
    }

    @Test
    public void pinChangedOnThePad() throws Exception {
        ResultVo vo = applyOnPad("c2", "12345678");
        // The pad takes the old, new and confirmed PIN as one 24-digit run; a wrong old PIN gives
        // -13 and leaves the PIN unchanged.
        assertEquals(-13, onPad(() -> sdk.modPin("c2", 1), typed("11111111" + "87654321" + "87654321", "完成"))
                .getResultCode());
        // With the right old PIN the change succeeds, and the signature that follows needs the new
        // PIN.
        assertEquals(0, onPad(() -> sdk.modPin("c2", 1), typed("12345678" + "87654321" + "87654321", "完成"))
                .getResultCode());
        byte[] sign = onPad(() -> sdk.signature(103, DATA, "c2"), typed("87654321", "完成"));
        assertEquals(0, sdk.verifySignature(103, vo.getSignatureCert(), DATA, sign));
    }
}
