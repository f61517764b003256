/*
 * Runs eID real-name authentication over NFC: a tapped card is read, a PIN is asked for, the card
 * signs a freshly built challenge, a second screen supplies name and ID number, and the signed
 * bundle is posted to the server. initializeData prepares the adapter and PendingIntent, and
 * onResume and onPause turn foreground dispatch on and off. onNewIntent reads the card and opens
 * the PIN dialog, which posts a message to mHandler; mHandler signs and starts IDCardActivity,
 * whose OK result leads to authEID. authEID either passes the returned code to AuthorityActivity
 * or exchanges it in authToken, and every other end point reports through resultCallBack.
 * mEidCard, mPin, mEidInfoBean and mProgressDlg carry data between these steps, so each step
 * relies on the earlier ones having filled them.
 */
package com.garlator.dyrz.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.bean.EidInfoBean;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.veltefen.sdk.EidCard;
import com.veltefen.sdk.EidCardException;
import com.veltefen.sdk.EidCardFactory;
import com.veltefen.sdk.ErrorCodes;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.UUID;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NFCActivity extends BaseActivity {
    // 密码输入结果
    private static final int MSG_PIN_COMPLETE = 1000;
    /**
     * Sent by the PIN dialog when the field is empty; MSG_PIN_COMPLETE is sent otherwise, and both
     * are handled only in mHandler.
     */
    private static final int MSG_PIN_ERROR = 1001;
    // NFC相关
    private NfcAdapter mNFCAdapter;
    // NFC标签读取技术设置
    public static String[][] TECHLISTS;
    /**
     * Passed with TECHLISTS to enableForegroundDispatch in onResume. Each inner tech array is a
     * separate alternative, so a tag offering IsoDep, NfcV or NfcF is enough to reach this
     * activity.
     */
    public static IntentFilter[] FILTERS;
    // EidCard识别类
    private EidCard mEidCard;
    // NFC相关
    private PendingIntent mPendingIntent;
    // 身份信息Bean
    private EidInfoBean mEidInfoBean = new EidInfoBean();
    // 密码输入
    private String mPin;
    // 进度条
    private ProgressDialog mProgressDlg = null;

    static{
        try{
            TECHLISTS = new String[][] { { IsoDep.class.getName() }, { NfcV.class.getName() }, { NfcF.class.getName() } };
            FILTERS = new IntentFilter[] { new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*") };
        }catch(Exception e){
        }
    }

    @Override
    protected void setContentView() {
        // The layout id is resolved from its name at run time, so renaming activity_nfc fails only
        // when this screen opens.
        setContentView(MResource.getIdByName(this, "layout", "activity_nfc"));
    }

    @Override
    protected void initializeViews() {
        showTitle("实名认证");
    }

    @Override
    protected void initializeData() {
        // Registered under the local class name so onPause can remove it by that name and
        // resultCallBack's closeAllActivity can close it.
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
        mNFCAdapter = NfcAdapter.getDefaultAdapter(this);
        // A null adapter means the device has no NFC hardware. Both failure branches show a toast
        // and finish, leaving mPendingIntent null.
        if (mNFCAdapter == null) {
            T.showShort(this, "手机没有NFC模块");
            finish();
        } else if (mNFCAdapter != null && !mNFCAdapter.isEnabled()) {
            T.showShort(this, "手机有NFC模块，但是NFC功能没有启用");
            finish();
        } else {
            // The PendingIntent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP, so while
            // it is on top a discovered tag arrives in onNewIntent instead of creating a new
            // instance.
            mPendingIntent = PendingIntent.getActivity(
                    this, 0, new Intent(this, getClass())
                            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNFCAdapter != null) {
            // Dispatch is turned off on every pause and back on in onResume, so tags are routed
            // here only while this screen is in the foreground.
            mNFCAdapter.disableForegroundDispatch(this);
        }
        // The ActivityManager entry is removed only when the activity is really finishing; a plain
        // pause keeps it registered.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNFCAdapter != null) {
            mNFCAdapter.enableForegroundDispatch(
                    this, mPendingIntent, FILTERS, TECHLISTS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // New intents without a tag extra are ignored.
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag == null) {
                return;
            }
            // IsoDep.get returns null for a tag without IsoDep, as a tag matched only through the
            // NfcV or NfcF lists may be; the result is passed to the factory as is.
            IsoDep isoDep = IsoDep.get(tag);
            try {
                // The card object is kept because mHandler later reads its certificate id and
                // signs with it; a new tap replaces it.
                this.mEidCard = EidCardFactory.getEidCardInstanceForNfc(isoDep);
                if (mEidCard == null) {
                    T.showShort(this, "读取EID失败!");
                    finishActivity();
                } else if (!mEidCard.isActivated()) {
                    // A card that reads but is not activated also ends the flow instead of asking
                    // for a PIN.
                    T.showShort(this, "您的EID还没有激活，请到营业厅进行激活操作!");
                    finishActivity();
                } else {
                    // 读取卡正常
                    // 输入PIN用来生成eid_sign
                    showPinDialog();
                }
            } catch (EidCardException e) {
                // Any card error while opening the card shows a generic message and ends the flow.
                e.printStackTrace();
                T.showShort(this, "系统异常!");
                finishActivity();
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK continues; on any other result nothing happens and the screen stays open.
        // The request code is not checked.
        if (resultCode == Activity.RESULT_OK) {
            // With an OK result, data and its extras are used directly; name and idcard complete
            // the bean whose eID fields and signature mHandler already set.
            Bundle bundle = data.getExtras();
            String name = bundle.getString("name");
            String idcard = bundle.getString("idcard");

            // 拿到姓名、证件号和号码一起传递
            mEidInfoBean.setUserName(name);
            mEidInfoBean.setIdNo(idcard);

            // 实名认证处理、拿code
            authEID(mEidInfoBean);
        }
    }

    /**
     * Builds the PIN dialog from a layout looked up by name. Cancel only closes the dialog, and
     * the activity then waits for another tap.
     */
    private void showPinDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View detailView = layoutInflater.
                inflate(MResource.getIdByName(this, "layout", "layout_pin_dlg"), null);
        final EditText etPin = (EditText) detailView.findViewById(MResource.getIdByName(this, "id", "id_et_pin"));
        Dialog dialog = new AlertDialog.Builder(this)
                .setView(detailView)
                .setTitle(MResource.getIdByName(this, "string", "app_name"))
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Kept in a field because handleMessage reads it later when signing.
                        mPin = etPin.getText().toString();
                        Message msg = new Message();
                        // Only an empty field sends MSG_PIN_ERROR; any other text, spaces
                        // included, goes on as the PIN.
                        if (null == mPin || "".equals(mPin)) {
                            msg.what = MSG_PIN_ERROR;
                            mHandler.sendMessage(msg);
                        } else {
                            msg.what = MSG_PIN_COMPLETE;
                            mHandler.sendMessage(msg);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                    }
                }).create();
        dialog.show();
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity. Signing therefore happens on the main thread after the click handler returns.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_PIN_COMPLETE:// EID读卡结束，PIN输入结束
                        // 读取EID证书标识信息
                        String eidCertId = mEidCard.getEidCertId();
                        // getEidCertId returns JSON text. eid_issuer, eid_sn and eid_issuer_sn are
                        // all required, and a missing one throws JSONException, which the generic
                        // catch turns into an exit.
                        JSONObject json = new JSONObject(eidCertId);
                        mEidInfoBean.setEidIssuer(json.getString("eid_issuer"));
                        mEidInfoBean.setEidSn(json.getString("eid_sn"));
                        mEidInfoBean.setEidIssuerSn(json.getString("eid_issuer_sn"));

                        // A new UUID for each PIN entry keeps every signed string distinct. The
                        // string has the form getBizTime():getRandom16Number():uuid.
                        String biz_sequence_id = UUID.randomUUID().toString();
                        // 此处用于构建签名数据，原则最好一次性随机生成
                        byte[] data_to_sign_bs = (Utils.getBizTime() + ":"
                                + Utils.getRandom16Number() + ":" + biz_sequence_id).getBytes(
                                "UTF-8");
                        // The exact signed bytes are stored as Base64 without line breaks, so the
                        // server can check the signature over the same data.
                        mEidInfoBean.setDataToSign(Base64.encodeToString(data_to_sign_bs, Base64.NO_WRAP));
                        // 使用PIN对数据签名
                        byte[] sign = mEidCard.sign(mPin, data_to_sign_bs, 20);
                        // The signature comes from the card using mPin. A rejected PIN throws
                        // EidCardException before this line, so no signature from that attempt
                        // reaches the bean.
                        mEidInfoBean.setEidSign(Base64.encodeToString(sign, Base64.NO_WRAP));
                        // 调用身份补录界面，获取姓名和证件号
                        Intent intent = new Intent(NFCActivity.this, IDCardActivity.class);
                        // The bean now holds every eID field; onActivityResult adds the identity
                        // fields and continues with authEID.
                        startActivityForResult(intent, 0);
                        break;
                    case MSG_PIN_ERROR:
                        T.showShort(NFCActivity.this, "密码输入错误!");
                        break;
                }
            } catch (EidCardException e) {
                // A wrong PIN leaves the screen open: the card is scanned again for a new dialog.
                e.printStackTrace();
                // Only ERR_PIN keeps the activity open; any other card error finishes it.
                if (e.getCode() == ErrorCodes.ERR_PIN) {
                    T.showShort(NFCActivity.this, "密码输入错误!");
                } else {
                    T.showShort(NFCActivity.this, "系统异常!");
                    finishActivity();
                }
            } catch (Exception e){
                // Other errors, such as a JSONException from the certificate id, show a generic
                // message and end the flow.
                e.printStackTrace();
                T.showShort(NFCActivity.this, "系统异常!");
                finishActivity();
            }
        }
    };

    /**
     * Encrypts the request to the server certificate, signs it with the app key and posts it
     * asynchronously. The progress dialog shown here stays up until one of the callbacks, or
     * authToken's callbacks, dismisses it.
     */
    private void authEID(EidInfoBean eidInfoBean) {
        mProgressDlg = ProgressDialog.show(this, "", "认证中...", true);
        try{
            // Values are joined raw. The next line encodes the whole string as one value,
            // separators included, so "name=A&id_card=B" becomes "name%3DA%26id_card%3DB".
            String paramStr = "name=" + eidInfoBean.getUserName()
                    + "&id_card=" + eidInfoBean.getIdNo()
                    + "&eid_issuer=" + eidInfoBean.getEidIssuer()
                    + "&eid_issuer_sn=" + eidInfoBean.getEidIssuerSn()
                    + "&eid_sn=" + eidInfoBean.getEidSn()
                    + "&data_to_sign=" + eidInfoBean.getDataToSign()
                    + "&eid_sign=" + eidInfoBean.getEidSign()
                    + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            paramStr = URLEncoder.encode(paramStr, "UTF-8");
            String server_cert;
            // BUILD_DEBUG picks the test certificate here and the test URL below. Responses are
            // verified against this same certificate, so both choices must switch together.
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }
            // The encrypted copy and the signed copy come from the same getBytes() result, which
            // uses Android's default UTF-8, so the server can decrypt and then verify.
            byte[] encData = SSLUtils.publicKeyEnc(server_cert, paramStr.getBytes());
            // 私钥签名
            byte[] signData = SSLUtils.sign(paramStr.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT adds line breaks. The URLEncoder calls in the form then escape those
            // along with '+', '/' and '='.
            String params = Base64.encodeToString(signData, Base64.DEFAULT);
            String biz_params = Base64.encodeToString(encData, Base64.DEFAULT);

            String server_url;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            String url = server_url + Config.server_version + Config.auth_eid;
            // Copied into a final local so the callback verifies the response with the same
            // certificate used to encrypt the request.
            final String certString = server_cert;
            PostFormBuilder postFormBuilder = OkHttpUtils.post();
            postFormBuilder.url(url).addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8").addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(params, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(biz_params, "UTF-8"))
                    .addParams("enc_alg", "RSA").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // A network failure reports 3001, and through resultCallBack it also closes
                    // every registered activity.
                    mProgressDlg.dismiss();
                    resultCallBack("3001", "网络异常", "");
                }

                @Override
                public void onResponse(String response,int id) {
                    try {
                        // The whole body is URL-decoded before parsing; its encrypted flag decides
                        // between the signed payload and a plain error.
                        String enResponse = URLDecoder.decode(response, "UTF-8");
                        JSONTokener jsonTokener = new JSONTokener(enResponse);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        boolean encrypted = jsonObject.getBoolean("encrypted");
                        // 是否加密
                        if (encrypted) {
                            String enBiz_Response = jsonObject.getString("biz_response");
                            String enSign = jsonObject.getString("biz_response_sign");
                            // 解密
                            byte[] response_dec = SSLUtils.privateKeyDec(
                                    Base64.decode(enBiz_Response, Base64.DEFAULT),
                                    DYRZSDK.getInstance().getAppKey());
                            // 使用公钥验证签名
                            boolean bVerify = SSLUtils.verifySign(
                                    certString,
                                    Base64.decode(enSign, Base64.DEFAULT),
                                    response_dec);
                            // The payload is first decrypted with the app key, and then the
                            // signature is checked over the decrypted bytes against the server
                            // certificate. A mismatch reports 2002.
                            if (!bVerify) {
                                mProgressDlg.dismiss();
                                resultCallBack("2002", "验签错误", "");
                            } else {
                                // The decrypted bytes are URL-encoded JSON, so they are turned
                                // into UTF-8 text and then URL-decoded a second time.
                                String bizResponse = new String(response_dec, "UTF-8");
                                bizResponse = URLDecoder.decode(bizResponse, "UTF-8");
                                JSONTokener jsonTokener1 = new JSONTokener(bizResponse);
                                JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
                                int iVerify = jsonObject1.getInt("verify");
                                // Any verify value other than 1 reports 2004, with the message
                                // chosen by Utils.getVerifyErrInfo from that number.
                                if (iVerify != 1) {
                                    mProgressDlg.dismiss();
                                    String msgStr = Utils.getVerifyErrInfo(iVerify);
                                    resultCallBack("2004", msgStr, "");
                                } else {
                                    // Checked only after verify equals 1; success false reports
                                    // 2003.
                                    boolean bSuc = jsonObject1.getBoolean("success");
                                    if (!bSuc) {
                                        mProgressDlg.dismiss();
                                        resultCallBack("2003", "实名认证处理失败", "");
                                    } else {
                                        String code = jsonObject1.getString("code");
                                        // With app trust on, the dialog closes and the code goes
                                        // to AuthorityActivity. Otherwise the dialog stays open
                                        // while authToken exchanges the code.
                                        if (DYRZManager.getInstance().getAppTrust()) {
                                            // App侧信任，跳转授权界面
                                            mProgressDlg.dismiss();
                                            Intent intent = new Intent(NFCActivity.this, AuthorityActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("code", code);
                                            // The same auth type 6 that resultCallBack puts into
                                            // the result bean.
                                            bundle.putInt("auth_type", 6);
                                            bundle.putBoolean("api_auth", false);
                                            intent.putExtras(bundle);
                                            // This branch makes no resultCallBack call, so the
                                            // activity stack is left as it is.
                                            startActivity(intent);
                                        } else {
                                            authToken(code);
                                        }
                                    }

                                }
                            }
                        } else {
                            // An unencrypted response carries a plain JSON error in biz_response.
                            // Its error_code and error_message are passed through unchanged.
                            mProgressDlg.dismiss();
                            String errResponse = jsonObject.getString("biz_response");
                            JSONTokener jsonTokener1 = new JSONTokener(errResponse);
                            JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
                            String error_code = jsonObject1.getString("error_code");
                            String error_message = jsonObject1.getString("error_message");
                            resultCallBack(error_code, error_message, "");
                        }
                    } catch (Exception e) {
                        // Any parse, decryption or missing-field error in the response reports
                        // 3002.
                        mProgressDlg.dismiss();
                        resultCallBack("3002", "系统异常", "");
                    }
                }
            });
        } catch (JSONException e) {
            // These catch errors raised while building or sending the request: JSONException maps
            // to 3003, everything else to 3002.
            mProgressDlg.dismiss();
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }

    // 交换授权码获取Token
    private void authToken(String code) {
        try{
            // Only the code is sent, with the same encrypt-then-sign scheme, certificate choice
            // and form fields as authEID, to the auth_token path.
            String paramStr = "code=" + code;
            paramStr = URLEncoder.encode(paramStr, "UTF-8");
            String server_cert;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }
            // 公钥加密传递业务请求参数
            byte[] encData = SSLUtils.publicKeyEnc(server_cert, paramStr.getBytes());
            // 私钥签名
            byte[] signData = SSLUtils.sign(paramStr.getBytes(), DYRZSDK.getInstance().getAppKey());
            String params = Base64.encodeToString(signData, Base64.DEFAULT);
            String biz_params = Base64.encodeToString(encData, Base64.DEFAULT);

            String server_url;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            String url = server_url + Config.server_version + Config.auth_token;
            // Captured for the callback so verification uses the certificate this request was
            // encrypted to.
            final String certString = server_cert;
            PostFormBuilder postFormBuilder = OkHttpUtils.post();
            postFormBuilder.url(url).addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8").addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(params, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(biz_params, "UTF-8"))
                    .addParams("enc_alg", "RSA").build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // mProgressDlg is the dialog opened in authEID; authToken opens none of its
                    // own, so it must be called only after authEID has set it.
                    mProgressDlg.dismiss();
                    resultCallBack("3001", "网络异常", "");
                }

                @Override
                public void onResponse(String response,int id) {
                    try {
                        // Same decoding, decryption and verification path as authEID's response,
                        // but without the verify field.
                        String enResponse = URLDecoder.decode(response, "UTF-8");
                        JSONTokener jsonTokener = new JSONTokener(enResponse);
                        JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                        boolean encrypted = jsonObject.getBoolean("encrypted");
                        // 是否加密
                        if (encrypted) {
                            String enBiz_Response = jsonObject.getString("biz_response");
                            String enSign = jsonObject.getString("biz_response_sign");
                            // 解密
                            byte[] response_dec = SSLUtils.privateKeyDec(
                                    Base64.decode(enBiz_Response, Base64.DEFAULT),
                                    DYRZSDK.getInstance().getAppKey());
                            // 使用公钥验证签名
                            boolean bVerify = SSLUtils.verifySign(
                                    certString,
                                    Base64.decode(enSign, Base64.DEFAULT),
                                    response_dec);
                            // A signature mismatch on the token response reports 2002, the same as
                            // in authEID.
                            if (!bVerify) {
                                mProgressDlg.dismiss();
                                resultCallBack("2002", "验签错误", "");
                            } else {
                                String bizResponse = new String(response_dec, "UTF-8");
                                bizResponse = URLDecoder.decode(bizResponse, "UTF-8");
                                JSONTokener jsonTokener1 = new JSONTokener(bizResponse);
                                JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
                                boolean bSuc = jsonObject1.getBoolean("success");
                                // success false reports 2003 here too.
                                if (!bSuc) {
                                    mProgressDlg.dismiss();
                                    resultCallBack("2003", "实名认证处理失败", "");
                                } else {
                                    // 交易成功 返回商户侧token
                                    mProgressDlg.dismiss();
                                    // The only call in this file that reports code "0" with a
                                    // token.
                                    String token = jsonObject1.getString("access_token");
                                    resultCallBack("0", "认证成功", token);
                                }
                            }
                        } else {
                            // Unencrypted bodies carry the server's own error code and message,
                            // which are reported unchanged.
                            mProgressDlg.dismiss();
                            String errResponse = jsonObject.getString("biz_response");
                            JSONTokener jsonTokener1 = new JSONTokener(errResponse);
                            JSONObject jsonObject1 = (JSONObject) jsonTokener1.nextValue();
                            String error_code = jsonObject1.getString("error_code");
                            String error_message = jsonObject1.getString("error_message");
                            resultCallBack(error_code, error_message, "");
                        }
                    } catch (Exception e) {
                        // Any failure while handling the token response reports 3002.
                        mProgressDlg.dismiss();
                        resultCallBack("3002", "系统异常", "");
                    }
                }
            });
        } catch (JSONException e) {
            mProgressDlg.dismiss();
            resultCallBack("3003", "数据异常", "");
        } catch (Exception e) {
            mProgressDlg.dismiss();
            resultCallBack("3002", "系统异常", "");
        }
    }

    // 结果回调
    private void resultCallBack(String code, String msg, String token) {
        // Closes every registered activity, this one included, before reporting. The token is
        // empty on every path except success.
        ActivityManager.getInstance().closeAllActivity();
        // 认证结果回调
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(code);
        dyrzResultBean.setMsg(msg);
        // Auth type 6 is fixed for every result from this screen, matching what is passed to
        // AuthorityActivity.
        dyrzResultBean.setAuthType(6);
        dyrzResultBean.setToken(token);
        // Hands the result to the callback held by DYRZManager; every exit path of the flow, apart
        // from the AuthorityActivity branch, ends here.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
    }

}
