/*
 * Shows a consent screen and, when the user agrees, exchanges an authorization code for an access
 * token. The screen is opened with the extras code, auth_type and api_auth. api_auth decides
 * whether a back button that cancels with code 1 is shown, and auth_type is copied into every
 * result bean. authBtnClick sends the code through authToken, which encrypts and signs code=<code>
 * with the platform certificate and app key and verifies the decrypted reply against that
 * certificate. Every outcome goes through resultCallBack, which closes the activities registered
 * with ActivityManager and delivers the result to the SDK listener.
 */
package com.garlator.dyrz.ui;

import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 授权界面
 */
public class AuthorityActivity extends BaseActivity {

    //展示的商户logo
    private ImageView mLogoIV;

    /**
     * 初始化界面
     */
    @Override
    protected void setContentView() {
        // The layout is looked up at run time by its type and name strings through MResource.
        setContentView(MResource.getIdByName(this,"layout", "activity_authority"));
    }

    /**
     * 初始化控件
     */
    @Override
    protected void initializeViews() {
        //初始化logo
        mLogoIV = (ImageView) findViewById(MResource.getIdByName(this,"id", "auth_app_logo_iv"));
        showTitle("认证授权");
        //API授权时显示返回按钮
        if(getIntent().getExtras().getBoolean("api_auth")) {
            // The button is shown only when api_auth is true. getExtras() is dereferenced
            // directly, so the activity has to be started with an extras bundle, as
            // AuthMobileActivity does.
            left_back_btn.setVisibility(View.VISIBLE);
            //返回按钮
            left_back_btn.setOnClickListener(new View.OnClickListener() {
                // Tapping back in this mode reports cancellation as code 1 with an empty token.
                // That also closes all registered activities through resultCallBack.
                @Override
                public void onClick(View v) {
                    //授权取消回调
                    resultCallBack("1","授权取消","");
                }
            });
        }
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
     * 同意授权按钮
     * @param view
     */
    public void authBtnClick(View view){
        // Sends the code extra from the launching intent, and the outcome reaches the SDK through
        // resultCallBack.
        authToken(getIntent().getExtras().getString("code"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(isFinishing()){
            // Unregisters under the same getLocalClassName() key used in initializeData, only when
            // the activity is really finishing.
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    /**
     * 认证授权
     * @param code
     */
    private void authToken(String code) {
        // The URL-encoded code=<code> string is encrypted with the debug or production certificate
        // and signed with the app key. For code abc that string is code%3Dabc. Both Base64 outputs
        // are URL-encoded again as post params.
        try {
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
            // Kept for the callback so the reply is verified against the same certificate the
            // request was encrypted with. No timeouts are set, so the client's defaults apply.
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
                        // A network failure goes straight to resultCallBack as 3001.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            //网络异常
                            resultCallBack("3001", "网络异常","");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // A missing key, a non-object body or a failed decryption here is
                            // reported as 3002 by the catch below.
                            try {
                                //Urldecode
                                String decodedResponse = URLDecoder.decode(response,"UTF-8");
                                //取出json
                                JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                //是否加密
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                //加密
                                if (encrypted) {
                                    //取得报文、签名
                                    String successResponse = jsonObject.getString("biz_response");
                                    // The signature covers the decrypted bytes, so the body is
                                    // decrypted with the app key before the check.
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //私钥解密
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT),DYRZSDK.getInstance().getAppKey());
                                    //验签
                                    boolean bVerify = SSLUtils.verifySign(certStr, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    //验签错误
                                    if(!bVerify) {
                                        //验签错误
                                        resultCallBack("2002", "验签错误","");
                                        //验签成功
                                    } else {
                                        // The plaintext is read as UTF-8 and URL-decoded before
                                        // being parsed as JSON.
                                        String responseStr = new String(byteResponse,"UTF-8");
                                        responseStr = URLDecoder.decode(responseStr,"UTF-8");
                                        //json
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();
                                        //success
                                        boolean success = responseJsonObject.getBoolean("success");
                                        //失败
                                        if(!success) {
                                            //处理失败
                                            resultCallBack("2003", "实名认证处理失败","");
                                            //处理成功返回报文
                                        } else {
                                            //token
                                            String token = responseJsonObject.getString("access_token");
                                            // Code 0 with the access token is the success result;
                                            // every other result from this screen carries an empty
                                            // token.
                                            resultCallBack("0", "认证成功",token);
                                        }
                                    }
                                    //未加密的错误信息处理
                                } else {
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
                                //系统异常
                                resultCallBack("3002", "系统异常","");
                            }
                        }
                    });
        } catch (JSONException e) {
            //数据异常
            resultCallBack("3003", "数据异常","");
        } catch (Exception e) {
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
        bean.setAuthType(getIntent().getExtras().getInt("auth_type"));
        //认证令牌
        bean.setToken(token);
        // auth_type comes from the launching intent, which AuthMobileActivity sets to 1. The bean
        // is delivered only after closeAllActivity has run.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
    }
}
