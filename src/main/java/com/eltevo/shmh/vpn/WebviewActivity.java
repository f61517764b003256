/*
 * Shows a web page in a WebView and lets the page start a VPN login by opening a .../cmd/connvpn
 * URL with user and pwd query parameters. onCreate reads the url extra, sets up the WebView, loads
 * the page and, if an office login was saved before, logs into the VPN again with the stored
 * credentials. The URL handler takes out the credentials and calls VPNManager.loginVpn through
 * initVPN. Whether the result comes at once or through the callback, it loads a result URL built
 * by getHandlerUrl and saves the credentials on success. Downloads are fetched with the page's
 * cookies and opened by file type.
 */
package com.eltevo.shmh.vpn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.eltevo.shmh.R;
import com.eltevo.shmh.download.OpenFile;
import com.eltevo.shmh.util.SDCardUtil;
import com.eltevo.shmh.util.UtilToast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class WebviewActivity extends Activity {

	private WebView webview;
	/**
	 * Keys for intent extras; getIntentValue reads the literal "url", which equals WEBURL.
	 */
	public static final String WEBURL= "url";
	public static final String WEBTITLE= "webtitle";
	/**
	 * Compared without regard to case against each navigated URL; a match closes the activity.
	 */
	public static final String FINISH_TAG = "CMD/BACK";
	private String url;
	private Context context;
	private final String TAG = "WebviewActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_two);
		context = this;
		webview = (WebView) findViewById(R.id.webivew);
		getIntentValue();
		setWebview();
		loadUrl();
		// Runs after loadUrl, so the VPN login, which reports asynchronously, does not hold back
		// the first page load.
		maybeInitVpn();
	}

	private void maybeInitVpn() {
		
		
		SharedPreferences sp = getSharedPreferences("MH_SHARED", Context.MODE_PRIVATE);
		String uid = sp.getString("MH_OFFICE_UID", "");
		String pwd = sp.getString("MH_OFFICE_PWD", "");
		// The flag and credentials are written by saveOfficeLoginInfo after a successful login
		// started by the page.
		boolean isLoginOffice = sp.getBoolean("MH_ISLOGINOFFICE", false);
		if(isLoginOffice)
		{
			Log.i("xlftest", "maybeInitVpn111");
			// The result is only logged; the page is not reloaded after this login.
			VPNManager.loginVpn(uid, pwd, new VPNManager.VpnCallback() {
				public void onLogout(boolean bDelegate, int iRetMsgID,String strMsg, Object[] param) {
				}

				public void onLogin(boolean bDelegate, int iRetMsgID,String strMsg, Object[] param) {
					Log.i("xlftest", "maybeInitVpn222");
				}
					
				
			}, null);
		}
		else
		{
			Log.i("xlftest", "maybeInitVpn333");
			// With no saved office login, all WebView cookies are removed, so no earlier session
			// carries over.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			
		}
	}

	private void getIntentValue() {
		url = getIntent().getStringExtra("url");
		Log.i("zptest", "url:"+url);
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebview() {
		webview.getSettings().setJavaScriptEnabled(true);// 支持js
		
		webview.setWebViewClient(new WebViewClient() {
			// Returning true stops the WebView from navigating on its own: other URLs are loaded
			// explicitly, connvpn URLs are replaced by the result page, and the close tag ends the
			// activity.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 不记录查询参数，其中可能含有用户名和密码
				Log.i("zptest", "load url: "+(url != null ? url.split("\\?")[0] : null));
				CookieManager cm = CookieManager.getInstance();
				String cookie = cm.getCookie(url);
				Log.i("zptest", "has cookie: "+(cookie != null));
				
				if(url!=null&&url.contains("?")&&url.contains("user")&&url.contains("pwd")&&url.contains("/cmd/connvpn")){
					URL temp;
					try {
						temp = new URL(url);
					} catch (MalformedURLException e) {
						e.printStackTrace();
						Log.e("zptest", "url格式不正确");
						return false;
					}
					String[] parames=temp.getQuery().split("&");
					// 服务器的地址
					String host = temp.getProtocol()+"://"+temp.getAuthority()+temp.getPath();
					StringBuffer sb = new StringBuffer();
					// url中带的用户名和密码
					String uid = "";
					String pwd = "";
					for (int i = 0; i < parames.length; i++)// user和pass的提取
					{
						// A limit of 2 keeps values that contain an equals sign, and a pair with
						// no value gives an empty string; values are used without URL decoding.
						String[] pair = parames[i].split("=", 2);
						String key = pair[0];
						String value = pair.length > 1 ? pair[1] : "";
						if(key.equals("user"))// 用户名
						{
							uid = value;
						}
						else if(key.equals("pwd"))// 登录密码
						{
							pwd = value;
						}
						else
						// 其它参数原样组装
						{
							// Each kept pair gets a trailing ampersand, for example x=1&;
							// getHandlerUrl strips the last one.
							sb.append(key+"="+value+"&");
						}
					}
					// If user or pwd is empty, the method returns false and the WebView loads the
					// connvpn URL itself.
					if (uid.equals("") || pwd.equals("")) {
						Log.e(TAG, "user or psw is empty");
						return false;
					}
					initVPN(view, host, sb.toString(), uid, pwd);// vpn的初始化
				} else {
					// Upper-casing makes the check ignore case, so cmd/back also closes the
					// activity.
					if(url.toUpperCase().contains(FINISH_TAG)){
						finish();
						return true;
					}
					view.loadUrl(url);
				}
				return true;
			}
		});
		webview.setWebChromeClient(new MyWebChromeClient());
		// Exposed to the page's scripts as the object connectvpn.
		webview.addJavascriptInterface(new JavaScriptInterface(), "connectvpn");
		webview.setDownloadListener(new MyWebviewDownLoadLinstener());
	}

	/**
	 * Sets the flag that maybeInitVpn reads the next time the activity starts.
	 */
	private void saveOfficeLoginInfo(String finalUid, String finalPwd) {
		Context context = WebviewActivity.this.context;
		SharedPreferences sp = getSharedPreferences(
				"MH_SHARED", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("MH_ISLOGINOFFICE", true);
		editor.putString("MH_OFFICE_UID", finalUid);
		editor.putString("MH_OFFICE_PWD", finalPwd);
		editor.commit();
	}

	private void loadUrl() {
		if(url!=null&&!url.equals("")){
			webview.loadUrl(url);
		}else{
			Log.e(TAG, "url为null");
		}
		
	}
	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and leaves the activity only when there is
		// none.
		if(webview.canGoBack()){
			webview.goBack();
		}else{
			super.onBackPressed();
		}
	}
	final class JavaScriptInterface {
		public JavaScriptInterface() {
		}

		@JavascriptInterface
		public void clickOnAndroid() {
			runOnUiThread(new Runnable() {
				public void run() {

				}
			});
		}
	}

	class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			return super.onJsAlert(view, url, message, result);
		}
	}
	
	private String getHandlerUrl(int state,String param,String host){
		String hostNew = "";
		if(state==VPNManager.VPN_STATUS_SUCCESS){
			hostNew = host.replace("/cmd/connvpn", "/cmd/vpnseccess");
		}else if(state==VPNManager.VPN_STATUS_FAIL){
			hostNew = host.replace("/cmd/connvpn", "/cmd/vpnfailled");
		}
		String tempFinalUrl = hostNew;
		// An empty param gives the bare host with no question mark.
		if(!param.toString().equals("")){
			tempFinalUrl = hostNew+"?"+param.toString();
		}
		String finalUrl = tempFinalUrl;
		
		Log.i(TAG, "tempFinalUrl: "+tempFinalUrl);
		if(tempFinalUrl.endsWith("&")){
			finalUrl = tempFinalUrl.substring(0, tempFinalUrl.length()-1);
		}
		return finalUrl;
	}
	
	/**
	 * 通过文件名返回类型
	 * @param contentDisposition	文件名信息
	 * @return	最后一个"."之后的扩展名
	 */
	private String getFileType(String contentDisposition){
		// For attachment; filename="a.pdf" the result is pdf once the closing quote is removed.
		// With no dot, lastIndexOf gives -1, so the whole header minus its quotes is returned.
		if (contentDisposition == null) {
			return "";
		}
		String type = contentDisposition.substring(contentDisposition.lastIndexOf(".")+1, contentDisposition.length()).replace("\"", "");
		Log.i("zptest", "type: "+type);
		return type;
	}

	private void initVPN(final WebView view, final String host,
			final String param, String user, String psw) {
		final String finalUid = user;
		final String finalPwd = psw;
		// The callback names its own array arg, so param inside onLogin still refers to the query
		// string of the outer method.
		int state = VPNManager.loginVpn(user, psw, new VPNManager.VpnCallback() {
			
			@Override
			public void onLogout(boolean bDelegate, int iRetMsgID,
					String strMsg, Object[] param) {
			}
			
			@Override
			public void onLogin(boolean bDelegate, int state, String strMsg,
					Object[] arg) {
				// Reached only when the result comes later; it builds the same result URL as the
				// immediate path below.
				String finalUrl = getHandlerUrl(state,param,host);
				view.loadUrl(finalUrl);
				if(state == VPNManager.VPN_STATUS_SUCCESS){
					saveOfficeLoginInfo(finalUid,finalPwd);
				}
			}
		}, null);
		// CALLBACK (3) is skipped because onLogin will deliver the outcome later, so the result
		// page loads once whichever way the result arrives.
		if(state == VPNManager.VPN_STATUS_SUCCESS||state == VPNManager.VPN_STATUS_FAIL){
			String finalUrl = getHandlerUrl(state,param,host);
			view.loadUrl(finalUrl);
			if(state == VPNManager.VPN_STATUS_SUCCESS){
				saveOfficeLoginInfo(finalUid,finalPwd);
			}
		}
	}
	
	private class MyWebviewDownLoadLinstener implements DownloadListener {

		@SuppressLint("NewApi")
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("zptest", "fujian url: "+url+"  thread: "+Thread.currentThread().getName() +"minetype: "+mimetype+" contentDisposition: "+contentDisposition);
			String type = getFileType(contentDisposition);
			// The extension from the Content-Disposition header goes with the URL; a missing
			// header gives an empty type.
			SDCardUtil util = new SDCardUtil(url, type);
			CookieManager cookieManager = CookieManager.getInstance();
			// The WebView's cookies for this URL are passed on, so the download uses the same
			// session as the page.
			String cookieStr = cookieManager.getCookie(url);
			Log.i("xlftest", "has cookie:"+(cookieStr != null));
			util.setDownloadListener(new SDCardUtil.DownloadListener() {
				
				@Override
				public void onSuccess(File folder) {
					//开启一个activity，通过意图将文件格式传进去
						Intent in = OpenFile.openFile(folder.getAbsolutePath());	
						// A null intent means OpenFile has no handler for this file, which is
						// reported with a toast.
						if(in != null){
							startActivity(in);
						}else{
							Toast.makeText(context, "未知格式文件，无法打开", Toast.LENGTH_SHORT).show();
						}
				}
				
				@Override
				public void onfailue(String type) {
					// The failure text from SDCardUtil is shown unchanged.
					UtilToast.show(context, type);
				}
			});
			util.startLoad(cookieStr);
		}
		
	}
}
