/*
 * Receives broadcasts and only logs each intent's action under the "zptest" tag; it keeps no state
 * and does nothing else.
 */
package com.eltevo.pushservice.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltevo.shmh.util.LogUtil;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

	private static final String TAG = "zptest";

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(TAG, "broadcast receiver action: " + intent.getAction().toString());
	}
}
