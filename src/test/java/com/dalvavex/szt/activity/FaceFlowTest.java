/*
 * Drives the face-verification screens under Robolectric, building each activity from the intent
 * the previous screen started, because nothing launches them here. The main looper is idled while
 * worker threads talk to one UmspServer on its default port, shared by the whole class. A caller
 * thread parked on UniTrust.sLock reads Result.getPayResult() once notified, which is how tests
 * see the code the flow hands back. Camera input is a synthetic Bitmap set on the embedded camera
 * screen, followed by a call to its after-picture callback. Account tests store an account through
 * AccountDao and clear WebClientUtil's cookie store first.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.WebClientUtil;
import com.alderel.umsp.UmspServer;
import com.dalvavex.szt.struct.PersonTask;
import com.eltevo.host.MainLooper;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DyrzTestServer;
import com.garlator.dyrz.R;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthFaceActivity;
import com.garlator.dyrz.ui.AuthFaceIdActivity;
import com.garlator.dyrz.ui.AuthorityActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.util.encoders.Base64;

/**
 * The face flow as UniTrust's faceAuth starts it (behind the licence check): AuthMainActivity,
 * PictureActivity, AuthActivity, ResultActivity, against the stand-in UMSP server.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceFlowTest {
	/**
	 * Eighteen characters ending in X; the format test uses a sixteen-character form to be
	 * rejected.
	 */
	static final String ID = "31010119900101123X";
	static UmspServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = UmspServer.start(UmspServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper while worker threads work, until done. */
	static void idleUntil(BooleanSupplier done) throws Exception {
		MainLooper.idleUntil(done, 20000);
	}

	/** The activity that a started next. */
	static Intent next(Activity a) throws Exception {
		return MainLooper.nextStarted(a, 20000);
	}

	/** A caller blocked in UniTrust until the flow publishes its result. */
	static Thread caller(final String[] out) throws Exception {
		Thread t = new Thread() {
			public void run() {
				synchronized (UniTrust.sLock) {
					try {
						UniTrust.sLock.wait();
					} catch (InterruptedException e) {
					}
				}
				out[0] = Result.getPayResult();
			}
		};
		t.start();
		// notify only wakes threads already waiting, so the method returns only once the thread is
		// WAITING; a result published earlier would be missed and the thread would wait forever.
		while (t.getState() != Thread.State.WAITING) {
			Thread.sleep(5);
		}
		return t;
	}

	static AuthMainActivity authMain(String name, String id) {
		// Supplies the face-auth extras; the name and ID go straight into the form's input checks.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthMainActivity.class)
				.putExtra("isFaceAuth", "dao").putExtra("loginAccount", name).putExtra("loginId", id);
		return Robolectric.buildActivity(AuthMainActivity.class, intent).setup().get();
	}

	static void clickNext(Activity a) {
		// The button is found by resource name through MResource.
		a.findViewById(MResource.getIdByName(a, "id", "login_btn_next")).performClick();
	}

	/** A frame from the camera: a face-like dark disc on a light ground, or a flat grey. */
	static Bitmap frame(int w, int h, boolean face) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(face ? Color.WHITE : Color.GRAY);
		for (int y = 0; face && y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels with r² < w²/16, that is within w/4 of the centre, are darkened. For
				// 300×400 that is 90000/16 = 5625 = 75², a disc 150 px wide; 40×40 gives a 20 px
				// disc, which the picture step rejects for size.
				if ((x - w / 2) * (x - w / 2) + (y - h / 2) * (y - h / 2) < w * w / 16) {
					bmp.setPixel(x, y, Color.rgb(90, 60, 40));
				}
			}
		}
		return bmp;
	}

	/** The picture step takes a frame as the camera hands it over. */
	static CameraViewActivity shoot(PictureActivity picture, Bitmap bmp) {
		// The camera is an embedded activity under the picture screen's LocalActivityManager;
		// setting the frame and calling AfterTakePicture stands in for a capture.
		CameraViewActivity camera = (CameraViewActivity) picture.getLocalActivityManager().getActivity("CameraViewActivity_TakeInfo");
		camera.setmCurFrame(bmp);
		camera.getAfterPictureCallback().AfterTakePicture();
		return camera;
	}

	@Test
	public void nameAndIdChecksStopBeforeTheServer() throws Exception {
		// A space in the name fails the character check and a 16-character ID fails the format
		// check; each shows a toast, keeps the form open and starts nothing.
		AuthMainActivity a = authMain("张 三", ID);
		clickNext(a);
		assertEquals("姓名只能包含中文、字母和数字，请重新输入！", ShadowToast.getTextOfLatestToast());
		a = authMain("张三", "3101011990010112");
		clickNext(a);
		assertEquals("身份证号码格式不正确，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void taskGuidFromTheServerGoesToThePictureStep() throws Exception {
		AuthMainActivity a = authMain("张三", ID);
		clickNext(a);
		Intent picture = next(a);
		assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
		PersonTask person = (PersonTask) picture.getSerializableExtra(AuthMainActivity.PERSONTASK);
		assertEquals("张三", person.getStrPersonName());
		assertEquals(ID, person.getStrPersonId());
		assertEquals(36, person.getStrTaskGuid().length());
		assertTrue(person.isbReset());
		// The form finishes only after main-looper work, so the test idles until it does.
		idleUntil(a::isFinishing);
		assertTrue(a.isFinishing());
	}

	@Test
	public void pictureStepShowsTheFaceCheckCodesAndPassesAFace() throws Exception {
		PersonTask person = new PersonTask();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureActivity.class)
				.putExtra(AuthMainActivity.PERSONTASK, person).putExtra("isFaceAuth", "dao");
		PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, intent).setup().get();
		// A grey frame has no disc, gives the no-face toast and is cleared from the camera; a
		// small disc gives the size toast; neither advances.
		CameraViewActivity camera = shoot(picture, frame(300, 400, false));
		assertEquals(picture.getString(MResource.getIdByName(picture, "string", "picture_face_none")), ShadowToast.getTextOfLatestToast());
		assertNull(camera.getCurFrame());
		shoot(picture, frame(40, 40, true));
		assertEquals(picture.getString(MResource.getIdByName(picture, "string", "picture_face_size")), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(picture).getNextStartedActivity());
		assertFalse(picture.isFinishing());

		shoot(picture, frame(300, 400, true));
		Intent auth = shadowOf(picture).getNextStartedActivity();
		assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
		assertNotNull(auth.getSerializableExtra(AuthMainActivity.PERSONTASK));
		assertEquals("dao", auth.getStringExtra("isFaceAuth"));
		assertTrue(picture.isFinishing());
	}

	/** From the form's next button to the caller's result: picture, upload, result screen. */
	static JSONObject runFlow(AuthMainActivity a) throws Exception {
		String[] out = new String[1];
		// Started before the click, so the caller is already waiting when the flow publishes.
		Thread waiting = caller(out);
		clickNext(a);
		// Chain of screens: form to PictureActivity, picture to AuthActivity, AuthActivity to
		// ResultActivity, each built from the intent its predecessor started.
		PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, next(a)).setup().get();
		shoot(picture, frame(300, 400, true));
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(picture).getNextStartedActivity()).setup().get();
		Intent result = next(auth);
		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		Robolectric.buildActivity(ResultActivity.class, result).setup();
		// The output is read only after the woken caller thread has ended.
		idleUntil(() -> !waiting.isAlive());
		return JSONObject.fromObject(out[0]);
	}

	@Test
	public void flowFromAuthMainToResultGivesTheCallerItsResult() throws Exception {
		JSONObject jo = runFlow(authMain("张三", ID));
		assertEquals(0, jo.getInt("returnCode"));
		assertFalse(jo.getJSONObject("result").getString("photo").isEmpty());
	}

	/** DYRZ's older face screens with this flow behind UniTrust's check: the photo gets a token, after consent when trusted. */
	@Test
	public void dyrzFaceScreensSendTheFlowsPhotoForAToken() throws Exception {
		// Runs the flow untrusted, then trusted; the trusted pass adds the consent screen.
		for (boolean trusted : new boolean[] { false, true }) {
			DyrzTestServer t = new DyrzTestServer(1, trusted, 1);
			DYRZManager.getInstance().setDyrzResult(t);
			Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthFaceIdActivity.class)
					.putExtra("trusted", trusted).putExtra("transactionID", "tx-face");
			AuthFaceIdActivity form = Robolectric.buildActivity(AuthFaceIdActivity.class, start).setup().get();
			((EditText) form.findViewById(R.id.auth_id_name_et)).setText(DyrzTestServer.NAME);
			((EditText) form.findViewById(R.id.auth_id_id_et)).setText(DyrzTestServer.ID);
			// Submitting starts a check screen with OCR off and the typed ID; untilWaiting then
			// holds until the DYRZ side waits, and the face flow below supplies the photo.
			form.onClick(null);
			Intent check = next(form);
			assertEquals("false", check.getStringExtra("OCRFlag"));
			assertEquals(DyrzTestServer.ID, check.getStringExtra("personID"));
			DyrzTestServer.untilWaiting(AuthFaceIdActivity.class);
			AuthMainActivity a = authMain(DyrzTestServer.NAME, DyrzTestServer.ID);
			clickNext(a);
			PictureActivity picture = Robolectric.buildActivity(PictureActivity.class, next(a)).setup().get();
			shoot(picture, frame(300, 400, true));
			AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, shadowOf(picture).getNextStartedActivity()).setup().get();
			Robolectric.buildActivity(ResultActivity.class, next(auth)).setup();
			AuthFaceActivity face = Robolectric.buildActivity(AuthFaceActivity.class, next(form)).setup().get();
			if (trusted) {
				// Only in the trusted pass does the face screen start AuthorityActivity, whose
				// button click gives consent.
				Robolectric.buildActivity(AuthorityActivity.class, next(face)).setup().get().authBtnClick(null);
			}
			DYRZResultBean r = t.await();
			// Each pass stops its own DYRZ server. The expected result is code "0", auth type 3
			// when trusted and 0 otherwise, and a non-empty token.
			t.server.stop();
			assertEquals("0", r.getCode());
			assertEquals(trusted ? 3 : 0, r.getAuthType());
			assertFalse(r.getToken().isEmpty());
		}
	}

	/** applyCertByFace's flow: the logged-in account's identity, the server session, then the certificate it applies. */
	@Test
	public void certFlowNeedsTheLoginSessionAndAppliesTheCertificate() throws Exception {
		// Clearing the static cookie store makes the first click run with no server session: it
		// gives the 未登录 toast and starts no screen.
		WebClientUtil.cookieStore = null;
		new AccountDao(RuntimeEnvironment.getApplication()).add(new Account("alice", "r", 1, 1, "张三", ID, "", 1, "", "t"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthMainActivity.class).putExtra("account", "alice")
				.putExtra("certtype", "个人移动证书_ALDEREL").putExtra("validity", "1").putExtra("certpwd", "pass1234");
		AuthMainActivity a = Robolectric.buildActivity(AuthMainActivity.class, intent).setup().get();
		clickNext(a);
		idleUntil(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("未登录", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		Map<String, String> p = new HashMap<String, String>();
		p.put("accountUID", "alice");
		String url = "http://127.0.0.1:" + UmspServer.DEFAULT_PORT + "/umsp/";
		// Login takes two posts for the same accountUID: GetTPALoginRequest returns a loginRequest
		// that LoginFromTPA accepts; after that, runFlow's click on the same form goes through.
		p.put("loginRequest", JSONObject.fromObject(WebClientUtil.httpPost(url + "GetTPALoginRequest", p, 5000))
				.getJSONObject("result").getString("loginRequest"));
		WebClientUtil.httpPost(url + "LoginFromTPA", p, 5000);
		JSONObject jo = runFlow(a);
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		// The certificate stored for alice must carry the ID the caller received and a subject
		// detail with the account's name.
		Cert cert = new CertDao(RuntimeEnvironment.getApplication()).getAllCerts("alice").get(0);
		assertEquals(cert.getId(), jo.getJSONObject("result").getInt("certID"));
		assertEquals("张三", new javasafeengine().getCertDetail(17, Base64.decode(cert.getCertificate())));
	}

	/** An account in status 2 with authFlag "false" submits once, so no progress dialog is left blocking the screen. */
	@Test
	public void autoSubmitOfAStatus2AccountRunsOnce() throws Exception {
		WebClientUtil.cookieStore = null;
		new AccountDao(RuntimeEnvironment.getApplication()).add(new Account("alice", "r", 2, 1, "张三", ID, "", 1, "", "t"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthMainActivity.class).putExtra("account", "alice")
				.putExtra("authFlag", "false");
		// An account in status 2 with authFlag "false" submits during setup, without a click.
		Robolectric.buildActivity(AuthMainActivity.class, intent).setup();
		idleUntil(() -> "未登录".equals(ShadowToast.getTextOfLatestToast()));
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void certFlowApplyFailureGivesTheCaller10026() throws Exception {
		WebClientUtil.cookieStore = null;
		new AccountDao(RuntimeEnvironment.getApplication()).add(new Account("alice", "r", 1, 1, "张三", ID, "", 1, "", "t"));
		String[] out = new String[1];
		Thread waiting = caller(out);
		// Starts ResultActivity directly with an empty PersonTask and a certificate type; the
		// application step fails and the caller gets 10026.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
				.putExtra(AuthMainActivity.PERSONTASK, new PersonTask()).putExtra("certtype", "个人移动证书_ALDEREL");
		Robolectric.buildActivity(ResultActivity.class, intent).setup();
		idleUntil(() -> !waiting.isAlive());
		assertEquals(10026, JSONObject.fromObject(out[0]).getInt("returnCode"));
	}

	@Test
	public void recognitionRefusedGivesTheCallerTheFailureCode() throws Exception {
		String[] out = new String[1];
		Thread waiting = caller(out);
		PersonTask person = new PersonTask();
		person.setStrPersonName("张三");
		person.setStrPersonId(ID);
		// A guid the server never issued makes recognition refuse: the caller gets 10029 and
		// AuthActivity starts nothing further.
		person.setStrTaskGuid("not-issued");
		person.setbReset(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthActivity.class)
				.putExtra(AuthMainActivity.PERSONTASK, person).putExtra("isFaceAuth", "dao");
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, intent).setup().get();
		idleUntil(() -> !waiting.isAlive());
		assertEquals(10029, JSONObject.fromObject(out[0]).getInt("returnCode"));
		assertNull(shadowOf(auth).getNextStartedActivity());
	}

	@Test
	public void backOnTheFirstStepGivesTheCaller10030() throws Exception {
		String[] out = new String[1];
		Thread waiting = caller(out);
		AuthMainActivity a = authMain("张三", ID);
		a.onBackPressed();
		// No looper idling happens here: the test only joins the caller for up to 5000 ms, so the
		// back press must publish 10030 on its own.
		waiting.join(5000);
		assertEquals(10030, JSONObject.fromObject(out[0]).getInt("returnCode"));
		assertTrue(a.isFinishing());
	}
}
