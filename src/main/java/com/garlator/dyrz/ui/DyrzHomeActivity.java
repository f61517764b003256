/*
 * Shows a three-column grid of authentication services built from the JSON "items" extra, and
 * routes each tap by the item's id. Ids 6, 7 and 9 open another screen carrying the transaction
 * id, id 8 runs the Alipay authorization inside this activity, id 1 ends with a "not supported"
 * result, and ids 10, 11 and 100–103 only show a toast. The Alipay path builds and signs an
 * auth-info string, runs AuthTask on a worker thread and hands the raw result to the main thread
 * through mHandler. It then posts the auth code, encrypted and signed, to the server, and either
 * opens AuthorityActivity with the returned code or exchanges that code for an access token.
 * Failures, cancels and the token result all go through resultCallBack, which reports a
 * DYRZResultBean to DYRZManager's result listener.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.adapter.ServiceAdapter;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 多源认证首页
 */
public class DyrzHomeActivity extends BaseActivity implements MyItemClickListener {

    private RecyclerView mRecyclerView;
    private ServiceAdapter mAdapter;
    /**
     * Tiles in display order; onItemClick reads this list by adapter position, so the order added
     * here is the order shown.
     */
    private List<ServiceItemBean> mDataList;

    @Override
    protected void setContentView() {
        // The layout id is looked up by resource name at runtime through MResource instead of a
        // generated R constant.
        setContentView(MResource.getIdByName(this, "layout", "activity_dyrz_home"));
    }

