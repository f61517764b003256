/*
 * Runs bank-card real-name verification as a two-step exchange with the server. The public
 * authBank stores the caller's Context and adds the current transaction id from DYRZManager. The
 * private overload then joins the four personal fields into a query-style string, URL-encodes it,
 * encrypts it with the server certificate, signs it with the app key, and posts both as Base64
 * form fields. The reply is URL-decoded, decrypted, signature-checked and parsed. On success, its
 * code either opens AuthorityActivity when the app trust flag is set, or is exchanged for an
 * access token in authToken; other outcomes are reported through resultCallBack with auth type 2.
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
 * 银行卡认证接口
 */
public class AuthBank {

    /**
     * Set by the public authBank and read later inside the asynchronous response handler to start
     * AuthorityActivity, so it must be assigned before the request is sent, as the public entry
     * does.
     */
    private Context mContext;

    public AuthBank() {
    }

    //接口调用，传入姓名、身份证号、手机号、银行卡号
    public void authBank(Context context, String name, String idNo, String mobileNo, String bankNo) {
        // Stored first because the response callback runs after this method has returned and has
        // no other route to a Context.
        mContext = context;
        // The transaction id is read from the DYRZManager singleton at call time, so whatever id
        // it holds at that moment is the one encrypted and signed into the request.
        authBank(name, idNo, mobileNo, bankNo, DYRZManager.getInstance().getTransactionId());
    }

    /**
     * Builds, encrypts, signs and posts the bank-card request and returns at once; the outcome
     * arrives later through resultCallBack, or through AuthorityActivity in the trust branch.
     */
    private void authBank(String name, String id_card, String mobile_num, String bank_card, String trans_id) {
        // Failures before dispatch are mapped by the catch blocks below: a JSONException becomes
        // 3003 and any other exception becomes 3002, each with an empty token.
        try {
            //拼接加密参数
            String paramStr = "name=" + name + "&id_card=" + id_card + "&mobile_num=" + mobile_num + "&bank_card=" + bank_card + "&transaction_id=" + trans_id;
            // The joined string is encoded as one value, separators included, so
            // "name=A&id_card=1" becomes "name%3DA%26id_card%3D1". These same encoded bytes are
            // fed to both the encryption and the signature.
            paramStr = URLEncoder.encode(paramStr, "UTF-8");
            // Debug builds use the test certificate and all other builds use the production one.
            // The response handler reuses this value to verify the server's signature, so it must
            // stay consistent with the URL chosen below.
            String server_cert_str = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert);
            //方法调用，加密参数及签名
            byte[] paramsEnc = SSLUtils.publicKeyEnc(server_cert_str, paramStr.getBytes());
            // The app key from DYRZSDK is used here for signing and again in the response handler
            // for privateKeyDec, so both legs of the exchange depend on that one key.
            byte[] paramsSign = SSLUtils.sign(paramStr.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT output may contain line breaks and '+', '/' or '=' characters. For
            // that reason, both the sign and params values are URL-encoded again before being
            // added as form fields.
            String paramsSignStr = Base64.encodeToString(paramsSign, Base64.DEFAULT);
            String paramsEncStr = Base64.encodeToString(paramsEnc, Base64.DEFAULT);
            // The endpoint is the test or production base URL, chosen by the same debug check as
            // the certificate, followed by the API version and the bank-card path.
            String url = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url) + Config.server_version + Config.auth_bank;
            //传递参数
            PostFormBuilder builder = OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(paramsSignStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(paramsEncStr, "UTF-8"))
                    .addParams("enc_alg", "RSA");
            // Connect and read timeouts are 120000 ms and the write timeout is 12000 ms. execute
            // is asynchronous, so this method returns before either callback runs.
            builder.build().connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Any transport failure reported by the HTTP library becomes code 3001
                            // with an empty token.
                            resultCallBack("3001", "网络异常", "");
                        }

