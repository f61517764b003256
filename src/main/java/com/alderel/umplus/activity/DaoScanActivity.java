/*
 * Runs a QR-code signing flow. It checks the caller's app ID and the bound account, then hands
 * either SDK-supplied parameters or a camera scan result to DaoActivity, which returns a signature
 * that is posted back to the service. Control runs onCreate → checkCert → showScanCert or
 * showScanDlg → onActivityResult → doScan. doScan's worker thread then reports through handler,
 * which sets the activity result and finishes. Public static fields keep the request values beyond
 * the instance, while operatorType, isJSONDate and isSignEx carry the chosen operation between
 * callbacks. The result Code is 0 on success, 1 on failure and 2 when DaoActivity.bManualChecked
 * is set on resume.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.LogDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertApplyInfoLite;
import com.alderel.umplus.model.GeneralResponse;
import com.alderel.umplus.model.GetCertApplyListResponse;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.util.JsonUtil;
import com.alderel.umplus.util.WebClientUtil;
import com.alderel.umplus.util.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

/**
 * 扫码操作主页面类
 * 
 */
public class DaoScanActivity extends Activity {
	/**
	 * These statics outlive the instance and are overwritten by each onCreate; strServiecNo is
	 * also replaced by a scanned bizSN and is echoed in the handler's result bundles.
	 */
	public static String strServiecNo = "";//业务编号
	public static String strAppName = "";//应用编号
	public static String strAccountName = "";//账号
	public static String strAccountPwd = "";//密码
	public static String strAPPID = "";
	public static String strCertID = "";//证书编号
	public static String strCertPwd = "";//证书密码
	/**
	 * Defaults to "0"; onCreate falls back to "0" when the extra is null or empty, and
	 * showScanCert uses it when the QR code carries no msgWrapper.
	 */
	public static String strMsgWrapper = "0";//原文包装格式
	/**
	 * Only "1" makes the SDK-path overload of showScanCert mark the request as JSON; a null extra
	 * becomes "0".
	 */
	public static String strIsJason = "0";//返回结果格式Json
	public static String strQRContent = "";//二维码内容
	/**
	 * Only 3 lets onCreate and onResume go on to checkCert; any other value in onCreate ends in
	 * showExitFrame.
	 */
	public static int operateState = 0;//操作状态
	public static int mCertCount = 0;//用户证书数量
	public static boolean bUploadRecord = true;//数据上送状态
	
	/**
	 * 0 means the parameters come from the caller's extras (callback URL, origin text, scan type);
	 * any other value opens the camera and takes them from the QR code.
	 */
	private int scanMode = 0;//扫描模式
	private String strCallbackURL = "";//回调地址
	private String strMessage = "";//原文
	private String strScanResult = "";//扫描结果
	private String strCertSN = "";//证书编号
	private String strScanType = "";//扫码类型
	/**
	 * Chooses the algorithm spelling in doScan, whether the callback URL is posted to whole, and
	 * whether logged plaintext is URL- and Base64-decoded first.
	 */
	private boolean isJSONDate = false;//通过serviceURL方式获取参数
	/**
	 * While true, the QRSign branches in showScanCert and parseJSONScanResult add no message; it
	 * is set by the SignEx paths.
	 */
	private boolean isSignEx = false;//批量签名
	private javasafeengine jse = null;
	private List<Cert> mData = null;
	private CertDao certDao = null;//证书库存对象
	private LogDao mLogDao = null;//记录库存对象
	private AccountDao mAccountDao = null;//账户库存对象

	private final int LOG_TYPE_SCAN = 3;
	/**
	 * Request codes for startActivityForResult: CAPTURE_CODE for the camera activity, SCAN_CODE
	 * for DaoActivity.
	 */
	private static final int SCAN_CODE = 1;
	private static final int CAPTURE_CODE = 0;
	/**
	 * Used both as handler message codes and as result Codes; a failure reports Code 1, but a
	 * success reports Code 0 rather than 2.
	 */
	private static final int LOGIN_SIGN_FAILURE = 1;//登陆和签名失败
	private static final int LOGIN_SIGN_SUCCESS = 2;//登陆和签名成功
	/**
	 * 6 login, 7 sign, 9 batch sign, 10 envelope decrypt; these map to OperateState "1" to "4"
	 * when DaoActivity is started.
	 */
	private int operatorType = 0;//操作类型
	private int resState = 1;//操作状态
	private boolean bChecked = false;//是否已检验
	private boolean bScanDao = false;

	/**
	 * Acquired in doScan and released when its worker thread ends, so the screen stays on during
	 * the network call.
	 */
	private PowerManager.WakeLock wakeLock = null;//设备开关锁
	private ProgressDialog progDialog = null;//进度条进度

