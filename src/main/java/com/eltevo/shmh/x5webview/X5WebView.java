/*
 * An X5 SDK WebView that enables JavaScript and installs its own WebViewClient. That client
 * forwards page start, page finish and load errors to one optional listener.
 */
package com.eltevo.shmh.x5webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The tabs' web view: pages load in it with JavaScript on; page start, finish and errors go to
 * one listener.
 */
public class X5WebView extends WebView {

	public interface SaasWebviewListener {
		void onReceivedError(WebView view, int errorCode);

		void onPageStarted(WebView view, String url, Bitmap favicon);

		void onPageFinished(WebView view, String url);
	}

	private SaasWebviewListener saasWebviewListener;

	/**
	 * Each callback runs the SDK's default handling first, then the listener if one is set. The
	 * listener is read at each event, so it can be set or changed at any time.
	 */
	private final WebViewClient client = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (saasWebviewListener != null) {
				saasWebviewListener.onPageStarted(view, url, favicon);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (saasWebviewListener != null) {
				saasWebviewListener.onPageFinished(view, url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// The description and failing URL are dropped; the listener gets only the view and the
			// code.
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (saasWebviewListener != null) {
				saasWebviewListener.onReceivedError(view, errorCode);
			}
		}
	};

	public X5WebView(Context context) {
		super(context);
		init();
	}

	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Calling setWebViewClient again elsewhere would replace this client and stop the listener
		// calls.
		setWebViewClient(client);
		getSettings().setJavaScriptEnabled(true);
	}

	public void setSaasWebviewListener(SaasWebviewListener saasWebviewListener) {
		this.saasWebviewListener = saasWebviewListener;
	}

	/** True while the page is scrolled to its top, where a pull may refresh it. */
	public boolean isClampedY() {
		// getWebScrollY is the content's vertical scroll offset, and zero means the content is at
		// its top.
		return getWebScrollY() == 0;
	}
}
