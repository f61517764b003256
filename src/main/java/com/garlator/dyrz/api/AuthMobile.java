/*
 * Runs mobile-number real-name verification using the same two-step protocol as bank-card
 * verification, but with three personal fields and result tag 1. The public authMobile keeps the
 * Context and pulls the transaction id from DYRZManager. The private overload URL-encodes,
 * encrypts and signs the payload, then posts it. The decrypted and verified reply must carry
 * verify 1 and success true. Its code then either launches AuthorityActivity when the app trust
 * flag is set, or is swapped for an access token in authToken. Results flow out through
 * resultCallBack to the listener registered on DYRZManager.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 手机号认证接口
 */
public class AuthMobile {

    /**
     * Kept for the asynchronous response handler, which needs it to start AuthorityActivity; it is
     * assigned by the public entry before any request is built.
     */
    private Context mContext;

    public AuthMobile() {
    }

    //接口调用，传入姓名、身份证号、手机号
    public void authMobile(Context context, String name, String idNo, String mobileNo) {
        // Must be stored before the request starts, because the response may arrive only after
        // this call has returned.
        mContext = context;
        // The transaction id comes from the shared DYRZManager at the moment of the call and is
        // carried inside the encrypted, signed payload.
        authMobile(name, idNo, mobileNo, DYRZManager.getInstance().getTransactionId());
    }

