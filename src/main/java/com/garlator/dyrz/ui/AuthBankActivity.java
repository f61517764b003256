/*
 * Runs the bank-card identity check: it gathers name, ID number, mobile number and card number,
 * checks them locally, then posts them to the bank-auth endpoint in an encrypted, signed envelope.
 * authBank sends the request and reads the signed, encrypted reply. When the check passes, the
 * code it returns either goes to AuthorityActivity or is exchanged by authToken for an access
 * token. Every outcome is reported once through resultCallBack, which closes the tracked screens
 * and hands a DYRZResultBean with auth type 2 to the manager's result callback. The progress
 * dialog is the only state shared between the request methods and their asynchronous callbacks.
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

public class AuthBankActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdET;
    private EditText mMobileET;
    private EditText mBankET;
    /**
     * Created only in authBank and dismissed on every exit path of both request methods, so
     * authToken assumes authBank has already shown it; calling authToken first would fail at
     * dismiss().
     */
    private ProgressDialog mProgressDlg = null;

    @Override
    protected void setContentView() {
        // The layout id is resolved from its resource name at runtime through MResource.
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_bank"));
    }

    @Override
    protected void initializeViews() {
        showTitle("银行卡认证");
        // View ids are looked up by name the same way as the layout.
        mNameET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_id_et"));
        mMobileET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_mobile_et"));
        mBankET = (EditText) findViewById(MResource.getIdByName(this, "id", "auth_id_bank_et"));
    }

    @Override
    protected void initializeData() {
        // Registered under its local class name so that resultCallBack's closeAllActivity can
        // finish it and onPause can remove the entry again.
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
    }

    /**
     * Checks run in a fixed order and the first failure shows one short toast and stops. Only the
     * ID number gets a format check; mobile and card number are only required to be non-empty.
     */
    public void onClick(View v) {
        this.hideKeyBoard();
        String nameStr = mNameET.getText().toString();
        String idStr = mIdET.getText().toString();
        String mobileStr = mMobileET.getText().toString();
        String bankStr = mBankET.getText().toString();
        if (nameStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
        } else if (idStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
        } else if (mobileStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入手机号!");
        } else if (bankStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入银行卡号!");
        } else if (!ValidateUtils.validateIdentityCard(idStr)) {
            T.showShort(getApplicationContext(), "身份证号有误!");
        } else {
            authBank(nameStr, idStr, mobileStr, bankStr);
        }
    }

    /**
     * Builds the envelope synchronously and lets the OkHttp callbacks finish the flow. Errors
     * thrown before the request is queued are caught below, so each path dismisses the dialog and
     * reports exactly one result.
     */
    private void authBank(String name, String identify, String mobile, String bank) {
        mProgressDlg = ProgressDialog.show(this, "",
                "认证中...", true);

        try {
            // The whole query string is URL-encoded as one value, so the separators are escaped
            // too. For example "name=A&id_card=X&mobile_num=1&bank_card=2&transaction_id=T"
            // becomes
            // "name%3DA%26id_card%3DX%26mobile_num%3D1%26bank_card%3D2%26transaction_id%3DT".
            // Because the result is ASCII, getBytes() yields the same bytes under any default
            // charset.
            String param = URLEncoder.encode("name=" + name + "&id_card=" + identify + "&mobile_num=" + mobile
                    + "&bank_card=" + bank + "&transaction_id=" + DYRZManager.getInstance().getTransactionId(), "UTF-8");
            String serverCertStr;
            // The debug build selects the test certificate. That same certificate later checks the
            // reply's signature, so encryption and verification always target the same
            // environment.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            // The bytes are encrypted with the key from the server certificate and signed with the
            // app key. The signature covers the same URL-encoded bytes that were encrypted, not
            // the Base64 text.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(
                    SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            // The URL is the environment base URL, then the API version, then the bank-auth path,
            // and the environment follows the same build flag as the certificate.
            String serverUrl =  (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url) + Config.server_version + Config.auth_bank;
            // The final copy lets the anonymous callback verify the reply against the certificate
            // chosen here.
            final String cert = serverCertStr;

           // Base64.DEFAULT output can hold '+', '/', '=' and line breaks, which the extra
           // URLEncoder.encode turns into percent escapes before the form is sent. Connect and
           // read time out after 120000 ms (120 s) and write after 12000 ms (12 s).
           OkHttpUtils.post()
                   .url(serverUrl)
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
                               @Override
                               public void onError(Call call, Exception e, int i) {
                                   // A transport failure is reported as code 3001 with an empty
                                   // token.
                                   mProgressDlg.dismiss();
                                   resultCallBack("3001", "网络异常", "");
                               }

                               @Override
                               public void onResponse(String responseBody, int i) {
                                   // The whole body is URL-decoded before parsing. A missing key,
                                   // a wrong JSON type or a decryption failure anywhere below
                                   // throws into the catch and is reported as 3002.
                                   try {
                                       // 处理响应进行数据处理
                                       String decodedResponse =  URLDecoder.decode(responseBody, "UTF-8");
                                       JSONObject jsonObject = (JSONObject)new JSONTokener(decodedResponse).nextValue();
                                       // The encrypted flag picks the branch: true carries an
                                       // encrypted, signed payload, and false carries a plain
                                       // error object.
                                       boolean encrypted = jsonObject.getBoolean("encrypted");
                                       if (encrypted) {
                                           String successResponse = jsonObject.getString("biz_response");
                                           String signResponse = jsonObject.getString("biz_response_sign");
                                           // The payload is decrypted with the app key, and the
                                           // signature is then checked over those decrypted bytes
                                           // with the server certificate before any of its content
                                           // is used.
                                           byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                           boolean bVerify = SSLUtils.verifySign(cert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                           if (!bVerify) {
                                               mProgressDlg.dismiss();
                                               resultCallBack("2002", "验签错误", "");
                                           } else {
                                               String strResponse = new String(byteResponse, "UTF-8");
                                               // The decrypted bytes are themselves URL-encoded
                                               // JSON, mirroring how the request was built.
                                               strResponse = URLDecoder.decode(strResponse, "UTF-8");
                                               JSONObject jsonResponse = (JSONObject) new JSONTokener(strResponse).nextValue();
                                               // Only verify == 1 goes on. Any other value is
                                               // turned into a message by Utils.getVerifyErrInfo
                                               // and reported as 2004.
                                               int iVerify = jsonResponse.getInt("verify");
                                               if (iVerify != 1) {
                                                   mProgressDlg.dismiss();
                                                   String msgStr = Utils.getVerifyErrInfo(iVerify);
                                                   resultCallBack("2004", msgStr, "");
                                               } else {
                                                   // A false success flag after a passed check is
                                                   // reported as 2003.
                                                   boolean skip = jsonResponse.getBoolean("success");
                                                   if (!skip) {
                                                       mProgressDlg.dismiss();
                                                       resultCallBack("2003", "实名认证处理失败", "");
                                                   } else {
                                                       String code = jsonResponse.getString("code");
                                                       // For a trusted app the dialog is closed and the
                                                       // code goes to AuthorityActivity with auth_type 2
                                                       // and api_auth false. Otherwise authToken leaves the
                                                       // dialog open until the token exchange ends.
                                                       if (DYRZManager.getInstance().getAppTrust()) {
                                                           mProgressDlg.dismiss();
                                                           Intent intent = new Intent(AuthBankActivity.this, AuthorityActivity.class);
                                                           Bundle bundle = new Bundle();
                                                           bundle.putString("code", code);
                                                           bundle.putInt("auth_type", 2);
                                                           bundle.putBoolean("api_auth", false);
                                                           intent.putExtras(bundle);
                                                           startActivity(intent);
                                                       } else {
                                                           authToken(code);
                                                       }
                                                   }
                                               }
                                           }
                                       } else {
                                           // An unencrypted reply is taken as a server error: its
                                           // error_code and error_message are passed to the caller
                                           // unchanged as code and msg.
                                           mProgressDlg.dismiss();
                                           String strResponse = jsonObject.getString("biz_response");
                                           JSONObject jsonResponse = (JSONObject) new JSONTokener(strResponse).nextValue();
                                           String strCode = jsonResponse.getString("error_code");
                                           String strMsg = jsonResponse.getString("error_message");
                                           resultCallBack(strCode, strMsg, "");
                                       }
                                   } catch (Exception e) {
                                       // The dialog must be dismissed here as well, since an
                                       // exception skips the dismiss calls in the branches above.
                                       mProgressDlg.dismiss();
                                       resultCallBack("3002", "系统异常", "");
                                   }
                               }
                           }
                   );
        } catch (JSONException e1) {
            // These handlers only see failures from before the request is queued, such as
            // encoding, encryption or signing, so no network callback will run to close the
            // dialog.
            mProgressDlg.dismiss();
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e2) {
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * Exchanges the code returned by the bank check for an access token, using the same encrypt,
     * sign and verify envelope and the same environment switch as authBank. It reuses the dialog
     * authBank opened.
     */
    private void authToken(String code) {
        try {
            // For example "code=abc" is sent as the encrypted bytes of "code%3Dabc".
            String param = URLEncoder.encode("code=" + code, "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            String signData = Base64.encodeToString(
                    SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String serverUrl =  (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG ? Config.server_url_t : Config.server_url) + Config.server_version + Config.auth_token;
            final String cert = serverCertStr;

            OkHttpUtils.post()
                    .url(serverUrl)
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
                                 @Override
                                 public void onError(Call call, Exception e, int i) {
                                     mProgressDlg.dismiss();
                                     resultCallBack("3001", "网络异常", "");
                                 }

                                 @Override
                                 public void onResponse(String responseBody, int i) {
                                        try {
                                            // 处理响应以进行业务处理
                                            String decodedResponse =  URLDecoder.decode(responseBody, "UTF-8");
                                            JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                            JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                            boolean encrypted = jsonObject.getBoolean("encrypted");
                                            if (encrypted) {
                                                String successResponse = jsonObject.getString("biz_response");
                                                String signResponse = jsonObject.getString("biz_response_sign");
                                                byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                                // As in authBank, the reply is decrypted with the
                                                // app key and its signature is checked against the
                                                // server certificate for this environment.
                                                boolean bVerify = SSLUtils.verifySign(cert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                                if (!bVerify) {
                                                    mProgressDlg.dismiss();
                                                    resultCallBack("2002", "验签错误", "");
                                                } else {
                                                    //byteResponse转字符串
                                                    String strResponse = new String(byteResponse, "UTF-8");
                                                    strResponse = URLDecoder.decode(strResponse, "UTF-8");
                                                    JSONObject jsonResponse = (JSONObject) new JSONTokener(strResponse).nextValue();
                                                    // This is the only path that reports code "0", and
                                                    // the only one that passes a non-empty token, taken
                                                    // from access_token.
                                                    boolean skip = jsonResponse.getBoolean("success");
                                                    if (!skip) {
                                                        mProgressDlg.dismiss();
                                                        resultCallBack("2003", "实名认证处理失败", "");
                                                    } else {
                                                        mProgressDlg.dismiss();
                                                        String token = jsonResponse.getString("access_token");
                                                        resultCallBack("0", "认证成功", token);
                                                    }
                                                }
                                            } else {
                                                // Server-side errors are forwarded unchanged, as in
                                                // authBank.
                                                mProgressDlg.dismiss();
                                                String strResponse = jsonObject.getString("biz_response");
                                                JSONObject jsonResponse = (JSONObject) new JSONTokener(strResponse).nextValue();
                                                String strCode = jsonResponse.getString("error_code");
                                                String strMsg = jsonResponse.getString("error_message");
                                                resultCallBack(strCode, strMsg, "");
                                            }
                                        } catch (Exception e) {
                                            // Parsing, decryption or missing-key failures all end
                                            // here as 3002.
                                            mProgressDlg.dismiss();
                                            resultCallBack("3002", "系统异常", "");
                                        }
                                 }
                             }
                    );
        } catch (JSONException e1) {
            mProgressDlg.dismiss();
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e2) {
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }

    /**
     * All tracked activities are closed before the result is dispatched, so the host receives the
     * result after this flow's screens are closed. Codes used here: 0 success, 2002 bad signature,
     * 2003 processing failed, 2004 check mismatch, 3001 network, 3002 system, 3003 data, or a
     * server-supplied code.
     */
    private void resultCallBack(String code, String msg, String token) {
        ActivityManager.getInstance().closeAllActivity();
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(2);
        resultBean.setToken(token);
        // The result goes to the callback object held by DYRZManager.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The entry is removed only when the activity is really finishing, so a screen that is
        // merely paused or backgrounded stays registered for closeAllActivity.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