                        @Override
                        public void onResponse(String s, int i) {
                            // Any exception while decoding, decrypting or parsing reports 3002.
                            // This includes a ClassCastException when the body is not a JSON
                            // object, or a missing key.
                            try {
                                // The whole body is URL-decoded before JSON parsing, mirroring how
                                // the request payload was encoded.
                                s = URLDecoder.decode(s, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(s);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // The envelope's "encrypted" flag chooses the path. When true,
                                // biz_response holds Base64 ciphertext with a signature in
                                // biz_response_sign; when false, biz_response holds a plain error
                                // object.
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
                                    // business field is read. On a failed check, the handler
                                    // reports 2002 and returns, so nothing from that payload
                                    // reaches the later steps.
                                    bVerify = SSLUtils.verifySign(server_cert_str, Base64.decode(sign, Base64.DEFAULT), paramsDec);
                                    if (!bVerify) {
                                        resultCallBack("2002", "验签错误", "");
                                        return;
                                    } else {
                                        String paramsDecStr = new String(paramsDec, "UTF-8");
                                        // The decrypted text is URL-decoded once more before being
                                        // parsed as JSON.
                                        paramsDecStr = URLDecoder.decode(paramsDecStr, "UTF-8");
                                        JSONTokener jsonTokenerDec = new JSONTokener(paramsDecStr);
                                        JSONObject jsonObjectDec = (JSONObject) jsonTokenerDec.nextValue();
                                        // verify must equal 1 for the flow to continue. Any other
                                        // value is turned into a message by Utils.getVerifyErrInfo
                                        // and reported as 2004; for example, verify 0 yields code
                                        // 2004 with that message and an empty token.
                                        int verify = jsonObjectDec.getInt("verify");
                                        if (verify != 1) {
                                            String msgStr = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004", msgStr, "");
                                        } else {
                                            // Even when verify is 1, a success of false fails the
                                            // call with 2003; only success true leads on to
                                            // reading a code.
                                            boolean bRet = jsonObjectDec.getBoolean("success");
                                            if (!bRet) {
                                                resultCallBack("2003", "实名认证处理失败", "");
                                            } else {
                                                // This code feeds the next step: it is either handed
                                                // to AuthorityActivity or exchanged for a token in
                                                // authToken.
                                                String code = jsonObjectDec.getString("code");
                                                //应用受信任时，拉起授权页面
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    // No result is reported from this class on this
                                                    // branch. The extras carry the code, auth_type 2
                                                    // matching this class's result tag, and api_auth
                                                    // true for the activity to read.
                                                    Intent intent = new Intent();
                                                    intent.setClass(mContext, AuthorityActivity.class);
                                                    Bundle data = new Bundle();
                                                    data.putString("code", code);
                                                    data.putInt("auth_type", 2);
                                                    data.putBoolean("api_auth", true);
                                                    intent.putExtras(data);
                                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work
                                                    // when mContext is not an Activity, such as an
                                                    // application context.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    mContext.startActivity(intent);
                                                } else {
                                                    // When the trust flag is off, no UI is shown and the
                                                    // same code goes straight to the token exchange.
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // In the unencrypted case, biz_response is itself a JSON
                                    // string. Its error_code and error_message are passed to the
                                    // caller unchanged instead of an SDK-defined code.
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
     * Exchanges the authorization code for an access token using the same encode, encrypt, sign
     * and post scheme, but with only the code as payload and the auth_token path as target.
     */
    private void authToken(String authCode) {
        try {
            //拼接加密参数
            String paramStr = "code=" + authCode;
            // For example, "code=XYZ" is encoded to "code%3DXYZ" before being encrypted and
            // signed.
            paramStr = URLEncoder.encode(paramStr, "UTF-8");
            String server_cert_str = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Constants.server_cert_t : Constants.server_cert);
            //方法调用，加密参数及签名
            byte[] paramsEnc = SSLUtils.publicKeyEnc(server_cert_str, paramStr.getBytes());
            byte[] paramsSign = SSLUtils.sign(paramStr.getBytes(), DYRZSDK.getInstance().getAppKey());
            String paramsSignStr = Base64.encodeToString(paramsSign, Base64.DEFAULT);
            String paramsEncStr = Base64.encodeToString(paramsEnc, Base64.DEFAULT);
            // Same base URL and version selection as the first request; only the final path
            // segment differs.
            String url = (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url) + Config.server_version + Config.auth_token;
            //传递参数
            PostFormBuilder builder =  OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(paramsSignStr, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(paramsEncStr, "UTF-8"))
                    .addParams("enc_alg", "RSA");
            // No timeouts are set on this request, so the HTTP client's configured values apply
            // rather than the 120000 ms used in the first step.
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
                                // The envelope handling matches the first step: an encrypted reply
                                // is decrypted and verified, and an unencrypted reply carries a
                                // pass-through error.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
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
                                        // No verify field is read at this step; success alone
                                        // decides between 2003 and a token.
                                        boolean bRet = jsonObjectDec.getBoolean("success");
                                        if (!bRet) {
                                            resultCallBack("2003", "实名认证处理失败", "");
                                        } else {
                                            // With code 0, this is the only place in the class
                                            // that passes a non-empty token to resultCallBack.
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
     * Wraps the code, message and token in a DYRZResultBean tagged with auth type 2 and hands it
     * to the result listener held by DYRZManager. It is used for every outcome, including network,
     * parse and signature failures.
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        dyrzResultBean.setAuthType(2);
        dyrzResultBean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }
}