	static {
		// Inserting the provider at position 1 gives it top priority over the platform's providers
		// for every later JCA lookup in the process.
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

	/** 绑定DaoActivity传递数据接口,根据不同值进入不同场景扫描  */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
		DaoActivity.bCreated = true;
		DaoActivity.bManualChecked = false;
		Intent it = this.getIntent();
		// Integer.parseInt throws if OperateState or ScanMode is missing or not numeric, so
		// callers must always send both as digit strings.
		operateState = Integer.parseInt(it.getExtras().getString("OperateState"));//操作类型
		strAppName = it.getExtras().getString("AppName");//应用名
		// The app name doubles as the ID checked by getAppInfo, so it must be present; a null
		// value would throw inside getAppInfo.
		strAPPID = strAppName;//APPID
		strServiecNo = it.getExtras().getString("ServiecNo");//业务编号
		scanMode = Integer.parseInt(it.getExtras().getString("ScanMode"));//扫描模式
		// SDK mode: the callback, origin text and operation come from extras now; in camera mode
		// they arrive later from the QR code.
		if (scanMode == 0) {
			strCallbackURL = it.getExtras().getString("CallbackURL");//回调地址
			strMessage = it.getExtras().getString("OriginInfo");//原文
			strMsgWrapper = it.getExtras().getString("MsgWrapper");//原文包装格式
			if (strMsgWrapper == null)
				strMsgWrapper = "0";
			if ("".equals(strMsgWrapper))
				strMsgWrapper = "0";
			strScanType = it.getExtras().getString("ScanType");
			strIsJason = it.getExtras().getString("isjason");
			if (strIsJason == null)
				strIsJason = "0";
			// ScanType is compared ignoring case and must be present here; a value that matches no
			// branch leaves operatorType at 0.
			if ("Login".toLowerCase().equals(it.getExtras().getString("ScanType").toLowerCase()))//操作类型(用户登录)
				operatorType = 6;
			else if ("SignEx".toLowerCase().equals(it.getExtras().getString("ScanType").toLowerCase()))//操作类型(批量签名)
			{
				operatorType = 9;
				isSignEx = true;
			} else if ("EnvelopeDecrypt".toLowerCase().equals(it.getExtras().getString("ScanType").toLowerCase()))//操作类型(信封解密)
			{
				operatorType = 10;
				strCertSN = it.getExtras().getString("CertSN");
			} else if ("Sign".toLowerCase().equals(it.getExtras().getString("ScanType").toLowerCase()))//操作类型(签名)
			{
				operatorType = 7;
				isSignEx = false;
			}
			// The mere presence of IsJson, whatever its value, switches to the JSON conventions.
			if (it.getExtras().getString("IsJson") != null)
				isJSONDate = true;
		}
		// An ID that is not on getAppInfo's fixed list ends the activity at once with Code 1 and
		// RESULT_CANCELED.
		if (!getAppInfo(strAPPID)) {
			Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
			onBackPressed();
		} else {
			// A missing network only warns; the flow still continues.
			if (!isNetworkAvailable(this))
				Toast.makeText(this, "网络连接或访问服务异常", Toast.LENGTH_SHORT).show();
			// 传递登录账号,登录密码,证书ID和证书密码数据接口
			strAccountName = it.getExtras().getString("AccountName", "");
			strAccountPwd = it.getExtras().getString("AccountPwd", "");
			strCertID = it.getExtras().getString("CertID", "");
			strCertPwd = it.getExtras().getString("CertPwd", "");
			jse = new javasafeengine();
			certDao = new CertDao(this);
			mLogDao = new LogDao(this);
			// The chain list is static and shared, so the assets are read only while it is empty.
			if (WebClientUtil.mCertChainList.size() == 0)
				getCertChain();
			// 查看当前有无登录用户
			mAccountDao = new AccountDao(this);
			// With no stored account, or with a caller account that differs from the stored one
			// (ckeckLogin logs that one out), the request ends through ShowLogin with Code 1.
			if (mAccountDao.count() == 0)// 无账号
				ShowLogin();// 绑定
			else if (ckeckLogin()) {
				ShowLogin();// 绑定
			} else {
				try {
					if (!getAppInfo(strAPPID)) {
						Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
						onBackPressed();
						return;
					}
				} catch (Exception e) {
					Toast.makeText(this, "非法应用", Toast.LENGTH_SHORT).show();
					onBackPressed();
					return;
				}
				if (operateState == 3) {
					setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
					checkCert();
				} else {
					onBackPressed();
				}
			}
		}
	}

