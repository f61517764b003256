/*
 * Runs an Alipay login authorization and then trades its result with the project's own server,
 * reporting every outcome through resultCallBack. authAlipay(Activity) stores the activity and
 * starts alipay(), which signs a sorted parameter string, runs the Alipay AuthTask on a new thread
 * and posts its raw result to mHandler. The handler turns Alipay status codes into result codes
 * or, on success, passes the auth code to authAlipay(String), which sends an encrypted, signed
 * request and checks the encrypted, signed reply. Depending on the app trust flag, the returned
 * code either opens AuthorityActivity or goes to authToken, which repeats the same exchange to
 * fetch an access token.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthAlipay {

    /**
     * Set only by authAlipay(Activity); the auth thread and the later AuthorityActivity launch
     * both use it, so it must be set before alipay() runs.
     */
    private Activity mActivity;

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object, so an
     * instance has to be created on a thread with a Looper; messages from the auth thread are then
     * handled there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Only what == 1, sent by the auth runnable in alipay(), carries a result; other
            // messages are ignored.
            switch (msg.what) {
                case 1: {
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // Success needs both status 9000 and result code 200; for example, status 9000
                    // with code 202 misses the status checks below and lands in the 202 branch.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        String authCode = authResult.getAuthCode();
                        authAlipay(authCode);
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        resultCallBack("2000", "请确认支付宝是否安装", "");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        resultCallBack("2001", "用户中途取消", "");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        resultCallBack("2001", "网络连接出错", "");
                    } else if (TextUtils.equals(authResult.getResultCode(), "1005")) {
                        resultCallBack("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", "");
                    } else if (TextUtils.equals(authResult.getResultCode(), "202")) {
                        resultCallBack("2001", "系统异常，请稍后再试或联系支付宝技术支持", "");
                    } else {
                        // Any other status is reported with the status string itself as the
                        // message.
                        resultCallBack("2001", resultStatus, "");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Public entry point; each call replaces the stored activity and starts a new authorization.
     */
    public void authAlipay(Activity activity) {
        mActivity = activity;
        alipay();
    }

    /**
     * 支付宝授权业务
     */
    private void alipay() {
        try {
            // Only pid, app_id and target_id vary; buildAuthInfoMap adds the other eight fixed
            // keys, eleven entries in all.
            Map<String, String> authInfoMap = buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "yx_test_1234");
            String info = getAuthInfo(authInfoMap);
            // The RSA key used for signing is obtained by passing Constants.RSA_PRIVATE2 through
            // SSLUtils.des3decode.
            String strPri = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
            String sign = getSign(authInfoMap, strPri);
            // The result is the URL-encoded parameter list followed by "&sign=...", where the
            // signature covers the same pairs unencoded, e.g.
            // "apiname=com.alipay.account.auth&app_id=...&target_id=yx_test_1234&sign=...".
            final String authInfo = info + "&" + sign;
            Runnable authRunnable = new Runnable() {

                // The auth call runs on a new thread, not the caller's, and its raw result string
                // is posted to mHandler with what = 1 for parsing on the handler's thread.
                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(mActivity);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };
            Thread authThread = new Thread(authRunnable);
            authThread.start();
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * 拼接授权信息（值经过URL编码）
     */
    private String getAuthInfo(Map<String, String> map) {
        // Keys are sorted so the order is stable; for the map from buildAuthInfoMap it runs
        // apiname, app_id, app_name, auth_type, biz_type, method, pid, product_id, scope,
        // sign_type, target_id.
        List<String> keys = new ArrayList<>(map.keySet());
        // key排序
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();

        // The loop stops one short so the last pair gets no trailing "&"; an empty map would make
        // keys.get(-1) throw, but the only caller passes eleven entries.
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            authInfo.append(getPair(key, value, true));
            authInfo.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue, true));


        return authInfo.toString();
    }

    /**
     * 把 app_id, pid, target_id 放到Map中
     */

    private Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id) {
        // HashMap order does not matter here because getAuthInfo and getSign both sort the keys.
        Map<String, String> keyValues = new HashMap<>();

        keyValues.put("apiname", "com.alipay.account.auth");

        keyValues.put("method", "alipay.open.auth.sdk.code.get");

        // 商户签约拿到的app_id
        keyValues.put("app_id", app_id);

        keyValues.put("app_name", "mc");

        keyValues.put("biz_type", "openservice");

        // 商户签约拿到pid
        keyValues.put("pid", pid);

        keyValues.put("product_id", "APP_FAST_LOGIN");

        keyValues.put("scope", "kuaijie");

        keyValues.put("target_id", target_id);

        keyValues.put("auth_type", "AUTHACCOUNT");

        // sign_type is part of the signed content itself, since getSign signs every entry of this
        // map.
        keyValues.put("sign_type", "RSA2");

        return keyValues;
    }

    /**
     * 生成签名参数
     */
    private String getSign(Map<String, String> map, String rsaKey) {
        // Same sorted join as getAuthInfo but with raw values, so the signature covers the
        // unencoded string while the string sent to Alipay carries encoded values.
        List<String> keys = new ArrayList<>(map.keySet());
        // key排序
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();

        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            authInfo.append(getPair(key, value, false));
            authInfo.append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue, false));


        // UTF-8 is a charset Java must support, so the catch below is not expected to run; if it
        // did, the returned parameter would be just "sign=".
        String oriSign = SSLUtils.sign(authInfo.toString(), rsaKey, true);
        String encodedSign = "";

        try {
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "sign=" + encodedSign;
    }

    /**
     * 拼接键值对
     */
    private String getPair(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=");
        // With isEncode each value is URL-encoded, e.g. a space becomes "+" and "/" becomes "%2F";
        // if encoding fails the raw value is appended instead.
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Called from the handler with the Alipay auth code; it builds a plain query such as
     * "code=abc&biz_type=token&transaction_id=T1&client_type=android" and URL-encodes the whole
     * string before encryption.
     */
    private void authAlipay(String code) {
        try {
            StringBuilder authCodeSb = new StringBuilder();
            authCodeSb.append("code=").append(code).append("&biz_type=token");
            authCodeSb.append("&transaction_id=").append(DYRZManager.getInstance().getTransactionId());
            authCodeSb.append("&client_type=android");
            String orderString = URLEncoder.encode(authCodeSb.toString(), "UTF-8");
            //公钥加密
            String serverCertStr;
            // Debug builds use the test certificate and, below, the test server URL; both choices
            // read the same build setting, so the certificate and the server always match.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            // The encoded query is encrypted with the server certificate's public key and signed
            // with the app key; both byte arrays are then Base64-encoded and URL-encoded once more
            // as form values.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, orderString.getBytes());
            //商家私钥签名
            byte[] mySignData = SSLUtils.sign(orderString.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT wraps its output with line breaks, which the later URL encoding turns
            // into %0A.
            String b64MyData = Base64.encodeToString(mySignData, Base64.DEFAULT);
            //密文Base64
            String b64PubEncData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t;
            } else {
                url = Config.server_url;
            }
            url += Config.server_version + Config.auth_alipay;
            // Kept in a final local so the callback checks the reply signature against the same
            // certificate used to encrypt the request.
            final String cert = serverCertStr;
            // Connect and read timeouts are 120000 ms (two minutes) and the write timeout is 12000
            // ms; authToken leaves all three at the library defaults.
            OkHttpUtils.post()
                    .url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(b64MyData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(b64PubEncData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The whole body is URL-decoded before JSON parsing; the top level
                                // must hold an "encrypted" boolean, and a missing field throws and
                                // is reported as 3002.
                                response = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // An encrypted reply is decrypted with the app key, and its
                                // signature is checked against the decrypted bytes before any
                                // field is read.
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //解密
                                    byte[] retData = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify = SSLUtils.verifySign(cert, Base64.decode(signResponse, Base64.DEFAULT), retData);

                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        String responseStr = new String(retData, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                        // verify must equal 1; any other value is turned into a
                                        // message by Utils.getVerifyErrInfo and reported with code
                                        // 2004.
                                        int iVerify = responseJsonObject.getInt("verify");
                                        if (iVerify != 1) {
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            resultCallBack("2004", msgStr, "");
                                        } else {
                                            boolean bSuccess = responseJsonObject.getBoolean("success");
                                            if (!bSuccess) {
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else {
                                                String code = responseJsonObject.getString("code");
                                                // With app trust on, the code goes to
                                                // AuthorityActivity with auth_type 4 and api_auth
                                                // true, and no result is reported from here;
                                                // otherwise authToken trades it for a token.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 4);
                                                    bundle.putBoolean("api_auth", true);
                                                    intent.putExtras(bundle);
                                                    mActivity.startActivity(intent);
                                                } else {
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An unencrypted reply holds an error object inside
                                    // biz_response, and its error_code and error_message are
                                    // passed straight to the caller.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                // Any parsing, decryption or missing-field failure inside the
                                // callback is reported as 3002.
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            // Failures while preparing the request, such as encryption or signing errors, are
            // reported as 3002.
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Second exchange with the same encryption, signing and reply checks as authAlipay(String),
     * but the plain text is only "code=..." and the decrypted reply has no verify field.
     */
    private void authToken(final String code) {
        try {
            StringBuilder codeSb = new StringBuilder();
            codeSb.append("code=").append(code);
            String orderString = URLEncoder.encode(codeSb.toString(), "UTF-8");
            //公钥加密
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, orderString.getBytes());
            //商家私钥签名
            byte[] mySignData = SSLUtils.sign(orderString.getBytes(), DYRZSDK.getInstance().getAppKey());
            String b64MyData = Base64.encodeToString(mySignData, Base64.DEFAULT);
            //密文Base64
            String b64PubEncData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t;
            } else {
                url = Config.server_url;
            }
            // Posts to Config.auth_token instead of Config.auth_alipay, with the same debug or
            // release base URL.
            url += Config.server_version + Config.auth_token;
            final String cert = serverCertStr;
            OkHttpUtils.post()
                    .url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(b64MyData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(b64PubEncData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                response = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //解密
                                    byte[] retData = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify = SSLUtils.verifySign(cert, Base64.decode(signResponse, Base64.DEFAULT), retData);

                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                    } else {
                                        String responseStr = new String(retData, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                        boolean bSuccess = responseJsonObject.getBoolean("success");
                                        if (!bSuccess) {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else {
                                            // The only success path in the class: code "0" with
                                            // the access token as third argument, while every
                                            // other outcome passes an empty token.
                                            String token = responseJsonObject.getString("access_token");
                                            resultCallBack("0", "认证成功", token);
                                        }
                                    }
                                } else {
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Every outcome ends here, tagged with authType 4 and handed to the result callback held by
     * DYRZManager, so that callback must be registered before authorization starts.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(4);
        bean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }
}
