/*
 * Tests the UniTrust API as a calling activity uses it, against a local UmspServer started once
 * per class. Calls run through UniTrustExample.run and return JSON whose returnCode is checked.
 * Since the licence check refuses, login and certificate application are also done by hand. Direct
 * HTTP posts go to the server, and reflection calls UniTrustFunc's private steps. For an RSA and
 * an SM2 certificate type alike, the tests then cover lookup, verification, signing, encryption,
 * password change and deletion.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.example.UniTrustExample;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.DownloadCertResponse;
import com.alderel.umplus.util.WebClientUtil;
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
import org.robolectric.Shadows;
import org.spongycastle.util.encoders.Base64;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The UniTrust API as a calling app uses it, against the stand-in UMSP/CA server. The licence server
 * refuses, so the licensed operations fail their check; their work is tested behind the check.
 */
@RunWith(RobolectricTestRunner.class)
public class UniTrustTest {
	/**
	 * Application id sent as appID or reqAppID in the requests; login checks that the app info
	 * saved under it can be read back.
	 */
	static final String APP = "fb9cd5a695a348218916c9048b5b245e";
	/**
	 * Certificate type names; only a type equal to SM2 selects the SM2 upload and the SM3withSM2
	 * algorithm.
	 */
	static final String RSA = "个人移动证书_ALDEREL";
	static final String SM2 = "个人移动证书_ALDEREL_SM2";
	static UmspServer server;
	Activity caller;
	UniTrust dao;
	UniTrustFunc func;

