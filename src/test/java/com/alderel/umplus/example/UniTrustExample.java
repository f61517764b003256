package com.alderel.umplus.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alderel.umplus.dao.MainActivity;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umsp.UmspServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.concurrent.Callable;

/**
 * A calling app using UniTrust against the stand-in UMSP/CA server. Start:
 * mvn -q test-compile exec:exec@run-app -Dapp.args=com.alderel.umplus.example.UniTrustExample
 */
public class UniTrustExample {

	public static void main(String[] args) throws Exception {
		UmspServer server = UmspServer.start(UmspServer.DEFAULT_PORT);
		final Activity app = Robolectric.buildActivity(Activity.class).setup().get();
		final UniTrust uniTrust = new UniTrust(app, false);
		System.out.println("loadLicense     " + run(app, () -> uniTrust.loadLicense("appID=fb9cd5a695a348218916c9048b5b245e"
				+ "&authKeyID=k1&appPackageName=com.eltevo.shmh&sigAlg=SHA256withRSA&signature=c2ln")));
		System.out.println("getLoginRequest " + run(app, () -> uniTrust.getLoginRequest("accountUID=alice")));
		System.out.println("getCertByID     " + run(app, () -> uniTrust.getCertByID("certID=1")));
		server.stop();
	}

	/** UniTrust blocks its caller, so it runs off the main thread (for 30 s at most) while the main thread starts its screens. */
	public static String run(Activity app, final Callable<String> op) throws Exception {
		final String[] out = new String[1];
		Thread t = new Thread(() -> {
			try {
				out[0] = op.call();
			} catch (Exception e) {
				out[0] = e.toString();
			}
		});
		t.start();
		long end = System.currentTimeMillis() + 30000;
		while (t.isAlive() && System.currentTimeMillis() < end) {
			Intent next = Shadows.shadowOf(app).getNextStartedActivity();
			if (next != null) {
				Robolectric.buildActivity(MainActivity.class, next).setup();
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return out[0];
	}
}
