package com.renlelio.SecureCredential.pinpad;

import android.content.Context;

import com.renlelio.SecureCredential.dialog.PinTask;
import com.renlelio.SecureCredential.service.BaseService;

import java.util.concurrent.CountDownLatch;

/**
 * PIN pad for one PIN (layout inputpin). pin is the PIN as entered and inputPin the same hashed as
 * the key operations take it; inputPin stays "" when the pad was left with Back.
 */
public class PinInputThread extends PinTask {
	public String inputPin = "";

	public PinInputThread(CountDownLatch latch, Context context, BaseService service, String appId,
			String containerId) {
		super(latch, context, service, appId, containerId);
	}

	public void run() {
		runPad("inputpin", "pininputdata");
	}

	@Override
	protected void onDone(String[] pins) {
		pin = pins[0];
		inputPin = service.hashPin(pin);
		finish(0);
	}
}
