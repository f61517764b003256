/*
 * Runs one certificate, token or crypto operation chosen by the integer in the "OperateState"
 * string extra, then finishes. onCreate decodes the URL-encoded extras that operation needs into
 * shared string fields and calls one show* handler. Most handlers either call UniTrustFunc on a
 * worker thread, posting progress-dialog work to the main looper, or launch DaoActivity or
 * DaoScanActivity and build the reply in onActivityResult. The reply is a JSON string with
 * returnCode (0 on success, 10004 to 10032 otherwise) and returnMsg, plus an optional result
 * object, stored through Result.setPayResult. It is stored before ShowResultDlg, ShowCancelDlg or
 * showExitFrame notify UniTrust.sLock and finish the activity.
 */
package com.alderel.umplus.dao;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.javasafeengine;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.activity.DaoScanActivity;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.service.GetAppLicenceService;
import com.alderel.umplus.util.WebClientUtil;
import com.alderel.umplus.util.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

/**
 * Holds the inputs and outputs of the one operation named in the launch intent as mutable fields.
 * onCreate and onActivityResult write them on the main thread, and the worker threads started by
 * the handlers read them.
 */
public class MainActivity extends Activity {
	private static final int LOGIN_SIGN_FAILURE = 1;
	private static final int LOGIN_SIGN_SUCCESS = 2;
	static {
		// Registering the SpongyCastle provider at position 1 when the class loads puts it ahead
		// of the platform providers for every JCA lookup in the process. This happens before any
		// instance code runs.
		Security.insertProviderAt(new org.spongycastle.jce.provider.BouncyCastleProvider(), 1);
	}

	/**
	 * Opened in onCreate from the private "alderel_settings" file; showGetAppLicenceActivity reads
	 * and writes the licence keys in it.
	 */
	private SharedPreferences sharedPrefs;
	private String strAccountID = "";// 用户ID

	private String strResult = ""; // 随机数或原文
	private String strSign = ""; // 签名值
	private String strServiecNo = ""; // 请求号
	private String strCertSN = ""; // 证书序列号
	private String strCertType = ""; //证书类型
	private String strContainerID = ""; //证书容器ID
	private String strCert = ""; // 证书
	private String strAppName = ""; // 应用名称
	private String strAppURL = ""; // 应用地址
	private String strUniCode = ""; // 证件号
	private String strAccName = ""; // 账户名称
	private String strAccPwd = ""; // 账户口令
	private String strMsgWrapper = ""; // 签名方式
	private String strCallbackURL = ""; // 扫码结果回调服务商地址
	private String strScanMode = ""; // 扫码方式
	private String strScanType = ""; // 扫码类型
	private String strDecryptMsg = ""; // 解密数据
	private String strQRContent = ""; // 二维码参数

	private String strLoginRequest = ""; // 登录请求包
	private String strAuthKeyID = ""; // 应用授权码
	private String strSignAlg = ""; // 签名算法
	private String strSignature = ""; // 应用授权参数
	
	private String strTokenID = ""; // 登陆令牌
	private String strCommonName = ""; // 证书拥有者名称
	private String strPaperType = ""; // 证件类型
	private String strPaperNo = ""; // 证件号
	/**
	 * Default validity for the apply-cert states 4 and 5 when no "validity" extra is given.
	 */
	private String strValidity = "3"; // 有效期
	private String strCertPwd = ""; // 证书口令
	/**
	 * Default medium type for states 4, 5 and 25 when no "devType" extra is given.
	 */
	private String strDevType = "1"; // 介质类型
	private String strCertID = ""; //数字证书ID
	private String strOldCertPwd = ""; //原证书密码
	private String strNewCertPwd = ""; //新证书密码
	private String strItemNo = ""; //证书oid
	private String strCertChain="";
	private String strOCRFlag="";//人脸识别标志位
	private String strOCRKey="";//人脸识别秘钥
	/**
	 * Default passed to faceAuth in state 23 unless an "authFlag" extra replaces it.
	 */
	private String strAuthFlag="true";//人脸认证审核标志位
	private String strCopyIDPhoto="";//申请证书照片
	private String strPackageName = "";// 包名

	private String strRequestNumber = "";//证书下载请求号

	/**
	 * Each explicit state branch in onCreate overwrites this from "NeedTip". Bundle.getBoolean
	 * yields false when that extra is absent, which suppresses the progress dialogs. The fallback
	 * branch never reads the extra, so it keeps true.
	 */
	private Boolean bNeedTip = true;
	/**
	 * Set as a side effect by getScanParam: false for URL-style content (contains "?"), true for
	 * JSON. showScanActivity forwards it as "IsJson" only when it is true.
	 */
	private boolean isJSONDate = false;

	/**
	 * Created in onCreate before getCertChain and before the dispatch, so it exists by the time
	 * any handler calls it.
	 */
	private UniTrustFunc uniTrustFunc = null;
	/**
	 * The one tracked progress dialog; showProgDlg replaces it and closeProgDlg dismisses and
	 * clears it.
	 */
	private ProgressDialog progDialog = null;
	private Intent intentAppService = null;

	// 操作状态标量
	private int operateState = 0;
	/**
	 * Holds the "Code" int returned by a child activity. On RESULT_CANCELED a value of 1 means the
	 * user cancelled. For a scan that returns RESULT_OK, any value other than 0 turns the reply
	 * into 10013.
	 */
	private int resState = 1; // 操作结果码

	/**
	 * Set true once a child activity returns RESULT_OK and its reply is stored. onBackPressed then
	 * only finishes, instead of replacing that reply with the 10030 cancel.
	 */
	private boolean bLock = false;

	// 返回log标记
	public final int LOG_TYPE_LOGIN = 11;// 登录
	/**
	 * These, together with LOG_TYPE_LOGIN, are the request codes passed to startActivityForResult
	 * and matched in onActivityResult. ShowResultDlg also compares operateState with LOG_TYPE_SCAN
	 * (13).
	 */
	public final int LOG_TYPE_SIGN = 12;// 签名
	public final int LOG_TYPE_SCAN = 13;// 扫一扫

	private final String UM_PACKAGE_NAME = "com.alderel.umandroid";
	private final String UM_CLASS_NAME = "com.alderel.umandroid.DaoActivity";
	private final String UM_SCAN_CLASS_NAME = "com.alderel.umandroid.DaoScanActivity";
	/**
	 * Success texts put into returnMsg by onActivityResult for login, sign and the login and sign
	 * scan types.
	 */
	private final String LOGIN_RESULT_OK_DESC = "数字证书登录成功";
	private final String SIGN_RESULT_OK_DESC = "数字证书签名成功";
	private final String SCAN_LOGIN_RESULT_OK_DESC = "扫码登录成功";
	private final String SCAN_SIGN_RESULT_OK_DESC = "扫码签名成功";