	/** 按照操作类型不同进入不同场景状态  */
	@Override
	protected void onResume() {
		super.onResume();
		// onCreate clears this flag first, so a fresh launch does not take this branch; when it is
		// set, the request ends with Code 2 and RESULT_OK.
		if (DaoActivity.bManualChecked) {
			resState = 2;
			Intent intent = new Intent();
			Bundle data = new Bundle();
			data.putString("ServiecNo", strServiecNo);//业务标识
			data.putInt("Code", resState);//操作状态
			intent.putExtras(data);
			setResult(RESULT_OK, intent);
			finish();
		} else if (!DaoActivity.bCreated) {
			if (mAccountDao.count() == 0)// 无账号
				ShowLogin();// 绑定
			else {
				try {
					// A failure to load certificates is only printed; checkCert loads them again
					// anyway.
					mData = getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (operateState == 3) {
					checkCert();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back reports Code 1 with RESULT_CANCELED and no ServiecNo, instead of simply finishing.
		showExitFrame();
	}

	private void showExitFrame() {
		Intent intent = new Intent();
		Bundle data = new Bundle();
		data.putInt("Code", LOGIN_SIGN_FAILURE);
		intent.putExtras(data);
		setResult(RESULT_CANCELED, intent);
		finish();
	}

	/**
	 * Goes through handler, so the toast and the result Code 1 are set the same way as for a
	 * signing failure.
	 */
	private void ShowLogin() {
		// 没有登录账号，扫码无法进行
		handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
	}

	/** 用户扫描二维码,并获取设备回传数据解析  */
	private void showScanDlg() {
		// The "dao" extra goes to CaptureActivity; its answer comes back in onActivityResult under
		// CAPTURE_CODE, with the text in "result".
		Intent it = new Intent(this, CaptureActivity.class);
		it.putExtra("scan", "dao");
		startActivityForResult(it, CAPTURE_CODE);
	}

	/** 获取指定条件下的证书  */
	private List<Cert> getData() throws Exception {
		List<Cert> data = new ArrayList<Cert>();
		SimpleDateFormat sdf_end = new SimpleDateFormat("yyyyMMddHHmmss");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz_china = TimeZone.getTimeZone("UTC+8");
		sdf_end.setTimeZone(tz_china);

		// Certificates are looked up by the current login account's name; callers keep the list in
		// mData.
		data = certDao.getAllCerts(mAccountDao.getLoginAccount().getName());
		return data;
	}

	/** 解析设备回传数据获取用户证书并分场景显示  */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Setting bCreated keeps the following onResume from running the flow a second time.
		DaoActivity.bCreated = true;
		if (requestCode == CAPTURE_CODE) {
			if (resultCode == RESULT_OK) {
				String strReslut = data.getExtras().getString("result");
				// A result without '?' is treated as JSON and rewritten into URL form by
				// parseJSONScanResult; a URL-form result turns JSON mode off.
				if (strReslut.indexOf("?") == -1) {
					strReslut = parseJSONScanResult(strReslut);
				} else {
					isJSONDate = false;
				}
				final String scanResult = strReslut;
				strScanResult = scanResult;
				try {
					// An empty path counts as a format error and is shown in the dialog below.
					String scanUrl = WebUtil.getUrlPath(scanResult);//解析URL获取二维码标识
					if ("".equals(scanUrl))
						throw new Exception("二维码格式错误");
					Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
					String certType = params.get("type");
					// Order matters: each test checks whether the lower-cased path contains the
					// name, and "qrsign" is contained in "qrsignex", so SignEx must be tested
					// before Sign.
					if (scanUrl.toLowerCase().indexOf("QRLogin".toLowerCase()) != -1) {
						showScanCert(scanResult);
					} else if (scanUrl.toLowerCase().indexOf("QRSignEx".toLowerCase()) != -1) {
						// Setting isSignEx before calling showScanCert is what makes its SignEx
						// branch fill OriginInfo.
						isSignEx = true;
						showScanCert(scanResult);
					} else if (scanUrl.toLowerCase().indexOf("QREnvelopeDecrypt".toLowerCase()) != -1) {
						showScanCert(scanResult);
					} else if (scanUrl.toLowerCase().indexOf("QRSign".toLowerCase()) != -1) {
						showScanCert(scanResult);
					} else {
						throw new Exception("二维码内容错误");
					}
				} catch (Exception e) {
					// The failure dialog can show the raw scan text and copy it to the clipboard;
					// only its close button ends the request with Code 1.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(e.getMessage());
					builder.setIcon(MResource.getIdByName(this, "drawable", "warning"));
					builder.setTitle("异常");
					builder.setNegativeButton("二维码内容", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(DaoScanActivity.this);
							builder.setMessage(scanResult);
							builder.setIcon(MResource.getIdByName(DaoScanActivity.this, "drawable", "alert"));
							builder.setTitle("二维码内容");
							builder.setNegativeButton("复制", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									cmb.setPrimaryClip(ClipData.newPlainText("scanResult", scanResult));
								}
							});
							builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.show();
						}
					});
					builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
						}
					});
					builder.show();
				}
			} else {
				// Cancelling the camera ends the request with Code 1 and RESULT_CANCELED.
				showExitFrame();
			}

		} else if (requestCode == SCAN_CODE) {
			if (resultCode == RESULT_OK) {
				Bundle b = data.getExtras();
				// DaoActivity's extras are passed to doScan in the order of its parameters.
				doScan(b.getString("ServiecNo"), b.getString("OriginInfo"), b.getString("Sign"), b.getString("Cert"),
						b.getString("CertSN"), b.getString("UniqueID"), b.getString("CertType"), b.getString("AppID"));
			} else {
				showExitFrame();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Turns the scanned URL's query into DaoActivity extras and starts it under SCAN_CODE; it also
	 * sets operatorType and strScanType, which doScan and the success result read.
	 */
	private void showScanCert(String scanResult) {
		Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
		String scanUrl = WebUtil.getUrlPath(scanResult);
		String certsn = "";//证书编号
		if (params.get("certsn") != null)
			certsn = params.get("certsn");
		// If both spellings are present, certSN wins because it is read last.
		if (params.get("certSN") != null)
			certsn = params.get("certSN");
		Intent intent = new Intent(this, DaoActivity.class);
		Bundle data = new Bundle();
		data.putString("ScanDao", "scan");//扫描
		// The QR code's bizSN replaces any service number the caller passed and is returned in the
		// result.
		strServiecNo = params.get("bizSN");
		data.putString("ServiecNo", params.get("bizSN"));
		if (isJSONDate)
			data.putString("IsJson", "isJson");
		if (!("".equals(strCertID)))
			data.putString("CertID", strCertID);
		if (!("".equals(strCertPwd)))
			data.putString("CertPwd", strCertPwd);

		// Uses the same match order as onActivityResult; the OperateState values 1 to 4 tell
		// DaoActivity which operation to run.
		if (scanUrl.toLowerCase().indexOf("QRLogin".toLowerCase()) != -1) {
			data.putString("OriginInfo", params.get("randomNumber"));
			data.putString("AppName", "扫码登录");
			data.putString("OperateState", "1");
			operatorType = 6;
			strScanType = "Login";
		} else if (scanUrl.toLowerCase().indexOf("QRSignEx".toLowerCase()) != -1) {
			if (isSignEx) {
				try {
					data.putString("OriginInfo", params.get("messages"));
				} catch (Exception e) {
					data.putString("OriginInfo", params.get("messages"));
				}

				data.putString("AppName", "批量签名");
				data.putString("OperateState", "3");
				// A msgWrapper in the QR code overrides the caller's wrapper format.
				if (params.get("msgWrapper") != null)
					data.putString("MsgWrapper", params.get("msgWrapper"));
				else
					data.putString("MsgWrapper", strMsgWrapper);
			}
			if (isSignEx)
				data.putString("IsSignEx", "isSignEx");
			operatorType = 9;
			strScanType = "SignEx";

		} else if (scanUrl.toLowerCase().indexOf("QREnvelopeDecrypt".toLowerCase()) != -1) {
			try {
				data.putString("OriginInfo", params.get("encryptData"));
			} catch (Exception e) {
				data.putString("OriginInfo", params.get("encryptData"));
			}
			data.putString("CertSN", certsn);
			data.putString("AppName", "扫码解密");
			data.putString("OperateState", "4");
			operatorType = 10;
			strScanType = "EnvelopeDecrypt";
		} else if (scanUrl.toLowerCase().indexOf("QRSign".toLowerCase()) != -1) {
			if (!isSignEx) {
				try {
					data.putString("OriginInfo", params.get("message"));
				} catch (Exception e) {
					data.putString("OriginInfo", params.get("message"));
				}

				data.putString("CertSN", certsn);
				data.putString("AppName", "扫码签名");
				data.putString("OperateState", "2");
				if (params.get("msgWrapper") != null)
					data.putString("MsgWrapper", params.get("msgWrapper"));
				else
					data.putString("MsgWrapper", strMsgWrapper);
				operatorType = 7;
				strScanType = "Sign";
			}
		}
		intent.putExtras(data);
		startActivityForResult(intent, SCAN_CODE);
	}
	
	/**
	 * SDK-mode counterpart of the method above. Its parameters shadow the fields of the same names
	 * and take their values from onCreate's extras, and the result again returns under SCAN_CODE.
	 */
	private void showScanCert(int operatorType,String strCallbackURL,String strServiecNo ,String strOriginInfo) {
		Intent intent = new Intent(this, DaoActivity.class);
		Bundle data = new Bundle();
		data.putString("ScanSDKDao", "scan");//扫描
		data.putString("ServiecNo", strServiecNo);//strServiecNo从SDK传进来,不是二维码中的
		data.putString("OriginInfo", strOriginInfo);//strMessage从SDK传进来
		data.putString("AppName", strAppName);
		// Either a caller flag of "1" or the IsJson extra marks the request as JSON.
		if("1".equals(strIsJason))
			data.putString("IsJson", "isJson");
		if (isJSONDate)
			data.putString("IsJson", "isJson");
		
		if (!("".equals(strCertID)))
			data.putString("CertID", strCertID);
		if (!("".equals(strCertPwd)))
			data.putString("CertPwd", strCertPwd);

		// An operatorType of 0, left by an unmatched ScanType, adds no OperateState.
		if (operatorType == 6) {
			data.putString("OperateState", "1");
		} else if (operatorType == 7) {
			data.putString("OperateState", "2");
			data.putString("MsgWrapper", strMsgWrapper);
		} else if (operatorType == 9) {
			data.putString("OperateState", "3");
			data.putString("MsgWrapper", strMsgWrapper);
			if (isSignEx)
				data.putString("IsSignEx", "isSignEx");
		} else if (operatorType == 10) {
			data.putString("OperateState", "4");
			data.putString("CertSN", strCertSN);
		}
		intent.putExtras(data);
		startActivityForResult(intent, SCAN_CODE);
	}

	/** 业务编号,原文,签名,证书,证书编号,证书唯一标识,证书类型,应用编号 */
	private void doScan(final String strServiecNo, final String strOrigInfo, final String strSign,
			final String strCert, final String strCertSN, final String strUniqueID, final String strCertType,
			final String strAppID) {
		// The screen wake lock and a non-cancellable progress dialog stay up until the worker
		// thread ends, whether the post succeeds or fails.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Login");
		wakeLock.acquire();
		progDialog = new ProgressDialog(this);
		if (operatorType == 7)
			progDialog.setMessage("正在签名...");
		else if (operatorType == 6)
			progDialog.setMessage("正在登录...");
		else if (operatorType == 10)
			progDialog.setMessage("正在解密...");
		else if (operatorType == 9)
			progDialog.setMessage("正在批量签名...");
		progDialog.setCancelable(false);
		progDialog.show();

		// Network work runs off the UI thread; results return through handler, which finishes the
		// activity on the main thread.
		new Thread() {
			public void run() {
				// With a null signature nothing is posted and no result message is sent; the
				// thread only closes the dialog and releases the lock.
				if (strSign != null) {
					Map<String, String> strParams = new HashMap<String, String>();
					JSONObject jo = null;
					if (operatorType == 7) {
						strParams.put("bizSN", strServiecNo);//业务编号
						strParams.put("appID", strAppID);
						strParams.put("idNumber", strUniqueID);
						strParams.put("cert", strCert);
						strParams.put("message", strOrigInfo);
						strParams.put("signatureValue", strSign);

						// The algorithm name is spelled differently by mode: JSON mode sends
						// SM2WithSM3 or SHA256WithRSA, URL mode sends SM3WithSM2 or SHA256withRSA.
						// SM2 is chosen only for one exact certificate-type string, anything else
						// counts as RSA, and certType is always "1".
						if (isJSONDate) {
							if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
								strParams.put("signatureAlgorithm", "SM2WithSM3");
								strParams.put("certType", "1");
							} else {
								strParams.put("signatureAlgorithm", "SHA256WithRSA");
								strParams.put("certType", "1");
							}
						} else {
							if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
								strParams.put("signatureAlgorithm", "SM3WithSM2");
								strParams.put("certType", "1");
							} else {
								strParams.put("signatureAlgorithm", "SHA256withRSA");
								strParams.put("certType", "1");
							}
						}
					} else if (operatorType == 6) {
						strParams.put("bizSN", strServiecNo);//业务编号
						strParams.put("appID", strAppID);
						strParams.put("idNumber", strUniqueID);
						// Login signs the random number, so the same text is sent as both
						// randomNumber and message.
						strParams.put("randomNumber", strOrigInfo);//随机数
						strParams.put("cert", strCert);
						strParams.put("message", strOrigInfo);//原文
						strParams.put("signatureValue", strSign);

						if (isJSONDate) {
							if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
								strParams.put("signatureAlgorithm", "SM2WithSM3");
								strParams.put("certType", "1");
							} else {
								strParams.put("signatureAlgorithm", "SHA256WithRSA");
								strParams.put("certType", "1");
							}
						} else {
							if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
								strParams.put("signatureAlgorithm", "SM3WithSM2");
								strParams.put("certType", "1");
							} else {
								strParams.put("signatureAlgorithm", "SHA256withRSA");
								strParams.put("certType", "1");
							}
						}
					} else if (operatorType == 9) // SignEx提交方式不同,需要重新封装参数
					{
						// Batch signing posts a JSON object instead of a form map; every value is
						// URL-encoded as UTF-8, and the messages and signatures go out as parallel
						// arrays.
						try {
							jo = new JSONObject();
							jo.put("bizSN", URLEncoder.encode(strServiecNo, "UTF-8"));
							jo.put("appID", URLEncoder.encode(strAppID, "UTF-8"));
							jo.put("idNumber", URLEncoder.encode(strUniqueID, "UTF-8"));
							jo.put("cert", URLEncoder.encode(strCert, "UTF-8"));
							jo.put("certType", URLEncoder.encode("1", "UTF-8"));
							/* 处理多个明文和签名值 */
							String orgMsg = strOrigInfo;
							// Only one trailing comma is removed: "m1,m2," becomes "m1,m2" and
							// yields two entries, and the signatures are split on commas the same
							// way, so "s1,s2" gives the two entries that pair with them.
							if (orgMsg.endsWith(","))// 去除末尾多余的","号
								orgMsg = orgMsg.substring(0, orgMsg.lastIndexOf(","));
							ArrayList<String> orgArray = new ArrayList<String>();
							for (int i = 0; i < orgMsg.split(",").length; i++) {
								orgArray.add(i, URLEncoder.encode(orgMsg.split(",")[i], "UTF-8"));
							}
							jo.element("messages", orgArray);

							String signMsg = strSign;
							ArrayList<String> signArray = new ArrayList<String>();
							for (int i = 0; i < signMsg.split(",").length; i++)
								signArray.add(i, URLEncoder.encode(signMsg.split(",")[i], "UTF-8"));
							jo.element("signatureValues", signArray);

							if (isJSONDate) {
								if ("个人移动证书_ALDEREL_SM2".equals(strCertType))
									jo.put("signatureAlgorithm", URLEncoder.encode("SM2WithSM3", "UTF-8"));
								else
									jo.put("signatureAlgorithm", URLEncoder.encode("SHA256WithRSA", "UTF-8"));
							} else {
								if ("个人移动证书_ALDEREL_SM2".equals(strCertType))
									jo.put("signatureAlgorithm", URLEncoder.encode("SM3WithSM2", "UTF-8"));
								else
									jo.put("signatureAlgorithm", URLEncoder.encode("SHA256withRSA", "UTF-8"));
							}

						} catch (Exception e) {
							handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
						}
					} else if (operatorType == 10) {
						// For envelope decryption, the value that arrives in the Sign slot is
						// posted as message next to the encrypted data.
						strParams.put("bizSN", strServiecNo);
						strParams.put("appID", strAppID);
						strParams.put("encryptData", strOrigInfo);
						strParams.put("message", strSign);
					}
					try {
						String urlPath = "";
						String strPostUrlPath = "";
						// In SDK mode a JSON request posts to the callback URL itself; otherwise
						// the last path segment is dropped, so "host/app/QRSign" becomes
						// "host/app". Camera mode trims the scanned URL's path the same way.
						if (scanMode == 0) { /* 回调SDK地址 */
							if (isJSONDate)
								strPostUrlPath = strCallbackURL;
							else
								strPostUrlPath = strCallbackURL.substring(0, strCallbackURL.lastIndexOf("/"));
						} else {
							urlPath = WebUtil.getUrlPath(strScanResult);
							strPostUrlPath = urlPath.substring(0, urlPath.lastIndexOf("/"));
						}
						// Batch signing uses the JSON-array post and all other types post the map,
						// both with a fixed 5000 timeout; any exception reaches the catch that
						// reports failure.
						if (operatorType == 9)
							WebClientUtil.postJsonArray(strPostUrlPath, jo, 5000);
						else
							WebClientUtil.postJson(strPostUrlPath, strParams, 5000);

						// Log entries are written only after the post returns without throwing. In
						// SDK mode the logged text is the caller's strMessage; in camera mode it
						// is the origin info DaoActivity returned.
						if (operatorType == 7) {
							if (scanMode == 0) {
								// Outside JSON mode the message is URL-decoded and then
								// Base64-decoded to plaintext before logging, and the same text is
								// stored as both message and invoker.
								if (isJSONDate)
									saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN, strMessage, strMessage, strSign);
								else
									saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN,
											new String(Base64.decode(URLDecoder.decode(strMessage, "UTF-8"))),
											new String(Base64.decode(URLDecoder.decode(strMessage, "UTF-8"))), strSign);
							} else {
								if (isJSONDate)
									saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN, strOrigInfo, strOrigInfo, strSign);
								else
									saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN,
											new String(Base64.decode(URLDecoder.decode(strOrigInfo, "UTF-8"))),
											new String(Base64.decode(URLDecoder.decode(strOrigInfo, "UTF-8"))), strSign);
							}
							handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
						} else if (operatorType == 6) {
							// Login logs the service number as the message and the callback URL or
							// scanned path as the invoker.
							if (scanMode == 0)
								saveLog(OperationLog.LOG_TYPE_LOGIN, strCertSN, strServiecNo, strCallbackURL, strSign);
							else
								saveLog(OperationLog.LOG_TYPE_LOGIN, strCertSN, strServiecNo, urlPath, strSign);
							handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
						} else if (operatorType == 9) {
							// The message text must end with a comma, as parseJSONScanResult
							// builds it, and everything after the last comma is dropped. With no
							// comma at all, substring(0, -1) throws and the catch sends
							// LOGIN_SIGN_FAILURE even though the post went through.
							if (scanMode == 0) {
								if (isJSONDate)
									saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN,
											strMessage.substring(0, strMessage.lastIndexOf(",")),
											strMessage.substring(0, strMessage.lastIndexOf(",")), strSign);
								else
									saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN,
											decodeMessages(strMessage.substring(0, strMessage.lastIndexOf(","))),
											decodeMessages(strMessage.substring(0, strMessage.lastIndexOf(","))),
											strSign);
							} else {
								if (isJSONDate)
									saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN,
											strOrigInfo.substring(0, strOrigInfo.lastIndexOf(",")),
											strOrigInfo.substring(0, strOrigInfo.lastIndexOf(",")), strSign);
								else
									saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN,
											decodeMessages(strOrigInfo.substring(0, strOrigInfo.lastIndexOf(","))),
											decodeMessages(strOrigInfo.substring(0, strOrigInfo.lastIndexOf(","))),
											strSign);
							}
							handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
						} else if (operatorType == 10) {
							// Both modes log the same values for decryption.
							if (scanMode == 0)
								saveLog(OperationLog.LOG_TYPE_ENVELOP_DECRYPT, strCertSN, strOrigInfo, strOrigInfo,
										strSign);
							else
								saveLog(OperationLog.LOG_TYPE_ENVELOP_DECRYPT, strCertSN, strOrigInfo, strOrigInfo,
										strSign);
							handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
						}
					} catch (Exception e) {
						handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
					}
				}

				// This cleanup runs whether the request succeeded, failed or was skipped for a
				// null signature.
				if (progDialog.isShowing()) {
					progDialog.dismiss();
				}
				if (wakeLock != null) {
					wakeLock.release();
				}
			}
		}.start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * Looper and runs the worker's messages there.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Failure still returns RESULT_OK, so callers must read Code (here 1), not the result
			// code.
			case LOGIN_SIGN_FAILURE:
				resState = LOGIN_SIGN_FAILURE;
				Toast.makeText(DaoScanActivity.this, "数字签名错误", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				Bundle data = new Bundle();
				data.putString("ServiecNo", strServiecNo);
				data.putInt("Code", resState);
				intent.putExtras(data);
				setResult(RESULT_OK, intent);
				finish();
				break;

			// Success reports Code 0 together with the ScanType chosen for this request.
			case LOGIN_SIGN_SUCCESS:
				resState = 0;
				Intent intent1 = new Intent();
				Bundle data1 = new Bundle();
				data1.putString("ServiecNo", strServiecNo);
				data1.putString("ScanType", strScanType);
				data1.putInt("Code", resState);
				intent1.putExtras(data1);
				setResult(RESULT_OK, intent1);
				finish();
				break;
			}
		}
	};

	/** 批量签名的明文：逗号分隔的各条Base64明文分别解码后再以逗号连接 */
	private static String decodeMessages(String messages) throws UnsupportedEncodingException {
		// The whole string is URL-decoded once before splitting, so encoded commas split too. For
		// example, "YQ%3D%3D,Yg%3D%3D" becomes "YQ==,Yg==", then "a" and "b", and the result is
		// "a,b".
		String[] parts = URLDecoder.decode(messages, "UTF-8").split(",");
		for (int i = 0; i < parts.length; i++)
			parts[i] = new String(Base64.decode(parts[i]));
		return TextUtils.join(",", parts);
	}

	private void saveLog(int logType, String certsn, String orgInfo, String invoker, String sign) {
		// 记录系统日志
		OperationLog log = new OperationLog();
		log.setType(logType);
		log.setCertsn(certsn);
		log.setMessage(orgInfo);
		log.setSign(sign);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new java.util.Date();
		String strDate = sdf.format(curDate);
		log.setCreatetime(strDate);
		log.setInvoker(invoker);
		log.setSignalg(1);
		log.setIsupload(0);
		log.setInvokerid("fb9cd5a6-95a3-4821-8916-c9048b5b245e");
		mLogDao.addLog(log, mAccountDao.getLoginAccount().getName());
	}

	// 加载证书并进入扫码流程
	private void checkCert() {
		// If loading the certificates throws, the error is only printed and neither DaoActivity
		// nor the camera starts, so the activity stays open without setting a result.
		try {
			mData = getData();
			// SDK mode skips the camera and goes straight to DaoActivity with the caller's values.
			if (scanMode == 0){
				showScanCert(operatorType,strCallbackURL,strServiecNo,strMessage);
			}else
				showScanDlg();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 获取证书链数据 */
	private void getCertChain() {
		Properties prop = new Properties();
		InputStream inCfg = null;
		// The shared static list is cleared first; an error partway leaves only the entries read
		// so far, and the exception is dropped.
		WebClientUtil.mCertChainList.clear();
		try {
			inCfg = getAssets().open("CertChain.properties");
			prop.load(inCfg);
			// With CertChainNum=2 the loop adds the values of CertChain0 and CertChain1; a missing
			// or non-numeric count throws before any entry is added.
			int iNum = Integer.parseInt(prop.getProperty("CertChainNum"));

			for (int i = 0; i < iNum; i++) {
				String strIndex = String.format("CertChain%s", String.valueOf(i));
				String cert = prop.getProperty(strIndex);
				WebClientUtil.mCertChainList.add(cert);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			// The asset stream is closed whether or not loading succeeded.
			if (inCfg != null) {
				try {
					inCfg.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns true, after logging out the stored account, only when the caller passed a non-empty
	 * AccountName that differs from the stored login name; an empty name never triggers a logout.
	 */
	private boolean ckeckLogin() {
		boolean bRet = false;
		if (!"".equals(strAccountName)) {
			if (!strAccountName.equals(mAccountDao.getLoginAccount().getName())) {
				logoutAccount();// 注销当前账号
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * Returns 0 when the request or parse fails or the response has no list; otherwise it returns
	 * the number of certificate applications in the response.
	 */
	private int getCertListCount() {
		List<CertApplyInfoLite> certApplications = null;
		try {
			String strResult = GetCertApplyListEx();
			GetCertApplyListResponse result = JsonUtil.parseJson(strResult,
					GetCertApplyListResponse.class);

			String strAlgResult = result.getResult();
			String strAlgErrorMessage = result.getReturn();

			certApplications = result.getCertApplyInfoList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (certApplications == null) {
			return 0;
		}
		return certApplications.size();
	}

	/**
	 * Posts the account name with the Base64 SHA-1 hash of the stored password, taking the URL and
	 * timeout from string resources. Post errors are rewrapped with a message, but the outer catch
	 * turns them, and any parse failure, into false; otherwise the method returns true.
	 */
	private Boolean loginUMSPService(String strActName) throws Exception {
		String strTimeout = null;
		String strUrlPath = null;
		String strPass = null;
		String strResponse = null;
		Map<String, String> strParams = null;
		try {
			strTimeout = this.getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
			strUrlPath = this.getString(MResource.getIdByName(this, "string", "UMSP_Service_LoginEx"));
			strPass = getPWDHash(mAccountDao.getLoginAccount().getPassword());
			strParams = new HashMap<String, String>();
			strParams.put("AccountName", strActName);
			strParams.put("PwdHash", strPass);

			try {
				strResponse = WebClientUtil.httpPost(strUrlPath, strParams, Integer.parseInt(strTimeout));
			} catch (Exception ex) {
				if (ex.getMessage() == null) {
					throw new Exception("用户登录失败：连接服务异常" + ",请重新点击登录");
				}
				throw new Exception("用户登录失败：" + ex.getMessage() + " " + "请重新点击登录");
			}

			try {
				GeneralResponse result = JsonUtil.parseJson(strResponse, GeneralResponse.class);
				String strAlgResult = result.getResult();// 结果
				String strAlgErrorMessage = result.getReturn();// 错误消息
			} catch (Exception e) {
				return false;
			}

		} catch (Exception ex) {
			return false;
		}

		return true;

	}

	/**
	 * Whatever the server answers, and also when the call or the parse throws, the stored login
	 * account is set to status -1 and saved.
	 */
	private void logoutAccount() {
		String strTimeout = this.getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		String strUrlPath = this.getString(MResource.getIdByName(this, "string", "UMSP_Service_LogoutEx"));
		Map<String, String> strRequest = new HashMap<String, String>();
		try {
			String strResponse = WebClientUtil.httpPost(strUrlPath, strRequest, Integer.parseInt(strTimeout));
			GeneralResponse result = JsonUtil.parseJson(strResponse, GeneralResponse.class);
			String strAlgResult = result.getResult();// 结果
			String strAlgErrorMessage = result.getReturn();// 错误消息
			if (strAlgResult.equals("0")) {
				Account curAccount = mAccountDao.getLoginAccount();
				curAccount.setStatus(-1);
				mAccountDao.update(curAccount);
			} else if (strAlgResult.equals("1016")) {
				Account curAccount = mAccountDao.getLoginAccount();
				curAccount.setStatus(-1);
				mAccountDao.update(curAccount);
			} else {
				Account curAccount = mAccountDao.getLoginAccount();
				curAccount.setStatus(-1);
				mAccountDao.update(curAccount);
			}
		} catch (Exception ex) {
			Account curAccount = mAccountDao.getLoginAccount();
			curAccount.setStatus(-1);
			mAccountDao.update(curAccount);
		}
	}

	
	/**
	 * Posts an empty parameter map; a non-numeric WebService_Timeout string makes parseInt throw
	 * to the caller.
	 */
	private String GetCertApplyListEx() throws Exception {
		String strTimeout = this.getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		String strUrlPath = this.getString(MResource.getIdByName(this, "string", "UMSP_Service_GetCertApplyListExEx1"));
		Map<String, String> strRequest = new HashMap<String, String>();
		return WebClientUtil.httpPost(strUrlPath, strRequest, Integer.parseInt(strTimeout));
	}

	/**
	 * Hyphens are removed from the given ID, which must then equal one entry of the fixed list
	 * exactly, case included; a null ID throws.
	 */
	private Boolean getAppInfo(String strAppId) {

		Boolean bRet = false;

		strAppId = strAppId.replace("-", "");

		String appConfigs = "fb9cd5a695a348218916c9048b5b245e-a1d92bd59b244cd595865f1e8ae35fc9-61a10ef17d744e9d96f05e69edc0e1f7"
				+ "-539b8df72333404ba660dbe5a41c7f45-e2f180560d274af3b7440883f14836e3-ae83058d82c84faabe3e25dafc61c9cd"
				+ "-8fd575995b2648a8a3f0e4d05f36639b-730181c23ea64608ba66fbc0dfe94f57-74b74f77771d4c1399fc3b81ca0003fc"
				+ "-be15791b96a14c3b832038364fff63da-0edd6bbc6d7e48ae8c4476e4b2555180-6c0e28275863490a8a3d60da5cd05183"
				+ "-9bfc954712cc4152989947555b3f11d6-365014b2a49b4be39755d9d084407859-cf6b34cb2edd44e797bd1c07ca11f6d2"
				+ "-429e41541e6d43cfbb7d616f1d8c590e-cf6b34cb2edd44e797bd1c07ca11f6d2";

		// The list is split on '-', which is why the input's own hyphens are stripped first.
		String[] appConfig = appConfigs.split("-");

		for (int i = 0; i < appConfig.length; i++) {
			if (strAppId.equals(appConfig[i])) {
				bRet = true;
				break;
			}
		}

		return bRet;
	}

	/**
	 * Adds outer braces if they are missing, then parses. For example,
	 * "serviceUrl":"s","actionName":"QR_Login","bizSN":"1","randomNumber":"r" becomes
	 * s/QRLogin?bizSN=1&randomNumber=r. Underscores in actionName are dropped, and the name is
	 * matched ignoring case.
	 */
	private String parseJSONScanResult(String qrContent) {
		String strReturn = "";
		if (!qrContent.startsWith("{"))
			qrContent = "{" + qrContent;
		if (!qrContent.endsWith("}"))
			qrContent = qrContent + "}";
		try {
			JSONObject jb = JSONObject.fromObject(qrContent);
			String strServiceURL = jb.getString("serviceUrl");
			String strChargString = jb.getString("actionName");
			String strActionName = strChargString.replace("_", "");
			String strBizSN = jb.getString("bizSN");
			String strMessage = "";
			String strcertSN = "";
			if (strActionName.toLowerCase().equals("QRLogin".toLowerCase()))
				strMessage = jb.getString("randomNumber");
			else if (strActionName.toLowerCase().equals("QRSignEx".toLowerCase())) {
				// Each batch message is followed by a comma, so a non-empty result always ends
				// with one; doScan's logging depends on that trailing comma.
				JSONArray transitListArray = jb.getJSONArray("messages");
				for (int i = 0; i < transitListArray.size(); i++) {
					strMessage += transitListArray.getString(i) + ",";
				}
				isSignEx = true;
			} else if (strActionName.toLowerCase().equals("QREnvelopeDecrypt".toLowerCase())) {
				strMessage = jb.getString("encryptData");
				strcertSN = jb.getString("certSN");
			} else if (strActionName.toLowerCase().equals("QRSign".toLowerCase())) {
				if (!isSignEx) {
					strMessage = jb.getString("message");
				}
			}
			if (strActionName.toLowerCase().equals("QRLogin".toLowerCase())) {
				strReturn = String.format("%s/%s?bizSN=%s&randomNumber=%s", strServiceURL, "QRLogin",
						strBizSN, strMessage);
			} else if (strActionName.toLowerCase().equals("QRSignEx".toLowerCase())) {
				strReturn = String.format("%s/%s?bizSN=%s&messages=%s", strServiceURL, "QRSignEx", strBizSN,
						strMessage);
			} else if (strActionName.toLowerCase().equals("QREnvelopeDecrypt".toLowerCase())) {
				strReturn = String.format("%s/%s?bizSN=%s&encryptData=%s&certSN=%s", strServiceURL,
						"QREnvelopeDecrypt", strBizSN, strMessage, strcertSN);
			} else if (strActionName.toLowerCase().equals("QRSign".toLowerCase())) {
				// With isSignEx already set, a QRSign code yields an empty string here.
				if (!isSignEx)
					strReturn = String.format("%s/%s?bizSN=%s&message=%s", strServiceURL, "QRSign", strBizSN,
							strMessage);
			}
			// JSON mode is set only when parsing succeeds; on any JSON error the brace-wrapped
			// text is returned as it is and the mode stays unchanged.
			isJSONDate = true;
		} catch (Exception e) {
			strReturn = qrContent;
		}
		return strReturn;
	}

	/**
	 * Hashes the string's bytes in the platform default charset with SHA-1 through the engine,
	 * naming the SUN provider, and returns the digest as Base64.
	 */
	private String getPWDHash(String strPWD) {

		javasafeengine oSE = new javasafeengine();
		String strPWDHash = "";
		byte[] bText = strPWD.getBytes();
		byte[] bDigest = oSE.digest(bText, "SHA-1", "SUN");
		strPWDHash = new String(Base64.encode(bDigest));
		return strPWDHash;
	}

	/**
	 * Returns false when there is no active network, when it is not available, or when the lookup
	 * throws.
	 */
	private boolean isNetworkAvailable(Context context) {
		boolean bRet = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
			if (netWorkInfo != null && netWorkInfo.isAvailable())
				bRet = true;

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return bRet;
	}

	private void showProgDlg(String strMsg) {
		// Replaces progDialog with a new non-cancellable dialog; closeProgDlg is the matching way
		// to dismiss it.
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(strMsg);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	private void closeProgDlg() {
		// Only a dialog that is showing is dismissed and cleared; the wake lock is released
		// whenever one exists.
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
		if (wakeLock != null)//释放唤醒锁
			wakeLock.release();

	}
}
