package com.eltevo.shmh.vpn;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.eltevo.context.AppContext;
import com.eltevo.shmh.R;
import com.eltevo.shmh.download.Downloader;
import com.eltevo.shmh.download.OpenFile;
import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.util.SDCardUtil;
import com.eltevo.shmh.util.UtilToast;
import com.eltevo.shmh.view.CameraOrPictureDialog;
import com.sangfor.ssl.BaseMessage;
import com.sangfor.ssl.IConstants;
import com.sangfor.ssl.LoginResultListener;
import com.sangfor.ssl.OnStatusChangedListener;
import com.sangfor.ssl.RandCodeListener;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuthManager;
import com.sangfor.ssl.StatusChangedReason;
import com.sangfor.ssl.common.ErrorCode;

import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the login and rand-code listeners so the auth manager reports login progress and
 * outcome back to this activity.
 */
public class VPNWebviewActivity extends Activity implements LoginResultListener, RandCodeListener {

    private final String TAG = "vpnTest";
    /**
     * Parsed with new URL in doVpnLogin; if parsing fails, the exception is caught there and no
     * login starts.
     */
    private static String VPN_IP = "http://vpn.portal.example"; //线上
    private static String VPN_PORT = "443";//线上
    /**
     * Set together in shouldOverrideUrlLoading just before a login starts, then read back in
     * onLoginSuccess; vpn_param holds the non-credential query pairs, each followed by "&".
     */
    private String vpn_host, vpn_param, vpn_uid, vpn_pwd;
    /**
     * One name serves two roles: it is the scheme of the alert prefix that pages use to call
     * native code, and the JS object whose function callbackJS invokes.
     */
    public static final String MY_JS_BRIDGE = "androidSHMH";
    public static final String WEBTITLE = "webtitle";
    public static final String WEBURL = "url";
    /**
     * Matched against the upper-cased URL anywhere in it, so "cmd/back" in any letter case closes
     * the activity.
     */
    public static final String FINISH_TAG = "CMD/BACK";

    /**
     * Request codes that onActivityResult uses to tell which pending upload callback receives the
     * picked or captured files.
     */
    public static final int WEB_FILES_REQUEST = 209;
    public static final int WEB_FILES_ABOVE_L_REQUESt = 210;
    public static final int WEB_CAREMA_L = 211;

    /**
     * JS方法的完整信息
     */
    private final static String JS_REQUEST_PREFIX = MY_JS_BRIDGE + ":///request?";
    /**
     * 调用Js方法的包名
     */
    private final static String JS_REQUEST_CLASS_KEY = "class";
    /**
     * Js方法名
     */
    private final static String JS_REQUEST_METHOD_KEY = "method";
    /**
     * Js方法携带的参数
     */
    private final static String JS_REQUEST_PARAMETERS_KEY = "params";
    /**
     * js回调的参数
     */
    private final static String JS_REQUEST_CODE_KEY = "code";

    private Context context;
    private ImageView ivRefresh;
    private WebView webview;
    private LinearLayout llempty;
    private String url;
    /**
     * Set by onReceivedError and cleared at the next onPageStarted; while true, onPageFinished
     * leaves the webview hidden.
     */
    private boolean loadError = false;
    private SangforAuthManager mSFManager = null;
    private IConstants.VPNMode mVpnMode = IConstants.VPNMode.L3VPN;
    private CameraOrPictureDialog cameraOrPictureDialog;
    /**
     * Pending upload callbacks, each stored before its picker starts and cleared after its single
     * delivery in onActivityResult.
     */
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public ValueCallback<Uri> uploadMessage;
    /**
     * URI handed to the camera as output; onActivityResult falls back to it when the camera result
     * carries no URI.
     */
    private Uri imageUri;
    private int VPN_STATUS = -100;