    //传入姓名、身份证号、手机号及交易号，发起认证请求
    private void authMobile(String name, String id_card, String mobile_num, String trans_id) {
        // Errors raised before the request is queued are caught below: a JSONException is reported
        // as 3003 and anything else as 3002.
        try {
            //拼接加密参数
            String paramStr = "name=" + name + "&id_card=" + id_card + "&mobile_num=" + mobile_num + "&transaction_id=" + trans_id;
            // The full string is encoded as a single value, so "name=A&mobile_num=1" becomes
            // "name%3DA%26mobile_num%3D1". The encryption and the signature both take these exact
            // bytes.
            paramStr = URLEncoder.encode(paramStr, "UTF-8");
            // The debug build selects the test certificate, and any other build the production
            // one. The same value later verifies the response signature, so it is chosen by the
            // same condition as the URL.
            String server_cert_str = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert);
            //方法调用，加密参数及签名
            byte[] paramsEnc = SSLUtils.publicKeyEnc(server_cert_str, paramStr.getBytes());
            // The DYRZSDK app key signs here and is passed again to privateKeyDec when the reply
            // is decrypted.
            byte[] paramsSign = SSLUtils.sign(paramStr.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT can emit '+', '/', '=' and line breaks, which is why sign and params
            // are URL-encoded a second time when added to the form.
            String paramsSignStr = Base64.encodeToString(paramsSign, Base64.DEFAULT);
            String paramsEncStr = Base64.encodeToString(paramsEnc, Base64.DEFAULT);
            // The URL combines the test or production base, the API version and the mobile-auth
            // path, using the same debug test as the certificate.
            String url = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url) + Config.server_version + Config.auth_mobile;
            //传递参数
            PostFormBuilder builder = OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(paramsSignStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(paramsEncStr, "UTF-8"))
                    .addParams("enc_alg", "RSA");
            // The request is sent asynchronously with a 120000 ms connect timeout, a 12000 ms
            // write timeout and a 120000 ms read timeout; control returns to the caller
            // immediately.
            builder.build().connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Network-level failures delivered by the HTTP library map to 3001
                            // with no token.
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            // A non-object body, a missing key, a decryption error or bad Base64
                            // all end here as 3002.
                            try {
                                // The body is URL-decoded as a whole before parsing, mirroring the
                                // request encoding.
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // When true, biz_response holds encrypted Base64 data signed in
                                // biz_response_sign. When false, biz_response is a plain JSON
                                // error to pass through.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String paramsEncStr = jsonObject.getString("biz_response");
                                    String sign = jsonObject.getString("biz_response_sign");
                                    byte[] paramsEnc = Base64.decode(paramsEncStr, Base64.DEFAULT);
                                    //解密数据
                                    byte[] paramsDec = SSLUtils.privateKeyDec(paramsEnc, DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify;
                                    // The signature is checked over the decrypted bytes before any
                                    // field is read. A mismatch reports 2002 and returns
                                    // immediately.
                                    bVerify = SSLUtils.verifySign(server_cert_str, Base64.decode(sign, Base64.DEFAULT), paramsDec);
                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    } else {
                                        String paramsDecStr = new String(paramsDec, "UTF-8");
                                        // A second URL-decode is applied to the decrypted text
                                        // before it is parsed as JSON.
                                        paramsDecStr = URLDecoder.decode(paramsDecStr, "UTF-8");
                                        JSONTokener jsonTokenerDec = new JSONTokener(paramsDecStr);
                                        JSONObject jsonObjectDec = (JSONObject) jsonTokenerDec.nextValue();
                                        // Only verify 1 continues. Any other value is mapped to
                                        // text by Utils.getVerifyErrInfo and reported as 2004; for
                                        // example, verify 0 leads to code 2004 with that text.
                                        int verify = jsonObjectDec.getInt("verify");
                                        if (verify != 1) {
                                            String msgStr = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", msgStr, "");
                                        } else {
                                            // A verify of 1 is not enough on its own: success must
                                            // also be true, otherwise the call ends with 2003.
                                            boolean bRet = jsonObjectDec.getBoolean("success");
                                            if (!bRet) {
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else {
                                                // The code returned here is the handle for the
                                                // second step, used either by AuthorityActivity or
                                                // by authToken.
                                                String code = jsonObjectDec.getString("code");
                                                //应用受信任时，拉起授权页面
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    // On this branch the class reports nothing itself.
                                                    // The extras pass the code, auth_type 1 matching
                                                    // this class's result tag, and api_auth true.
                                                    Intent intent = new Intent();
                                                    intent.setClass(mContext, AuthorityActivity.class);
                                                    Bundle data = new Bundle();
                                                    data.putString("code", code);
                                                    data.putInt("auth_type", 1);
                                                    data.putBoolean("api_auth", true);
                                                    intent.putExtras(data);
                                                    // FLAG_ACTIVITY_NEW_TASK allows the launch from a
                                                    // non-Activity Context such as the application
                                                    // context.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mContext.startActivity(intent);
                                                } else {
                                                    //否则直接取access_token
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The error body is a JSON string inside biz_response. Its
                                    // error_code and error_message reach the caller exactly as the
                                    // server sent them, not as SDK codes.
                                    String errorStr = jsonObject.getString("biz_response");
                                    JSONTokener jsonTokenerError = new JSONTokener(errorStr);
                                    JSONObject jsonObjectError = (JSONObject) jsonTokenerError.nextValue();
                                    String errorCode = jsonObjectError.getString("error_code");
                                    String errorMsg = jsonObjectError.getString("error_message");
                                    resultCallBack(errorCode, errorMsg, "");
                                }
                            } catch (Exception e) {
                                resultCallBack("3002", "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            // Covers failures before dispatch only; later failures are reported from the callbacks
            // above.
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            resultCallBack("3002", "系统异常", "");
        }
    }

    //获取用户令牌
    private void authToken(String authCode) {
        // Uses the same encrypt, sign and post steps as the first request, sending just the code
        // to the auth_token path.
        try {
            //拼接加密参数
            String paramStr = "code=" + authCode;
            // For example, "code=XYZ" becomes "code%3DXYZ" before encryption and signing.
            paramStr = URLEncoder.encode(paramStr, "UTF-8");
            String server_cert_str = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert);
            //方法调用，加密参数及签名
            byte[] paramsEnc = SSLUtils.publicKeyEnc(server_cert_str, paramStr.getBytes());
            byte[] paramsSign = SSLUtils.sign(paramStr.getBytes(), DYRZSDK.getInstance().getAppKey());
            String paramsSignStr = Base64.encodeToString(paramsSign, Base64.DEFAULT);
            String paramsEncStr = Base64.encodeToString(paramsEnc, Base64.DEFAULT);
            // Uses the same base and version selection as the first step; only the auth_token path
            // differs.
            String url = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url) + Config.server_version + Config.auth_token;
            //传递参数
            PostFormBuilder builder = OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(paramsSignStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(paramsEncStr, "UTF-8"))
                    .addParams("enc_alg", "RSA");
            // No timeouts are set here, so the HTTP client's own settings apply instead of the
            // 120000 ms values used in the first step.
            builder.build().execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            try {
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // Envelope handling is the same as in the first step: decrypt and
                                // verify when encrypted, otherwise pass the server error through.
                                if (encrypted) {
                                    String paramsEncStr = jsonObject.getString("biz_response");
                                    String sign = jsonObject.getString("biz_response_sign");
                                    byte[] paramsEnc = Base64.decode(paramsEncStr, Base64.DEFAULT);
                                    //解密数据
                                    byte[] paramsDec = SSLUtils.privateKeyDec(paramsEnc, DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify;
                                    bVerify = SSLUtils.verifySign(server_cert_str, Base64.decode(sign, Base64.DEFAULT), paramsDec);
                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    } else {
                                        String paramsDecStr = new String(paramsDec, "UTF-8");
                                        paramsDecStr = URLDecoder.decode(paramsDecStr, "UTF-8");
                                        JSONTokener jsonTokenerDec = new JSONTokener(paramsDecStr);
                                        JSONObject jsonObjectDec = (JSONObject) jsonTokenerDec.nextValue();
                                        // At this step no verify field is checked; success alone
                                        // chooses between 2003 and a token.
                                        boolean bRet = jsonObjectDec.getBoolean("success");
                                        if (!bRet) {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else {
                                            // This is the only path in the class that hands a
                                            // non-empty token, with code 0, to resultCallBack.
                                            String token = jsonObjectDec.getString("access_token");
                                            resultCallBack("0", "认证成功", token);
                                        }
                                    }
                                } else {
                                    String errorStr = jsonObject.getString("biz_response");
                                    JSONTokener jsonTokenerError = new JSONTokener(errorStr);
                                    JSONObject jsonObjectError = (JSONObject) jsonTokenerError.nextValue();
                                    String errorCode = jsonObjectError.getString("error_code");
                                    String errorMsg = jsonObjectError.getString("error_message");
                                    resultCallBack(errorCode, errorMsg, "");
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
     * Packs the code, message and token into a DYRZResultBean with auth type 1 and delivers it to
     * the listener held by DYRZManager. Network, parse, signature and success outcomes all pass
     * through here.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(1);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }
}
