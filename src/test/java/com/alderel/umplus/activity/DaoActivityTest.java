/*
 * Tests signing through DaoActivity and QR scanning through DaoScanActivity under Robolectric,
 * against a local UmspServer. Class setup issues one RSA certificate and packs it into a PKCS#12
 * protected by the PIN the tests enter. setUp then stores a logged-in account and that certificate
 * as downloaded. Intents with extras pick each operation, and helpers enter the PIN, deliver
 * child-activity results in the phone's place, wait for the scan to finish and verify signatures
 * with the certificate's public key.
 */
package com.alderel.umplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.MainActivity;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umsp.UmspServer;
import com.eltevo.host.MainLooper;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/** Certificate login and signing through DaoActivity, and scanning through DaoScanActivity. */
@RunWith(RobolectricTestRunner.class)
public class DaoActivityTest {
	/**
	 * Started once before the class and stopped after it. Its lastCallback is parsed by finished
	 * as the JSON the scan posted.
	 */
	static UmspServer server;
	private final Context ctx = RuntimeEnvironment.getApplication();
	private static X509Certificate cert;
	private static String keystore;
	/**
	 * Row id returned by addCert, passed as the CertID extra so the activities sign with this
	 * certificate.
	 */
	private int certID;

	/** The server, and one RSA certificate with its PKCS#12 for all the tests. */
	@BeforeClass
	public static void startServer() throws Exception {
		server = UmspServer.start(UmspServer.DEFAULT_PORT);
		// One 2048-bit key pair serves as both issuer key and subject key, so the certificate is
		// signed with its own private key.
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		KeyPair key = g.generateKeyPair();
		ExtensionsGenerator ext = new ExtensionsGenerator();
		// A non-critical extension; the login test expects its value back as UniqueID, without the
		// first two characters.
		ext.addExtension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.1"), false, new DERPrintableString("SF310101"));
		cert = UmspServer.issue(new X500Name("CN=CA"), key.getPrivate(), UmspServer.SHA256_RSA, "SHA256withRSA",
				new X500Name("CN=王五"), key.getPublic(), 1, ext);
		KeyStore p12 = KeyStore.getInstance("PKCS12");
		p12.load(null, null);
		// The same password protects the key entry and the store, and the tests enter it as the
		// PIN.
		p12.setKeyEntry("", key.getPrivate(), "pass1234".toCharArray(), new Certificate[] {cert});
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		p12.store(out, "pass1234".toCharArray());
		// The PKCS#12 is kept as Base64 text so setUp can put it on the Cert with setKeystore.
		keystore = Base64.toBase64String(out.toByteArray());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** A logged-in account with one RSA certificate in its PKCS#12, as a download leaves them. */
	@Before
	public void setUp() throws Exception {
		new AccountDao(ctx).add(new Account("wang", "r", 1, 1, "王五", "", "", 1, "app", "t"));
		Cert c = new Cert();
		c.setEnvsn("req1");
		c.setCerttype("个人移动证书_ALDEREL");
		c.setStatus(Cert.STATUS_DOWNLOAD_CERT);
		c.setCertificate(Base64.toBase64String(cert.getEncoded()));
		// The serial number is stored as lower-case hex without leading zeros, which is how
		// BigInteger.toString(16) writes it.
		c.setCertsn(cert.getSerialNumber().toString(16));
		c.setKeystore(keystore);
		certID = new CertDao(ctx).addCert(c, "wang");
	}

	/**
	 * Checks a Base64 SHA256withRSA signature over the UTF-8 bytes of message, using the
	 * certificate's public key.
	 */
	private boolean verifies(String message, String sign) throws Exception {
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initVerify(cert.getPublicKey());
		sig.update(message.getBytes("UTF-8"));
		return sig.verify(Base64.decode(sign));
	}

	private void enterPin(String pin) {
		// Acts on the most recently created AlertDialog, so call it only after the activity has
		// shown its PIN dialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(ctx.getResources().getIdentifier("pwddlg_pwdtext", "id", ctx.getPackageName()))).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the result is set before the
		// caller asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void certLoginAsksForThePinAndSignsTheRandomNumber() throws Exception {
		Intent intent = new Intent(ctx, DaoActivity.class).putExtra("OperateState", "1").putExtra("OriginInfo", "8f3a")
				.putExtra("ServiecNo", "biz1").putExtra("AppName", "app");
		DaoActivity activity = Robolectric.buildActivity(DaoActivity.class, intent).setup().get();
		// A wrong PIN must leave the activity open so the PIN can be entered again; the second
		// entry is the right one.
		enterPin("wrong123");
		assertTrue(!activity.isFinishing());
		enterPin("pass1234");
		ShadowActivity shadow = Shadows.shadowOf(activity);
		// The result must carry Code 0, a signature over OriginInfo, the UniqueID and the
		// certificate in Base64.
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent result = shadow.getResultIntent();
		assertEquals(0, result.getIntExtra("Code", -1));
		assertTrue(verifies("8f3a", result.getStringExtra("Sign")));
		assertEquals("310101", result.getStringExtra("UniqueID"));
		assertEquals(Base64.toBase64String(cert.getEncoded()), result.getStringExtra("Cert"));
	}

	@Test
	public void cancellingThePinReturnsCodeOne() {
		Intent intent = new Intent(ctx, DaoActivity.class).putExtra("OperateState", "2").putExtra("OriginInfo", "m");
		DaoActivity activity = Robolectric.buildActivity(DaoActivity.class, intent).setup().get();
		// The negative button of the PIN dialog cancels; the activity answers RESULT_CANCELED with
		// Code 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
		assertEquals(1, Shadows.shadowOf(activity).getResultIntent().getIntExtra("Code", -1));
	}

	/** Delivers the result of the screen the scan activity started, as the phone would. */
	private Activity answer(DaoScanActivity scan, Class<? extends Activity> cls) {
		// Takes the next request the scan started for a result and checks that it targets cls.
		// Calls must therefore follow the order in which the scan opens its screens.
		ShadowActivity.IntentForResult started = Shadows.shadowOf(scan).getNextStartedActivityForResult();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		// The child is built from that same intent, so it sees the extras the scan passed on.
		Activity child = Robolectric.buildActivity(cls, started.intent).setup().get();
		if (child instanceof CaptureActivity) {
			// CaptureActivity is filled in by hand. Child 0 of its content layout is a text field,
			// which gets a QR-login URL for the local server. Child 1 is the control whose click
			// submits it.
			android.view.ViewGroup root = (android.view.ViewGroup) child.findViewById(android.R.id.content);
			android.view.ViewGroup layout = (android.view.ViewGroup) root.getChildAt(0);
			((EditText) layout.getChildAt(0)).setText("http://127.0.0.1:" + UmspServer.DEFAULT_PORT + "/qr/QRLogin/x?bizSN=b9&randomNumber=r77");
			layout.getChildAt(1).performClick();
		}
		// Gives the child's result code and intent back to the scan activity, as the system would
		// when the child finishes.
		Shadows.shadowOf(scan).receiveResult(started.intent, Shadows.shadowOf(child).getResultCode(), Shadows.shadowOf(child).getResultIntent());
		return child;
	}

	private JSONObject finished(DaoScanActivity scan) throws Exception {
		// Runs the main looper until the scan is finishing, with 10000 as idleUntil's limit,
		// because the scan posts to the server before it finishes.
		MainLooper.idleUntil(scan::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(scan).getResultCode());
		assertEquals(0, Shadows.shadowOf(scan).getResultIntent().getIntExtra("Code", -1));
		return JSONObject.fromObject(server.lastCallback);
	}

	@Test
	public void implicitScanSignsAndPostsToTheServiceUrl() throws Exception {
		// With ScanMode "0", the business number, callback URL and random number all come as
		// extras, so the only child screen is DaoActivity.
		Intent intent = new Intent(ctx, DaoScanActivity.class).putExtra("OperateState", "3")
				.putExtra("AppName", "fb9cd5a695a348218916c9048b5b245e").putExtra("ServiecNo", "biz7").putExtra("ScanMode", "0")
				.putExtra("CallbackURL", "http://127.0.0.1:" + UmspServer.DEFAULT_PORT + "/qr/QRLogin").putExtra("OriginInfo", "r42")
				.putExtra("ScanType", "Login").putExtra("IsJson", "1").putExtra("CertID", String.valueOf(certID))
				.putExtra("CertPwd", "pass1234");
		DaoScanActivity scan = Robolectric.buildActivity(DaoScanActivity.class, intent).setup().get();
		// CertID and CertPwd are supplied, so the DaoActivity child produces its result during
		// setup.
		answer(scan, DaoActivity.class);
		JSONObject posted = finished(scan);
		assertEquals("biz7", posted.getString("bizSN"));
		assertTrue(verifies("r42", posted.getString("signatureValue")));
	}

	/** An explicit scan as MainActivity starts it: the QR camera reads the code. */
	private Intent explicitScan() {
		// With ScanMode "1", the scan first starts CaptureActivity, and the business number and
		// random number come from the scanned URL.
		return new Intent(ctx, DaoScanActivity.class).putExtra("OperateState", "3")
				.putExtra("AppName", "fb9cd5a695a348218916c9048b5b245e").putExtra("ScanMode", "1");
	}

	@Test
	public void explicitScanReadsTheQrCodeSignsAndAnswersTheCallerWithItsBizSN() throws Exception {
		Intent intent = explicitScan().putExtra("CertID", String.valueOf(certID)).putExtra("CertPwd", "pass1234");
		DaoScanActivity scan = Robolectric.buildActivity(DaoScanActivity.class, intent).setup().get();
		// Order matters: the camera screen answers first with bizSN b9 and randomNumber r77, then
		// DaoActivity signs r77.
		answer(scan, CaptureActivity.class);
		answer(scan, DaoActivity.class);
		JSONObject posted = finished(scan);
		assertEquals("b9", posted.getString("bizSN"));
		assertTrue(verifies("r77", posted.getString("signatureValue")));

		// MainActivity is started as a caller's scan request (OperateState "10"). Its
		// onActivityResult turns the scan's result intent into the payload that Result holds.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(ctx, MainActivity.class).putExtra("OperateState", "10")
				.putExtra("tokenID", "dA==").putExtra("appID", "fb9cd5a695a348218916c9048b5b245e").putExtra("scanMode", "1")
				.putExtra("NeedTip", false)).setup().get();
		// LOG_TYPE_SCAN is passed as the request code, so MainActivity treats the intent as a scan
		// result.
		main.onActivityResult(main.LOG_TYPE_SCAN, Activity.RESULT_OK, Shadows.shadowOf(scan).getResultIntent());
		JSONObject answer = JSONObject.fromObject(Result.getPayResult());
		assertEquals("b9", answer.getJSONObject("result").getString("bizSN"));
		assertEquals("扫码登录成功", answer.getString("returnMsg"));
	}