    /**
     * The order matters: the views must be found before setWebview attaches listeners, and
     * getIntentValue must fill url before loadUrl reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_two);
        context = this;
        webview = (WebView) findViewById(R.id.vpn_webview);
        llempty = (LinearLayout) findViewById(R.id.vpn_layout_empty);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        getIntentValue();
        setWebview();
        loadUrl();
    }


    // VPN操作开始
    private void initVpn() {
        try {
            mSFManager = SangforAuthManager.getInstance();
            mSFManager.setLoginResultListener(VPNWebviewActivity.this);
            // 设置认证连接超时
            mSFManager.setAuthConnectTimeOut(3);
            mSFManager.addStatusChangedListener(new OnStatusChangedListener() {
                @Override
                public void onStatusCallback(IConstants.VPNStatus vpnStatus, StatusChangedReason
                        statusChangedReason) {
                    LogUtil.i(TAG, "onStatusCallback: " + (vpnStatus == IConstants.VPNStatus
                            .VPNONLINE ? "在线" : "离线"));
                }
            });
        } catch (SFException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "初始化vpn");
    }

    /**
     * Starts the login asynchronously, and the outcome arrives in onLoginSuccess or onLoginFailed.
     * Any exception, including a malformed VPN_IP, is only printed, so the page stays where it
     * was.
     */
    private void doVpnLogin(String USER_NAME, String USER_PASSWD) {
        try {
            //启动VPN登录
            URL mVpnAddressURL = new URL(VPN_IP);
            mSFManager.startPasswordAuthLogin(getApplication(), VPNWebviewActivity.this,
                    mVpnMode, mVpnAddressURL, USER_NAME, USER_PASSWD);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginSuccess() {
        AppContext.getInstance().setSignVpnSuccess(true);
        LogUtil.i(TAG, "vpn登录成功!");
        String finalUrl = getHandlerUrl(VPN_STATUS, vpn_param, vpn_host);
        LogUtil.i(TAG, "final:" + finalUrl);
        webview.loadUrl(finalUrl);
        saveOfficeLoginInfo(vpn_uid, vpn_pwd);
    }

    /**
     * Persists the online flag and the user and password taken from the intercepted link into
     * AppContext's web preferences.
     */
    private void saveOfficeLoginInfo(String finalUid, String finalPwd) {
        AppContext.getInstance().getWebSp().setIsOnLine(true);
        AppContext.getInstance().getWebSp().setUserName(finalUid);
        AppContext.getInstance().getWebSp().setUserPsd(finalPwd);
    }

    @Override
    public void onShowRandCode(Drawable drawable) {
        // 有些情况需要手动输入验证码
        // drawable就是需要展示出来的验证码
    }

    /**
     * Clears the success flag and every WebView cookie, then reloads the current page so it
     * renders without the old session.
     */
    @Override
    public void onLoginFailed(ErrorCode errorCode, String msg) {
        LogUtil.i(TAG, "onLoginFailed: " + errorCode + "   vpn失败" + msg);
        AppContext.getInstance().setSignVpnSuccess(false);
        cleanCookie();
        webview.reload();
    }

    @Override
    public void onLoginProcess(int step, BaseMessage baseMessage) {
        LogUtil.i(TAG, "onLoginProcess: " + "需要下一步验证" + baseMessage);
    }

    // VPN操作结束

    private void cleanCookie() {
        // Clears the whole WebView cookie store, not only the cookies of the VPN site.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void getIntentValue() {
        // May be null or empty if the intent lacks the extra; loadUrl checks for both and loads
        // nothing in that case.
        url = getIntent().getStringExtra(WEBURL);
        LogUtil.i("zptest", "url:：：：：" + url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setWebview() {
        // Hides both the page and the retry layout while reloading; onPageFinished shows the page
        // again, or onReceivedError shows the retry layout.
        ivRefresh.setOnClickListener(new View.OnClickListener() { // 重新加载网页
            @Override
            public void onClick(View view) {
                webview.reload();
                webview.setVisibility(View.GONE);
                llempty.setVisibility(View.GONE);
            }
        });
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        // 存在安全风险   限制WebView的使用
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(true);
        // Content and file access stay on, but pages loaded from file URLs cannot read other file
        // URLs or any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String
                    failingUrl) {
                // The retry layout replaces the webview one second later; the flag also stops
                // onPageFinished from revealing the failed page.
                loadError = true;
                if (loadError) {
                    LogUtil.i("zptest", "loadError");
                    webview.postDelayed(new Runnable() {
                        public void run() {
                            webview.setVisibility(View.GONE);
                            llempty.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                } else {
                    webview.setVisibility(View.VISIBLE);
                    llempty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                LogUtil.i(TAG, s);

                // A new load clears the previous error; if the last load failed, the webview stays
                // hidden until this load finishes cleanly.
                llempty.setVisibility(View.GONE);
                if (loadError) {
                    webview.setVisibility(View.GONE);
                }
                loadError = false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                if (!loadError) {
                    webview.setVisibility(View.VISIBLE);
                }
            }

            // Three outcomes: a credential-bearing connvpn link starts a VPN login, a URL with the
            // back tag closes the activity, and any other URL is loaded in this same webview.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 不在日志中输出url中的账号密码
                LogUtil.i("zptest", "load url: " + (url != null && url.contains("pwd")
                        ? url.split("\\?")[0] : url));
                CookieManager cookieManager = CookieManager.getInstance();
                String cookies = cookieManager.getCookie(url);
                LogUtil.i("zptest", "cookie: " + (cookies != null ? "present" : "none"));
                if (url != null && url.contains("?") && url.contains("user") && url.contains
                        ("pwd") && url.contains("/cmd/connvpn")) {
                    //移动办公vpn操作
                    URL temp;
                    try {
                        temp = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        Log.e("zptest", "url格式不正确");
                        return false;
                    }
                    String query = temp.getQuery();
                    String[] keyValue = query.split("&");
                    String host = temp.getProtocol() + "://" + temp.getAuthority() +
                            temp.getPath();
                    StringBuffer sb = new StringBuffer();
                    String user = "", psw = "";
                    // Each pair is split on its first "=" only, so values may contain "=", and a
                    // missing value becomes "". Values are kept undecoded. Example:
                    // user=u&pwd=p&a=1&b=x=y gives user u, psw p and sb "a=1&b=x=y&".
                    for (int i = 0; i < keyValue.length; i++) {
                        String[] pair = keyValue[i].split("=", 2);
                        String k = pair[0];
                        String v = pair.length > 1 ? pair[1] : "";
                        if (k.equals("user")) {
                            user = v;
                        } else if (k.equals("pwd")) {
                            psw = v;
                        } else {
                            sb.append(k + "=" + v + "&");
                        }
                    }
                    // Returning true stops the WebView from opening the link; navigation happens
                    // only after onLoginSuccess loads the rebuilt URL.
                    if (!user.equals("") && !psw.equals("")) {
                        vpn_uid = user;
                        vpn_pwd = psw;
                        vpn_host = host;
                        vpn_param = sb.toString();
                        initVpn();
                        doVpnLogin(user, psw);
                        return true;
                    } else {
                        Log.e("vpnTest", "user or psw is empty");
                        // Returning false lets the WebView load the link itself, since no login is
                        // attempted.
                        return false;
                    }
                } else {
                    if (url.toUpperCase().contains(FINISH_TAG)) {
                        finish();
                        return true;
                    }

                    // Loading explicitly and returning true keeps every other navigation inside
                    // this webview instead of an external browser.
                    view.loadUrl(url);
                    return true;
                }
            }
        });
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setDownloadListener(new MyWebviewDownLoadLinstener());
    }

    /**
     * If a VPN login already succeeded in this process, AppContext.deskUrl is opened instead of
     * the intent URL. Otherwise all cookies are cleared first, so the page starts without a stale
     * session.
     */
    private void loadUrl() {
        LogUtil.i(TAG, "loadUrl: " + url);
        if (url == null || url.equals("")) {
            Log.e("vpnTest", "url为null");
            return;
        }
        LogUtil.i(TAG, "loadUrl: " + AppContext.getInstance().isInitVpn() + "   " +
                AppContext.getInstance().isSignVpnSuccess());
        if (AppContext.getInstance().isSignVpnSuccess()) {
            webview.loadUrl(AppContext.deskUrl);
            LogUtil.i(TAG, "loadUrl222: ");
        } else {
            CookieManager.getInstance().removeAllCookie();
            webview.loadUrl(url);
            LogUtil.i(TAG, "loadUrl333: " + url);
        }
    }

    /**
     * Chrome client that turns prefixed JS alerts into native calls and routes page file-chooser
     * requests to the upload dialog or system picker.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LogUtil.i(TAG, "message:" + message);
            // 因为javascript 无法调用android函数
            // 所以 通过拦截javascript的alert调用，并在alert中拼接字符串给android,android 通过alert中的操作判断获取js代码中的这个方法名
            // 所以javascript的方法前面需要一个唯一的标识，用来识别是否是调用android的api而弹出的alert
            // 比如javascript写个webview.alert("jsb://xxxxxx")来拦截
            // 这样的话只要网页上的任何地方都可以弹出alert,只要alert上面拼接的是jsb://xxxx就是调用android里面的参数
            if (message.startsWith(JS_REQUEST_PREFIX)) {
                parseJSProtocol(message);
                result.cancel();// 这里要取消 否则会阻塞页面
                return true;
            }
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String
                defaultValue, JsPromptResult result) {
            LogUtil.i(TAG, "onJsPrompt:" + message);
            // Prompts get only logging and default handling; the native bridge uses alerts alone.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }


        //For Android 5.0+
        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]>
                filePathCallback, FileChooserParams fileChooserParams) {
            // Only the first accept type is logged; it does not filter what the dialog or picker
            // offers.
            String[] acceptTypes = fileChooserParams.getAcceptTypes();
            Log.i(TAG, "onShowFileChooser: " + acceptTypes[0]);

            // Stored before the dialog opens; the files arrive in onActivityResult under
            // WEB_CAREMA_L or WEB_FILES_ABOVE_L_REQUESt, the codes used by takePhoto and
            // openFileChooseActivity(true).
            uploadMessageAboveL = filePathCallback;
            Log.i(TAG, "onShowFileChooser: 1");

            // The dialog is built once, anchored at the bottom with a 20 px offset and made
            // non-cancelable, then reused on later requests.
            if (cameraOrPictureDialog == null) {
                cameraOrPictureDialog = new CameraOrPictureDialog
                        (VPNWebviewActivity.this, R.style.custom_dialog);
                Window dialogWindow = cameraOrPictureDialog.getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.y = 20;
                dialogWindow.setAttributes(lp);
                cameraOrPictureDialog.setCancelable(false);
                cameraOrPictureDialog.show();
            } else {
                cameraOrPictureDialog.show();
            }
            // Returning true tells the WebView that filePathCallback will be answered later.
            return true;
        }

        /**
         * Not overrides: older WebView versions look these methods up by name. Both overloads use
         * the single-Uri callback and WEB_FILES_REQUEST.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            Log.i(TAG, "onShowFileChooser: 2");
            openFileChooseActivity(false);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
            Log.i(TAG, "onShowFileChooser: 3");
            uploadMessage = valueCallback;
            openFileChooseActivity(false);
        }

    }

    /**
     * 接收html传回的数据，调用Android方法
     *
     * @param message message格式 例 androidSHMH:///request?class=包名&method=方法名&params=参数
     */
    private void parseJSProtocol(String message) {

        // Splits the text after the prefix on "&" and each pair on "=". Pairs without exactly two
        // parts are skipped, so a raw "=" or "&" in a value must be percent-encoded, and a later
        // duplicate key overwrites an earlier one. Example:
        // class=a&method=b&params=%7B%22x%22%3A1%7D&code=cb gives params {"x":1} and code cb.
        LogUtil.i(TAG, message);
        //解析调用Java方法的信息
        String temp = message.substring(JS_REQUEST_PREFIX.length());//去掉JS_REQUEST_PREFIX
        String[] args = temp.split("&");
        String clsName = null, method = null, params = null;
        String code = null;
        for (String arg : args) {
            String[] pair = arg.split("=");
            if (pair.length != 2) {
                continue;
            }
            try {
                String key = pair[0];
                String value = Uri.decode(pair[1]);
                if (JS_REQUEST_CLASS_KEY.equals(key)) {
                    clsName = value;
                } else if (JS_REQUEST_METHOD_KEY.equals(key)) {
                    method = value;
                } else if (JS_REQUEST_PARAMETERS_KEY.equals(key)) {
                    params = value;
                } else if (JS_REQUEST_CODE_KEY.equals(key)) {
                    code = value;
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "exception");
            }
        }

        // class and method are required; params and code may be missing, and the call still goes
        // ahead with them null.
        if (clsName != null && method != null) {
            LogUtil.i(TAG, "target::" + clsName + "     " + code);
            requestAndroid(clsName, method, params, code);
        }
    }

    /**
     * Runs on the UI thread through webview.post. The target must be declared directly on the
     * plugin class as (VPNWebviewActivity, JSONObject), since getDeclaredMethod skips inherited
     * methods. A fresh instance is made each call through the no-arg constructor.
     */
    public void requestAndroid(final String className, final String methodName, final String
            params, final String code) {
        //初始化下所有插件模块，并把模块注册到自己的管理器中以供日后使用！
        PluginBootstrap.run();

        webview.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //获取js注册过来的类
                    Class<?> cls = PluginFactory.findPlugin(className);

                    LogUtil.i(TAG, cls.toString());
                    //获取方法model
                    Method targetMothod = cls.getDeclaredMethod(methodName, VPNWebviewActivity
                            .class, JSONObject.class);
                    IPackage instance = (IPackage) cls.newInstance();
                    JSONObject tempParams;
                    try {
                        if (params == null || params.equals("")) {
                            tempParams = new JSONObject();
                        } else {
                            tempParams = new JSONObject(params);
                        }
                        // The callback code travels inside params so the plugin can hand it back
                        // to reportSuccess or reportError; a null code leaves the key out.
                        tempParams.put(JS_REQUEST_CODE_KEY, code);
                    } catch (JSONException e) {
                        reportError(code);
                        return;
                    }
                    targetMothod.invoke(instance, VPNWebviewActivity.this, tempParams);//调用model内的对应方法，最后一个参数表示方法需要传入的参数
                } catch (Exception e) {
                    // Any failure (lookup, instantiation, cast or the invoked method throwing)
                    // reports an error to the page with no payload.
                    reportError(code);
                }
            }
        });
    }

