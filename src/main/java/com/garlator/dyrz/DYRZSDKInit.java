/*
 * Runs the initialisation handshake that each verification flow starts with, then dispatches to
 * the chosen flow. dyrzSDKAppInit builds a URL-encoded request string, encrypts it with the server
 * certificate, signs it with the merchant key and posts it as form fields. It decrypts the
 * response with the same key and verifies it against the same certificate. It then parses the
 * response for merchant status, display details and the contracted auth types. Depending on
 * authType it opens the home screen or hands off to AuthMobile, AuthBank or AuthAlipay. Failures
 * are reported as a code and message through resultCallBack to the callback stored in DYRZManager.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.DyrzHomeActivity;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYRZSDKInit {

    //初始化 0：动态认证，1：三要素，2：四要素，3：人脸识别，4：支付宝授权
    public void dyrzSDKAppInit(final Activity activity, final Context context, final Integer authType, final String name,
                               final String idNo, final String mobileNo, final String bankNo) {

        // Exceptions raised before the request is sent are caught at the end of the method: a
        // JSONException becomes code 3003 and anything else 3002. Failures after sending are
        // handled inside the StringCallback.
        try {
            JSONObject clientInfo = new JSONObject();
            clientInfo.put("version", "1.0");
            clientInfo.put("phone", "Android");
            final String client_info = clientInfo.toString();

            String info = "client_info=" + client_info + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            // Example: with transaction id abc, info is
            // client_info={"version":"1.0","phone":"Android"}&transaction_id=abc, and encoding
            // turns its braces, quotes, colons, commas, = and & into %XX escapes so the whole
            // string travels as one value; a null transaction id becomes the text null.
            info = URLEncoder.encode(info, "UTF-8");

            //证书
        String server_cert = Constants.server_cert;
        // The build value chooses between the test and release certificates. The same certificate
        // later verifies the response signature.
        if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
            server_cert = Constants.server_cert_t;
        }

        //公钥加密
        byte[] arrEnc = SSLUtils.publicKeyEnc(server_cert, info.getBytes());

        //RSA签名
        byte[] arrVer = SSLUtils.sign(info.getBytes(), DYRZSDK.getInstance().getAppKey());

        //BASE64编码
        String byteSign64 = Base64.encodeToString(arrVer, Base64.DEFAULT);
        // The signature is made over the same URL-encoded bytes that were encrypted. Both byte
        // arrays are Base64 encoded with DEFAULT flags, which wrap lines, and are URL-encoded
        // again when added as form fields.
        String bytesEnc64 = Base64.encodeToString(arrEnc, Base64.DEFAULT);

        // The server URL follows the same build rule as the certificate.
        String url = Config.server_url;
        if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
            url = Config.server_url_t;
        }

        // Copied to a final local so that the anonymous callback verifies with the certificate
        // chosen for this request.
        final String finalServer_cert = server_cert;
        // Endpoint is the base URL followed by Config.server_version and Config.app_init.
        PostFormBuilder build = OkHttpUtils.post().url(url + Config.server_version + Config.app_init);
        // app_id and the key behind sign come from DYRZSDK, so DYRZSDK.getInstance(appID, appKey,
        // build) must already have run. Timeouts are in milliseconds: 180 s to connect and read,
        // 18 s to write.
        build.addParams("app_id", DYRZSDK.getInstance().getAppID())     //商户id
            .addParams("charset", "UTF-8")                              //编码格式
            .addParams("channel", "app")                                //请求渠道，app 移动交易
            .addParams("sign", URLEncoder.encode(byteSign64, "UTF-8"))  //签名数据
            .addParams("sign_alg", "SHA256withRSA")                     //签名算法固定值
            .addParams("params", URLEncoder.encode(bytesEnc64, "UTF-8"))//密文参数
            .addParams("enc_alg", "RSA")                                //加密算法固定值
            .build().connTimeOut(180000).writeTimeOut(18000).readTimeOut(180000).execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Called by OkHttpUtils when the request fails; reported as 3001 with a network
                // error message.
                resultCallBack("3001", "网络异常", authType, "");
            }

            @Override
            public void onResponse(String response, int id) {
                // Any exception while handling the body, such as a failed cast, a failed
                // decryption or a missing key, is reported as 3002 by the catch at the end.
                try {
                    response = URLDecoder.decode(response, "UTF-8");
                    JSONTokener jsonParser = new JSONTokener(response);
                    JSONObject result = (JSONObject) jsonParser.nextValue();
                    // encrypted=true means biz_response is ciphertext. false means biz_response is
                    // plain JSON carrying an error, handled in the else branch.
                    boolean encrypted = result.getBoolean("encrypted");
                    if (encrypted) {
                        String bizResponse = result.getString("biz_response");
                        // biz_response is Base64 ciphertext decrypted with the merchant key.
                        // biz_response_sign is checked against the decrypted bytes with
                        // finalServer_cert, and a mismatch ends with 2002.
                        String bizResponseSign = result.getString("biz_response_sign");

                        //秘钥解密
                        byte[] arrDec = SSLUtils.privateKeyDec(Base64.decode(bizResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());

                        //验签
                        if (!SSLUtils.verifySign(finalServer_cert, Base64.decode(bizResponseSign, Base64.DEFAULT), arrDec)) {
                            resultCallBack("2002", "初始化验签错误", authType, "");
                        }else {
                            // The decrypted bytes are read as UTF-8 text and URL-decoded once more
                            // before being parsed as JSON.
                            String bizResponseBase64 = new String(arrDec, "UTF-8");
                            bizResponseBase64 = URLDecoder.decode(bizResponseBase64, "UTF-8");
                            JSONTokener jsonParserBiz = new JSONTokener(bizResponseBase64);
                            JSONObject responseBase64Biz = (JSONObject) jsonParserBiz.nextValue();
                            // success=false ends with 2003 and nothing is stored in DYRZManager.
                            boolean success = responseBase64Biz.getBoolean("success");
                            if (success) {
                                // data is read as text and parsed into its own JSONObject, which
                                // holds status, name, logo, trusted and auth_types.
                                String data = responseBase64Biz.getString("data");
                                JSONTokener jsonParserData = new JSONTokener(data);
                                JSONObject responseData = (JSONObject) jsonParserData.nextValue();

                                //(状态码：1有效；2商户停用，其他商户注销)
                                int status = responseData.getInt("status");
                                // Example: status 2 reports 商户停用, and status 0 or 3 reports 商户注销.
                                // Both use code 2005 and return before anything is stored in
                                // DYRZManager.
                                if (status != 1) {  //状态码不是有效，则返回状态
                                    String error = "商户注销";
                                    if (status == 2) {
                                        error = "商户停用";
                                    }
                                    resultCallBack("2005", error, authType, "");

                                    return;
                                }

                                //商户名称
                                String app_name = responseData.getString("name");
                                // Name, logo and trust flag are stored in DYRZManager before
                                // dispatch for each auth type, including types whose contract
                                // check then fails.
                                DYRZManager.getInstance().setAppName(app_name);

                                //商户logo
                                String app_logo = responseData.getString("logo");
                                DYRZManager.getInstance().setAppLogo(app_logo);

                                //是否可信
                                boolean app_trust = responseData.getBoolean("trusted");
                                DYRZManager.getInstance().setAppTrust(app_trust);

                                //认证方式信息
                                String items = responseData.getString("auth_types");

                                // auth_types is read twice: as raw JSON text for the home screen
                                // bundle in case 0, and as an array searched by id in cases 1, 2
                                // and 4. A missing or non-array value throws and ends in 3002.
                                JSONArray itemArr = responseData.getJSONArray("auth_types");
                                // authType values match the DYRZSDK methods: 0 dynamic, 1
                                // three-element, 2 four-element, 3 face, 4 AuthAlipay. Other
                                // values match no case.
                                switch (authType){
                                    case 0:     //动态
                                    {
                                        Intent intent = new Intent(context, DyrzHomeActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("items", items);
                                        intent.putExtras(bundle);
                                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a
                                        // non-Activity context, such as the one dyrzAuth passes.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);
                                        break;
                                    }
                                    case 1:     //三要素
                                    {
                                        // The flow runs only if some auth_types entry has id 6.
                                        // Example: [{"id":3},{"id":6}] proceeds to AuthMobile,
                                        // while [{"id":7}] ends with 2006.
                                        boolean flag = false;
                                        for (int i=0; i<itemArr.length(); i++) {
                                            JSONObject itemObj = itemArr.getJSONObject(i);
                                            int itemId = itemObj.getInt("id");
                                            if(itemId == 6){
                                                flag = true;
                                                break;
                                            }
                                        }

                                        if(flag){
                                            AuthMobile authMobile = new AuthMobile();
                                            authMobile.authMobile(context, name, idNo, mobileNo);
                                        }else{
                                            resultCallBack("2006", "无有效合约", authType, "");

                                            return;
                                        }

                                        break;
                                    }
                                    case 2:     //四要素
                                    {
                                        // Same search as case 1, here for id 7 before calling
                                        // AuthBank.
                                        boolean flag = false;
                                        for (int i=0; i<itemArr.length(); i++) {
                                            JSONObject itemObj = itemArr.getJSONObject(i);
                                            int itemId = itemObj.getInt("id");
                                            if(itemId == 7){
                                                flag = true;
                                                break;
                                            }
                                        }

                                        if(flag) {
                                            AuthBank authBank = new AuthBank();
                                            authBank.authBank(context, name, idNo, mobileNo, bankNo);
                                        }else{
                                            resultCallBack("2006", "无有效合约", authType, "");

                                            return;
                                        }

                                        break;
                                    }
                                    case 3:     //人脸识别
                                    {
                                        // Type 3 is refused with 2006 even after a successful
                                        // initialisation.
                                        resultCallBack("2006", "此版本不支持", authType, "");
                                        return;
                                    }
                                    case 4:     //支付宝授权
                                    {
                                        // Same search for id 8. AuthAlipay receives the activity;
                                        // context plays no part on this path.
                                        boolean flag = false;
                                        for (int i=0; i<itemArr.length(); i++) {
                                            JSONObject itemObj = itemArr.getJSONObject(i);
                                            int itemId = itemObj.getInt("id");
                                            if(itemId == 8){
                                                flag = true;
                                                break;
                                            }
                                        }

                                        if(flag) {
                                            AuthAlipay authAlipay = new AuthAlipay();
                                            authAlipay.authAlipay(activity);
                                        }else{
                                            resultCallBack("2006", "无有效合约", authType, "");

                                            return;
                                        }

                                        break;
                                    }
                                }
                            }
                            else {
                                resultCallBack("2003", "初始化处理失败", authType, "");

                                return;
                            }
                        }
                    }
                    else {
                        // An unencrypted reply carries an error object in biz_response. Its
                        // error_message is passed on with code 1001, and a missing field there
                        // falls to the 3002 catch.
                        String biz_response = result.getString("biz_response");
                        JSONTokener jsonParserAdd = new JSONTokener(biz_response);
                        JSONObject result_resp_biz = (JSONObject) jsonParserAdd.nextValue();
                        String error = result_resp_biz.getString("error_message");
                        resultCallBack("1001", error, authType, "");
                    }
                }
                catch (Exception e) {
                    // Covers decoding, decryption and verification exceptions and missing JSON
                    // fields, all reported as 3002.
                    resultCallBack("3002", "系统异常", authType, "");
                }
            }
        });
        }
        catch (JSONException e) {
            // Raised while building clientInfo before any request is sent; reported as 3003.
            resultCallBack("3003", "数据异常", authType, "");
        }
        catch (Exception e1){
            resultCallBack("3002", "系统异常", authType, "");
        }
    }

    //结果回调
    private void resultCallBack(String code, String msg, Integer authType, String token){
        // Wraps the code, message, auth type and token in a DYRZResultBean for the callback last
        // stored in DYRZManager. Every call in this class passes an empty token.
        DYRZResultBean bean = new DYRZResultBean();

        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(authType);
        bean.setToken(token);

        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }

}
