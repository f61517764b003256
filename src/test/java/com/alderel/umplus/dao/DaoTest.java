/*
 * Round-trip tests of the local DAOs on Robolectric's application context. Each test stores rows,
 * reads them back, updates and deletes them. Together they cover app licences, accounts,
 * certificates kept per account name, app info and the operation log.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.AppInfoEx;
import com.alderel.umplus.model.AppLicence;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.OperationLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local store: each DAO call closes the database and the next one reopens it. */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void appLicenceRoundTrip() {
		AppLicenceDao dao = new AppLicenceDao(ctx);
		// An empty table still yields an object from queryAppLicence, just with a null appid. A
		// lookup by an unknown appid, as at the end of the test, returns null.
		assertEquals(null, dao.queryAppLicence().getAppid());
		AppLicence l = new AppLicence();
		// The appid contains a quote, and it must survive storing, lookup, update and deletion by
		// appid.
		l.setAppid("O'Brien");
		l.setApppackagename("com.eltevo.shmh");
		l.setLicence("abc");
		l.setNotAfter("2030-01-01 00:00:00");
		int id = dao.addAPPLicence(l);
		AppLicence read = dao.getAppLicenceByAppID("O'Brien");
		assertEquals(id, read.getId());
		assertEquals("com.eltevo.shmh", read.getApppackagename());
		read.setLicence("def");
		dao.updateAppLicence(read);
		assertEquals("def", dao.getAppLicenceByID(id).getLicence());
		assertEquals(1, dao.getCount());
		dao.deleteAppLicenceByAppID("O'Brien");
		assertNull(dao.getAppLicenceByAppID("O'Brien"));
	}

	@Test
	public void accountIsReplacedOnEachLoginAndTheLatestIsLoggedIn() {
		AccountDao dao = new AccountDao(ctx);
		assertNull(dao.getLoginAccount());
		dao.add(new Account("alice", "p", 1, 1, "Alice", "id1", "", 1, "app", "token1"));
		dao.add(new Account("bob", "p", 2, 1, "Bob", "id2", "", 1, "app", "tokenB"));
		// Adding a name that already exists replaces that account: the count stays at 2, the
		// newest token is read back through getOrgName, and the account added last becomes the
		// login account.
		dao.add(new Account("alice", "p", 1, 1, "Alice", "id1", "", 1, "app", "token2"));
		assertEquals(2, dao.count());
		assertEquals("token2", dao.queryByName("alice").getOrgName());
		assertEquals("alice", dao.getLoginAccount().getName());
		Account alice = dao.getLoginAccount();
		// Status -1 takes the account out of the login, so the other stored account becomes the
		// login account. Once that one is deleted, no login account is left.
		alice.setStatus(-1);
		dao.update(alice);
		assertEquals("bob", dao.getLoginAccount().getName());
		dao.deleteByName("bob");
		assertNull(dao.queryByName("bob"));
		assertNull(dao.getLoginAccount());
	}

	@Test
	public void certsBelongToTheirAccount() {
		CertDao dao = new CertDao(ctx);
		Cert c = new Cert();
		c.setEnvsn("req1");
		c.setCerttype("个人移动证书_ALDEREL");
		c.setStatus(Cert.STATUS_UPLOAD_PKCS10);
		dao.addCert(c, "alice");
		Cert read = dao.getCertByEnvsn("req1", "alice");
		// Certificates are looked up together with their owner's name, so the same request number
		// under another account finds nothing.
		assertNull(dao.getCertByEnvsn("req1", "bob"));
		read.setStatus(Cert.STATUS_DOWNLOAD_CERT);
		read.setCertsn("0a1b");
		dao.updateCert(read, "alice");
		assertEquals("0a1b", dao.getCertByID(read.getId()).getCertsn());
		assertEquals(1, dao.getAllCerts("alice").size());
		assertEquals(0, dao.getAllCerts("bob").size());
		dao.deleteCert(read.getId());
		assertNull(dao.getCertByID(read.getId()));
	}

	@Test
	public void appInfoAndLogAreStored() {
		AppInfoDao apps = new AppInfoDao(ctx);
		AppInfoEx app = new AppInfoEx();
		app.setAppidinfo("a1");
		app.setName("办事");
		apps.addAPPInfo(app);
		assertEquals("办事", apps.getAppInfoByAppID("a1").getName());
		assertNull(apps.getAppInfoByAppID("a2"));
		OperationLog log = new OperationLog();
		log.setType(OperationLog.LOG_TYPE_SIGN);
		log.setMessage("m");
		// The first log added to a fresh store is expected to return 1.
		assertEquals(1, new LogDao(ctx).addLog(log, "alice"));
	}
}
