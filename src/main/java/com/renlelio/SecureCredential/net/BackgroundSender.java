/*
 * Sends a JSON request through HttpClient2.request on a new thread for each start() call, drops
 * the HttpRes and logs only an HttpException.
 */
package com.renlelio.SecureCredential.net;

import android.content.Context;

import com.renlelio.SecureCredential.util.GetLog;

/**
 * Sends a request on a thread of its own and forgets the answer.
 */
public class BackgroundSender {
	private Object model;
	private Context context;
	private String appKey;

	public BackgroundSender(Object model, Context context, String appKey) {
		this.model = model;
		this.context = context;
		this.appKey = appKey;
	}

	public void start() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The server address is read from HttpClient2 when this line runs, not when
					// the sender was created.
					new HttpClient2().request(context, model, appKey);
				} catch (HttpException e) {
					GetLog.ShowLog("BackgroundSender", e.getMessage(), "E");
				}
			}
		}).start();
	}
}
