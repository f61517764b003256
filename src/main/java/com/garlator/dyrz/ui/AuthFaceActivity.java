/*
 * Runs the server half of face authentication as soon as it opens, then swaps the returned code
 * for an access token. initializeData reads the photo file that AuthFaceIdActivity saved and calls
 * authFace with the name, ID number and transaction ID from the intent. A passing reply goes to
 * authToken, or to AuthorityActivity when the "trusted" extra is set. Both requests share one
 * envelope: the URL-encoded parameter string goes through SSLUtils.publicKeyEnc and SSLUtils.sign,
 * is Base64-encoded and is posted with app_id and algorithm labels. Replies flagged encrypted are
 * decrypted, signature-checked and parsed; the others carry an error code and message. Every path
 * that ends the flow calls closeAllActivity first and the stored callback last.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZApi;
import com.garlator.dyrz.DYRZApiResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AuthFaceActivity extends BaseActivity {
    /**
     * Taken from the DYRZApi singleton in initializeData and used for every result of both
     * requests except the trusted hand-off, so it must be set before this screen opens.
     */
    private DYRZApiResult mDyrzApiResult;
    /**
     * Face photo text read from AuthFace.data, the file AuthFaceIdActivity writes after a passed
     * face check; it is sent unchanged as face_photo.
     */
    private String mStrFacePhoto;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_auth_face);
    }

    @Override
    protected void initializeViews() {
        showTitle("人脸识别");
    }

    @Override
    protected void initializeData() {
        // The key is getLocalClassName(), and onPause removes the same key when the activity
        // finishes.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this); //管理Activity

        // Read once, so a callback set on DYRZApi later does not reach this instance.
        mDyrzApiResult = DYRZApi.getInstance().getDYRZApiResult();

        //获取人脸照片
        mStrFacePhoto = Utils.readFile(this, "AuthFace.data").toString();

        // The request starts with no user action. The launching intent must carry extras:
        // getExtras() returns null otherwise, and this line throws before any callback is made.
        authFace(getIntent().getExtras().getString("name"),
                getIntent().getExtras().getString("idCard"),
                getIntent().getExtras().getString("transactionID"));
    }

    /**
     * Sends the name, ID number, stored photo and transaction ID. The reply handler either reports
     * a result, calls authToken, or opens AuthorityActivity.
     */
    private void authFace(String name,String identify,String transactionID){
       try {
           // The whole query string is encoded as one value, so its own separators are escaped
           // too; for example "name=Li&id_card=1" becomes "name%3DLi%26id_card%3D1". The result is
           // pure ASCII, so getBytes() yields the same bytes under any ASCII-compatible default
           // charset.
           String param = URLEncoder.encode("name=" + name
                   + "&id_card=" + identify + "&face_photo=" + mStrFacePhoto
                   + "&transaction_id="+transactionID, "UTF-8");

           //加密
           byte[] pubEncData = SSLUtils.publicKeyEnc(Constants.server_cert, param.getBytes());
           //签名
           String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(),DYRZApi.getInstance().getPrikey()), Base64.DEFAULT);
           // Base64.DEFAULT wraps lines and ends with a newline. Both Base64 strings are
           // URL-encoded below, so '+', '/', '=' and the line breaks travel as percent escapes.
           String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

           // The request carries the encrypted params and the signature over the same plaintext
           // bytes. The sign_alg and enc_alg labels are fixed strings here, not read from
           // SSLUtils.
           OkHttpUtils
                   .post()
                   .url(Config.server_url + Config.server_version + Config.auth_face)
                   .addParams("app_id", DYRZApi.getInstance().getAppID())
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
                           // A transport failure ends the flow with net_err and the fixed
                           // network-error message.
                           ActivityManager.getInstance().closeAllActivity();
                           DYRZResultBean resultBean = new DYRZResultBean();
                           resultBean.setCode(Constants.net_err);
                           resultBean.setMsg("网络异常");
                           mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                       }

                       @Override
                       public void onResponse(String response, int id) {
                           try {
                               // The raw body is URL-decoded before JSON parsing, so the server's
                               // reply must be percent-encoded JSON.
                               String responseStr = URLDecoder.decode(response, "UTF-8");

                               JSONTokener jsonParser = new JSONTokener(responseStr);
                               JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                               // A missing or non-boolean "encrypted" throws JSONException, which
                               // the catch below reports as sys_err.
                               boolean encrypted = jsonObject.getBoolean("encrypted");

                               if(encrypted){
                                   String biz_response = jsonObject.getString("biz_response");
                                   String biz_response_sign = jsonObject.getString("biz_response_sign");

                                   //解密
                                   byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT),DYRZApi.getInstance().getPrikey());

                                   // The signature is checked against the decrypted bytes before
                                   // anything is parsed, so a mismatch reports verify_sign_err
                                   // without reading the payload.
                                   if(SSLUtils.verifySign(Constants.server_cert, Base64.decode(biz_response_sign, Base64.DEFAULT), byteResponse)){
                                       String weightName = new String(byteResponse, "UTF-8");
                                       // The decrypted text is itself URL-encoded, so it is
                                       // decoded a second time before parsing.
                                       String totName = URLDecoder.decode(weightName, "UTF-8");

                                       JSONTokener jsonParser1 = new JSONTokener(totName);
                                       JSONObject jsonObject1 = (JSONObject) jsonParser1.nextValue();
                                       boolean bSuccess = jsonObject1.getBoolean("success");
                                       int iVerify = jsonObject1.getInt("verify");

                                       // success must be true and verify must equal 1. The code is
                                       // then exchanged in authToken, or for a trusted merchant in
                                       // AuthorityActivity after consent; this activity stays open
                                       // until then.
                                       if(bSuccess && iVerify == 1){
                                           String code = jsonObject1.getString("code");
                                           // Bundle.getBoolean returns false for an absent key, so
                                           // a missing "trusted" extra takes the authToken branch.
                                           // In the trusted branch, no callback is made here;
                                           // AuthorityActivity receives the code with auth_type 3
                                           // and api_auth false.
                                           if(getIntent().getExtras().getBoolean("trusted")){
                                               Intent intent = new Intent(AuthFaceActivity.this, AuthorityActivity.class);
                                               Bundle bundle = new Bundle();
                                               bundle.putString("code", code);
                                               bundle.putInt("auth_type", 3);
                                               bundle.putBoolean("api_auth", false);
                                               intent.putExtras(bundle);
                                               startActivity(intent);
                                           }else{
                                               authToken(code);
                                           }
                                       }else{
                                           // This is reached, for example, when success is true
                                           // but verify is 0, or when success is false.
                                           ActivityManager.getInstance().closeAllActivity();
                                           DYRZResultBean resultBean = new DYRZResultBean();
                                           resultBean.setCode(Constants.auth_face_err);
                                           resultBean.setMsg("认证失败");
                                           mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                                       }
                                   }else{
                                       ActivityManager.getInstance().closeAllActivity();
                                       DYRZResultBean resultBean = new DYRZResultBean();
                                       resultBean.setCode(Constants.verify_sign_err);
                                       resultBean.setMsg("验证签名错误");
                                       mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                                   }
                               }else{
                                   // An unencrypted reply is treated as an error: biz_response is
                                   // a JSON string whose error_code and error_message are passed
                                   // through unchanged as the result's code and message, rather
                                   // than a value from Constants.
                                   String biz_response = jsonObject.getString("biz_response");
                                   JSONTokener jsonParser2 = new JSONTokener(biz_response);
                                   JSONObject jObject2 = (JSONObject) jsonParser2.nextValue();
                                   String code = jObject2.getString("error_code");
                                   String msg = jObject2.getString("error_message");

                                   ActivityManager.getInstance().closeAllActivity();
                                   DYRZResultBean resultBean = new DYRZResultBean();
                                   resultBean.setCode(code);
                                   resultBean.setMsg(msg);
                                   mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                               }
                           } catch (Exception ex) {
                               // Any exception while handling the reply ends here as sys_err, such
                               // as a missing key, a body that is not a JSON object (failed cast),
                               // or a failure inside SSLUtils.
                               ActivityManager.getInstance().closeAllActivity();
                               DYRZResultBean resultBean = new DYRZResultBean();
                               resultBean.setCode(Constants.sys_err);
                               resultBean.setMsg("系统异常");
                               mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                           }
                       }
                   });
       }catch (JSONException jsonEx){
           // The outer catches cover only exceptions thrown while building and submitting the
           // request. Reply-handling errors are caught inside the callbacks instead. A
           // JSONException is reported as json_err, and anything else as sys_err.
           ActivityManager.getInstance().closeAllActivity();
           DYRZResultBean resultBean = new DYRZResultBean();
           resultBean.setCode(Constants.json_err);
           resultBean.setMsg("数据异常");
           mDyrzApiResult.dyrzApiResultCallBack(resultBean);
       }catch (Exception ex) {
           ActivityManager.getInstance().closeAllActivity();
           DYRZResultBean resultBean = new DYRZResultBean();
           resultBean.setCode(Constants.sys_err);
           resultBean.setMsg("系统异常");
           mDyrzApiResult.dyrzApiResultCallBack(resultBean);
       }
    }

    /**
     * Exchanges the code from a passed face check for an access token, using the same encrypt,
     * sign and post envelope as authFace but a different URL and a single parameter.
     */
    private void authToken(String code){
        try {
            // For example, code "ab" gives "code%3Dab", the bytes that are both encrypted and
            // signed.
            String param = URLEncoder.encode("code=" + code, "UTF-8");

            //加密
            byte[] pubEncData = SSLUtils.publicKeyEnc(Constants.server_cert, param.getBytes());
            //签名
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(),DYRZApi.getInstance().getPrikey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            // Apart from the URL, this request matches authFace's field for field, so a change to
            // the envelope has to be made in both places.
            OkHttpUtils
                    .post()
                    .url(Config.server_url + Config.server_version + Config.auth_token)
                    .addParams("app_id", DYRZApi.getInstance().getAppID())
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
                            ActivityManager.getInstance().closeAllActivity();
                            DYRZResultBean resultBean = new DYRZResultBean();
                            resultBean.setCode(Constants.net_err);
                            resultBean.setMsg("网络异常");
                            mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The reply is decoded, decrypted, checked and parsed exactly as
                                // in authFace; only the payload fields read afterwards differ.
                                String responseStr = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonParser = new JSONTokener(responseStr);
                                JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");

                                if(encrypted){
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");

                                    //解密
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT),DYRZApi.getInstance().getPrikey());

                                    if(SSLUtils.verifySign(Constants.server_cert, Base64.decode(biz_response_sign, Base64.DEFAULT), byteResponse)){
                                        String weightName = new String(byteResponse, "UTF-8");
                                        String totName = URLDecoder.decode(weightName, "UTF-8");

                                        JSONTokener jsonParser1 = new JSONTokener(totName);
                                        JSONObject jsonObject1 = (JSONObject) jsonParser1.nextValue();
                                        // Unlike the face reply, this payload is judged only by
                                        // success; there is no verify field here.
                                        boolean bSuccess = jsonObject1.getBoolean("success");

                                        if(bSuccess){
                                            String token = jsonObject1.getString("access_token");
                                            ActivityManager.getInstance().closeAllActivity();
                                            DYRZResultBean resultBean = new DYRZResultBean();
                                            resultBean.setCode(Constants.success);
                                            resultBean.setMsg("认证成功");
                                            // Only this path sets a token; every other result
                                            // leaves it unset.
                                            resultBean.setToken(token);
                                            mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                                        }else{
                                            ActivityManager.getInstance().closeAllActivity();
                                            DYRZResultBean resultBean = new DYRZResultBean();
                                            // A payload with success false reports auth_face_err,
                                            // the same code a failed face check uses, with its own
                                            // message.
                                            resultBean.setCode(Constants.auth_face_err);
                                            resultBean.setMsg("认证错误");
                                            mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                                        }
                                    }else{
                                        ActivityManager.getInstance().closeAllActivity();
                                        DYRZResultBean resultBean = new DYRZResultBean();
                                        resultBean.setCode(Constants.verify_sign_err);
                                        resultBean.setMsg("验证签名错误");
                                        mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                                    }
                                }else{
                                    // An unencrypted reply passes its error_code and error_message
                                    // through unchanged, as in authFace.
                                    String biz_response = jsonObject.getString("biz_response");
                                    JSONTokener jsonParser2 = new JSONTokener(biz_response);
                                    JSONObject jObject2 = (JSONObject) jsonParser2.nextValue();
                                    String code = jObject2.getString("error_code");
                                    String msg = jObject2.getString("error_message");

                                    ActivityManager.getInstance().closeAllActivity();
                                    DYRZResultBean resultBean = new DYRZResultBean();
                                    resultBean.setCode(code);
                                    resultBean.setMsg(msg);
                                    mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                                }
                            } catch (Exception ex) {
                                // As in authFace, any failure while reading the reply, including a
                                // missing access_token, becomes sys_err.
                                ActivityManager.getInstance().closeAllActivity();
                                DYRZResultBean resultBean = new DYRZResultBean();
                                resultBean.setCode(Constants.sys_err);
                                resultBean.setMsg("系统异常");
                                mDyrzApiResult.dyrzApiResultCallBack(resultBean);
                            }
                        }
                    });
        }catch (JSONException jsonEx){
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean resultBean = new DYRZResultBean();
            resultBean.setCode(Constants.json_err);
            resultBean.setMsg("数据异常");
            mDyrzApiResult.dyrzApiResultCallBack(resultBean);
        }catch (Exception ex) {
            ActivityManager.getInstance().closeAllActivity();
            DYRZResultBean resultBean = new DYRZResultBean();
            resultBean.setCode(Constants.sys_err);
            resultBean.setMsg("系统异常");
            mDyrzApiResult.dyrzApiResultCallBack(resultBean);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The entry is removed only when the activity is actually finishing, not when another
        // screen, such as AuthorityActivity, covers it.
        if(isFinishing()){
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }
}
