/*
 * Collects a name, identity card number and mobile number, checks them on the device, and submits
 * them to the platform's mobile-number authentication endpoint. onClick validates the input and
 * calls authMobile. On success, authMobile's reply handler either opens AuthorityActivity with the
 * returned code when trust mode is on, or passes the code straight to authToken to exchange it for
 * an access token. Both requests use one scheme: the URL-encoded parameter string is encrypted
 * with the platform certificate and signed with the app key, and each reply is decrypted with the
 * app key and verified against that same certificate. The progress dialog opened by authMobile
 * stays up through the authToken request. Every outcome other than opening AuthorityActivity ends
 * in resultCallBack, which closes the registered activities and hands a result bean to the SDK's
 * result listener.
 */
package com.garlator.dyrz.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.utils.ValidateUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 手机号认证
 */
public class AuthMobileActivity extends BaseActivity {

    //姓名输入编辑框
    private EditText mNameET;
    //身份证号输入编辑框
    private EditText mIdET;
    //手机号输入编辑框
    private EditText mMobileET;
    //进度对话框
    private ProgressDialog mProgressDlg = null;

    /**
     * 初始化界面
     */
    @Override
    protected void setContentView() {
        // The layout is looked up at run time by its type and name strings through MResource, not
        // through a compile-time resource constant.
        setContentView(MResource.getIdByName(this,"layout", "activity_auth_mobile"));
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initializeViews() {
        showTitle("手机号认证");

        // The three ids must match the names used in the activity_auth_mobile layout; onClick
        // reads all three fields on every tap.
        mNameET = (EditText) findViewById(MResource.getIdByName(this,"id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(this,"id", "auth_id_id_et"));
        mMobileET = (EditText) findViewById(MResource.getIdByName(this,"id", "auth_id_mobile_et"));
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initializeData() {
        //添加窗体
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    /**
     * 提交按钮
     *
     * @param v
     */
    public void onClick(View v) {
        //隐藏键盘
        hideKeyBoard();
        // Text is taken as typed, without trimming, so a field holding only spaces passes the
        // empty checks below.
        String nameStr = mNameET.getText().toString();
        String idStr = mIdET.getText().toString();
        String mobileStr = mMobileET.getText().toString();
        // Checks run in a fixed order and stop at the first failure, so one message appears per
        // tap: empty name, then empty ID number, then empty mobile, then ID format. The mobile
        // number gets only the empty check.
        if (nameStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        }else if (idStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
        }else if (mobileStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入手机号!");
        } else if(!ValidateUtils.validateIdentityCard(idStr)) {
            T.showShort(getApplicationContext(), "身份证号有误!");
        } else {
            // Reached only when all four checks pass; authMobile opens the progress dialog before
            // anything else.
            authMobile(nameStr,idStr,mobileStr);
        }
    }

    /**
     * 手机号认证
     *
     * @param name     姓名
     * @param identify 身份证号
     */
    private void authMobile(String name, String identify,String mobile) {
        //进度对话框
        mProgressDlg = ProgressDialog.show(AuthMobileActivity.this, "", "认证中...", true);
        // The outer try covers only building and sending the request, while failures in handling
        // the reply are caught inside the callbacks. JSONException is caught first and maps to
        // 3003, and any other exception maps to 3002.
        try {
            // The whole query string is URL-encoded as one value. For name A, id B, mobile C and
            // transaction T it becomes
            // name%3DA%26id_card%3DB%26mobile_num%3DC%26transaction_id%3DT. That ASCII text is
            // what gets encrypted and signed, so getBytes() yields the same bytes under any
            // default charset.
            String param = URLEncoder.encode("name=" + name + "&id_card=" + identify + "&mobile_num="+mobile+"&transaction_id=" + DYRZManager.getInstance().getTransactionId(), "UTF-8");
            //平台证书
            String serverCertStr;
            //开发环境
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                //测试平台证书
                serverCertStr = Constants.server_cert_t;
                //生产环境
            } else {
                //生产平台证书
                serverCertStr = Constants.server_cert;
            }
            //公钥加密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            //签名
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            //base64
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            //请求地址
            String serverUrl = null;
            //开发环境
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                //测试地址
                serverUrl = Config.server_url_t;
                //生产环境
            } else {
                //正式地址
                serverUrl = Config.server_url;
            }
            // The callback verifies the reply against this copy, so reply checking uses the same
            // debug or production certificate that encrypted the request. The sign and params
            // values are Base64 with Base64.DEFAULT, which wraps lines, and are URL-encoded again
            // before being posted. As a result, '+', '/', '=' and line breaks all travel
            // percent-escaped.
            final String certStr = serverCertStr;
            //接口请求
            OkHttpUtils
                    .post()
                    .url(serverUrl + Config.server_version + Config.auth_mobile)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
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
                        // Any transport failure lands here as code 3001. This includes the 120000
                        // ms (120 s) connect and read timeouts and the 12000 ms (12 s) write
                        // timeout set above.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // The dialog is dismissed before resultCallBack on this and every
                            // other ending branch, because resultCallBack never touches the dialog
                            // itself.
                            mProgressDlg.dismiss();
                            //网络异常
                            resultCallBack("3001", "网络异常","");
                        }

                        // The body is URL-decoded and parsed as one JSON object whose encrypted
                        // flag picks the branch. An encrypted reply is decrypted,
                        // signature-checked, then tested on verify and then on success before its
                        // code is used. A plain reply carries the server's own error_code and
                        // error_message.
                        @Override
                        public void onResponse(String response, int id) {
                            // A missing or mistyped key makes getBoolean, getString or getInt
                            // throw. That exception, like any parsing or decryption failure, falls
                            // to the catch below and reports 3002.
                            try {
                                //Urldecode
                                String decodedResponse = URLDecoder.decode(response, "UTF-8");
                                //取出json
                                JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                // A body that parses to anything other than an object, such as an
                                // array, fails this cast and is reported as 3002.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                //是否加密
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                //加密
                                if (encrypted) {
                                    //取得报文、签名
                                    String successResponse = jsonObject.getString("biz_response");
                                    // Both values are Base64 text. The signature covers the
                                    // decrypted bytes, not the ciphertext, so verification can
                                    // only happen after decryption.
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //私钥解密
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify = SSLUtils.verifySign(certStr, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    //验签错误
                                    if (!bVerify) {
                                        // A signature mismatch stops here with 2002, and the
                                        // decrypted content is never parsed.
                                        mProgressDlg.dismiss();
                                        //验签错误
                                        resultCallBack("2002", "验签错误","");
                                        //验签成功
                                    } else {
                                        // The plaintext is read as UTF-8 and then URL-decoded
                                        // before parsing, mirroring how the request parameters
                                        // were URL-encoded before encryption.
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        //json
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        //验证结果
                                        int verify = responseJsonObject.getInt("verify");
                                        // Only verify == 1 counts as a match. Any other value is
                                        // turned into a message by Utils.getVerifyErrInfo and
                                        // reported as 2004, and success is never read.
                                        if (verify != 1) {
                                            mProgressDlg.dismiss();
                                            //验证失败
                                            String msgStr = Utils.getVerifyErrInfo(verify);
                                            resultCallBack("2004",msgStr,"");
                                            //成功	
                                        } else {
                                            //success
                                            boolean success = responseJsonObject.getBoolean("success");
                                            //失败
                                            if (!success) {
                                                // verify was 1 but the server marked processing as
                                                // failed, so the result is 2003 with no token.
                                                mProgressDlg.dismiss();
                                                //处理失败
                                                resultCallBack("2003", "实名认证处理失败","");
                                                //处理成功返回报文		
                                            } else {
                                                //取出授权码
                                                String code = responseJsonObject.getString("code");
                                                //是否进入可信模式
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    // In trust mode the dialog closes and the user
                                                    // confirms on AuthorityActivity, which makes the
                                                    // token request itself. Nothing is reported from
                                                    // this activity on this path.
                                                    mProgressDlg.dismiss();
                                                    // This activity is not finished here, so it stays
                                                    // registered with ActivityManager under its class
                                                    // name.
                                                    Intent intent = new Intent(AuthMobileActivity.this,AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    // AuthorityActivity reads three extras: code for its
                                                    // token request, auth_type 1 for its result bean,
                                                    // and api_auth false so it does not show and wire
                                                    // its back button.
                                                    bundle.putString("code",code);
                                                    bundle.putInt("auth_type",1);
                                                    bundle.putBoolean("api_auth",false);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }else {
                                                    // Without trust mode the code is exchanged at once.
                                                    // The progress dialog is left open, and authToken
                                                    // dismisses it when its own request ends.
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                    //未加密的错误信息处理
                                } else {
                                    // An unencrypted reply is treated as an error. biz_response
                                    // holds a nested JSON string whose error_code and
                                    // error_message are passed through unchanged as the result.
                                    mProgressDlg.dismiss();
                                    //错误信息
                                    String errResponse = jsonObject.getString("biz_response");
                                    //错误信息转为json
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    //取出错误码
                                    String errCode = errJsonObject.getString("error_code");
                                    //取出错误信息
                                    String errMsg = errJsonObject.getString("error_message");
                                    //error
                                    resultCallBack(errCode, errMsg,"");
                                }
                                //异常
                            } catch (Exception e) {
                                mProgressDlg.dismiss();
                                //系统异常
                                resultCallBack("3002", "系统异常","");
                            }
                        }
                    });
        } catch (JSONException e) {
            mProgressDlg.dismiss();
            //数据异常
            resultCallBack("3003", "数据异常","");
        } catch (Exception e) {
            mProgressDlg.dismiss();
            //系统异常
            resultCallBack("3002", "系统异常","");
        }
    }

    /**
     * 认证授权
     * @param code
     */
    private void authToken(String code) {
        // Called only from authMobile's success path while its progress dialog is still showing;
        // every branch below dismisses that dialog.
        try {
            // The plaintext here is just code=<code>, URL-encoded as a whole, so code abc becomes
            // code%3Dabc. It is then encrypted, signed and Base64-encoded exactly as in
            // authMobile.
            String param = URLEncoder.encode("code=" + code, "UTF-8" );
            //平台证书
            String serverCertStr;
            //开发环境
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                //测试平台证书
                serverCertStr = Constants.server_cert_t;
                //生产环境
            } else {
                //生产平台证书
                serverCertStr = Constants.server_cert;
            }
            //公钥加密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            //签名
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            //base64
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            //请求地址
            String serverUrl = null;
            //开发环境
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                //测试地址
                serverUrl = Config.server_url_t;
                //生产环境
            } else {
                //正式地址
                serverUrl = Config.server_url;
            }
            // Reply verification uses this same certificate. No timeouts are set on this request,
            // so the client's defaults apply instead of the 120 s values used for the
            // authentication call.
            final String certStr = serverCertStr;
            //接口请求
            OkHttpUtils
                    .post()
                    .url(serverUrl + Config.server_version + Config.auth_token)
                    .addParams("app_id",DYRZSDK.getInstance().getAppID())
                    .addParams("charset","UTF-8")
                    .addParams("channel","app")
                    .addParams("sign",URLEncoder.encode(signData,"UTF-8"))
                    .addParams("sign_alg","SHA256withRSA")
                    .addParams("params",URLEncoder.encode(encData,"UTF-8"))
                    .addParams("enc_alg","RSA")
                    .build()
                    .execute(new StringCallback(){
                        // A transport failure here reports 3001, just as it does for the first
                        // request.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            mProgressDlg.dismiss();
                            //网络异常
                            resultCallBack("3001", "网络异常","");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                //Urldecode
                                String decodedResponse = URLDecoder.decode(response,"UTF-8");
                                //取出json
                                JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                // A non-object body or a missing encrypted key fails here and is
                                // reported as 3002 by the catch below.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                //是否加密
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                //加密
                                if (encrypted) {
                                    //取得报文、签名
                                    String successResponse = jsonObject.getString("biz_response");
                                    // The signature is checked against the decrypted bytes, so
                                    // decryption with the app key comes first.
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //私钥解密
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT),DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify = SSLUtils.verifySign(certStr, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    //验签错误
                                    if(!bVerify) {
                                        mProgressDlg.dismiss();
                                        //验签错误
                                        resultCallBack("2002", "验签错误","");
                                        //验签成功
                                    } else {
                                        // The decrypted bytes are read as UTF-8 and URL-decoded
                                        // before being parsed as JSON.
                                        String responseStr = new String(byteResponse,"UTF-8");
                                        responseStr = URLDecoder.decode(responseStr,"UTF-8");
                                        //json
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        //success
                                        boolean success = responseJsonObject.getBoolean("success");
                                        //失败
                                        if(!success) {
                                            // Unlike the authentication reply, this one has no
                                            // verify field, so only success decides between 2003
                                            // and the token.
                                            mProgressDlg.dismiss();
                                            //处理失败
                                            resultCallBack("2003", "实名认证处理失败","");
                                            //处理成功返回报文
                                        } else {
                                            mProgressDlg.dismiss();
                                            //token
                                            String token = responseJsonObject.getString("access_token");
                                            // Code 0 carrying access_token is the only success
                                            // result this activity reports; every other result
                                            // passes an empty token.
                                            resultCallBack("0", "认证成功",token);
                                        }
                                    }
                                    //未加密的错误信息处理
                                } else {
                                    mProgressDlg.dismiss();
                                    //错误信息
                                    String errResponse = jsonObject.getString("biz_response");
                                    //错误信息转为json
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    //取出错误码
                                    String errCode = errJsonObject.getString("error_code");
                                    //取出错误信息
                                    String errMsg = errJsonObject.getString("error_message");
                                    //error
                                    resultCallBack(errCode, errMsg,"");
                                }
                            //异常
                            } catch (Exception e) {
                                mProgressDlg.dismiss();
                                //系统异常
                                resultCallBack("3002", "系统异常","");
                            }
                        }
                    });
        } catch (JSONException e) {
            mProgressDlg.dismiss();
            //数据异常
            resultCallBack("3003", "数据异常","");
        } catch (Exception e) {
            mProgressDlg.dismiss();
            //系统异常
            resultCallBack("3002", "系统异常","");
        }
    }

    /**
     * 认证结果回调
     * @param code  code码
     * @param msg   描述
     * @param token 认证令牌
     */
    private void resultCallBack(String code,String msg,String token) {
        //关闭所有窗体
        ActivityManager.getInstance().closeAllActivity();
        //数据
        DYRZResultBean bean = new DYRZResultBean();
        //结果码
        bean.setCode(code);
        //描述
        bean.setMsg(msg);
        //类型
        bean.setAuthType(1);
        //认证令牌
        bean.setToken(token);
        // The bean, with auth type fixed at 1 for this flow, is delivered only after
        // closeAllActivity has run.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters under the same getLocalClassName() key used in initializeData, and only when
        // the activity is finishing, not on an ordinary pause.
        if(isFinishing()){
            //关闭此窗体
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }
}