    @Override
    protected void initializeViews() {
        showTitle("多源认证");
        left_back_btn.setVisibility(View.VISIBLE);
        left_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back reports cancel code "1" with auth type 0 through resultCallBack, rather
                // than just finishing this screen.
                resultCallBack("1", "认证取消", 0, "");
            }
        });

        mRecyclerView = (RecyclerView) findViewById(MResource.getIdByName(this, "id", "dyrz_recycle_view"));
        // Three tiles per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initializeData() {
        // Registered under the local class name; onPause removes the same key when the activity is
        // finishing.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mDataList = new ArrayList<>();
        try {
            // The extra must be a JSON array of objects that each have an int "id" and a string
            // "name"; a bad string or a missing key throws JSONException and ends the flow with
            // code 3003.
            String itemsStr = getIntent().getExtras().getString("items");
            JSONArray jsonArray = new JSONArray(itemsStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                int id = jsonArray.getJSONObject(i).getInt("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                // Unknown ids are dropped by addAuthItem, so the grid can be shorter than the
                // array: [{id:6},{id:42},{id:8}] yields two tiles, 6 then 8.
                addAuthItem(id, name);
            }
            // The adapter is created only after every item is parsed; on a JSON error no adapter
            // is attached.
            mAdapter = new ServiceAdapter(mDataList);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(this);

        } catch (JSONException e) {
            resultCallBack("3003", "数据异常", 0, "");
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        ServiceItemBean bean = mDataList.get(position);
        if (bean != null) {
            switch (bean.getId()) {
                case 1:
                    // The face tile does not start a flow; it ends the whole session with code
                    // 2006 and auth type 3.
                    resultCallBack("2006", "此版本不支持", 3, "");
                    break;
                case 6: // 运营商认证
                    Intent mobileAuthIntent = new Intent(DyrzHomeActivity.this, AuthMobileActivity.class);
                    Bundle mobileAuthBundle = new Bundle();
                    // Each child screen gets the current transaction id from DYRZManager under the
                    // key "transactionID".
                    mobileAuthBundle.putString("transactionID", DYRZManager.getInstance().getTransactionId());
                    mobileAuthIntent.putExtras(mobileAuthBundle);
                    startActivity(mobileAuthIntent);
                    break;
                case 7: // 银行卡认证
                    Intent bankAuthIntent = new Intent(DyrzHomeActivity.this, AuthBankActivity.class);
                    Bundle bankAuthBundle = new Bundle();
                    bankAuthBundle.putString("transactionID", DYRZManager.getInstance().getTransactionId());
                    bankAuthIntent.putExtras(bankAuthBundle);
                    startActivity(bankAuthIntent);
                    break;
                case 8: // 支付宝认证
                    // Starts authorization asynchronously; the outcome comes back later through
                    // mHandler, not as a return value.
                    authAlipay();
                    break;
                case 9: // EID认证
                    Intent eidAuthIntent = new Intent(DyrzHomeActivity.this, NFCActivity.class);
                    Bundle eidAuthBundle = new Bundle();
                    eidAuthBundle.putString("transactionID", DYRZManager.getInstance().getTransactionId());
                    eidAuthIntent.putExtras(eidAuthBundle);
                    startActivity(eidAuthIntent);
                    break;
                case 10: // 实人认证
                    // Ids 10, 11 and 100–103 only show a toast and report no result, so the user
                    // stays on this grid.
                    T.showShort(DyrzHomeActivity.this, "敬请期待!");
                    break;
                case 11: // 微信认证
                    T.showShort(DyrzHomeActivity.this, "敬请期待!");
                    break;
                case 100:
                    T.showShort(DyrzHomeActivity.this, "敬请期待!");
                    break;
                case 101:
                    T.showShort(DyrzHomeActivity.this, "敬请期待!");
                    break;
                case 102:
                    T.showShort(DyrzHomeActivity.this, "敬请期待!");
                    break;
                case 103:
                    T.showShort(DyrzHomeActivity.this, "敬请期待!");
                    break;
                // addAuthItem never adds an id missing from this switch, so this branch is reached
                // only if the two switches drift apart.
                default:
                    break;
            }
        }
    }

    /**
     * Maps a known id to its icon and adds a tile; ids 10 and 100–103 share the same icon, and any
     * other id is silently skipped.
     */
    private void addAuthItem(int id, String name){
        switch (id) {
            case 1: // 人脸认证
                mDataList.add(new ServiceItemBean(1, name, MResource.getIdByName(this, "mipmap", "ico_face")));
                break;
            case 6: // 运营商认证
                mDataList.add(new ServiceItemBean(6, name, MResource.getIdByName(this, "mipmap", "ico_yys")));
                break;
            case 7: // 银行卡认证
                mDataList.add(new ServiceItemBean(7, name, MResource.getIdByName(this, "mipmap", "ico_yhk")));
                break;
            case 8: // 支付宝认证
                mDataList.add(new ServiceItemBean(8, name, MResource.getIdByName(this, "mipmap", "ico_alipay")));
                break;
            case 9: // EID认证
                mDataList.add(new ServiceItemBean(9, name, MResource.getIdByName(this, "mipmap", "ico_eid")));
                break;
            case 10: // 实人认证
                mDataList.add(new ServiceItemBean(10, name, MResource.getIdByName(this, "mipmap", "ico_shiming")));
                break;
            case 11: // 微信认证
                mDataList.add(new ServiceItemBean(11, name, MResource.getIdByName(this, "mipmap", "ico_weixin")));
                break;
            case 100: // 预留认证1
                mDataList.add(new ServiceItemBean(100, name, MResource.getIdByName(this, "mipmap", "ico_shiming")));
                break;
            case 101: // 预留认证2
                mDataList.add(new ServiceItemBean(101, name, MResource.getIdByName(this, "mipmap", "ico_shiming")));
                break;
            case 102: // 预留认证3
                mDataList.add(new ServiceItemBean(102, name, MResource.getIdByName(this, "mipmap", "ico_shiming")));
                break;
            case 103: // 预留认证4
                mDataList.add(new ServiceItemBean(103, name, MResource.getIdByName(this, "mipmap", "ico_shiming")));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when the activity is really closing; a pause caused by a child screen
        // on top keeps the registration.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    /**
     * Tag that marks messages carrying the Alipay auth result from the worker thread.
     */
    private static final int SDK_AUTH_FLAG = 1;
    /**
     * A no-argument Handler binds to the looper of the thread that creates it; this initializer
     * runs when the activity is constructed on the main thread, so handleMessage runs on the main
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    String resultStatus = authResult.getResultStatus();
                    // Checked in order. Only status 9000 together with result code 200 continues
                    // to server verification, and every other case ends the session. For example,
                    // status 9000 with result code 1005 fails the first test and skips the three
                    // status tests, so it lands in the frozen-account branch. Only status 4000
                    // uses code 2000; every other failure uses 2001.
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        authAlipay(authResult.getAuthCode());
                    } else if (TextUtils.equals(resultStatus, "4000")) {
                        resultCallBack("2000", "请确认支付宝是否安装", 4, "");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        resultCallBack("2001", "用户中途取消", 4, "");
                    } else if (TextUtils.equals(resultStatus, "6002")) {
                        resultCallBack("2001", "网络连接出错", 4, "");
                    } else if (TextUtils.equals(authResult.getResultCode(), "1005")) {
                        resultCallBack("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", 4, "");
                    } else if (TextUtils.equals(authResult.getResultCode(), "202")) {
                        resultCallBack("2001", "系统异常，请稍后再试或联系支付宝技术支持", 4, "");
                    } else {
                        // Unmapped failures pass the raw status string through as the message.
                        resultCallBack("2001", resultStatus, 4, "");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 授权获取authCode
     */
    private void authAlipay() {
        try {
            String pid = Constants.ALIPAY_PID;
            String appId = Constants.ALIPAY_APPID;
            // Fixed target id placed into the signed auth info.
            String targetId = "dyrz_sdk_v1";
            // 构造authInfo对象
            Map<String, String> authInfoMap = buildAuthInfoMap(pid, appId, targetId);
            // URL-encoded, key-sorted pairs; the signature below is computed over the same pairs
            // without encoding.
            String info = getAuthInfo(authInfoMap);

            // The signing key is produced at call time by SSLUtils.des3decode; an exception here
            // or during signing is caught below and reported as 3002.
            String strPri = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
            String sign = getSign(authInfoMap, strPri);
            // Final form is the encoded pairs, then "&sign=", then the URL-encoded signature.
            final String authInfo = info + "&" + sign;
            // 授权调用在子线程中执行，结果通过mHandler回到主线程处理
            Runnable authRunnable = new Runnable() {

                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(DyrzHomeActivity.this);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_AUTH_FLAG;
                    // The raw result string rides in obj; handleMessage casts it back to String.
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread authThread = new Thread(authRunnable);
            authThread.start();
        } catch (Exception e1) {
            // Only errors raised while building the request and starting the thread reach this
            // catch; the auth outcome itself arrives through mHandler.
            resultCallBack("3002", "系统异常", 4, "");
        }
    }

    /**
     * Sorts the keys and joins them as key=URL-encoded value, with "&" between pairs and none
     * after the last. The map must not be empty, since the tail read uses index size-1. Example:
     * {b:"x y", a:"1"} gives "a=1&b=x+y".
     */
    private String getAuthInfo(Map<String, String> map) {
        List<String> keys = new ArrayList<String>(map.keySet());
        // key排序
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            sb.append(getPair(key, value, true));
            sb.append("&");
        }
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(getPair(tailKey, tailValue, true));
        return sb.toString();
    }

    private Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id) {
        // Eleven entries: three come from the arguments and the rest are fixed. HashMap order does
        // not matter because both getAuthInfo and getSign sort the keys.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("apiname", "com.alipay.account.auth");
        // 固定配置
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        // 商户签约拿到的app_id
        keyValues.put("app_id", app_id);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        // 商户签约拿到的pid
        keyValues.put("pid", pid);
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        // 签名方式
        keyValues.put("sign_type", "RSA2");

        return keyValues;
    }


    /**
     * Builds the same sorted key=value string as getAuthInfo, but with raw values. It signs that
     * string with SSLUtils.sign, URL-encodes the signature and prefixes "sign=".
     */
    private String getSign(Map<String, String> map, String rsaKey) {
        List<String> keys = new ArrayList<String>(map.keySet());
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

        String oriSign = SSLUtils.sign(authInfo.toString(), rsaKey, true);
        String encodedSign = "";

        try {
            // UTF-8 is a charset every Java platform must support, so in practice encodedSign is
            // not left empty here.
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "sign=" + encodedSign;
    }

    /**
     * Formats one "key=value" pair, URL-encoding the value only when isEncode is true.
     */
    private String getPair(String key, String value, boolean isEncode) {
        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");
        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding fails, the raw value is used instead.
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();

    }

    /**
     * 服务器校验支付宝授权码
     */
    private void authAlipay(String authCode) {
        try {
            // Example: code "abc" and transaction "T1" give
            // "code=abc&biz_type=token&transaction_id=T1&client_type=android".
            String biz = new StringBuilder()
                    .append("code=")
                    .append(authCode)
                    .append("&biz_type=token&transaction_id=")
                    .append(DYRZManager.getInstance().getTransactionId())
                    .append("&client_type=android")
                    .toString();
            // The whole biz string becomes one encoded value, so "&" and "=" turn into %26 and
            // %3D. Both encryption and signing use the bytes of this encoded, ASCII-only string.
            String smsUrlStr = URLEncoder.encode(biz, "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            // Kept final so the response callback can verify the server's signature with the same
            // certificate.
            final String serverCert = serverCertStr;
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, smsUrlStr.getBytes());
            // Base64.DEFAULT inserts line breaks into long output; the text is URL-encoded again
            // before it goes into the form.
            String signData = Base64.encodeToString(SSLUtils.sign(smsUrlStr.getBytes(), DYRZSDK.getInstance().getAppKey()),
                    Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = Config.server_url_t;
            } else {
                baseUrl = Config.server_url;
            }
            // Endpoint is the base URL, then the API version, then the Alipay path.
            PostFormBuilder builder = OkHttpUtils.post().url(baseUrl + Config.server_version + Config.auth_alipay);
            // This request sets connect and read timeouts of 120000 ms and a write timeout of
            // 12000 ms.
            builder.addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Any transport failure is reported as 3001.
                            resultCallBack("3001", "网络异常", 4, "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String smsReturnUrl = URLDecoder.decode(response, "UTF-8");
                                // The response must decode to a JSON object; any other value makes
                                // the cast throw, which the catch reports as 3002.
                                JSONObject jsonObject = (JSONObject) new JSONTokener(smsReturnUrl).nextValue();
                                // When "encrypted" is true, biz_response is decrypted with the app
                                // key and biz_response_sign is checked against the decrypted bytes
                                // with the server certificate. Otherwise biz_response is plain
                                // JSON, and its error_code and error_message are passed through
                                // unchanged as the result.
                                if (jsonObject.getBoolean("encrypted")) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT),
                                            DYRZSDK.getInstance().getAppKey());
                                    if (!SSLUtils.verifySign(serverCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse)) {
                                        resultCallBack("2002", "验签错误", 4, "");
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONObject result = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        // "verify" must equal 1; any other value is turned into a
                                        // message by Utils.getVerifyErrInfo and reported as 2004
                                        // before "success" is checked.
                                        int iVerify = result.getInt("verify");
                                        if (iVerify != 1) {
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            resultCallBack("2004", msgStr, 4, "");
                                        } else {
                                            if (!result.getBoolean("success")) {
                                                resultCallBack("2003", "实名认证处理失败", 4, "");
                                            } else {
                                                String code = result.getString("code");

                                                // Trusted apps hand the code to AuthorityActivity;
                                                // the other branch redeems the code through
                                                // authToken.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(DyrzHomeActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    // Auth type 4 is the value every result from this
                                                    // Alipay flow reports.
                                                    bundle.putInt("auth_type", 4);
                                                    bundle.putBoolean("api_auth", false);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                } else {
                                                    // app本身不可信模式,后台使用code进行二次验证
                                                    authToken(code, 4);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, 4, "");
                                }
                            } catch (Exception e) {
                                // A decoding, decryption, verification or JSON error in the
                                // response is reported as 3002.
                                resultCallBack("3002", "系统异常", 4, "");
                            }
                        }
                    });
        } catch (JSONException e1) {
            resultCallBack("3003", "数据异常", 4, "");
        } catch (Exception ex) {
            resultCallBack("3002", "系统异常", 4, "");
        }
    }

    /**
     * 服务器获取accessToken
     */
    private void authToken(String code, final Integer authType) {
        try {
            String biz = new StringBuilder()
                    .append("code=")
                    .append(code)
                    .toString();
            String smsUrlStr = URLEncoder.encode(biz, "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            final String serverCert = serverCertStr;
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, smsUrlStr.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(smsUrlStr.getBytes(), DYRZSDK.getInstance().getAppKey()),
                    Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = Config.server_url_t;
            } else {
                baseUrl = Config.server_url;
            }
            // No timeouts are set on this request, so the OkHttpUtils defaults apply.
            PostFormBuilder builder = OkHttpUtils.post().url(baseUrl + Config.server_version + Config.auth_token);
            builder.addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack("3001", "网络异常", authType, "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String smsReturnUrl = URLDecoder.decode(response, "UTF-8");
                                JSONObject jsonObject = (JSONObject) new JSONTokener(smsReturnUrl).nextValue();
                                if (jsonObject.getBoolean("encrypted")) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT),
                                            DYRZSDK.getInstance().getAppKey());
                                    if (!SSLUtils.verifySign(serverCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse)) {
                                        resultCallBack("2002", "验签错误", authType, "");
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        JSONObject result = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        if (!result.getBoolean("success")) {
                                            resultCallBack("2003", "实名认证处理失败", authType, "");
                                        } else {
                                            // The only place that reports success: code "0"
                                            // together with the access_token value.
                                            String token = result.getString("access_token");
                                            resultCallBack("0", "认证成功", authType, token);
                                        }
                                    }
                                } else {
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, authType, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", authType, "");
                            }
                        }
                    });
        } catch (JSONException e1) {
            resultCallBack("3003", "数据异常", authType, "");
        } catch (Exception ex) {
            resultCallBack("3002", "系统异常", authType, "");
        }
    }

    /**
     * Calls closeAllActivity on the shared ActivityManager first, then delivers a bean holding
     * code, message, auth type and token to the listener stored in DYRZManager.
     */
    private void resultCallBack(String code, String msg, Integer authType, String token) {
        ActivityManager.getInstance().closeAllActivity();
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(authType);
        bean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }
}