	/**
	 * Integer.parseInt throws on a missing or non-numeric "OperateState" before the resets below
	 * run. Each branch decodes its required extras with the one-argument URLDecoder.decode and no
	 * null check, so those extras must be present. Optional extras are checked for null first and
	 * otherwise keep the defaults set here. Every branch sets a layout before calling its handler.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		operateState = Integer.parseInt(intent.getExtras().getString("OperateState"));

		// Resets the fields for this launch. strCertType starts as the mobile certificate type and
		// is replaced by the "certType" extra in states 4, 5 and 25, and by the child's reply in
		// onActivityResult.
		strResult = "";
		strServiecNo = "";
		strAppName = "";
		strCertType = "个人移动证书_ALDEREL";
		strContainerID="";
		strAccountID="";
		strCertID = ""; // 数字证书ID
		strCertPwd = ""; // 数字证书口令
		strOCRKey="";
		strPackageName = "";// 包名

		uniTrustFunc = new UniTrustFunc(this, this);
		// 获取证书链
		getCertChain();
		sharedPrefs = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
		// State 20 requests an app licence for appID, authKeyID and the package name, passing
		// sigAlg and signature along.
		if (operateState == 20) {
			strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
			strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
			strPackageName = URLDecoder.decode(intent.getExtras().getString("appPackageName"));// 包名
			strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
			strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showGetAppLicenceActivity();
		}else if (operateState == 1) {
			// State 1 fetches a login request for accountUID; a success reply carries it as
			// result.loginRequest.
			strAccountID = URLDecoder.decode(intent.getExtras().getString("accountUID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showLoginRequestActivity();
		} else if (operateState == 2) {
			// State 2 logs in with a login request and its signature; a success reply carries the
			// token as result.tokenID.
			strAccountID = URLDecoder.decode(intent.getExtras().getString("accountUID"));
			strLoginRequest = URLDecoder.decode(intent.getExtras().getString("loginRequest"));
			strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
			strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
			strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showUserLoginActivity();
		} else if (operateState == 3) {
			// State 3 logs the token out; only an empty service reply counts as failure.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showUserLogoutActivity();
		} else if (operateState == 4) {
			// State 4 applies for a certificate. validity, certPwd and devType are optional and
			// otherwise stay "3", "" and "1".
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
			strCommonName = URLDecoder.decode(intent.getExtras().getString("commonName"));
			strPaperType = URLDecoder.decode(intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(intent.getExtras().getString("paperNo"));
			strCertType = URLDecoder.decode(intent.getExtras().getString("certType"));
			strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
			strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			if (intent.getExtras().getString("validity") != null) {
				strValidity = URLDecoder.decode(intent.getExtras().getString("validity"));
			}
			if (intent.getExtras().getString("certPwd") != null) {
				strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			}
			if (intent.getExtras().getString("devType") != null) {
				strDevType = URLDecoder.decode(intent.getExtras().getString("devType"));
			}
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showApplyCertActivity();
		} else if (operateState == 5) {
			// State 5 applies for a certificate through face recognition. OCRFlag is required,
			// while authKeyID, validity, certPwd, devType and OCRKey are optional.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strCertType = URLDecoder.decode(intent.getExtras().getString("certType"));
			strOCRFlag=URLDecoder.decode(intent.getExtras().getString("OCRFlag"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			if (intent.getExtras().getString("authKeyID") != null) {
				strAuthKeyID = URLDecoder.decode(intent.getExtras().getString("authKeyID"));
			}
			if (intent.getExtras().getString("validity") != null) {
				strValidity = URLDecoder.decode(intent.getExtras().getString("validity"));
			}
			if (intent.getExtras().getString("certPwd") != null) {
				strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			}
			if (intent.getExtras().getString("devType") != null) {
				strDevType = URLDecoder.decode(intent.getExtras().getString("devType"));
			}
			if (intent.getExtras().getString("OCRKey") != null) {
				strOCRKey = URLDecoder.decode(intent.getExtras().getString("OCRKey"));
			}
			
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showApplyCertByFaceActivity();
		} else if (operateState == 6) {
			// State 6 changes the certificate password from oldCertPwd to newCertPwd; all four
			// extras are required.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			strOldCertPwd = URLDecoder.decode(intent.getExtras().getString("oldCertPwd"));
			strNewCertPwd = URLDecoder.decode(intent.getExtras().getString("newCertPwd"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showChangeCertPwdActivity();
		} else if (operateState == 7) {
			// State 7 deletes a certificate; unlike most states it uses the sign layout.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_sign_activity"));
			showDeleteCertActivity();
		} else if (operateState == 8) {
			// State 8 is certificate login. randomNumber goes into strResult as the content the
			// child signs. certID and certPwd are forwarded to DaoActivity only when given.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
			strServiecNo = URLDecoder.decode(intent.getExtras().getString("bizSN"));
			strResult = URLDecoder.decode(intent.getExtras().getString("randomNumber"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			if (intent.getExtras().getString("certID") != null) {
				strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			}
			if (intent.getExtras().getString("certPwd") != null) {
				strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			}
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_login_activity"));
			showCertLoginActivity();
		} else if (operateState == 9) {
			// State 9 signs "message", kept in strResult, with the wrapping mode from msgWrapper;
			// certID and certPwd are optional.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
			strServiecNo = URLDecoder.decode(intent.getExtras().getString("bizSN"));
			strResult = URLDecoder.decode(intent.getExtras().getString("message"));
			strMsgWrapper = URLDecoder.decode(intent.getExtras().getString("msgWrapper"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			if (intent.getExtras().getString("certID") != null) {
				strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			}
			if (intent.getExtras().getString("certPwd") != null) {
				strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			}
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_sign_activity"));
			showSignActivity();
		} else if (operateState == 10) {
			// State 10 is a scan. QRContent is optional; when it is given in scan mode "0", it is
			// normalised below before showScanActivity parses it.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			strAppName = URLDecoder.decode(intent.getExtras().getString("appID"));
			strScanMode = URLDecoder.decode(intent.getExtras().getString("scanMode"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			if (intent.getExtras().getString("QRContent") != null) {
				strQRContent = URLDecoder.decode(intent.getExtras().getString("QRContent"));
			}
			if (intent.getExtras().getString("certID") != null) {
				strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			}
			if (intent.getExtras().getString("certPwd") != null) {
				strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			}
			// In scan mode 0, non-empty QR content is wrapped in braces so bare key/value text can
			// be parsed as a JSON object. For example "a":1 becomes {"a":1}. Content already
			// carrying both braces is left as is. Content containing "?" is left unwrapped and
			// later parsed as a URL.
			if ("0".equals(strScanMode) && (!"".equals(strQRContent)) && (strQRContent.indexOf("?") == -1)) {
				if (!strQRContent.startsWith("{")) {
					strQRContent = "{" + strQRContent;
				}
				if (!strQRContent.endsWith("}")) {
					strQRContent = strQRContent + "}";
				}
			}
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_login_activity"));
			showScanActivity();
		}else if (operateState == 14) {
			// State 14 lists the certificate IDs under the token.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showEnumCertIDsActivity();
		}
		else if (operateState == 15) {
			// State 15 fetches one certificate by its ID.
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showGetCertByIDActivity();
		}
		else if (operateState == 16) {
			// State 16 reads the item number from "itemNo", while state 17 fills the same field
			// from "oid"; both take the certificate from "cert".
			strCert = URLDecoder.decode(intent.getExtras().getString("cert"));
			strItemNo = URLDecoder.decode(intent.getExtras().getString("itemNo"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showGetCertItemActivity();
		}
		else if (operateState == 17) {
			strCert = URLDecoder.decode(intent.getExtras().getString("cert"));
			strItemNo = URLDecoder.decode(intent.getExtras().getString("oid"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showGetCertExtActivity();
		}
		else if (operateState == 18) {
			// State 18 verifies the certificate with the given ID.
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showVerifyCertActivity();
		}
		else if (operateState == 19) {
			// State 19 verifies a signature over "message"; all five of its extras are required.
			strResult = URLDecoder.decode(intent.getExtras().getString("message"));
			strSignAlg = URLDecoder.decode(intent.getExtras().getString("sigAlg"));
			strSignature = URLDecoder.decode(intent.getExtras().getString("signature"));
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			strMsgWrapper = URLDecoder.decode(intent.getExtras().getString("msgWrapper"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showVerifySignActivity();
		}
		else if (operateState == 21) {
			// State 21 encrypts "message" for the certificate certID.
			strResult = URLDecoder.decode(intent.getExtras().getString("message"));
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showEncryptActivity();
		}
		else if (operateState == 22) {
			// State 22 decrypts "encryptData" with the certificate and its password; the input
			// reuses strResult.
			strResult = URLDecoder.decode(intent.getExtras().getString("encryptData"));
			strCertID = URLDecoder.decode(intent.getExtras().getString("certID"));
			strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showDecryptActivity();
		}else if (operateState == 23) {
			// State 23 runs face review. Only OCRFlag is required; personName fills strAccName and
			// personID fills strUniCode.
			strOCRFlag = URLDecoder.decode(intent.getExtras().getString("OCRFlag"));
			if (intent.getExtras().getString("OCRKey") != null) {
				strOCRKey = URLDecoder.decode(intent.getExtras().getString("OCRKey"));
			}
			if (intent.getExtras().getString("copyIDPhoto") != null) {
				strCopyIDPhoto = URLDecoder.decode(intent.getExtras().getString("copyIDPhoto"));
			}
			if (intent.getExtras().getString("personName") != null) {
				strAccName = URLDecoder.decode(intent.getExtras().getString("personName"));
			}
			if (intent.getExtras().getString("personID") != null) {
				strUniCode =  URLDecoder.decode(intent.getExtras().getString("personID"));
			}
			if (intent.getExtras().getString("authFlag") != null) { 
				strAuthFlag = URLDecoder.decode(intent.getExtras().getString("authFlag"));
			}
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showFaceAuthActivity();
		}
		else if (operateState == 24) {
			// State 24 lists the certificate infos under the token.
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showGetCertInfoListActivity();
		}
		else if (operateState == 25) {
			strTokenID = URLDecoder.decode(intent.getExtras().getString("tokenID"));
			// State 25 downloads the certificate identified by requestNumber; certPwd and devType
			// are optional.
			strRequestNumber = URLDecoder.decode(intent.getExtras().getString("requestNumber"));
			strCommonName = URLDecoder.decode(intent.getExtras().getString("commonName"));
			strCertType = URLDecoder.decode(intent.getExtras().getString("certType"));
			bNeedTip = intent.getExtras().getBoolean("NeedTip");  

			if (intent.getExtras().getString("certPwd") != null) {
				strCertPwd = URLDecoder.decode(intent.getExtras().getString("certPwd"));
			}
			if (intent.getExtras().getString("devType") != null) {
				strDevType = URLDecoder.decode(intent.getExtras().getString("devType"));
			}
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showDownloadCertActivity();
		}
		else {
			// Any other state value runs certificate login with the fields at their reset values.
			this.setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
			showCertLoginActivity();
		}
	}

	@Override
	public void onBackPressed() {
		// After a child succeeded (bLock), the stored success reply stands and the activity just
		// closes; otherwise back reports 10030.
		if (bLock) {
			DoResultActivity();
		} else {
			showExitFrame();
		}
	}

	// 返回操作取消结果并退出
	private void showExitFrame() {
		// Stores the cancel reply in the field and in Result before notifying, so the reply is in
		// place when the thread waiting on UniTrust.sLock, if any, is woken.
		JSONObject jo = new JSONObject();
		jo.put("returnCode", 10030);
		jo.put("returnMsg", "操作取消");
		this.strResult = jo.toString();
		Result.setPayResult(this.strResult);
		// notify may only be called while holding the monitor, hence the synchronized block. It
		// wakes at most one waiting thread, and any exception is ignored so finish still runs.
		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception e) {
			}
		}
		this.finish();
	}

	// 获取应用授权许可
	private void showGetAppLicenceActivity() {
		// The handler targets the main looper, so the dialog calls posted from the worker thread
		// run on the UI thread.
		final Handler handler = new Handler(getMainLooper());
		String strPkgName = "";
		try {
			// 查询当前的运行包名
			android.app.ActivityManager am = (android.app.ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// The package name comes from the top activity of the newest running task. Any failure
			// is reported as 10025.
			// With no task listed, the caller is this app.
			java.util.List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			ComponentName cn = tasks.isEmpty() ? getComponentName() : tasks.get(0).topActivity;
			strPkgName = cn.getPackageName();
		} catch (Exception e) {
			// This failure is reported before any thread starts, so no dialog is open yet.
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10025);
			jo.put("returnMsg", "初始化应用失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
			return;
		}
		// Copied into a final local because the anonymous Thread reads it.
		final String _pkgName = strPkgName;
		new Thread() {
			public void run() {
				// 指定包名的应用不显示加载框
				if (bNeedTip && !"com.garlator.credit".equals(_pkgName)) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("正在获取应用授权许可中...");
						}
					});
				}
				try {
					// Blocks on the worker thread. Status 1 is the only value treated as success;
					// any other value becomes 10025 without detail.
					int status=uniTrustFunc.getAppLicence(strAppName, strAuthKeyID,strPackageName,strSignAlg,strSignature);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					if(1==status){
						// The first success, seen as an empty GET_APP_LICENCE, records the flag
						// "1", the request parameters and a call count. Once the flag is "1" this
						// block is skipped, so the stored parameters keep their first values.
						String strGetLicence = sharedPrefs.getString("GET_APP_LICENCE", "");
						if( "".equals(strGetLicence)) {
							GetAppLicenceService.mActivity=MainActivity.this;
							SharedPreferences.Editor editor = sharedPrefs.edit();
							editor.putString("GET_APP_LICENCE", "1");
							editor.putString("appID", strAppName);
							editor.putString("authKeyID", strAuthKeyID);
							editor.putString("appPackageName", strPackageName);
							editor.putString("signAlg", strSignAlg);
							editor.putString("signature", strSignature);
							// The count starts from 0 when absent, so the first pass stores 1.
							int upCount=sharedPrefs.getInt("GET_APP_LICENCE_COUNT", 0);
							upCount++;
							editor.putInt("GET_APP_LICENCE_COUNT", upCount);//次数+1
							// commit writes synchronously and returns before m_Licence is loaded
							// from the "licence" key, a key this block does not write.
							editor.commit();
							UniTrustFunc.m_Licence=sharedPrefs.getString("licence", "");
						}
						//原位返回结果
						Map<String, Boolean> map = new HashMap<String, Boolean>();
						// The success reply is
						// {"returnCode":0,"returnMsg":...,"result":{"status":true}}.
						map.put("status", true);
						JSONObject json = JSONObject.fromObject(map);
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取应用授权许可成功");
						jo.put("result", json);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10025);
						jo.put("returnMsg", "初始化应用失败");
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					// Any exception from getAppLicence or the preference work also maps to 10025,
					// with its message appended after a colon.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10025);
					jo.put("returnMsg", "初始化应用失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}

		}.start();
	}



	private void showLoginRequestActivity() {
		// The worker shows the dialog through the handler, blocks on the UniTrustFunc call, closes
		// the dialog, then stores the reply. Many handlers below repeat this pattern with their
		// own messages and codes.
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("正在获取登录请求中...");
						}
					});
				}
				try {
					String strLoginRequest = uniTrustFunc.getTPALoginRequest(strAccountID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// 结果

					if ("".equals(strLoginRequest)) {
						// Throwing on an empty reply sends it through the catch, so the caller
						// gets 10004 with the text 服务返回为空 instead of a success with an empty
						// loginRequest.
						throw new Exception("服务返回为空");
					} else {
						// 原位返回结果
						Map<String, String> map = new HashMap<String, String>();
						map.put("loginRequest", strLoginRequest);
						JSONObject json = JSONObject.fromObject(map);
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取登录请求成功");
						jo.put("result", json);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10004);
					jo.put("returnMsg", "获取登录请求失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	private void showUserLoginActivity() {
		// Same worker pattern. An empty token is thrown as a failure, and every failure becomes
		// 10005.
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("正在登录中...");
						}
					});
				}
				try {
					String strUserToken = uniTrustFunc.loginFromTPA(strAccountID, strLoginRequest, strSignAlg,
							strSignature, strAuthKeyID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if ("".equals(strUserToken)) {
						throw new Exception("服务返回为空");
					} else {
						Map<String, String> map = new HashMap<String, String>();
						map.put("tokenID", strUserToken);
						JSONObject json = JSONObject.fromObject(map);
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "用户登录成功");
						jo.put("result", json);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10005);
					jo.put("returnMsg", "用户登录失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	private void showUserLogoutActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("正在退出中...");
						}
					});
				}
				try {
					// Only whether the returned string is empty is checked. Its value is not
					// copied, and the success reply has no result object; failures give 10006.
					String strUserType = uniTrustFunc.userLogout(strTokenID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if ("".equals(strUserType)) {
						throw new Exception("服务返回为空");
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "用户退出成功");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10006);
					jo.put("returnMsg", "用户退出失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread from onCreate, so the token check and the dialog below happen there
	 * directly.
	 */
	private void showApplyCertActivity() {
		// The token must decode to text containing "&". Otherwise the caller gets 10024 before any
		// dialog or thread starts.
		try {
			String strToken = new String(Base64.decode(strTokenID));
			// Decoded text "u1&x" passes, giving "u1". Text "u1" makes substring(0, -1) throw into
			// the 10024 branch. The extracted value itself is not used.
			String strAcctLoginID = strToken.substring(0, strToken.indexOf("&"));
		} catch (Exception e) {
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10024);
			jo.put("returnMsg", "申请证书失败:登录令牌非法,无法操作");
			Result.setPayResult(jo.toString());
			ShowResultDlg(operateState);
			return;
		}
		if (bNeedTip) {
			showProgDlg("申请证书中...");
		}

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				try {
					// The worker only posts applyCert back to the main looper, so applyCert runs
					// on the UI thread. Only an exception gives a reply here (10024, dialog
					// closed). On a normal return this method stores no reply and leaves the
					// dialog open.
					handler.post(new Runnable() {

						@Override
						public void run() {
							try {
								uniTrustFunc.applyCert(strAuthKeyID, strCommonName, strPaperType, strPaperNo,
										strCertType, strSignAlg, strSignature,strValidity, strCertPwd,strDevType);

							} catch (Exception e) {
								e.printStackTrace();
								closeProgDlg();
								JSONObject jo = new JSONObject();
								jo.put("returnCode", 10024);
								jo.put("returnMsg", "申请证书失败:" + e.getMessage());
								String strResult = jo.toString();
								Result.setPayResult(strResult);
								ShowResultDlg(operateState);
							}
						}

					});
				} catch (Exception e) {
					// This outer catch only sees exceptions from handler.post itself, because
					// applyCert runs later inside the posted Runnable.
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10024);
					jo.put("returnMsg", "申请证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}

			}
		}.start();

	}
	// 人脸识别申请证书
	private void showApplyCertByFaceActivity() {
		try {
			// Called on the main thread with no progress dialog; only an exception produces a
			// reply here, 10026.
			uniTrustFunc.applyCertByFace(strTokenID, strAuthKeyID, strCertType,strOCRFlag,strOCRKey,strValidity,strCertPwd,strDevType);
		}catch (Exception ex) {
			//open failed
			JSONObject jo = new JSONObject();
			jo.put("returnCode",10026 );
			jo.put("returnMsg", "人脸识别申请证书失败:"+ex.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}

	}

	/**
	 * Maps the changeCertPwd result. "" means a wrong password (10008), "2" means no such
	 * certificate (10009), and any other non-empty value means success (0). An exception gives
	 * 10007.
	 */
	private void showChangeCertPwdActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("修改证书口令中...");
						}
					});
				}
				try {
					String strUserType = uniTrustFunc.changeCertPwd(strTokenID, strCertID, strOldCertPwd,
							strNewCertPwd);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strUserType)) {
						if ("2".equals(strUserType)) {
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 10009);
							jo.put("returnMsg", "证书不存在");
							String strResult = jo.toString();

							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						} else {
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 0);
							jo.put("returnMsg", "修改证书密码成功");
							String strResult = jo.toString();

							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10008);
						jo.put("returnMsg", "证书密码错误");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10007);
					jo.put("returnMsg", "修改证书密码失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Uses the same mapping of the deleteCert result as the password change: "" gives 10008, "2"
	 * gives 10009, other values give 0. An exception gives 10010.
	 */
	private void showDeleteCertActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("删除证书中...");
						}
					});
				}
				try {
					String strUserType = uniTrustFunc.deleteCert(strTokenID, strCertID, strCertPwd);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strUserType)) {
						if ("2".equals(strUserType)) {
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 10009);
							jo.put("returnMsg", "证书不存在");
							String strResult = jo.toString();

							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						} else {
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 0);
							jo.put("returnMsg", "删除证书成功");
							String strResult = jo.toString();

							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10008);
						jo.put("returnMsg", "证书密码错误");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10010);
					jo.put("returnMsg", "删除证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Runs on the main thread. The decoded token must pass checkUserTokenIDValid and contain "&",
	 * and checkAppLicence must return true; each failure throws into the 10011 reply. On success
	 * DaoActivity starts with OperateState "1", and the reply is built in onActivityResult under
	 * LOG_TYPE_LOGIN.
	 */
	private void showCertLoginActivity() {
		try {
			String strToken = new String(Base64.decode(strTokenID));
			// 令牌有效性判断
			if(!uniTrustFunc.checkUserTokenIDValid(strToken)) {
				throw new Exception("登录令牌非法,无法操作");
			}
			// substring throws when the token has no "&"; the value is not used further.
			String strAcctLoginID = strToken.substring(0, strToken.indexOf("&"));
			// 判断应用授权
			final boolean bCheckAppLicence=uniTrustFunc.checkAppLicence(); 
			if(!bCheckAppLicence) {
				throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
			}
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, DaoActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("OriginInfo", strResult);
			bundle.putString("ServiecNo", strServiecNo);
			bundle.putString("AppName", strAppName);
			bundle.putString("OperateState", "1");
			// Optional keys are added only when non-empty, so the child sees them as absent rather
			// than as "".
			if (!"".equals(strAccName)) {
				bundle.putString("AccountName", strAccName);
			}
			if (!"".equals(strAccPwd)) {
				bundle.putString("AccountPwd", strAccPwd);
			}
			if (!"".equals(strCertID)) {
				bundle.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bundle.putString("CertPwd", strCertPwd);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, LOG_TYPE_LOGIN);

		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10011);
			jo.put("returnMsg", "证书登录失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	private void showSignActivity() {
		// Same token and licence checks as certificate login, then DaoActivity with OperateState
		// "2". Failures give 10012, and the reply is built under LOG_TYPE_SIGN. CertSN and
		// MsgWrapper are always sent, even when empty.
		try {
			String strToken = new String(Base64.decode(strTokenID));
			// 令牌有效性判断
			if(!uniTrustFunc.checkUserTokenIDValid(strToken)) {
				throw new Exception("登录令牌非法,无法操作");
			}
			String strAcctLoginID = strToken.substring(0, strToken.indexOf("&"));
			// 判断应用授权
			final boolean bCheckAppLicence=uniTrustFunc.checkAppLicence(); 
			if(!bCheckAppLicence) {
				throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
			}
			
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, DaoActivity.class);

			Bundle bundle = new Bundle();
			bundle.putString("OriginInfo", strResult);
			bundle.putString("ServiecNo", strServiecNo);
			bundle.putString("AppName", strAppName);
			bundle.putString("CertSN", strCertSN);
			bundle.putString("MsgWrapper", strMsgWrapper);
			bundle.putString("OperateState", "2");
			if (!"".equals(strCertID)) {
				bundle.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bundle.putString("CertPwd", strCertPwd);
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, LOG_TYPE_SIGN);

		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10012);
			jo.put("returnMsg", "数字签名失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	private void showScanActivity() {
		// Same token and licence checks. Any exception in this method gives 10013, including a
		// non-numeric scanMode or a malformed QR code rejected by getScanParam.
		try {
			String strToken = new String(Base64.decode(strTokenID));
			// 令牌有效性判断
			if(!uniTrustFunc.checkUserTokenIDValid(strToken)) {
				throw new Exception("登录令牌非法,无法操作");
			}
			String strAcctLoginID = strToken.substring(0, strToken.indexOf("&"));
			// 判断应用授权
			final boolean bCheckAppLicence=uniTrustFunc.checkAppLicence(); 
			if(!bCheckAppLicence) {
				throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
			}
			// Mode 0 repeats the brace wrapping from onCreate. The startsWith and endsWith checks
			// make it a no-op on content already wrapped. Empty content becomes "{}", which
			// getScanParam rejects because bizSN, serviceUrl and actionName are missing. Other
			// modes skip parsing and forward the fields as received.
			if ((Integer.parseInt(strScanMode) == 0)) {
				// 解析二维码内容
				if (strQRContent.indexOf("?") == -1 && !strQRContent.startsWith("{")) {
					strQRContent = "{" + strQRContent;
				}
				if (strQRContent.indexOf("?") == -1 && !strQRContent.endsWith("}")) {
					strQRContent = strQRContent + "}";
				}
				strServiecNo = getScanParam(strQRContent, "bizSN", false);
				strCallbackURL = getScanParam(strQRContent, "serviceUrl", false);
				// Underscores are dropped and the comparison ignores case, so "qr_login" becomes
				// "qrlogin", matches QRLogin and gives type "Login". An unmatched action keeps its
				// stripped text as the type and leaves strResult unchanged.
				strScanType = getScanParam(strQRContent, "actionName", false).replace("_", "");
				if ("QRLogin".toLowerCase().equals(strScanType.toLowerCase())) {
					strScanType = "Login";
					strResult = getScanParam(strQRContent, "randomNumber", false);
				} else if ("QRSignEx".toLowerCase().equals(strScanType.toLowerCase())) {
					strScanType = "SignEx";
					// With isArray, the messages array is joined with a trailing comma: ["a","b"]
					// becomes "a,b,".
					strResult = getScanParam(strQRContent, "messages", true);
					strMsgWrapper = getScanParam(strQRContent, "msgWrapper", false);
				} else if ("QREnvelopeDecrypt".toLowerCase().equals(strScanType.toLowerCase())) {
					strScanType = "EnvelopeDecrypt";
					strResult = getScanParam(strQRContent, "encryptData", false);
					strCertSN = getScanParam(strQRContent, "certSN", false);
				} else if ("QRSign".toLowerCase().equals(strScanType.toLowerCase())) {
					strScanType = "Sign";
					strResult = getScanParam(strQRContent, "message", false);
					strMsgWrapper = getScanParam(strQRContent, "msgWrapper", false);
				}
			}
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, DaoScanActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ServiecNo", strServiecNo);
			bundle.putString("AppName", strAppName);
			bundle.putString("OriginInfo", strResult);
			bundle.putString("ScanMode", strScanMode);
			bundle.putString("CallbackURL", strCallbackURL);
			bundle.putString("ScanType", strScanType);
			// MsgWrapper goes only with Sign and SignEx, and CertSN only with EnvelopeDecrypt.
			if (strScanType.equals("Sign")) {
				bundle.putString("MsgWrapper", strMsgWrapper);
			} else if (strScanType.equals("SignEx")) {
				bundle.putString("MsgWrapper", strMsgWrapper);
			} else if (strScanType.equals("EnvelopeDecrypt")) {
				bundle.putString("CertSN", strCertSN);
			}
			if (!"".equals(strCertID)) {
				bundle.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bundle.putString("CertPwd", strCertPwd);
			}
			bundle.putString("OperateState", "3");
			// isJSONDate was set by the getScanParam calls above; when the mode is not 0 it keeps
			// its earlier value, initially false.
			if (isJSONDate) {
				bundle.putString("IsJson", "isJson");
			}
			intent.putExtras(bundle);
			startActivityForResult(intent, LOG_TYPE_SCAN);

		} catch (Exception e) {
			e.printStackTrace();
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10013);
			jo.put("returnMsg", "扫一扫操作失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}
	/**
	 * A non-empty comma-separated ID string becomes result.certids: "a,b" gives
	 * {"certids":["a","b"]}. An empty string gives 10009, and an exception gives 10017.
	 */
	private void showEnumCertIDsActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("枚举证书中...");
						}
					});
				}
				try {
					String strCertIDs = uniTrustFunc.enumCertIDs(strTokenID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strCertIDs)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "枚举证书成功");
						ArrayList<String> arrayList=new ArrayList<>();
						String [] certlist=strCertIDs.split(",");
						for (int i=0;i<certlist.length;i++) {
							// Inserting at index i of a list that already holds i items appends,
							// so the order of the IDs is kept.
							arrayList.add(i,certlist[i]);
						}
						JSONObject jsonObjectArray = new JSONObject();//JSONObject对象
						jsonObjectArray.element("certids", arrayList);//把集合加入到  JSONObject对象
						jo.put("result", jsonObjectArray);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10017);
					jo.put("returnMsg", "枚举证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}
	/**
	 * An empty PEM string means no such certificate (10009). Otherwise the certificate is returned
	 * as result.cert. Exceptions give 10018.
	 */
	private void showGetCertByIDActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("获取证书中...");
						}
					});
				}
				try {
					String strPemCert = uniTrustFunc.getCertByID(strCertID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strPemCert)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取证书成功");
						Map<String, String> map = new HashMap<String, String>();
						map.put("cert", strPemCert);
						JSONObject json = JSONObject.fromObject( map );
						jo.put("result", json);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						//不存在
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10018);
					jo.put("returnMsg", "获取证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Here "-1", not "", marks a missing certificate, so an empty item value still counts as
	 * success under result.certItem. Exceptions give 10019.
	 */
	private void showGetCertItemActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("获取证书基本项中...");
						}
					});
				}
				try {
					String strPemCert = uniTrustFunc.getCertItem(strCert,strItemNo);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"-1".equals(strPemCert)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取证书基本项成功");
						Map<String, String> map = new HashMap<String, String>();
						map.put("certItem", strPemCert);
						JSONObject json = JSONObject.fromObject( map );
						jo.put("result", json);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						//不存在
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10019);
					jo.put("returnMsg", "获取证书基本项失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Same "-1" rule as the item lookup; a found value goes out as result.certExt, and exceptions
	 * give 10020.
	 */
	private void showGetCertExtActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("获取证书扩展项中...");
						}
					});
				}
				try {
					String strPemCert = uniTrustFunc.getCertExt(strCert,strItemNo);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"-1".equals(strPemCert)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取证书扩展项成功");
						Map<String, String> map = new HashMap<String, String>();
						map.put("certExt", strPemCert);
						JSONObject json = JSONObject.fromObject( map );
						jo.put("result", json);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						//不存在
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10020);
					jo.put("returnMsg", "获取证书扩展项失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Maps the verifyCert result: "-1" gives 10009 (no certificate), "1" gives 0, "0" gives 10021
	 * (expired), and anything else, or an exception, gives 10022.
	 */
	private void showVerifyCertActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证证书中...");
						}
					});
				}
				try {
					String strVeriCert = uniTrustFunc.verifyCert(strCertID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if ("-1".equals(strVeriCert)) {
						//不存在
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else if ("1".equals(strVeriCert)){
						//成功
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "验证证书成功");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else if ("0".equals(strVeriCert)){
						//过期
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10021);
						jo.put("returnMsg", "证书已过期");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						//验证证书失败
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10022);
						jo.put("returnMsg", "验证证书失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}

				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10022);
					jo.put("returnMsg", "验证证书失败:"+e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Maps the verifySign result: "0" is success, "1" gives 10023, and anything else gives 10009.
	 * This is the reverse of verifyCert, where "1" is success. Exceptions give 10023.
	 */
	private void showVerifySignActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证签名中...");
						}
					});
				}
				try {
					String strVeriSign = uniTrustFunc.verifySign(strResult,strMsgWrapper,strSignAlg,strSignature,strCertID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if ("0".equals(strVeriSign)) {
						//成功
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "验证签名成功");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else if ("1".equals(strVeriSign)){
						//验证签名失败
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10023);
						jo.put("returnMsg", "验证签名失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						//不存在
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}

				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10023);
					jo.put("returnMsg", "验证签名失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * A non-empty ciphertext goes out as result.encryptData. An empty result or an exception gives
	 * 10027.
	 */
	private void showEncryptActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("数据加密中...");
						}
					});
				}
				try {
					String strPemDate = uniTrustFunc.encryptDate(strResult,strCertID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strPemDate)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "数据加密成功");
						Map<String, String> map = new HashMap<String, String>();
						map.put("encryptData", strPemDate);
						JSONObject json = JSONObject.fromObject( map );
						jo.put("result", json);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10027);
						jo.put("returnMsg", "数据加密失败");
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10027);
					jo.put("returnMsg", "数据加密失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * The plaintext goes out as result.message. An empty result or an exception gives 10028.
	 */
	private void showDecryptActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("数据解密中...");
						}
					});
				}
				try {
					String strDate = uniTrustFunc.decryptDate(strResult,strCertID,strCertPwd);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strDate)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "数据解密成功");
						Map<String, String> map = new HashMap<String, String>();
						map.put("message", strDate);
						JSONObject json = JSONObject.fromObject( map );
						jo.put("result", json);
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
					else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10028);
						jo.put("returnMsg", "数据解密失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10028);
					jo.put("returnMsg", "数据解密失败:" +e.getMessage());
					String strResult = jo.toString();
					
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	private void showFaceAuthActivity() {
		// 人脸识别审核
		try {
			// Called on the main thread with no dialog; only an exception produces a reply here,
			// 10029.
			uniTrustFunc.faceAuth(strOCRFlag, strOCRKey,strCopyIDPhoto, strAccName,strUniCode,strAuthFlag);
		}catch (Exception ex) {
			//open failed
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10029);
			jo.put("returnMsg", "人脸识别审核失败:" + ex.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}

	}

	/**
	 * The reply string is parsed with JSONObject.fromObject and nested as result, so text that is
	 * not a JSON object throws into the 10031 catch. An empty reply also gives 10031, without
	 * detail.
	 */
	private void showGetCertInfoListActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("正在获取证书列表中...");
						}
					});
				}
				try {
					String strCertLists = uniTrustFunc.getCertInfoList(strTokenID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// 结果
					if (!"".equals(strCertLists)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取证书下载列表成功");
						JSONObject jbCertLists=JSONObject.fromObject(strCertLists);
						jo.put("result", jbCertLists);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10031);
						jo.put("returnMsg", "获取证书列表失败");
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10031);
					jo.put("returnMsg", "获取证书列表失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * The token must decode to text containing "&", else the caller gets 10032.
	 */
	private void showDownloadCertActivity() {
		try {
			String strToken = new String(Base64.decode(strTokenID));
			String strAcctLoginID = strToken.substring(0, strToken.indexOf("&"));
		} catch (Exception e) {
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10032);
			jo.put("returnMsg", "下载证书失败:登录令牌非法,无法操作");
			Result.setPayResult(jo.toString());
			ShowResultDlg(operateState);
			return;
		}
		if (bNeedTip) {
			showProgDlg("下载证书中...");
		}

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			public void run() {
				try {
					// As in applying for a certificate, downloadCertByList runs on the UI thread
					// through the post. Only an exception yields a reply here, 10032, with the
					// dialog closed.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								uniTrustFunc.downloadCertByList(strTokenID,strCommonName,strRequestNumber,strCertType,strCertPwd,strDevType);
							} catch (Exception e) {
								e.printStackTrace();
								closeProgDlg();
								JSONObject jo = new JSONObject();
								jo.put("returnCode", 10032);
								jo.put("returnMsg", "下载证书失败:" + e.getMessage());
								String strResult = jo.toString();
								Result.setPayResult(strResult);
								ShowResultDlg(operateState);
							}
						}

					});
				} catch (Exception e) {
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10032);
					jo.put("returnMsg", "下载证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}

			}
		}.start();

	}

	/**
	 * For opeState 12, the activity is finished first and the sign details strSign and strCertSN
	 * are then shown, with a 完成 button that calls DoResultActivity again. onCreate has no branch
	 * for 12, so such a launch begins in certificate login. Every other value, LOG_TYPE_SCAN
	 * included, only calls DoResultActivity.
	 */
	private void ShowResultDlg(int opeState) {
		if (opeState == 12) {
			DoResultActivity();
			TextView signLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "textSignLabel"));
			signLabel.setVisibility(View.VISIBLE);
			TextView signView = (TextView) findViewById(MResource.getIdByName(this, "id", "textSignView"));
			signView.setVisibility(View.VISIBLE);
			signView.setText(strSign);
			TextView certSnLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "CertSnLabel"));
			certSnLabel.setVisibility(View.VISIBLE);
			TextView certSnView = (TextView) findViewById(MResource.getIdByName(this, "id", "CertSnView"));
			certSnView.setVisibility(View.VISIBLE);
			certSnView.setText(strCertSN);

			TextView textAppLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "AppLabel"));
			textAppLabel.setVisibility(View.GONE);
			TextView textAppView = (TextView) findViewById(MResource.getIdByName(this, "id", "AppView"));
			textAppView.setVisibility(View.GONE);
			TextView textURLLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "URLLabel"));
			textURLLabel.setVisibility(View.GONE);
			TextView textURLView = (TextView) findViewById(MResource.getIdByName(this, "id", "URLView"));
			textURLView.setVisibility(View.GONE);
			TextView strOrgLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "textOrgLabel"));
			strOrgLabel.setVisibility(View.GONE);
			TextView textOrgView = (TextView) findViewById(MResource.getIdByName(this, "id", "textOrgView"));
			textOrgView.setVisibility(View.GONE);

			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_ok"));
			okBtn.setVisibility(View.GONE);
			Button backBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_back"));
			backBtn.setVisibility(View.GONE);
			Button exitBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			exitBtn.setVisibility(View.VISIBLE);
			exitBtn.setText("完成");
			exitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					DoResultActivity();
				}
			});

		} else if (opeState == LOG_TYPE_SCAN) {
			DoResultActivity();
		} else {
			DoResultActivity();
		}
	}

	/**
	 * Finishes first through DoResultActivity, then rewires the exit button: for 12 it retries
	 * signing, and otherwise it retries certificate login.
	 */
	private void ShowCancelDlg(int opeState) {
		DoResultActivity();
		if (opeState == 12) {

			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_ok"));
			okBtn.setVisibility(View.GONE);
			Button backBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_back"));
			backBtn.setVisibility(View.GONE);

			TextView textAppLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "AppLabel"));
			textAppLabel.setVisibility(View.GONE);
			TextView textAppView = (TextView) findViewById(MResource.getIdByName(this, "id", "AppView"));
			textAppView.setVisibility(View.GONE);
			TextView textURLLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "URLLabel"));
			textURLLabel.setVisibility(View.GONE);
			TextView textURLView = (TextView) findViewById(MResource.getIdByName(this, "id", "URLView"));
			textURLView.setVisibility(View.GONE);
			TextView strOrgLabel = (TextView) findViewById(MResource.getIdByName(this, "id", "textOrgLabel"));
			strOrgLabel.setVisibility(View.GONE);
			TextView textOrgView = (TextView) findViewById(MResource.getIdByName(this, "id", "textOrgView"));
			textOrgView.setVisibility(View.GONE);

			Button exitBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			exitBtn.setVisibility(View.VISIBLE);
			exitBtn.setText("签名");
			exitBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSignActivity();
				}
			});
		} else {
			Button okBtn = (Button) findViewById(MResource.getIdByName(this, "id", "btn_exit"));
			okBtn.setText("登陆");
			okBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCertLoginActivity();
				}
			});
		}
	}

	// 唤醒等待结果的调用方并关闭界面
	private void DoResultActivity() {
		// Same notify-then-finish order as showExitFrame, but no reply is stored here, so callers
		// set it through Result.setPayResult beforehand.
		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception e) {
			}
		}
		this.finish();
	}

	/**
	 * For each request code, RESULT_OK builds a success reply and sets bLock. RESULT_CANCELED
	 * reads "Code" and treats 1 as a user cancel (ShowCancelDlg) and any other value as a failure.
	 * Other result codes match neither branch, so nothing is stored and the activity stays open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case LOG_TYPE_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				bLock = true;
				Bundle bundle = data.getExtras();
				this.strSign = bundle.getString("Sign");
				this.strCert = bundle.getString("Cert");
				this.resState = bundle.getInt("Code");
				this.strUniCode = bundle.getString("UniqueID");
				this.strCertType = bundle.getString("CertType");
				this.strContainerID= bundle.getString("ContainerID");
				// Only the SM2 mobile type reports "SM3WithSM2"; every other type, null included,
				// reports "SHA256withRSA". Otherwise the two maps are the same.
				if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("bizSN", strServiecNo);
					// strResult still holds the random number here and is overwritten with the
					// reply JSON only after the map is built, so this order must stay.
					map.put("randomNumber", strResult);
					map.put("idNumber", strUniCode);
					map.put("cert", strCert);
					map.put("signAlg", "SM3WithSM2");
					map.put("signature", strSign);
					JSONObject json = JSONObject.fromObject(map);
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", LOGIN_RESULT_OK_DESC);
					jo.put("result", json);
					strResult = jo.toString();
				}
				else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("bizSN", strServiecNo);
					map.put("randomNumber", strResult);
					map.put("idNumber", strUniCode);
					map.put("cert", strCert);
					map.put("signAlg", "SHA256withRSA");
					map.put("signature", strSign);
					JSONObject json = JSONObject.fromObject(map);
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", LOGIN_RESULT_OK_DESC);
					jo.put("result", json);
					strResult = jo.toString();
				}

				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				// Code 1 means the user cancelled and gives 10014; any other code gives 10011.
				this.resState = data.getExtras().getInt("Code");
				if (this.resState == 1) {
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10014);
					jo.put("returnMsg", "证书登录操作取消");
					strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				} else {
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10011);
					jo.put("returnMsg", "证书登录失败");
					Result.setPayResult(jo.toString());
					ShowResultDlg(operateState);
				}
			}
			break;
		case LOG_TYPE_SIGN:
			if (resultCode == Activity.RESULT_OK) {
				bLock = true;
				Bundle bundle = data.getExtras();
				this.strSign = bundle.getString("Sign");
				this.strCert = bundle.getString("Cert");
				// CertSN is kept for ShowResultDlg, which shows it with strSign when operateState
				// is 12.
				this.strCertSN = bundle.getString("CertSN");
				this.resState = bundle.getInt("Code");
				this.strUniCode = bundle.getString("UniqueID");
				this.strCertType = bundle.getString("CertType");
				this.strContainerID= bundle.getString("ContainerID");
				Date now = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				String strDate = sdf.format(now);
				if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("bizSN", strServiecNo);
					map.put("message", strResult);
					map.put("idNumber", strUniCode);
					map.put("cert", strCert);
					map.put("signAlg", "SM3WithSM2");
					map.put("signature", strSign);
					JSONObject json = JSONObject.fromObject(map);
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", SIGN_RESULT_OK_DESC);
					jo.put("result", json);
					strResult = jo.toString();
				}
				else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("bizSN", strServiecNo);
					// Holds the signed text from the launch, before strResult is replaced by the
					// reply.
					map.put("message", strResult);
					map.put("idNumber", strUniCode);
					map.put("cert", strCert);
					map.put("signAlg", "SHA256withRSA");
					map.put("signature", strSign);
					JSONObject json = JSONObject.fromObject(map);
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", SIGN_RESULT_OK_DESC);
					jo.put("result", json);
					strResult = jo.toString();
				}

				Result.setPayResult(strResult);
				ShowResultDlg(operateState);

			}
			if (resultCode == Activity.RESULT_CANCELED) {
				this.resState = data.getExtras().getInt("Code");
				if (this.resState == 1) {
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10015);
					jo.put("returnMsg", "证书签名操作取消");
					strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				} else {
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10012);
					jo.put("returnMsg", "数字签名失败");
					Result.setPayResult(jo.toString());
					ShowResultDlg(operateState);
				}
			}
			break;
		case LOG_TYPE_SCAN:
			if (resultCode == Activity.RESULT_OK) {
				bLock = true;
				this.resState = data.getExtras().getInt("Code");
				// A successful scan reply carries the child's bizSN; the returnMsg follows the
				// type of the scan that the child did.
				strScanType = data.getExtras().getString("ScanType", strScanType);
				Map<String, String> map = new HashMap<String, String>();
				// bizSN comes from the child's "ServiecNo", not from the local strServiecNo.
				map.put("bizSN", data.getExtras().getString("ServiecNo"));
				JSONObject json = JSONObject.fromObject(map);
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 0);
				if ("Login".equals(strScanType)) {
					jo.put("returnMsg", SCAN_LOGIN_RESULT_OK_DESC);
				} else if ("Sign".equals(strScanType)) {
					jo.put("returnMsg", SCAN_SIGN_RESULT_OK_DESC);
				} else if ("SignEx".equals(strScanType)) {
					jo.put("returnMsg", "扫码批量签名成功");
				} else if ("EnvelopeDecrypt".equals(strScanType)) {
					jo.put("returnMsg", "扫码解密成功");
				}
				jo.put("result", json);
				// A non-zero Code overwrites both keys while result.bizSN stays. For example, Code
				// 2 gives returnCode 10013 and returnMsg 扫一扫失败.
				if (resState != 0) {
					jo.put("returnCode", 10013);
					jo.put("returnMsg", "扫一扫失败");
				}
				strResult = jo.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}
			if (resultCode == Activity.RESULT_CANCELED) {
				this.resState = data.getExtras().getInt("Code");
				// Code 1 gives the cancel 10016; any other code gives 10013.
				if (this.resState == 1) {
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10016);
					jo.put("returnMsg", "扫一扫操作取消");
					strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				} else {
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10013);
					jo.put("returnMsg", "扫一扫失败");
					Result.setPayResult(jo.toString());
					ShowResultDlg(operateState);
				}
			}
			break;
		}
	}

	/**
	 * Decodes a Base64 certificate, parses it with javasafeengine and reads an identity string
	 * from an extension.
	 */
	public static String getPersonID(String strCert) {
		String sCertUnicode = "";
		javasafeengine jse = new javasafeengine();
		byte[] bCert = Base64.decode(strCert);
		Certificate oCert = jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate) oCert;

		// 先取OID=1.2.156.10260.4.1.1扩展项
		sCertUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1", oX509Cert);
		// The first OID's value is replaced by the second OID's when it is empty or null.
		if ("".equals(sCertUnicode) || (sCertUnicode == null)) {
			sCertUnicode = jse.getCertExtInfo("1.2.156.1.8888.148", oX509Cert);
		}
		String strRet = sCertUnicode;
		// If "SF" occurs anywhere, the first two characters are dropped: "SF1234" returns "1234".
		// Otherwise the value is returned unchanged.
		if (sCertUnicode.indexOf("SF") != -1) {
			strRet = sCertUnicode.substring(2);
		}
		return strRet;
	}

	// 读取证书链配置文件
	private void getCertChain() {
		// Reads CertChainNum, then CertChain0 to CertChain(N-1), from the CertChain.properties
		// asset into the static WebClientUtil.mCertChainList. With CertChainNum=2 it adds
		// CertChain0 and CertChain1 in that order, and a missing key adds null.
		InputStream inCfg = null;
		// Init Properties
		Properties prop = new Properties();
		// Clearing first keeps repeated launches from appending the same entries again.
		WebClientUtil.mCertChainList.clear();
		try {
			// 读取配置文件
			inCfg = getAssets().open("CertChain.properties");
			prop.load(inCfg);

			int certCount = Integer.parseInt(prop.getProperty("CertChainNum"));

			for (int i = 0; i < certCount; i++) {
				String chainIndex = String.format("CertChain%s", "" + i);
				String chainCont = prop.getProperty(chainIndex);
				WebClientUtil.mCertChainList.add(chainCont);
			}
		} catch (Exception e) {
			// Any failure, such as a missing asset or a non-numeric count, is swallowed; the list
			// keeps what was added before the failure.
			String errmsg = e.getMessage();
		} finally {
			if (inCfg != null) {
				try {
					inCfg.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 扫一扫参数解析，兼容url和json
	private String getScanParam(String strContent, String strParam, boolean isArray) throws Exception {
		// Content with "?" is parsed as a URL and anything else as JSON, and that choice is
		// recorded in isJSONDate. Each call parses the content again.
		String strRet = "";
		// Empty content is rejected before either parser runs.
		if ("".equals(strContent)) {
			throw new Exception("二维码格式错误");
		}
		if (strContent.indexOf("?") != -1) {
			isJSONDate = false;
			Map<String, String> params = WebUtil.getParamURLRequest(strContent);
			// serviceUrl comes from the URL path, not from a query parameter.
			if (strParam.equals("serviceUrl")) {
				strRet = WebUtil.getUrlPath(strContent);
			} else if (strParam.equals("actionName")) {
				// actionName is found by substring, with QRLogin checked first. Content containing
				// "QRSignEx" also matches "QRSign", so URL content never yields SignEx or
				// EnvelopeDecrypt.
				if (strContent.indexOf("QRLogin") != -1) {
					strRet = "QRLogin";
				} else if (strContent.indexOf("QRSign") != -1) {
					strRet = "QRSign";
				}
			} else if (strParam.equals("msgWrapper")) {
				// msgWrapper is reduced to "1" when present and non-empty, else "0"; its value
				// itself is not returned.
				if ((params.get(strParam) != null) && (!"".equals(params.get(strParam)))) {
					strRet = "1";
				} else {
					strRet = "0";
				}
			} else {
				strRet = params.get(strParam);
			}
		} else {
			isJSONDate = true;
			JSONObject jb = JSONObject.fromObject(strContent);
			// Every JSON lookup, whatever its key, requires serviceUrl, actionName and bizSN, so
			// content missing any of them fails on the first call.
			if (!jb.containsKey("serviceUrl") || !jb.containsKey("actionName") || !jb.containsKey("bizSN")) {
				throw new Exception("二维码格式错误");
			}
			if (strParam.equals("msgWrapper")) {
				// For JSON content, the mere presence of the key gives "1", even when its value is
				// empty.
				if (jb.containsKey(strParam)) {
					strRet = "1";
				} else {
					strRet = "0";
				}
			} else {
				if (jb.containsKey(strParam)) {
					if (isArray) {
						JSONArray transitListArray = jb.getJSONArray(strParam);
						for (int i = 0; i < transitListArray.size(); i++) {
							strRet = strRet + transitListArray.getString(i) + ",";
						}
					} else {
						strRet = jb.getString(strParam);
					}
				} else {
					// A missing requested key fails for JSON content, while for URL content the
					// branch above returns whatever params.get gives.
					throw new Exception("二维码格式错误");
				}
			}
		}
		return strRet;
	}

	// 用于生成加载框
	private void showProgDlg(String strMsg) {
		// Not cancelable, so back cannot dismiss it. The field holds only the newest dialog, which
		// is the one closeProgDlg dismisses.
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(strMsg);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	// 用于关闭加载框
	private void closeProgDlg() {
		// Does nothing when no dialog is tracked or it is hidden, so handlers call it on both
		// success and error paths. Clearing the field makes a second call a no-op.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
