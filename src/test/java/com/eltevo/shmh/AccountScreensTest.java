/*
 * Walks the account screens: sign-in up to the code screen and its resend countdown, the captcha
 * on the find-password screen, third-party binding against the stub server, and the QR and plain
 * web screens. Screens are chained by taking the intent the previous activity started and building
 * the next activity from it. The binding test first registers a user through the server's
 * registration URL, so the later replies differ only by name and password.
 */
package com.eltevo.shmh;

import static com.eltevo.shmh.Main1ActivityTest.answerRequests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.eltevo.context.AppContext;
import com.eltevo.shmh.util.MD5;
import com.eltevo.shmh.view.VerifyCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /** A finger's tap: unlike performClick, it goes on only when the view is clickable. */
    private static void tap(View view) {
        // Down and up share one timestamp at point (1,1) and go through the view's touch handling.
        // A button that is not clickable ignores the tap, and anUntouchedSigninFormDoesNotGoOn
        // relies on that.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs the work that the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signinLeadsToTheCodeScreenWhoseResendCountsDown() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        ((EditText) signin.findViewById(R.id.signin_user_name)).setText("13800000000");
        ((EditText) signin.findViewById(R.id.signin_pass_word)).setText("123456");
        // The tap goes through touch handling, so the screen starting here shows that the button
        // took touches once both fields were filled.
        tap(signin.findViewById(R.id.signin_next_step));
        Intent next = shadowOf(signin).getNextStartedActivity();
        assertEquals(AuthCodeActivity.class.getName(), next.getComponent().getClassName());

        AuthCodeActivity code = Robolectric.buildActivity(AuthCodeActivity.class, next).setup().get();
        assertEquals("13800000000", ((TextView) code.findViewById(R.id.phone)).getText().toString());
        TextView resend = (TextView) code.findViewById(R.id.yanzhen);
        // After 10 seconds the countdown is still running. After 65 seconds in all it has ended
        // and the label reads the plain send text, so the countdown must last more than 10 and at
        // most 65 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(resend.getText().toString().startsWith("重发验证码("));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        assertEquals("发送验证码", resend.getText().toString());
    }

    @Test
    public void anUntouchedSigninFormDoesNotGoOn() {
        SigninActivity signin = Robolectric.buildActivity(SigninActivity.class).setup().get();
        tap(signin.findViewById(R.id.signin_next_step));
        assertNull(shadowOf(signin).getNextStartedActivity());
    }

    @Test
    public void captchaRedrawsOnTapAndLeadsToFindUser() {
        FindpwdActivity findpwd = Robolectric.buildActivity(FindpwdActivity.class).setup().get();
        VerifyCode captcha = (VerifyCode) findpwd.findViewById(R.id.verifyCode);
        // The captcha keeps its drawn text in a field named code, and a click must replace it.
        String first = ReflectionHelpers.getField(captcha, "code");
        captcha.performClick();
        assertNotEquals(first, ReflectionHelpers.getField(captcha, "code"));

        findpwd.findViewById(R.id.forget_user).performClick();
        Intent next = shadowOf(findpwd).getNextStartedActivity();
        FindUserActivity findUser = Robolectric.buildActivity(FindUserActivity.class, next).setup().get();
        assertEquals("找回用户名", ((TextView) findUser.findViewById(R.id.base_tv_title)).getText().toString());
    }

    private static ThirdBinDingPhoneActivity bind(String user, String password) throws Exception {
        // The "causerid" extra carries the third-party account id into the binding screen.
        ThirdBinDingPhoneActivity activity = Robolectric.buildActivity(ThirdBinDingPhoneActivity.class,
                new Intent().putExtra("causerid", "alipay-7")).setup().get();
        ((EditText) activity.findViewById(R.id.third_bd_user_name)).setText(user);
        ((EditText) activity.findViewById(R.id.third_bd_pass_word)).setText(password);
        activity.findViewById(R.id.third_bd_next_step).performClick();
        answerRequests();
        return activity;
    }

    @Test
    public void thirdPartyBindingAnswersByTheServersStatus() throws Exception {
        // Opening and closing the stream is enough for the stub server to register user wang with
        // the MD5 of pw123. The response body is not read.
        InputStream in = new URL(AppContext.baseloginUrl + "UserRegister?username=wang&psd=" + MD5.getMD5("pw123")).openStream();
        in.close();

        // Three attempts follow: an unknown user, the known user with a wrong password, and the
        // right password. Each one waits on answerRequests inside bind.
        bind("nobody", "pw123");
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
        bind("wang", "wrong");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ThirdBinDingPhoneActivity bound = bind("wang", "pw123");
        // On success the screen sets its own result code and returns the plain username and
        // password in the result intent, then finishes.
        assertEquals(ThirdBinDingPhoneActivity.THIRD_BINDING_PHONE_ACTIVITY, shadowOf(bound).getResultCode());
        assertEquals("wang", shadowOf(bound).getResultIntent().getStringExtra("username"));
        assertEquals("pw123", shadowOf(bound).getResultIntent().getStringExtra("psd"));
        assertTrue(bound.isFinishing());
    }

    @Test
    public void qrCodeAndEmptyWebScreensOpen() {
        TwoDimensionCodeActivity qr = Robolectric.buildActivity(TwoDimensionCodeActivity.class).setup().get();
        // The QR screen hides the shared title bar.
        assertEquals(View.GONE, qr.findViewById(R.id.base_rl_title).getVisibility());
        assertTrue(Robolectric.buildActivity(WebActivity.class).setup().get() != null);
    }
}