	@Test
	public void aScannedBatchSignUrlPassesItsMessagesOnAndSignsThem() throws Exception {
		DaoScanActivity scan = Robolectric.buildActivity(DaoScanActivity.class,
				explicitScan().putExtra("CertID", String.valueOf(certID)).putExtra("CertPwd", "pass1234")).setup().get();
		// The test does not drive CaptureActivity here. It answers the camera request directly
		// with a batch-signing URL whose messages value is comma-separated and ends with a comma.
		Shadows.shadowOf(scan).receiveResult(Shadows.shadowOf(scan).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "http://127.0.0.1:" + UmspServer.DEFAULT_PORT + "/qr/QRSignEx/x?bizSN=b5&messages=bTE=,bTI=,&msgWrapper=1"));
		// peek, not get, leaves the DaoActivity request queued, so answer can still take it below.
		Intent sign = Shadows.shadowOf(scan).peekNextStartedActivityForResult().intent;
		// The batch operation is started with OperateState "3". OriginInfo is the messages value
		// passed on unchanged, trailing comma included.
		assertEquals("3", sign.getStringExtra("OperateState"));
		assertEquals("bTE=,bTI=,", sign.getStringExtra("OriginInfo"));
		answer(scan, DaoActivity.class);
		JSONObject posted = finished(scan);
		assertEquals("b5", posted.getString("bizSN"));
		// signatureValues are URL-encoded, one per message in order; each is decoded before it is
		// verified against the expected plain message.
		assertTrue(verifies("m1", java.net.URLDecoder.decode(posted.getJSONArray("signatureValues").getString(0), "UTF-8")));
		assertTrue(verifies("m2", java.net.URLDecoder.decode(posted.getJSONArray("signatureValues").getString(1), "UTF-8")));
	}

	@Test
	public void aScanNamingNoCertificateAsksForItAgain() throws Exception {
		DaoScanActivity scan = Robolectric.buildActivity(DaoScanActivity.class,
				explicitScan().putExtra("CertID", String.valueOf(certID)).putExtra("CertPwd", "pass1234")).setup().get();
		// A first scan with CertID and CertPwd runs to completion; the second scan supplies
		// neither.
		answer(scan, CaptureActivity.class);
		answer(scan, DaoActivity.class);
		finished(scan);
		scan = Robolectric.buildActivity(DaoScanActivity.class, explicitScan()).setup().get();
		answer(scan, CaptureActivity.class);
		// With no certificate named, DaoActivity does not finish by itself and keeps a dialog
		// showing.
		DaoActivity child = (DaoActivity) answer(scan, DaoActivity.class);
		assertTrue(!child.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void scanWithoutAnAccountFailsInsteadOfWaiting() {
		// Deleting the only account leaves no login; the scan must finish right away with a
		// nonzero Code.
		new AccountDao(ctx).deleteByName("wang");
		Intent intent = explicitScan();
		DaoScanActivity scan = Robolectric.buildActivity(DaoScanActivity.class, intent).setup().get();
		// One idle pass runs anything the activity posted during setup before the checks.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scan.isFinishing());
		assertTrue(Shadows.shadowOf(scan).getResultIntent().getIntExtra("Code", 0) != 0);
	}
}
