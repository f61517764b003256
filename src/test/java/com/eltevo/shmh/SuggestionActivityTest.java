/*
 * Drives the suggestion screen under Robolectric. fill builds the activity and types a suggestion
 * and a contact value. Each test then clicks send and calls answerRequests from Main1ActivityTest
 * to deliver the pending request. One test checks that the text reaches the local portal server
 * and that the screen toasts, closes its progress dialog and finishes. The other points the
 * requests at a closed port and checks that the dialog still closes while the screen stays open.
 */
package com.eltevo.shmh;

import static com.eltevo.shmh.Main1ActivityTest.answerRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.eltevo.context.AppContext;
import com.eltevo.stub.PortalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SuggestionActivityTest {

    private static SuggestionActivity fill() {
        SuggestionActivity activity = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.suggestion_edt_sugestion)).setText("路灯坏了");
        ((EditText) activity.findViewById(R.id.suggestion_edt_email_sugestion)).setText("13800000000");
        return activity;
    }

    @Test
    public void feedbackAndContactReachTheServer() throws Exception {
        // Counting entries first lets the test read its own submission even if earlier tests
        // already added feedback to this shared static list.
        int before = PortalServer.feedback.size();
        SuggestionActivity activity = fill();
        activity.findViewById(R.id.suggestion_btn_send).performClick();
        answerRequests();

        JSONObject sent = PortalServer.feedback.get(before);
        assertTrue(sent.toString().contains("路灯坏了"));
        assertTrue(sent.toString().contains("13800000000"));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSpinnerClosesWhenTheServerCannotBeReached() throws Exception {
        String baseUrl = AppContext.baseUrl;
        // Port 1 on the loopback address refuses the connection, so the request fails. The finally
        // block restores the URL because AppContext.baseUrl is static and later tests use it.
        AppContext.baseUrl = "http://127.0.0.1:1/WebService/";
        try {
            SuggestionActivity activity = fill();
            activity.findViewById(R.id.suggestion_btn_send).performClick();
            // This is checked before answerRequests, proving that send opens the dialog and that
            // the failure path closes it.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            answerRequests();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(activity.isFinishing());
        } finally {
            AppContext.baseUrl = baseUrl;
        }
    }
}
