package com.renlelio.SecureCredential.pinpad;

import android.content.Context;

import com.renlelio.SecureCredential.dialog.PinTask;
import com.renlelio.SecureCredential.service.BaseService;

import java.util.concurrent.CountDownLatch;

/**
 * PIN pad for changing the container's PIN (layout changepin): the old PIN and the new one twice.
 * The old PIN is checked first; a wrong one ends the pad with errorCount 1. appKey and newPin are
 * the old and new PIN hashed as the SDK takes them; newPin stays "" when the pad was left with Back.
 */
public class PinChangeThread extends PinTask {
	public int errorCount;
	public String newPin = "";
	public String appKey = "";

	public PinChangeThread(CountDownLatch latch, Context context, BaseService service, String appId,
			String containerId) {
		super(latch, context, service, appId, containerId);
	}

	public void run() {
		runPad("changepin", "pininputdata_old", "pininputdata_one", "pininputdata_two");
	}

	@Override
	protected void onDone(String[] pins) {
		if (!pins[1].equals(pins[2])) {
			showMessage("两次输入的pin不同");
			return;
		}
		appKey = service.hashPin(pins[0]);
		if (service.checkPin(appKey, pinLabel).getResultCode() != 0) {
			errorCount++;
			finish(-1);
			return;
		}
		newPin = service.hashPin(pins[1]);
		finish(0);
	}
}