	@BeforeClass
	public static void startServer() throws Exception {
		server = UmspServer.start(UmspServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() {
		caller = Robolectric.buildActivity(Activity.class).setup().get();
		dao = new UniTrust(caller, false);
		func = new UniTrustFunc(caller, caller);
		// Clearing the cookie store keeps any server session from one test out of the next.
		WebClientUtil.cookieStore = null;
	}

	/** Runs a UniTrust call off the main thread while the "phone" starts the activities it asks for. */
	JSONObject call(final Callable<String> op) throws Exception {
		return JSONObject.fromObject(UniTrustExample.run(caller, op));
	}

	static String query(String... kv) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			// Arguments alternate key and value, and only values are URL-encoded; for example
			// query("a", "x y") gives "a=x+y". An odd count throws on the last key.
			sb.append(i > 0 ? "&" : "").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		return sb.toString();
	}

	Object priv(String name, Object... args) throws Exception {
		// Matches by name and argument count only, and setAccessible allows private methods to be
		// called. Overloads with equal counts would be chosen in whatever order getDeclaredMethods
		// returns them.
		for (Method m : UniTrustFunc.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(func, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static JSONObject post(String service, String... kv) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		// Posts form fields to /umsp/<service> on the local server, with 5000 as the timeout, and
		// parses the body as JSON.
		return JSONObject.fromObject(WebClientUtil.httpPost("http://127.0.0.1:" + UmspServer.DEFAULT_PORT + "/umsp/" + service, params, 5000));
	}

	/** Login behind the licence check: the server login, then the program's own personal info and app list. */
	String login(String act) throws Exception {
		// The server first issues a login request, which is then handed back to LoginFromTPA. A
		// returnCode of "0" means the login went through.
		String req = post("GetTPALoginRequest", "accountUID", act, "reqAppID", APP).getJSONObject("result").getString("loginRequest");
		assertEquals("0", post("LoginFromTPA", "accountUID", act, "loginRequest", req).getString("returnCode"));
		// The int from getPersonalInfo becomes the state of the saved Account.
		int state = (Integer) priv("getPersonalInfo");
		priv("getAllAppInfos");
		// The token is Base64 of the account, the request and "r", joined by "&". The login test
		// decodes it again and checks it with checkUserTokenIDValid.
		String token = new String(Base64.encode((act + "&" + req + "&r").getBytes()));
		new AccountDao(caller).add(new Account(act, "r", state, 1, act, "", "", 1, "YOUR_UMSP_APP_ID", token));
		return token;
	}

	/** Apply and download behind the licence check: upload the PKCS#10, download, save under pwd. */
	String apply(String certType, String pwd) throws Exception {
		// The requestNumber from ApplyCert ties the upload and the download together.
		String requestNumber = post("ApplyCert", "commonName", "张三", "paperType", "1", "paperNo", "310101199001011234",
				"certType", certType, "validity", "1").getJSONObject("result").getString("requestNumber");
		// SM2 types go through UploadSM2Pkcs10 with "2"; all other types go through UploadPkcs10
		// with "1".
		JSONObject up = JSONObject.fromObject(priv(SM2.equals(certType) ? "UploadSM2Pkcs10" : "UploadPkcs10", requestNumber, certType, SM2.equals(certType) ? "2" : "1"));
		assertEquals("0", up.getString("returnCode"));
		JSONObject dl = JSONObject.fromObject(priv("DownloadCert", requestNumber)).getJSONObject("result");
		DownloadCertResponse response = new DownloadCertResponse();
		response.setUserCert(dl.getString("userCert"));
		response.setEncCert(dl.getString("encCert"));
		response.setEncKey(dl.getString("encKey"));
		response.setCertChain(dl.getString("certChain"));
		// Result is cleared first, so the wait below only sees the result of this save.
		Result.setPayResult(null);
		priv("uploadCertStatus", requestNumber, response, pwd, certType);
		// uploadCertStatus finishes asynchronously, so the main looper runs until a result
		// appears, with 20000 as the limit.
		MainLooper.idleUntil(() -> Result.getPayResult() != null, 20000);
		return JSONObject.fromObject(Result.getPayResult()).getJSONObject("result").getString("certID");
	}

	/** Signs through DaoActivity as MainActivity starts it (OperateState "2"). */
	String sign(String certID, String pwd, String message) {
		// With CertID and CertPwd given, the result is read straight after setup. operations
		// relies on Sign being null when the password is wrong.
		Intent intent = new Intent(caller, DaoActivity.class).putExtra("OperateState", "2").putExtra("OriginInfo", message)
				.putExtra("CertID", certID).putExtra("CertPwd", pwd).putExtra("MsgWrapper", "0");
		DaoActivity activity = Robolectric.buildActivity(DaoActivity.class, intent).setup().get();
		return Shadows.shadowOf(activity).getResultIntent().getStringExtra("Sign");
	}

	@Test
	public void licenceIsRefusedAndLicensedOperationsFailTheirCheck() throws Exception {
		// The server refuses the licence, and each licensed call then gets the code the test
		// expects for that operation.
		JSONObject r = call(() -> dao.loadLicense(query("appID", APP, "authKeyID", "k1", "appPackageName", "com.eltevo.shmh",
				"sigAlg", "SHA256withRSA", "signature", "c2ln")));
		assertEquals(10025, r.getInt("returnCode"));
		assertEquals(10004, call(() -> dao.getLoginRequest(query("accountUID", "alice"))).getInt("returnCode"));
		final String token = login("alice");
		assertEquals(10024, call(() -> dao.applyCert(query("tokenID", token, "commonName", "张三", "authKeyID", "k1", "paperType", "1",
				"paperNo", "1", "certType", RSA, "sigAlg", "SHA256withRSA", "signature", "c2ln"))).getInt("returnCode"));
		// A token unknown to the server gets the same code as the valid token.
		assertEquals(10024, call(() -> dao.applyCert(query("tokenID", "bm43PVUxbA1wAG5=", "commonName", "张三", "authKeyID", "k1",
				"paperType", "1", "paperNo", "1", "certType", RSA, "sigAlg", "SHA256withRSA", "signature", "c2ln"))).getInt("returnCode"));
		assertEquals(10011, call(() -> dao.certLogin(query("tokenID", token, "appID", APP, "bizSN", "1", "randomNumber", "42")))
				.getInt("returnCode"));
		assertEquals(10006, call(() -> dao.userLogout(query("tokenID", token))).getInt("returnCode"));
	}

	@Test
	public void malformedRequestsAreRefusedBeforeAnyScreen() {
		// These are answered at once, without call, and the check below confirms that no activity
		// was started.
		assertEquals(10001, JSONObject.fromObject(dao.loadLicense("appID=a&authKeyID=k")).getInt("returnCode"));
		assertEquals(10001, JSONObject.fromObject(dao.scan("tokenID=t&appID=a&scanMode=sideways")).getInt("returnCode"));
		assertEquals(null, Shadows.shadowOf(caller).getNextStartedActivity());
	}

	@Test
	public void childFailuresReachTheCallerBehindTheCheck() throws Exception {
		Intent intent = new Intent(caller, MainActivity.class).putExtra("OperateState", "10").putExtra("tokenID", "dA==")
				.putExtra("appID", APP).putExtra("scanMode", "1").putExtra("NeedTip", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// The caller's error depends on the request code and the child's Code. A scan returning
		// Code 1 gives 10013 even though its result is RESULT_OK.
		main.onActivityResult(main.LOG_TYPE_SCAN, Activity.RESULT_OK, new Intent().putExtra("Code", 1));
		assertEquals(10013, JSONObject.fromObject(Result.getPayResult()).getInt("returnCode"));
		main.onActivityResult(main.LOG_TYPE_LOGIN, Activity.RESULT_CANCELED, new Intent().putExtra("Code", 2));
		assertEquals(10011, JSONObject.fromObject(Result.getPayResult()).getInt("returnCode"));
		main.onActivityResult(main.LOG_TYPE_SIGN, Activity.RESULT_CANCELED, new Intent().putExtra("Code", 1));
		assertEquals(10015, JSONObject.fromObject(Result.getPayResult()).getInt("returnCode"));
	}

	@Test
	public void aTokenThatIsNotBase64GivesTheCallerAnError() {
		// "!!" is not valid Base64; MainActivity fails during setup and reports 10012 through
		// Result.
		Intent intent = new Intent(caller, MainActivity.class).putExtra("OperateState", "9").putExtra("tokenID", "!!")
				.putExtra("appID", APP).putExtra("bizSN", "1").putExtra("message", "m").putExtra("msgWrapper", "0").putExtra("NeedTip", false);
		Robolectric.buildActivity(MainActivity.class, intent).setup();
		assertEquals(10012, JSONObject.fromObject(Result.getPayResult()).getInt("returnCode"));
	}

	@Test
	public void loginBehindTheCheckSavesTheAccountAndItsApps() throws Exception {
		String token = login("bob");
		assertTrue(func.checkUserTokenIDValid(new String(Base64.decode(token))));
		assertEquals("bob", new AccountDao(caller).getLoginAccount().getName());
		// Login's getAllAppInfos step must have saved the app info for APP.
		assertEquals(APP, new AppInfoDao(caller).getAppInfoByAppID(APP).getAppidinfo());
	}

	@Test
	public void rsaCertificateOperations() throws Exception {
		operations(RSA);
	}

	@Test
	public void sm2CertificateOperations() throws Exception {
		operations(SM2);
	}

	void operations(String certType) throws Exception {
		final String token = login("carol");
		final String id = apply(certType, "pass1234");
		JSONObject r = call(() -> dao.enumCertIDs(query("tokenID", token)));
		// The new certID must be among those enumerated for the token; the JSON text is used as
		// the failure message.
		assertTrue(r.toString(), r.getJSONObject("result").getJSONArray("certids").contains(id));
		final String cert = call(() -> dao.getCertByID(query("certID", id))).getJSONObject("result").getString("cert");
		// Item 17 is expected to return the commonName sent to ApplyCert, and the extension lookup
		// the paperNo.
		assertEquals("张三", call(() -> dao.getCertItem(query("cert", cert, "itemNo", "17"))).getJSONObject("result").getString("certItem"));
		assertEquals("310101199001011234", call(() -> dao.getCertExt(query("cert", cert, "oid", "1.2.156.10260.4.1.1")))
				.getJSONObject("result").getString("certExt"));
		assertEquals(0, call(() -> dao.verifyCert(query("certID", id))).getInt("returnCode"));

		final String signature = sign(id, "pass1234", "hello");
		final String alg = SM2.equals(certType) ? "SM3withSM2" : "SHA256withRSA";
		assertEquals(0, call(() -> dao.verifySign(query("message", "hello", "sigAlg", alg, "signature", signature, "certID", id, "msgWrapper", "0")))
				.getInt("returnCode"));
		// Changing one letter of the message must make verification fail.
		assertNotEquals(0, call(() -> dao.verifySign(query("message", "hellO", "sigAlg", alg, "signature", signature, "certID", id, "msgWrapper", "0")))
				.getInt("returnCode"));

		// Encrypts with the certificate, then decrypts with the password, which must return the
		// original text.
		final String enc = call(() -> dao.encrypt(query("message", "秘密", "certID", id))).getJSONObject("result").getString("encryptData");
		assertEquals("秘密", call(() -> dao.decrypt(query("encryptData", enc, "certID", id, "certPwd", "pass1234")))
				.getJSONObject("result").getString("message"));

		// A wrong old password gives 10008 and changes nothing; the right one succeeds.
		assertEquals(10008, call(() -> dao.changeCertPwd(query("tokenID", token, "certID", id, "oldCertPwd", "wrong123", "newCertPwd", "pass5678")))
				.getInt("returnCode"));
		assertEquals(0, call(() -> dao.changeCertPwd(query("tokenID", token, "certID", id, "oldCertPwd", "pass1234", "newCertPwd", "pass5678")))
				.getInt("returnCode"));
		// After the change only the new password signs; the old one gives a null Sign.
		assertNotEquals(null, sign(id, "pass5678", "hello"));
		assertEquals(null, sign(id, "pass1234", "hello"));
		Intent batch = new Intent(caller, DaoActivity.class).putExtra("OperateState", "3").putExtra("OriginInfo", "a,b")
				.putExtra("CertID", id).putExtra("CertPwd", "pass1234");
		// Batch signing with the old password is expected to return Code 2.
		assertEquals(2, Shadows.shadowOf(Robolectric.buildActivity(DaoActivity.class, batch).setup().get()).getResultIntent().getIntExtra("Code", -1));
		// Data encrypted before the change still decrypts with the new password, and no longer
		// with the old one.
		assertEquals("秘密", call(() -> dao.decrypt(query("encryptData", enc, "certID", id, "certPwd", "pass5678")))
				.getJSONObject("result").getString("message"));
		assertNotEquals(0, call(() -> dao.decrypt(query("encryptData", enc, "certID", id, "certPwd", "pass1234"))).getInt("returnCode"));
		assertEquals(0, call(() -> dao.deleteCert(query("tokenID", token, "certID", id, "certPwd", "pass5678"))).getInt("returnCode"));
		// Once the certificate is deleted, a lookup of its id gives 10009.
		assertEquals(10009, call(() -> dao.getCertByID(query("certID", id))).getInt("returnCode"));
	}
}
