/*
 * Shows the user the authentication methods offered for one transaction, and runs the Alipay
 * method inside this screen. On start it posts an RSA-encrypted, signed init request and fills a
 * three-column grid with the returned auth types. Taps either open another auth screen, passing
 * the trusted flag and transactionID, or start the Alipay chain. That chain runs AuthTask on a
 * worker thread, hands the result to mHandler, posts the auth code to the server, then swaps the
 * returned code for an access token. Each request uses the same envelope, and failure paths report
 * a DYRZResultBean through the shared DYRZApiResult callback.
 */
package com.garlator.dyrz.ui;

import android.app.ProgressDialog;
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
import com.garlator.dyrz.DYRZApi;
import com.garlator.dyrz.DYRZApiResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.adapter.ServiceAdapter;
import com.garlator.dyrz.bean.ui.ServiceItemBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.listener.MyItemClickListener;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * UI层，多源认证入口类
 */
public class RenZhengActivity extends BaseActivity implements MyItemClickListener {
    /**
     * One dialog field is shared by dyrzInit, authAlipay(String) and authToken. authToken never
     * shows its own dialog: it dismisses the one that authAlipay(String) opened, because the chain
     * carries on while that dialog is still showing.
     */
    private ProgressDialog mProgressDlg = null;
    /**
     * Taken from the DYRZApi singleton in initializeViews. The back button and the result paths of
     * all three requests report through it, so it must be set before dyrzInit can fail.
     */
    private DYRZApiResult mDyrzApiResult;
    /**
     * Set from the "trusted" field of the init response. It is forwarded unchanged as the
     * "trusted" extra to the face, mobile, bank card and NFC screens.
     */
    private boolean mTrusted;
    private RecyclerView mRecyclerView;
    /**
     * Built only after a verified, successful init response. Until then the RecyclerView has no
     * adapter and no click listener.
     */
    private ServiceAdapter mAdapter;
    /**
     * Filled by addAuthItem in the order the server lists auth types. The adapter is built on this
     * same list, so a click position in onItemClick indexes it directly.
     */
    private List<ServiceItemBean> mDataList;

