/*
 * Hosts a WebView that follows links itself, except for the login form's address, which is turned
 * into a UserLoginRequest on the app's shared Client. onCreate registers loginListener with that
 * client and onDestroy removes it. The listener picks out the answer to this screen's own request
 * and hands it to onLogin on the UI thread. A successful login is stored in shared preferences and
 * in AppContext, announced to the LoginListeners, and then the screen closes.
 */
package com.eltevo.shmh;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.UtilContent;
import com.eltevo.context.AppContext;
import com.eltevo.json.client.Client;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.moudle.UserLoginRequest;
import com.eltevo.moudle.UserLoginResponse;
import com.eltevo.shmh.util.MD5;

import java.util.HashMap;

/**
 * Shows the page WEBVIEW_URL with its title; back goes back in the page's history first. IS_ZWDT
 * marks the government service hall, a desktop site, which is fitted to the screen. The login page's
 * form (baseloginUrl + "UserLogin") is sent by the app, which keeps the login and tells the screens.
 */
public class WebViewActivity extends Activity {

	private WebView webView;
	private TextView tvTitle;
	private UserLoginRequest loginRequest;

	/**
	 * The client is shared by the whole app, so this listener also sees other screens' answers;
	 * only the response to the request sent from this screen is handled.
	 */
	private Client.OnReceiveListener loginListener = new Client.OnReceiveListener() {

		@Override
		public void onReceive(final Response response, Request request, Object tag) {
			if (request == loginRequest && response instanceof UserLoginResponse) {
				// The toast and the views are touched only on the UI thread, whatever thread the
				// client calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onLogin((UserLoginResponse) response);
					}
				});
			}
		}

		@Override
		public void rateOfProgress(int p) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		webView = (WebView) findViewById(R.id.webview_web);
		tvTitle = (TextView) findViewById(R.id.webview_tv_title);
		ImageView ivBack = (ImageView) findViewById(R.id.webview_iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Wide viewport plus overview mode lay out a desktop-width page at its full width and zoom
		// it out to fit the screen.
		if (getIntent().getBooleanExtra("IS_ZWDT", false)) {
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
		}
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load any other address. Returning true stops
				// the form's address from loading, and the form goes out through the client
				// instead.
				if (!url.startsWith(AppContext.baseloginUrl + "UserLogin")) {
					return false;
				}
				login(Uri.parse(url));
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				tvTitle.setText(title);
			}
		});
		// The listener is registered before the page loads, so it is in place for any form sent
		// from that page; onDestroy removes it, so the shared client keeps no reference to a
		// closed screen.
		AppContext.getInstance().getClient().addOnReceiveListener(loginListener);
		webView.loadUrl(getIntent().getStringExtra("WEBVIEW_URL"));
	}

	/** Sends the login form's fields, the password as its MD5, as ThirdBinDingPhoneActivity sends it. */
	private void login(Uri form) {
		HashMap<String, String> properties = new HashMap<String, String>();
		for (String name : form.getQueryParameterNames()) {
			properties.put(name, form.getQueryParameter(name));
		}
		// Overwrites the plain psd copied above. Example: UserLogin?name=a&psd=x gives name=a and
		// psd set to the MD5 of x.
		properties.put("psd", MD5.getMD5(form.getQueryParameter("psd")));
		loginRequest = new UserLoginRequest();
		loginRequest.setParameters(properties);
		AppContext.getInstance().getClient().asyncSendRequest(loginRequest);
	}

	/** Shows the server's message; on status 0 keeps the login that the side menu reads and closes. */
	private void onLogin(UserLoginResponse response) {
		Toast.makeText(this, response.getMsg(), Toast.LENGTH_SHORT).show();
		// On a non-zero status only the message shows, and the page stays open for another try.
		if (response.getStatus() != 0) {
			return;
		}
		getSharedPreferences(UtilContent.MH_SHARED, MODE_PRIVATE).edit()
				.putString(UtilContent.MH_USERID, response.getUsername())
				.putString(UtilContent.MH_SESSIONID, response.getGuid())
				.putBoolean(UtilContent.MH_ISSHOWMOBILE, response.isydbg())
				.putString(UtilContent.MH_MOBILE_URL, response.getYdbgurl())
				.putString(UtilContent.MH_MOBILE_CONTENT, "移动办公").apply();
		AppContext.getInstance().setUserId(response.getUsername());
		AppContext.getInstance().setSessionId(response.getGuid());
		AppContext.getInstance().notifyLogin(response.getUsername());
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		AppContext.getInstance().getClient().removeOnReceiveListener(loginListener);
		webView.destroy();
		super.onDestroy();
	}
}