    /**
     * Used with the code string a plugin received in its params, so the error reaches the JS
     * function named by that code.
     */
    public void reportError(String code) {
        reportError(null, code);
    }

    public void reportError(JSONObject param, String code) {
        String params = null;
        if (param != null) {
            params = param.toString();
        }
        callbackJS(params, code);
    }

    public void reportSuccess(String params, String code) {
        callbackJS(params, code);
    }

    /**
     * Builds and evaluates javascript:androidSHMH.<code>(...), so it must run on the UI thread
     * like other WebView calls. Empty params pass an empty object literal; otherwise params go in
     * as a quoted JS string the page must parse. Example: params {"a":1} with code cb gives
     * androidSHMH.cb("{\"a\":1}").
     */
    private void callbackJS(String params, String code) {
        try {
            final StringBuilder js = new StringBuilder("javascript:");
            js.append(MY_JS_BRIDGE);
            js.append("." + code + "(");

            if (TextUtils.isEmpty(params)) {
                LogUtil.i("zptest", params);

                js.append("{});");
            } else {
                LogUtil.i("zptest", params);
                // 转义后作为js字符串传入
                js.append(JSONObject.quote(params));
                js.append(");");
            }
            LogUtil.i("zptest", js.toString());
            final String callbackJS = js.toString();
            webview.loadUrl(callbackJS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接url
     */
    private String getHandlerUrl(int status, String param_url, String host) {
        LogUtil.i(TAG, "host:  " + host + "  ---  params:" + param_url);
        String tempFinalUrl = host.replace("/cmd/connvpn", "/cmd/vpnseccess");
        if (!param_url.equals("")) {
            tempFinalUrl = tempFinalUrl + "?" + param_url;
        }
        String finalUrl = tempFinalUrl;
        //也可以判断status的值来决定跳转
        LogUtil.i(TAG, "tempFinalUrl: " + tempFinalUrl);
        if (tempFinalUrl.endsWith("&")) {
            finalUrl = tempFinalUrl.substring(0, tempFinalUrl.length() - 1);
        }
        return finalUrl;
    }

    /**
     * Downloads each file with the webview's cookies for its URL, then opens PDFs in the built-in
     * viewer and other types through a matching intent.
     */
    private class MyWebviewDownLoadLinstener implements DownloadListener {

        @Override
        @SuppressLint("NewApi")
        public void onDownloadStart(String url, String userAgent, String
                contentDisposition, String mimetype, long contentLength) {

            LogUtil.i(TAG, "fujian url: " + url + "  thread: " + Thread.currentThread()
                    .getName() + " minetype: " + mimetype + " contentDisposition: " + contentDisposition);
            String type = getFileType(contentDisposition);

            // The extension taken from the content disposition is passed along, and the cookie
            // string given to startLoad carries the page session into the download.
            SDCardUtil cardUtil = new SDCardUtil(url, type);
            CookieManager cookieManager = CookieManager.getInstance();
            String cookieStr = cookieManager.getCookie(url);
            LogUtil.i(TAG, "cookieStr:" + (cookieStr != null ? "present" : "none"));
            cardUtil.setDownloadListener(new SDCardUtil.DownloadListener() {

                @Override
                public void onfailue(String str) {
                    UtilToast.show(context, str);
                }

                @Override
                public void onSuccess(File file) {
                    // The PDF check matches only the all-upper and all-lower spellings; the viewer
                    // gets a URI parsed from the plain file path.
                    if (getFileType(contentDisposition).contains("PDF") || getFileType
                            (contentDisposition).contains("pdf")) {
                        Uri uri = Uri.parse(file.getPath());
                        Intent intent = new Intent(context, MuPDFActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        context.startActivity(intent);


                    } else {
                        // OpenFile picks an intent for the file's type; a null intent means the
                        // type is not recognised, so a toast is shown.
                        Intent intent = OpenFile.openFile(file.getAbsolutePath());
                        if (intent != null) {
                            startActivity(intent);
                        } else {
                            Toast.makeText(context, "未知格式文件，无法打开", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
            });
            cardUtil.startLoad(cookieStr);
        }

    }

    /**
     * Returns the text after the last "." with quotes removed, so attachment;
     * filename="report.pdf" gives pdf. Without any "." the whole header minus quotes is returned;
     * a null header gives "".
     */
    private String getFileType(String contentDisposition) {
        Log.i(TAG, "type: " + contentDisposition);
        if (contentDisposition == null) {
            return "";
        }
        String type = contentDisposition.substring(contentDisposition.lastIndexOf(".") + 1,
                contentDisposition.length()).replace("\"", "");
        Log.i(TAG, "type: " + type);
        return type;
    }

    /**
     * Names the file after the calling thread's CPU time in milliseconds and places it in the
     * external storage root. The FileProvider URI is kept in imageUri for onActivityResult.
     */
    public void takePhoto() {
        File img = new File(Environment.getExternalStorageDirectory().getPath() + "/" +
                SystemClock.currentThreadTimeMillis() + ".jpg");
        imageUri = FileProvider.getUriForFile(this, Downloader.AUTHORITY, img);
        takePicture(VPNWebviewActivity.this, imageUri, WEB_CAREMA_L);
    }

    /**
     * Does nothing when activity is null; the result comes back under requestCode.
     */
    private void takePicture(Activity activity, Uri imageUri, int requestCode) {
        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (activity != null) {
            activity.startActivityForResult(intentCamera, requestCode);
        }
    }

    /**
     * Both branches open the same any-type openable picker and differ only in request code, which
     * decides the callback that receives the result.
     */
    public void openFileChooseActivity(boolean abovel) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        if (abovel) {
            Log.i(TAG, "openFileChooseActivity: 开启高版本文件选择");

            startActivityForResult(Intent.createChooser(i, "File Browser"), WEB_FILES_ABOVE_L_REQUESt);
        } else {
            Log.i(TAG, "openFileChooseActivity: 开启低版本文件选择");

            startActivityForResult(Intent.createChooser(i, "File Browser"), WEB_FILES_REQUEST);
        }
    }


    @Override
    public void onBackPressed() {
        // Back first walks the webview history; only with no history left does it leave the
        // activity.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult: 返回数据 " + requestCode);

        // Request code 1 is forwarded to the auth manager so it can finish its own step.
        if (requestCode == 1) {
            mSFManager.onActivityResult(requestCode, resultCode);
        }

        if (requestCode == WEB_CAREMA_L) {
            // With RESULT_OK, a single data URI wins over clip items, and imageUri is used when
            // neither is present or data is null. Any other result code delivers null to the page.
            Uri[] mUris = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    mUris = new Uri[]{imageUri};
                } else {
                    String mPath = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        mUris = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            mUris[i] = item.getUri();
                        }
                    }

                    if (mPath != null) {
                        mUris = new Uri[]{Uri.parse(mPath)};
                    }
                    if (mUris == null) {
                        mUris = new Uri[]{imageUri};
                    }
                }
            }
            uploadMessageAboveL.onReceiveValue(mUris);
            uploadMessageAboveL = null;


        } else if (requestCode == WEB_FILES_ABOVE_L_REQUESt) {
            Log.i(TAG, "onActivityResult: 高版本 ");
            // The result code is not checked; null data delivers null, and a data URI again takes
            // precedence over multiple clip items.
            Uri[] mUris = null;
            if (data != null) {
                String mPath = data.getDataString();
                ClipData clipData = data.getClipData();
                Log.i(TAG, "getData: " + mPath);
                if (clipData != null) {
                    mUris = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        mUris[i] = item.getUri();
                    }
                }
                if (mPath != null) {
                    mUris = new Uri[]{Uri.parse(mPath)};
                }
                Log.i(TAG, "onActivityResult: 高版本 " + mUris);

            }
            uploadMessageAboveL.onReceiveValue(mUris);
            uploadMessageAboveL = null;

        } else if (requestCode == WEB_FILES_REQUEST) {
            // Single-Uri callback path: only RESULT_OK with data yields a URI, otherwise null is
            // delivered.
            Uri mUris = null;
            if (data != null && resultCode == RESULT_OK) {
                mUris = data.getData();
            }

            Log.i(TAG, "onActivityResult 低版本: " + mUris);
            uploadMessage.onReceiveValue(mUris);
            uploadMessage = null;
        }


        // Runs after the upload branches for every request code: RESULT_OK hands the "result"
        // extra to the QR listener, and result code 1 hands over "bimpBase64".
        if (data == null) {
            return;
        }
        if (resultCode == RESULT_OK) {
            if (getQRTextListener != null) {
                getQRTextListener.getReadText(data.getStringExtra("result"));
            }
        } else if (resultCode == 1) {
            if (getQRTextListener != null) {
                getQRTextListener.getReadText(data.getStringExtra("bimpBase64"));
            }
        }
    }

    /**
     * Set through setQRTextData; stays null until then, and onActivityResult skips it while null.
     */
    public getQRTextListener getQRTextListener;

    public interface getQRTextListener {
        void getReadText(String text);
    }

    public void setQRTextData(getQRTextListener getQRTextListener) {
        this.getQRTextListener = getQRTextListener;
    }

    /**
     * Reloads the current page without touching the visibility of the webview or the retry layout.
     */
    public void refresh() {
        webview.reload();
    }

}