    /**
     * These ids match the "id" values in the init response's auth_types array. Both addAuthItem
     * and onItemClick switch on them, so any other id the server sends is left out of the grid.
     */
    private static final int APP_ID_FACE = 1;//人脸识别
    private static final int APP_ID_MOBILE = 6;//运营商认证
    private static final int APP_ID_UNIONCARD = 7;//银行卡认证
    private static final int APP_ID_ALIPAY = 8;//支付宝认证
    private static final int APP_ID_EID = 9;//NFC认证
    private static final int APP_ID_IDCARD = 10;//身份认证
    private static final int APP_ID_WEIXIN = 11;//微信认证
    private static final int APP_ID_INVITE = 100;//邀请认证
    private static final int APP_ID_SMYHDB = 101;//私密用户担保
    private static final int APP_ID_YZTDB = 102;//熟人担保
    private static final int APP_ID_OFFLINE = 103;//线下认证

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_renzheng);
    }

    @Override
    protected void initializeViews() {
        showTitle("多源认证");
        // Must run before dyrzInit so the back handler and every init failure path have a callback
        // to report to.
        mDyrzApiResult = DYRZApi.getInstance().getDYRZApiResult();

        left_back_btn.setVisibility(View.VISIBLE);
        left_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back does not just finish this screen. It closes every activity registered with
                // ActivityManager, then reports Constants.auth_cancel to the caller.
                ActivityManager.getInstance().closeAllActivity();
                DYRZResultBean bean = new DYRZResultBean();
                bean.setCode(Constants.auth_cancel);
                bean.setMsg("认证取消");
                mDyrzApiResult.dyrzApiResultCallBack(bean);
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.id_rv_yuan);
        // The span count of 3 lays the auth items out as a three-column grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected void initializeData() {
        // Registered under getLocalClassName(); onPause removes it with the same key, and
        // closeAllActivity can then reach this screen too.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mDataList = new ArrayList<>();

        // The list stays empty here; dyrzInit fills it later from the network callback, before any
        // adapter is attached.
        dyrzInit();
    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the adapter built on mDataList, so it is always a valid index
        // once clicks are possible.
        ServiceItemBean itemBean = mDataList.get(position);
        if (itemBean != null) {
            switch (itemBean.getId()) {
                case APP_ID_FACE://人脸认证
                    // Face, mobile, bank card and NFC each open their own activity. They pass the
                    // init "trusted" flag and the transactionID this activity was started with,
                    // which assumes the launching intent carried extras.
                    Intent intentAuthFace = new Intent(RenZhengActivity.this, AuthFaceIdActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("trusted", mTrusted);
                    bundle.putString("transactionID", getIntent().getExtras().getString("transactionID"));
                    intentAuthFace.putExtras(bundle);
                    startActivity(intentAuthFace);
                    break;
                case APP_ID_MOBILE://运营商认证
                    Intent intentAuthMobile = new Intent(RenZhengActivity.this, AuthMobileActivity.class);
                    bundle = new Bundle();
                    bundle.putBoolean("trusted", mTrusted);
                    bundle.putString("transactionID", getIntent().getExtras().getString("transactionID"));
                    intentAuthMobile.putExtras(bundle);
                    startActivity(intentAuthMobile);
                    break;
                case APP_ID_UNIONCARD://银行卡认证
                    Intent intentAuthBank = new Intent(RenZhengActivity.this, AuthBankActivity.class);
                    bundle = new Bundle();
                    bundle.putBoolean("trusted", mTrusted);
                    bundle.putString("transactionID", getIntent().getExtras().getString("transactionID"));
                    intentAuthBank.putExtras(bundle);
                    startActivity(intentAuthBank);
                    break;
                case APP_ID_ALIPAY://支付宝认证
                    // Alipay has no separate screen; the whole authorisation chain runs from this
                    // activity.
                    authAlipay();
                    break;
                case APP_ID_EID://NFC认证
                    Intent intentAuthNFC = new Intent(RenZhengActivity.this, NFCActivity.class);
                    bundle = new Bundle();
                    bundle.putBoolean("trusted", mTrusted);
                    bundle.putString("transactionID", getIntent().getExtras().getString("transactionID"));
                    intentAuthNFC.putExtras(bundle);
                    startActivity(intentAuthNFC);
                    break;
                case APP_ID_WEIXIN://微信认证
                    // WeChat, identity card, invite, both guarantee types and offline show only a
                    // "stay tuned" toast; they appear in the grid but do nothing.
                    T.showShort(RenZhengActivity.this, "敬请期待!");
                    break;
                case APP_ID_IDCARD://身份认证
                    T.showShort(RenZhengActivity.this, "敬请期待!");
                    break;
                case APP_ID_INVITE://邀请认证
                    T.showShort(RenZhengActivity.this, "敬请期待!");
                    break;
                case APP_ID_SMYHDB://私密用户担保
                    T.showShort(RenZhengActivity.this, "敬请期待!");
                    break;
                case APP_ID_YZTDB://熟人担保
                    T.showShort(RenZhengActivity.this, "敬请期待!");
                    break;
                case APP_ID_OFFLINE://线下认证
                    T.showShort(RenZhengActivity.this, "敬请期待!");
                    break;
                default:
                    // Normally unreachable, since addAuthItem never adds ids outside the handled
                    // set.
                    break;
            }
        }
    }

    /**
     * 初始化
     */
    private void dyrzInit() {
        // Modal, indeterminate and not cancelable. Each exit path of the init request, success or
        // failure, dismisses it.
        mProgressDlg = ProgressDialog.show(RenZhengActivity.this, "", "初始化...", true);

        try {
            // Yields client_info as {"version":"1.0","phone":"Android"}, embedded raw in the query
            // string below.
            JSONObject jsonObjectClient = new JSONObject();
            jsonObjectClient.put("version", "1.0");
            jsonObjectClient.put("phone", "Android");
            String clientInfo = jsonObjectClient.toString();

            // The query string is built unescaped, and the whole of it is URL-encoded once. For
            // example "client_info={...}&transaction_id=T1" becomes a single token in which '&' is
            // %26 and '=' is %3D, so the server must URL-decode after decrypting.
            String params = "client_info=" + clientInfo + "&transaction_id=" + getIntent().getExtras().getString("transactionID");
            String encodeParams = URLEncoder.encode(params, "UTF-8");

            byte[] encbyte = null;
            // The encoded params are encrypted with the server certificate's public key. The next
            // step signs the same bytes with the client private key, so the server can verify the
            // plaintext after decrypting. getBytes() uses the platform default charset; the
            // encoded text is ASCII.
            encbyte = SSLUtils.publicKeyEnc(Constants.server_cert, encodeParams.getBytes());

            byte[] signbyte = SSLUtils.sign(encodeParams.getBytes(), DYRZApi.getInstance().getPrikey());
            // Android Base64.DEFAULT output can contain line breaks and '+', '/' and '='
            // characters. Both values are URL-encoded again when added as form fields.
            String signData = android.util.Base64.encodeToString(signbyte, android.util.Base64.DEFAULT);
            String encParams = android.util.Base64.encodeToString(encbyte, android.util.Base64.DEFAULT);

            // Every request in this class sends the same seven form fields; only the endpoint path
            // (app_init, auth_alipay, auth_token) differs.
            OkHttpUtils
                    .post()//
                    .url(Config.server_url + Config.server_version + Config.app_init)//
                    .addParams("app_id", DYRZApi.getInstance().getAppID())//
                    .addParams("charset", "UTF-8")//
                    .addParams("channel", "app")//
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))//
                    .addParams("sign_alg", "SHA256withRSA")//
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))//
                    .addParams("enc_alg", "RSA")//
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mProgressDlg.dismiss();
                            finishActivity();
                            DYRZResultBean bean = new DYRZResultBean();
                            bean.setCode(Constants.net_err);
                            bean.setMsg("网络异常");
                            mDyrzApiResult.dyrzApiResultCallBack(bean);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The response is read in the reverse order of the request:
                                // URL-decode the whole body, parse JSON, decrypt, verify,
                                // URL-decode the payload, and parse again.
                                String result = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(result);
                                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();//此时的是整个jsonObject
                                // When "encrypted" is true the payload sits Base64-encoded in
                                // biz_response with a signature in biz_response_sign. When it is
                                // false, biz_response is plain JSON carrying an error message.
                                if (jsonObject.getBoolean("encrypted")) {
                                    String bizResponse = jsonObject.getString("biz_response");
                                    String bizResponseSign = jsonObject.getString("biz_response_sign");
                                    byte[] bizResponseData = android.util.Base64.decode(bizResponse, android.util.Base64.DEFAULT);
                                    // The payload is decrypted with this client's private key, and
                                    // the server signature is checked over the decrypted bytes
                                    // using the server certificate.
                                    byte[] data = SSLUtils.privateKeyDec(bizResponseData, DYRZApi.getInstance().getPrikey());
                                    boolean isVerify = SSLUtils.verifySign(Constants.server_cert, android.util.Base64.decode(bizResponseSign, android.util.Base64.DEFAULT), data);

                                    if (isVerify) {
                                        String responseData = new String(data, "UTF-8");
                                        // The decrypted text is itself URL-encoded, mirroring how
                                        // the request params were prepared.
                                        responseData = URLDecoder.decode(responseData, "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(responseData);
                                        JSONObject jsonObjectBizResponse = (JSONObject) jsonParserBizResponse.nextValue();//此时的是整个jsonObject
                                        boolean bSuccess = jsonObjectBizResponse.getBoolean("success");
                                        if (bSuccess) {
                                            // "data" is a JSON string nested inside the payload,
                                            // so it is tokenised a third time.
                                            String bData = jsonObjectBizResponse.getString("data");
                                            JSONTokener jsonParserData = new JSONTokener(bData);
                                            JSONObject jsonObjectData = (JSONObject) jsonParserData.nextValue();//此时的是整个jsonObject
                                            mTrusted = jsonObjectData.getBoolean("trusted");
                                            JSONArray jsonAuthTypes = jsonObjectData.getJSONArray("auth_types");
                                            int authId;
                                            String name;
                                            // Each entry needs an "id" and a "name". A missing key
                                            // throws and lands in the sys_err catch, and entries
                                            // with unknown ids are skipped by addAuthItem.
                                            for (int i = 0; i < jsonAuthTypes.length(); i++) {
                                                authId = jsonAuthTypes.getJSONObject(i).getInt("id");
                                                name = jsonAuthTypes.getJSONObject(i).getString("name");
                                                addAuthItem(authId, name);
                                            }
                                            mProgressDlg.dismiss();
                                            // The adapter is created only after the loop has
                                            // finished, so it sees the full list, and the listener
                                            // is attached afterwards.
                                            mAdapter = new ServiceAdapter(mDataList);
                                            mRecyclerView.setAdapter(mAdapter);
                                            mAdapter.setOnItemClickListener(RenZhengActivity.this);
                                        } else {
                                            mProgressDlg.dismiss();
                                            // Init failures call finishActivity, which closes only
                                            // this screen; the Alipay chain instead calls
                                            // closeAllActivity.
                                            finishActivity();
                                            DYRZResultBean bean = new DYRZResultBean();
                                            bean.setCode(Constants.app_init_err);
                                            bean.setMsg("初始化错误");
                                            mDyrzApiResult.dyrzApiResultCallBack(bean);
                                        }
                                    } else {
                                        mProgressDlg.dismiss();
                                        finishActivity();
                                        DYRZResultBean bean = new DYRZResultBean();
                                        bean.setCode(Constants.verify_sign_err);
                                        bean.setMsg("验证签名错误");
                                        mDyrzApiResult.dyrzApiResultCallBack(bean);
                                    }
                                } else {
                                    mProgressDlg.dismiss();
                                    // In the unencrypted branch the server's error_message becomes
                                    // the bean message, but the code is always
                                    // Constants.app_init_err.
                                    String bizResponse = jsonObject.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(bizResponse);
                                    JSONObject jsonObjectBizResponse = (JSONObject) jsonParserBizResponse.nextValue();//此时的是整个jsonObject
                                    String errorMessage = jsonObjectBizResponse.getString("error_message");
                                    finishActivity();
                                    DYRZResultBean bean = new DYRZResultBean();
                                    bean.setCode(Constants.app_init_err);
                                    bean.setMsg(errorMessage);
                                    mDyrzApiResult.dyrzApiResultCallBack(bean);
                                }
                            } catch (Exception e) {
                                // Any exception while parsing, decoding or verifying, including a
                                // ClassCastException when the body is not a JSON object, is
                                // reported as sys_err.
                                mProgressDlg.dismiss();
                                finishActivity();
                                DYRZResultBean bean = new DYRZResultBean();
                                bean.setCode(Constants.sys_err);
                                bean.setMsg("系统异常");
                                mDyrzApiResult.dyrzApiResultCallBack(bean);
                            }
                        }
                    });
        } catch (JSONException e) {
            // A JSONException can only come from building client_info. Encoding and crypto
            // failures before the request is sent fall to the generic sys_err branch.
            mProgressDlg.dismiss();
            finishActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.json_err);
            bean.setMsg("数据异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        } catch (Exception e) {
            mProgressDlg.dismiss();
            finishActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.sys_err);
            bean.setMsg("系统异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        }
    }

    /**
     * 添加认证项目
     *
     * @param id
     * @param name
     */
    private void addAuthItem(int id, String name) {
        // Maps each known id to its grid icon; ids 10 and 100 to 103 all share ico_shiming. The
        // display name always comes from the server, and unknown ids add nothing.
        switch (id) {
            case APP_ID_FACE://人脸认证
                mDataList.add(new ServiceItemBean(APP_ID_FACE, name, R.mipmap.ico_face));
                break;
            case APP_ID_MOBILE://运营商认证
                mDataList.add(new ServiceItemBean(APP_ID_MOBILE, name, R.mipmap.ico_yys));
                break;
            case APP_ID_UNIONCARD://银行卡认证
                mDataList.add(new ServiceItemBean(APP_ID_UNIONCARD, name, R.mipmap.ico_yhk));
                break;
            case APP_ID_ALIPAY://支付宝认证
                mDataList.add(new ServiceItemBean(APP_ID_ALIPAY, name, R.mipmap.ico_alipay));
                break;
            case APP_ID_EID://NFC认证
                mDataList.add(new ServiceItemBean(APP_ID_EID, name, R.mipmap.ico_eid));
                break;
            case APP_ID_IDCARD://身份认证
                mDataList.add(new ServiceItemBean(APP_ID_IDCARD, name, R.mipmap.ico_shiming));
                break;
            case APP_ID_WEIXIN://微信认证
                mDataList.add(new ServiceItemBean(APP_ID_WEIXIN, name, R.mipmap.ico_weixin));
                break;
            case APP_ID_INVITE://邀请认证
                mDataList.add(new ServiceItemBean(APP_ID_INVITE, name, R.mipmap.ico_shiming));
                break;
            case APP_ID_SMYHDB://私密用户担保
                mDataList.add(new ServiceItemBean(APP_ID_SMYHDB, name, R.mipmap.ico_shiming));
                break;
            case APP_ID_YZTDB://熟人担保
                mDataList.add(new ServiceItemBean(APP_ID_YZTDB, name, R.mipmap.ico_shiming));
                break;
            case APP_ID_OFFLINE://线下认证
                mDataList.add(new ServiceItemBean(APP_ID_OFFLINE, name, R.mipmap.ico_shiming));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when the activity is really finishing, so a plain pause, such as
        // opening a sub-screen, keeps it reachable by closeAllActivity.
        if (isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    /**************
     * 支付宝认证
     **************************/

    private static final int SDK_AUTH_FLAG = 1;

    /**
     * 获取authInfo，进行授权，得到authCode
     */
    private void authAlipay() {
        //请求授权
        try {
            // The target_id is a fixed literal; the PID and app id come from Constants.
            Map<String, String> unsign = buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID, "yx_test_1234");
            // unSignStr holds the sorted pairs with URL-encoded values, and is the part of
            // authInfo sent to the SDK.
            String unSignStr = getAuthInfo(unsign);

            // The RSA private key used for Alipay signing is the string returned by
            // SSLUtils.des3decode for Constants.RSA_PRIVATE2.
            String strPri = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
            // The signature covers the same sorted pairs with raw, unencoded values. The final
            // string is therefore "encoded pairs&sign=encoded signature".
            String sign = getSign(unsign, strPri);//对参数进行签名
            final String authInfo = unSignStr + "&" + sign;

            // AuthTask.auth blocks while the Alipay flow runs, so it runs on a new thread. Its raw
            // result string goes back through mHandler, which processes it on the thread that
            // created the handler.
            Runnable authRunnable = new Runnable() {
                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(RenZhengActivity.this);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);

                    Message msg = new Message();
                    msg.what = SDK_AUTH_FLAG;
                    msg.obj = result;
                    // Because SDK_AUTH_FLAG tags the message, mHandler can tell it apart from any
                    // other message type.
                    mHandler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread authThread = new Thread(authRunnable);
            authThread.start();
        } catch (Exception e) {
            // A failure while building or signing authInfo closes all registered activities and
            // reports sys_err; no dialog is showing at this point.
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.sys_err);
            bean.setMsg("系统异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        }
    }

    /**
     * 对参数进行排序
     *
     * @param map
     * @return
     */
    private String getAuthInfo(Map<String, String> map) {
        // Keys are sorted by natural String order, so the output does not depend on HashMap
        // iteration order. The loop stops one short so the last pair has no trailing '&'; the map
        // must be non-empty, and buildAuthInfoMap supplies eleven entries.
        List<String> keys = new ArrayList<String>(map.keySet());
        // key排序
        Collections.sort(keys);
        StringBuilder authInfo = new StringBuilder();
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
     * 固化授权参数
     *
     * @param pid       合作伙伴身份 id
     * @param app_id    支付宝应用 id
     * @param target_id 商户标识
     * @return
     */
    private Map<String, String> buildAuthInfoMap(String pid, String app_id,
                                                 String target_id) {
        // A HashMap is enough because both getAuthInfo and getSign sort the keys before using
        // them.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        keyValues.put("app_id", app_id);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        keyValues.put("pid", pid);
        keyValues.put("product_id", "APP_FAST_LOGIN");
        keyValues.put("scope", "kuaijie");
        keyValues.put("target_id", target_id);
        keyValues.put("auth_type", "AUTHACCOUNT");
        keyValues.put("sign_type", "RSA2");
        return keyValues;
    }

    /**
     * 对参数进行签名
     *
     * @param map
     * @param rsaKey
     * @return
     */
    private String getSign(Map<String, String> map, String rsaKey) {
        // Builds the same sorted pair string as getAuthInfo but without URL-encoding values, so
        // the signed text is the decoded form of what the SDK receives.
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

        // The key is the decoded private-key string from authAlipay, passed to the string-based
        // SSLUtils.sign overload.
        String oriSign = SSLUtils.sign(authInfo.toString(), rsaKey, true);
        String encodedSign = "";

        try {
            // The signature is URL-encoded so it can sit as a query value next to the encoded
            // pairs.
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, encodedSign stays empty and the method returns just "sign=".
            e.printStackTrace();
        }

        return "sign=" + encodedSign;
    }

    /**
     * Builds one "key=value" pair. With isEncode the value goes through URLEncoder's form
     * encoding, so "a b&c" becomes "a+b%26c"; without it the value is used as is. If encoding
     * throws, the raw value is appended instead.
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
                sb.append(value);
            }
        } else {
            sb.append(value);
        }

        return sb.toString();
    }

    /**
     * Created as a field, so it is bound to the looper of the thread that constructs the activity.
     * The Alipay result from the worker thread is therefore handled there, which is needed to show
     * dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_AUTH_FLAG: {
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(authResult.getResultStatus(), "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        String code = authResult.getAuthCode();
                        // Calls the one-argument authAlipay overload, which posts the code to the
                        // server, not the no-argument method that started the SDK.
                        authAlipay(code);
                    } else {
                        // 其他状态值则为授权失败
                        ActivityManager.getInstance().closeAllActivity();
                        DYRZResultBean bean = new DYRZResultBean();
                        bean.setCode(Constants.auth_alipay_auth_err);
                        // The failure message includes the auth code, which is formatted as "null"
                        // if the result had none.
                        bean.setMsg("授权失败: " + String.format("authCode=%s", authResult.getAuthCode()));
                        mDyrzApiResult.dyrzApiResultCallBack(bean);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 把auth_code传送到服务方做认证
     *
     * @param code
     */
    private void authAlipay(String code) {
        // Opens the dialog that stays up through authToken. This method dismisses it only on
        // failure, and the success path hands it on.
        mProgressDlg = ProgressDialog.show(RenZhengActivity.this, "", "认证中...", true);

        try {
            // Same envelope as init, with biz_type=token and the transaction id added to the SDK
            // code.
            String params = "code=" + code + "&biz_type=token" + "&transaction_id=" + getIntent().getExtras().getString("transactionID");
            String encodeParams = URLEncoder.encode(params, "UTF-8");

            byte[] encbyte = null;
            encbyte = SSLUtils.publicKeyEnc(Constants.server_cert, encodeParams.getBytes());

            byte[] signbyte;
            signbyte = SSLUtils.sign(encodeParams.getBytes(), DYRZApi.getInstance().getPrikey());
            String signData = android.util.Base64.encodeToString(signbyte, android.util.Base64.DEFAULT);
            String encParams = android.util.Base64.encodeToString(encbyte, android.util.Base64.DEFAULT);

            OkHttpUtils
                    .post()//
                    .url(Config.server_url + Config.server_version + Config.auth_alipay)//
                    .addParams("app_id", DYRZApi.getInstance().getAppID())//
                    .addParams("charset", "UTF-8")//
                    .addParams("channel", "app")//
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))//
                    .addParams("sign_alg", "SHA256withRSA")//
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))//
                    .addParams("enc_alg", "RSA")//
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mProgressDlg.dismiss();
                            ActivityManager.getInstance().closeAllActivity();
                            DYRZResultBean bean = new DYRZResultBean();
                            bean.setCode(Constants.net_err);
                            bean.setMsg("网络异常");
                            mDyrzApiResult.dyrzApiResultCallBack(bean);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String result = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(result);
                                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();//此时的是整个jsonObject
                                if (jsonObject.getBoolean("encrypted")) {
                                    String bizResponse = jsonObject.getString("biz_response");
                                    String bizResponseSign = jsonObject.getString("biz_response_sign");
                                    byte[] bizResponseData = android.util.Base64.decode(bizResponse, android.util.Base64.DEFAULT);
                                    byte[] data = SSLUtils.privateKeyDec(bizResponseData, DYRZApi.getInstance().getPrikey());
                                    boolean isVerify = SSLUtils.verifySign(Constants.server_cert, android.util.Base64.decode(bizResponseSign, android.util.Base64.DEFAULT), data);

                                    if (isVerify) {
                                        String responseData = new String(data, "UTF-8");
                                        responseData = URLDecoder.decode(responseData, "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(responseData);
                                        JSONObject jsonObjectBizResponse = (JSONObject) jsonParserBizResponse.nextValue();//此时的是整个jsonObject
                                        boolean bSuccess = jsonObjectBizResponse.getBoolean("success");
                                        int iVerify = jsonObjectBizResponse.getInt("verify");
                                        // Both success true and verify equal to 1 are needed. A
                                        // missing "verify" key throws and is reported as sys_err
                                        // by the catch below.
                                        if (bSuccess && iVerify == 1) {
                                            String code = jsonObjectBizResponse.getString("code");
                                            // The code returned by the server, not the SDK code,
                                            // is what authToken exchanges; the dialog stays open.
                                            authToken(code);
                                        } else {
                                            mProgressDlg.dismiss();
                                            ActivityManager.getInstance().closeAllActivity();
                                            DYRZResultBean bean = new DYRZResultBean();
                                            bean.setCode(Constants.auth_alipay_err);
                                            bean.setMsg("认证错误");
                                            mDyrzApiResult.dyrzApiResultCallBack(bean);
                                        }
                                    } else {
                                        mProgressDlg.dismiss();
                                        ActivityManager.getInstance().closeAllActivity();
                                        DYRZResultBean bean = new DYRZResultBean();
                                        bean.setCode(Constants.verify_sign_err);
                                        bean.setMsg("验证签名错误");
                                        mDyrzApiResult.dyrzApiResultCallBack(bean);
                                    }
                                } else {
                                    mProgressDlg.dismiss();
                                    String bizResponse = jsonObject.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(bizResponse);
                                    JSONObject jsonObjectBizResponse = (JSONObject) jsonParserBizResponse.nextValue();//此时的是整个jsonObject
                                    String errorCode = jsonObjectBizResponse.getString("error_code");
                                    String errorMessage = jsonObjectBizResponse.getString("error_message");
                                    ActivityManager.getInstance().closeAllActivity();
                                    DYRZResultBean bean = new DYRZResultBean();
                                    // In the unencrypted branch the server's error_code is used
                                    // directly as the bean code, unlike init, which always reports
                                    // app_init_err.
                                    bean.setCode(errorCode);
                                    bean.setMsg(errorMessage);
                                    mDyrzApiResult.dyrzApiResultCallBack(bean);
                                }
                            } catch (Exception e) {
                                mProgressDlg.dismiss();
                                ActivityManager.getInstance().closeAllActivity();
                                DYRZResultBean bean = new DYRZResultBean();
                                bean.setCode(Constants.sys_err);
                                bean.setMsg("系统异常");
                                mDyrzApiResult.dyrzApiResultCallBack(bean);
                            }
                        }
                    });
        } catch (JSONException e) {
            mProgressDlg.dismiss();
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.json_err);
            bean.setMsg("数据异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        } catch (Exception e) {
            mProgressDlg.dismiss();
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.sys_err);
            bean.setMsg("系统异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        }
    }

    /**
     * 把auth_code发到服务方用auth_code换access_Token
     *
     * @param code
     */
    private void authToken(String code) {
        try {
            // Only the code is sent; unlike the other two requests, no transaction id is included.
            String params = "code=" + code;
            String encodeParams = URLEncoder.encode(params, "UTF-8");

            byte[] encbyte = SSLUtils.publicKeyEnc(Constants.server_cert, encodeParams.getBytes());
            byte[] signbyte = SSLUtils.sign(encodeParams.getBytes(), DYRZApi.getInstance().getPrikey());
            String signData = android.util.Base64.encodeToString(signbyte, android.util.Base64.DEFAULT);
            String encParams = android.util.Base64.encodeToString(encbyte, android.util.Base64.DEFAULT);

            OkHttpUtils
                    .post()//
                    .url(Config.server_url + Config.server_version + Config.auth_token)//
                    .addParams("app_id", DYRZApi.getInstance().getAppID())//
                    .addParams("charset", "UTF-8")//
                    .addParams("channel", "app")//
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))//
                    .addParams("sign_alg", "SHA256withRSA")//
                    .addParams("params", URLEncoder.encode(encParams, "UTF-8"))//
                    .addParams("enc_alg", "RSA")//
                    .build()//
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mProgressDlg.dismiss();
                            ActivityManager.getInstance().closeAllActivity();
                            DYRZResultBean bean = new DYRZResultBean();
                            bean.setCode(Constants.net_err);
                            bean.setMsg("网络异常");
                            mDyrzApiResult.dyrzApiResultCallBack(bean);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String result = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(result);
                                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();//此时的是整个jsonObject
                                if (jsonObject.getBoolean("encrypted")) {
                                    String bizResponse = jsonObject.getString("biz_response");
                                    String bizResponseSign = jsonObject.getString("biz_response_sign");
                                    byte[] bizResponseData = android.util.Base64.decode(bizResponse, android.util.Base64.DEFAULT);
                                    byte[] data = SSLUtils.privateKeyDec(bizResponseData, DYRZApi.getInstance().getPrikey());
                                    boolean isVerify = SSLUtils.verifySign(Constants.server_cert, android.util.Base64.decode(bizResponseSign, android.util.Base64.DEFAULT), data);

                                    if (isVerify) {
                                        String responseData = new String(data, "UTF-8");
                                        responseData = URLDecoder.decode(responseData, "UTF-8");
                                        JSONTokener jsonParserBizResponse = new JSONTokener(responseData);
                                        JSONObject jsonObjectBizResponse = (JSONObject) jsonParserBizResponse.nextValue();//此时的是整个jsonObject
                                        boolean bSuccess = jsonObjectBizResponse.getBoolean("success");
                                        if (bSuccess) {
                                            // A missing access_token throws and becomes sys_err.
                                            String token = jsonObjectBizResponse.getString("access_token");
                                            // The branch uses the "trusted" boolean from the
                                            // intent that launched this activity (false if
                                            // absent), not mTrusted from init.
                                            if (getIntent().getExtras().getBoolean("trusted")) {
                                                mProgressDlg.dismiss();
                                                // In the trusted case the token goes to
                                                // AuthorityActivity. No callback is made and no
                                                // activities are closed here.
                                                Intent intentAuthority = new Intent(RenZhengActivity.this, AuthorityActivity.class);

                                                Bundle bundle = new Bundle();
                                                bundle.putString("token", token);
                                                intentAuthority.putExtras(bundle);
                                                startActivity(intentAuthority);
                                            } else {
                                                mProgressDlg.dismiss();
                                                // In the other case, registered activities are
                                                // closed and success is reported with the token
                                                // attached.
                                                ActivityManager.getInstance().closeAllActivity();
                                                DYRZResultBean bean = new DYRZResultBean();
                                                bean.setCode(Constants.success);
                                                bean.setMsg("认证成功");
                                                bean.setToken(token);
                                                mDyrzApiResult.dyrzApiResultCallBack(bean);
                                            }
                                        } else {
                                            mProgressDlg.dismiss();
                                            ActivityManager.getInstance().closeAllActivity();
                                            DYRZResultBean bean = new DYRZResultBean();
                                            bean.setCode(Constants.auth_token_err);
                                            bean.setMsg("认证错误");
                                            mDyrzApiResult.dyrzApiResultCallBack(bean);
                                        }
                                    } else {
                                        mProgressDlg.dismiss();
                                        ActivityManager.getInstance().closeAllActivity();
                                        DYRZResultBean bean = new DYRZResultBean();
                                        bean.setCode(Constants.verify_sign_err);
                                        bean.setMsg("验证签名错误");
                                        mDyrzApiResult.dyrzApiResultCallBack(bean);
                                    }
                                } else {
                                    mProgressDlg.dismiss();
                                    String bizResponse = jsonObject.getString("biz_response");
                                    JSONTokener jsonParserBizResponse = new JSONTokener(bizResponse);
                                    JSONObject jsonObjectBizResponse = (JSONObject) jsonParserBizResponse.nextValue();//此时的是整个jsonObject
                                    String errorCode = jsonObjectBizResponse.getString("error_code");
                                    String errorMessage = jsonObjectBizResponse.getString("error_message");
                                    ActivityManager.getInstance().closeAllActivity();
                                    DYRZResultBean bean = new DYRZResultBean();
                                    bean.setCode(errorCode);
                                    bean.setMsg(errorMessage);
                                    mDyrzApiResult.dyrzApiResultCallBack(bean);
                                }
                            } catch (Exception e) {
                                // Any exception in this final step closes registered activities
                                // and reports sys_err; the dialog from authAlipay(String) is
                                // dismissed here as well.
                                mProgressDlg.dismiss();
                                ActivityManager.getInstance().closeAllActivity();
                                DYRZResultBean bean = new DYRZResultBean();
                                bean.setCode(Constants.sys_err);
                                bean.setMsg("系统异常");
                                mDyrzApiResult.dyrzApiResultCallBack(bean);
                            }
                        }
                    });
        } catch (JSONException e) {
            mProgressDlg.dismiss();
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.json_err);
            bean.setMsg("数据异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        } catch (Exception e) {
            mProgressDlg.dismiss();
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean bean = new DYRZResultBean();
            bean.setCode(Constants.sys_err);
            bean.setMsg("系统异常");
            mDyrzApiResult.dyrzApiResultCallBack(bean);
        }
    }
}
