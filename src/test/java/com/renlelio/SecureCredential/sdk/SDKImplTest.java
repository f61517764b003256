package com.renlelio.SecureCredential.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.http.httpModel.UpdateCertStatus;
import com.renlelio.SecureCredential.net.HttpClient2;
import com.renlelio.SecureCredential.server.SecureCredentialServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/** The SDK API through SDKImpl against the crypto core and the server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class SDKImplTest {

	private static final String APP = "app001";
	private static final byte[] DATA = "contract 2026-12".getBytes();
	private static SecureCredentialServer server;
	/**
	 * Public so that other test classes enroll the same user.
	 */
	public static final User USER = new User("张三", "1", "310101199001011234", "13800000000", "上海", "200000",
			"zs@example.com", "上海", "上海", "测试单位", "测试部门");
	private Context context;
	private SDKImpl sdk;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new SecureCredentialServer(0);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Forgets the SDK's process-wide state, as a new process would start. */
	public static void resetSdk() throws Exception {
		// Sets each named static field of SDKImpl to the default for its type (false, 0 or null);
		// a renamed field makes getDeclaredField throw and fails the test.
		for (String name : new String[] {"sdk", "hasInit", "mResult", "mCore"}) {
			Field field = SDKImpl.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, field.getType() == boolean.class ? false : field.getType() == int.class ? 0 : null);
		}
	}

	@Before
	public void freshSdk() throws Exception {
		resetSdk();
		context = RuntimeEnvironment.getApplication();
		sdk = SDKImpl.getIntence(context);
	}

	private ResultVo init() {
		return sdk.initSDK(APP, false, server.url(), 1);
	}

	private ResultVo apply(int algorithm, String containerId) {
		// Enrolls through the overload that takes the server URL, with no cipher device id, and
		// requires result code 0; the PIN stays empty.
		ResultVo vo = sdk.applyCert(USER, APP, containerId, 1, algorithm, null, server.url());
		assertEquals(0, vo.getResultCode());
		return vo;
	}

	@Test
	public void callsBeforeInitSdkAreRefused() {
		// Before initSDK, calls are refused with -23. Those returning byte arrays give null and
		// leave the code for getLastErrorCode.
		assertEquals(-23, sdk.applyCert(USER, APP, "c1", 1, 103, null, server.url()).getResultCode());
		assertNull(sdk.signature(103, DATA, "", "c1"));
		assertEquals(-23, sdk.getLastErrorCode());
		assertEquals(-23, sdk.checkPin("", "c1").getResultCode());
	}

	@Test
	public void initSdkGetsAndKeepsTheDeviceIdAndPostsTheRisks() {
		ResultVo first = init();
		assertEquals(0, first.getResultCode());
		assertNotNull(first.getCipherDeviceId());
		apply(103, "c1");
		ResultVo second = init();
		// A second initSDK keeps the cipher device id it got the first time.
		assertEquals(first.getCipherDeviceId(), second.getCipherDeviceId());
		boolean posted = false;
		for (Map<String, Object> log : server.logs) {
			posted |= log.containsKey("risks");
		}
		assertTrue(posted);
	}

	@Test
	public void signatureVerifies() {
		init();
		ResultVo vo = apply(103, "c1");
		byte[] sign = sdk.signature(103, DATA, "", "c1");
		assertEquals(0, sdk.verifySignature(103, vo.getSignatureCert(), DATA, sign));
		// Changing the signed data makes verification return a non-zero code.
		assertNotEquals(0, sdk.verifySignature(103, vo.getSignatureCert(), "other".getBytes(), sign));
		// The certificate's public key comes Base64-encoded; flag 0 is Android's Base64.DEFAULT.
		byte[] publicKey = android.util.Base64.decode(sdk.analysisCert(vo.getSignatureCert().getBytes()).getPubkey(), 0);
		assertEquals(0, sdk.verifySigBySM2Pubkey(103, DATA, publicKey, sign));
	}

	@Test
	public void rsaSignatureAndEncryption() {
		init();
		ResultVo vo = apply(101, "r1");
		byte[] sign = sdk.signature(101, DATA, "", "r1");
		assertEquals(0, sdk.verifySignature(101, vo.getSignatureCert(), DATA, sign));
		// With algorithm 101, data is encrypted to the encryption certificate and decrypted with
		// the container's key under the empty PIN.
		byte[] cipher = sdk.asyEncrypt(101, vo.getEncryptCert(), DATA);
		assertArrayEquals(DATA, sdk.asyDecrypt(101, cipher, "", "r1"));
	}

	@Test
	public void thresholdKeySignsAndDecryptsWithTheServerHalf() {
		init();
		ResultVo vo = apply(104, "t1");
		byte[] sign = sdk.signature(104, DATA, "", "t1");
		assertEquals(0, sdk.verifySignature(104, vo.getSignatureCert(), DATA, sign));
		// For algorithm 104, encryption goes to the signature certificate, and decryption needs
		// the server's half of the key.
		byte[] cipher = sdk.asyEncrypt(104, vo.getSignatureCert(), DATA);
		assertArrayEquals(DATA, sdk.asyDecrypt(104, cipher, "", "t1"));
		// the server checks the PIN of its half: after a changed PIN only the new one signs
		assertEquals(0, sdk.modPin("", "13572468", "t1", 104).getResultCode());
		assertEquals(0, sdk.verifySignature(104, vo.getSignatureCert(), DATA, sdk.signature(104, DATA, "13572468", "t1")));
	}

	@Test
	public void asymmetricEncryptionToTheEncryptionCertificate() {
		init();
		ResultVo vo = apply(103, "c1");
		byte[] cipher = sdk.asyEncrypt(103, vo.getEncryptCert(), DATA);
		assertArrayEquals(DATA, sdk.asyDecrypt(103, cipher, "", "c1"));
		// A wrong PIN makes decryption return null.
		assertNull(sdk.asyDecrypt(103, cipher, "wrong", "c1"));
	}

	@Test
	public void symmetricEncryption() {
		init();
		byte[] key = "0123456789abcdef".getBytes();
		// Algorithm 201 takes the 16-byte key here. The 5-byte "short" key is refused, giving null
		// and error -31.
		byte[] cipher = sdk.symEncrypt(201, key, DATA);
		assertArrayEquals(DATA, sdk.symDecrypt(201, key, cipher));
		assertNull(sdk.symEncrypt(201, "short".getBytes(), DATA));
		assertEquals(-31, sdk.getLastErrorCode());
	}

	@Test
	public void fileEncryption() throws Exception {
		init();
		File plain = new File(context.getFilesDir(), "plain.txt");
		try (FileOutputStream out = new FileOutputStream(plain)) {
			out.write(DATA);
		}
		String cipher = new File(context.getFilesDir(), "plain.enc").getPath();
		String back = new File(context.getFilesDir(), "back.txt").getPath();
		// The last argument true deletes the source file once it is encrypted; false keeps the
		// cipher file when decrypting.
		assertEquals(0, sdk.fileEncrypt(201, plain.getPath(), cipher, "0123456789abcdef", true));
		assertFalse(plain.exists());
		assertEquals(0, sdk.fileDecrypt(201, cipher, back, "0123456789abcdef", false));
		assertArrayEquals(DATA, Files.readAllBytes(new File(back).toPath()));
		// Decrypting the plain file, which the encryption step deleted, gives -15.
		assertEquals(-15, sdk.fileDecrypt(201, plain.getPath(), back, "0123456789abcdef", false));
	}

	@Test
	public void storedCertificateAndItsItems() {
		init();
		ResultVo vo = apply(103, "c1");
		assertEquals(vo.getSignatureCert(), sdk.getCert(APP, 0, "c1"));
		assertEquals(vo.getEncryptCert(), sdk.getCert(APP, 1, "c1"));
		CertInfo info = sdk.analysisCert(vo.getSignatureCert().getBytes());
		assertTrue(info.getSubjectDN().contains("CN=张三"));
		assertEquals("CN=SecureCredential stand-in CA", info.getIssuerDN());
		// 88 Base64 characters encode 64 to 66 bytes of public key.
		assertEquals(88, info.getPubkey().length());
	}

	@Test
	public void wrongPinCountsDownLocksAndUnlocks() {
		init();
		apply(103, "c1");
		// The first wrong PIN gives -13 with 5 tries reported left.
		ResultVo wrong = sdk.checkPin("9999", "c1");
		assertEquals(-13, wrong.getResultCode());
		assertEquals(5, wrong.getResidueTime());
		assertEquals(-13, sdk.modPin("9999", "24681357", "c1", 103).getResultCode());
		// The enrolled PIN is empty, so "" is accepted as the old PIN.
		assertEquals(0, sdk.modPin("", "24681357", "c1", 103).getResultCode());
		assertEquals(0, sdk.checkPin("24681357", "c1").getResultCode());
		// After the change, "" is a wrong PIN; six wrong tries lock the container, so even the
		// right PIN then gets -14 until UnLockPin.
		for (int i = 0; i < 6; i++) {
			sdk.checkPin("", "c1");
		}
		assertEquals(-14, sdk.checkPin("24681357", "c1").getResultCode());
		assertEquals(0, sdk.UnLockPin("c1"));
		assertEquals(0, sdk.checkPin("24681357", "c1").getResultCode());
	}

	@Test
	public void lockedDeviceOrAppIsReportedByInitSdk() {
		String device = init().getCipherDeviceId();
		apply(103, "c1");
		// A status of "2" in the last position makes initSDK fail with -6. Restoring it and
		// marking c1's certificate "2" gives -46.
		server.setStatus(device, "1", "1", "2");
		assertEquals(-6, init().getResultCode());
		server.setStatus(device, "1", "1", "1");
		server.setCertStatus(device, "c1", "2");
		assertEquals(-46, init().getResultCode());
	}

	@Test
	public void initSdkDeletesTheContainersTheServerNoLongerLists() throws Exception {
		String device = init().getCipherDeviceId();
		apply(103, "c1");
		apply(103, "c2");
		// Marks c2 as status "0" on the server directly through HttpClient2, bypassing the SDK, so
		// only the next initSDK learns of it.
		new HttpClient2().request(context, new UpdateCertStatus("", "", "true", APP, device, "c2", "0", ""), "");
		init();
		assertNotNull(sdk.getCert(APP, 0, "c1"));
		assertNull(sdk.getCert(APP, 0, "c2"));
	}

	@Test
	public void deleteOneContainerThenDestroyAll() {
		String device = init().getCipherDeviceId();
		apply(103, "c1");
		apply(103, "c2");
		assertEquals(0, sdk.delCertByCId(APP, "c1"));
		// The first entry of the list maps each container id to whether it holds a certificate.
		Map<?, ?> left = (Map<?, ?>) sdk.getContainerIdList(APP, device).getContainerIdList().get(0);
		assertEquals("{c2=true}", left.toString());
		assertEquals(0, sdk.destroyAllCerts(APP));
		assertNull(sdk.getCert(APP, 0, "c2"));
		// After destroyAllCerts, a PIN check on the removed container gives -18.
		assertEquals(-18, sdk.checkPin("", "c2").getResultCode());
	}

	@Test
	public void updateCertKeepsTheKey() {
		init();
		ResultVo old = apply(103, "c1");
		// updateCert must be given the current PIN, so the PIN is changed first.
		sdk.modPin("", "11223344", "c1", 103);
		ResultVo vo = sdk.updateCert(APP, "11223344", 103, "c1");
		assertEquals(0, vo.getResultCode());
		assertNotEquals(old.getSignatureCert(), vo.getSignatureCert());
		assertEquals(vo.getSignatureCert(), sdk.getCert(APP, 0, "c1"));
		// The renewed certificate verifies a signature made with the container's existing key.
		byte[] sign = sdk.signature(103, DATA, "11223344", "c1");
		assertEquals(0, sdk.verifySignature(103, vo.getSignatureCert(), DATA, sign));
	}

	@Test
	public void certificateTimeAgainstTheServerDate() {
		String device = init().getCipherDeviceId();
		apply(103, "c1");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		assertEquals(0, sdk.checkCertTime(APP, day.format(new Date(now)), device, "c1"));
		// Days are converted as n * 86400000L in long arithmetic; 350 * 86400000 is
		// 30,240,000,000, which would overflow an int. A server date 350 days ahead gives 101, 400
		// days ahead gives 102, and an unknown container gives -1.
		assertEquals(101, sdk.checkCertTime(APP, day.format(new Date(now + 350 * 86400000L)), device, "c1"));
		assertEquals(102, sdk.checkCertTime(APP, day.format(new Date(now + 400 * 86400000L)), device, "c1"));
		assertEquals(-1, sdk.checkCertTime(APP, day.format(new Date(now)), device, "none"));
	}

	@Test
	public void generatedKeyTakesImportedCertificates() throws Exception {
		String device = init().getCipherDeviceId();
		// Each import algorithm gets its own container, so the runs share nothing but the device
		// id.
		for (int algorithm : new int[] {202, 206}) {
			String cid = "g" + algorithm;
			ResultVo key = sdk.generateKeyPair(APP, 103, cid, device, server.url());
			assertEquals(0, key.getResultCode());
			Map<?, ?> list = (Map<?, ?>) sdk.getContainerIdList(APP, device).getContainerIdList().get(0);
			// A generated key pair without a certificate is listed with "false" until
			// importCertInfo succeeds.
			assertEquals("false", list.get(cid));
			sdk.modPin("", "11223344", cid, 103);
			String[] issued = server.issue(key.getPublicKey(), "李四");
			assertEquals(0, sdk.importCertInfo(APP, 103, device, cid, "11223344", issued[0], issued[1], issued[2], algorithm));
			list = (Map<?, ?>) sdk.getContainerIdList(APP, device).getContainerIdList().get(0);
			assertEquals("true", list.get(cid));
			byte[] cipher = sdk.asyEncrypt(103, issued[1], DATA);
			assertArrayEquals(DATA, sdk.asyDecrypt(103, cipher, "11223344", cid));
		}
	}

	@Test
	public void changedDeviceLosesItsKeys() {
		init();
		apply(103, "c1");
		// Changing the device model makes the next initSDK drop the container stored under the old
		// device.
		ShadowBuild.setModel("another phone");
		init();
		assertNull(sdk.getCert(APP, 0, "c1"));
	}
}
