/*
 * Runs the SDK's credential operations by joining a shared core crypto component, a per-call HTTP
 * client and the local certificate store. Methods check the device, sync security policy, create
 * key pairs, and apply for, update, change the status of or erase certificates. They also sign and
 * decrypt under a PIN, either locally or in two steps with a server part for the threshold
 * algorithm (104), and verify signatures and encrypt files. Static fields hold the request config
 * (appKey, timeout, testAppFlag, checkAppId), the component, the device type, the PIN error
 * counters and the last status code, so every instance shares them. Certificates are kept under
 * tags built from appId, cipher device id and container id, and the algorithm of each container is
 * saved so later calls can reject a different algor. Many operations write a risk event to the
 * local log database, and reportRisks uploads these and deletes them once the server accepts them.
 */
package com.renlelio.SecureCredential.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.renlelio.SecureCredential.CoreComponent.Base64;
import com.renlelio.SecureCredential.CoreComponent.Component;
import com.renlelio.SecureCredential.CoreComponent.CoreComponentFactory;
import com.renlelio.SecureCredential.CoreComponent.SimCoreComponent;
import com.renlelio.SecureCredential.algorithm.AlgorithmFactory;
import com.renlelio.SecureCredential.algorithm.FileCipher;
import com.renlelio.SecureCredential.algorithm.Signer;
import com.renlelio.SecureCredential.bean.CertInfo;
import com.renlelio.SecureCredential.bean.ResultVo;
import com.renlelio.SecureCredential.bean.User;
import com.renlelio.SecureCredential.http.base.HttpRes;
import com.renlelio.SecureCredential.http.base.Risk;
import com.renlelio.SecureCredential.http.httpModel.ApplyCert;
import com.renlelio.SecureCredential.http.httpModel.ChangePin;
import com.renlelio.SecureCredential.http.httpModel.DigitalEnvelopeAnalysis;
import com.renlelio.SecureCredential.http.httpModel.EraseCert;
import com.renlelio.SecureCredential.http.httpModel.GetPartDecrypt;
import com.renlelio.SecureCredential.http.httpModel.GetPartPublicKey;
import com.renlelio.SecureCredential.http.httpModel.GetPartSign;
import com.renlelio.SecureCredential.http.httpModel.PostLog;
import com.renlelio.SecureCredential.http.httpModel.SecurityPolicySyn;
import com.renlelio.SecureCredential.http.httpModel.SynCertRecord;
import com.renlelio.SecureCredential.http.httpModel.UpdateCert;
import com.renlelio.SecureCredential.http.httpModel.UpdateCertStatus;
import com.renlelio.SecureCredential.net.AgentNet;
import com.renlelio.SecureCredential.net.BackgroundSender;
import com.renlelio.SecureCredential.net.HttpClient2;
import com.renlelio.SecureCredential.net.HttpException;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.renlelio.SecureCredential.util.EncryptionUtil;
import com.renlelio.SecureCredential.util.ErrorCodeConversion;
import com.renlelio.SecureCredential.util.GetLog;
import com.renlelio.SecureCredential.util.ResultUtil;
import com.renlelio.SecureCredential.util.SecuritySm2;
import com.renlelio.SecureCredential.util.SpiteLogHelper;
import com.renlelio.SecureCredential.util.StringUtil;
import com.renlelio.SecureCredential.util.SystemInfoUtil;
import com.renlelio.base.secure.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类释义：核心服务类
 */
public class BaseService {
	private static String logTag = "BaseService";

	/**
	 * Shared by every instance and passed as the key to each HttpClient2 request, BackgroundSender
	 * and AgentNet; only setConfig changes it.
	 */
	public static String appKey = "";

	/**
	 * Passed only to the AgentNet objects built in the certificate and PIN methods; set by
	 * setConfig.
	 */
	public static int timeout = 1000;

	/**
	 * Sent in every request model as the string "true" or "false".
	 */
	public static boolean testAppFlag = true;
	/**
	 * Replaced by a fresh AgentNet at the start of updateCert, updateCertStatus, eraseCert,
	 * reportRisks and changePin.
	 */
	private AgentNet session;
	/**
	 * Static, set by setConfig. It is the appId written into risk records and passed to the
	 * asymmetric sign, decrypt and DecryptByDevKey calls. Its length also sets the sid length in
	 * the threshold sign and decrypt requests.
	 */
	static public String checkAppId;
	/**
	 * Static, so the first constructor creates it from CoreComponentFactory and every later
	 * instance reuses that same object.
	 */
	private static Component coreComponent;
	private SystemInfoUtil systemInfo = null;

	/**
	 * Used for the Base64 encoding of public keys and the decoding of certificates, so the text
	 * has no line breaks.
	 */
	private int base64Flags = android.util.Base64.NO_WRAP;// 无回车换行符

	/**
	 * getContainerIdList reads this preferences file and treats its keys as certificate tags.
	 */
	static String prefsFileName = "SOFTSIMPrefsFile";

	private Context context;
	private SpiteLogHelper logHelper;
	/**
	 * Rebuilt on each getContainerIdList call, mapping container id to "true" or "false".
	 */
	Map<String, String> containerStatus = null;

	/**
	 * 签名连续错误次数
	 */
	private static int signPinErrorCount = 0;

	/**
	 * 解密连续错误次数
	 */
	private static int decryptPinErrorCount = 0;

	/**
	 * Static status of the last operation, read through getResultCode2. Most methods overwrite it,
	 * and instances and threads all share it, so a read reflects whichever call wrote it last.
	 */
	private static int resultCode;

	/**
	 * 1 by default and 2 when the core component is a SimCoreComponent. With 2, the SIM ICCID is
	 * used as the cipher device id and applyCert sends SymFlag "2".
	 */
	private static int deviceType = 1;

	/**
	 * Creates the core component only if no earlier instance did, then builds the system-info and
	 * risk-log helpers for this context.
	 */
	public BaseService(Context context) {
		if (coreComponent == null) {
			coreComponent = CoreComponentFactory.getInstance();
		}
		// deviceType is static and is only ever raised to 2 here, never set back to 1.
		if (coreComponent instanceof SimCoreComponent) {
			deviceType = 2;
		}
		this.context = context;
		this.systemInfo = new SystemInfoUtil(context);
		this.logHelper = new SpiteLogHelper(this.context);
	}

	/**
	 * Writes all four values into static fields, so the change reaches every BaseService instance
	 * and every later request.
	 */
	public void setConfig(String checkAppId, String key, int timeOut, boolean testAppFlag) {
		BaseService.appKey = key;
		BaseService.timeout = timeOut;
		BaseService.testAppFlag = testAppFlag;
		BaseService.checkAppId = checkAppId;
	}

	/**
	 * Sets the application, the server address and the test flag of every later request.
	 */
	public void configure(String appId, String serverUrl, int equipmentType, boolean testAppFlag) {
		// appKey and timeout are passed back as they are, so only the appId and the test flag
		// change. The server URL is set statically on HttpClient2.
		setConfig(appId, appKey, timeout, testAppFlag);
		HttpClient2.setServerUrl(serverUrl);
	}

	/**
	 * 功能：比较之前存储的设备信息与当前设备信息是否发生改变，改变时清除设备上的所有密钥和证书
	 */
	public int checkDeviceChange(boolean openCredentialFlag) {
		// The first run stores the serial, and later runs compare.
		String dbDeviceId = CertStore.getDeviceSerial(context);
		// With no stored serial there is nothing to compare, so the current serial hash is stored
		// and no keys are touched.
		if (dbDeviceId == null || dbDeviceId.equals("")) {
			CertStore.saveDeviceSerial(context, systemInfo.SerialNumberMD5(openCredentialFlag));
		} else if (dbDeviceId != null && !dbDeviceId.equals("")
				&& !systemInfo.SerialNumberMD5(openCredentialFlag).equals(dbDeviceId)) {
			GetLog.ShowLog(logTag, "init:设备信息发生改变，清除证书", "I");
			// Keys and certificates are wiped before the new serial is stored, so a failed wipe
			// still leaves the new serial recorded.
			destroyAllKeys();
			CertStore.saveDeviceSerial(context, systemInfo.SerialNumberMD5(openCredentialFlag));
		}
		// The status is always the check of 0, whatever happened above.
		return ResultUtil.CoreComponentResultCheck(0);

	}

	/**
	 * securityPolicySyn(安全策略同步)
	 * 方法功能：安全策略同步
	 */
	public HttpRes syncSecurityPolicy(String appId, boolean check_or_download, String n_name) {
		// Reset so a call that returns early reports only its own failure.
		resultCode = 0;
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		// With no stored cipher device id, the request carries an empty id, or the SIM ICCID on a
		// SIM device. A null ICCID stops with resultCode -36 and a null response.
		if (ciperDeviceId == null || ciperDeviceId.equals("")) {
			ciperDeviceId = "";
			if (deviceType == 2) {
				ciperDeviceId = systemInfo.getSimIccid();
				if (ciperDeviceId == null) {
					resultCode = -36;
					GetLog.ShowLog(logTag, "init error:" + resultCode, "E");
					return null;
				}
			}
		}
		GetLog.ShowLog(logTag, "initService,ciperDeviceId =" + ciperDeviceId, "D");
		// The session id is a random string as long as appId; every request in this class builds
		// its sid the same way.
		String sid = RandomKeyGenerator.getRandomString(appId.length());
		String simSerial = systemInfo.getIMEI();
		HttpClient2 request = new HttpClient2();
		String time = currentTimestamp();
		HttpRes response = null;
		GetLog.ShowLog(logTag, "cipherEquipmentID申请" + ciperDeviceId, "d");
		GetLog.ShowLog(logTag, "serialNumber申请" + simSerial, "d");
		// Booleans and deviceType go into the model as strings, e.g. true becomes "true" and 2
		// becomes "2".
		SecurityPolicySyn model = new SecurityPolicySyn(time, sid, testAppFlag + "", appId, simSerial, ciperDeviceId,
				check_or_download + "", deviceType + "", context.getPackageName());

		try {
			response = request.request(context, model, appKey);
			int intCode = response.getErrorCode();
			GetLog.ShowLog(logTag, "code-->" + intCode, "d");
			// Error code 0 only means the transport succeeded; the business code in the body is
			// then mapped through ErrorCodeConversion.forInterface.
			if (intCode == 0) {
				String businessCode = response.getBody().getBusinessCode();
				resultCode = ErrorCodeConversion.forInterface(businessCode);
				GetLog.ShowLog(logTag, "business-->" + businessCode, "d");
				if (resultCode == 0) {
					String appStatus = response.getBody().getAppStatus();
					String ekStatus = response.getBody().getCipherEquipmentStatus();
					String devStatus = response.getBody().getDevStatus();
					String ekNum = response.getBody().getCipherEquipmentId();
					GetLog.ShowLog(logTag, "cipherEquipmentID返回" + ekNum, "d");
					// A status of "3" on the cipher equipment, the device or the app wipes all
					// keys in the component, all stored certificates and the stored config.
					if (ekStatus.equals("3") || devStatus.equals("3") || appStatus.equals("3")) {
						coreComponent.DestroyAllKeys();
						CertStore.clearCerts(context);
						CertStore.clearConfig(context);
					}
					CertStore.saveBusinessDesc(context, response.getBody().getBusinessDesc());
				}
			} else {
				// Any non-zero transport code is overwritten with -1 on the returned response, so
				// callers cannot tell transport failures apart.
				response.setErrorCode(-1);
			}
		} catch (HttpException e) {
			// An HttpException does not reach the caller; it gets a new response with error code
			// -1.
			response = new HttpRes();
			response.setErrorCode(-1);
		}
		GetLog.ShowLog(logTag, "securityPolicySyn iResult = " + resultCode, "V");

		return response;
	}

	/**
	 * 功能：获取应用路径，并对套件库初始化 入参：soParam表示套件库初始化参数 出参：成功返回0；失败返回错误码
	 */
	public int initSoComponent(String soParam) {
		// The files directory, the APK path and a phone id go together to InitSoComponent.
		String rootPath = context.getFilesDir().getPath();// 应用的目录
		String apkPath;// apk的路径
		try {
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			// sourceDir is the path of the installed APK. A NameNotFoundException returns -1
			// before the component is touched.
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
			apkPath = appInfo.sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			GetLog.ShowLog(logTag, "get apk path error:" + e.getMessage(), "E");
			return -1;
		}
		if (apkPath == null || apkPath.equals("")) {
			GetLog.ShowLog(logTag, "the apk_path is null", "E");
			return -22;
		}
		// The phone id is the IMEI with the IMSI appended when the IMSI is not null, e.g. IMEI
		// "A1" and IMSI "B2" give "A1B2".
		String testPhoneId = systemInfo.getIMEI();
		String testImsiId = systemInfo.getIMSI();
		if (testImsiId != null) {
			testPhoneId += testImsiId;
		}
		int init_resultCode = coreComponent.InitSoComponent(soParam, rootPath, testPhoneId, apkPath);
		GetLog.ShowLog(logTag, "jni;So初始化返回结果：" + init_resultCode, "D");
		init_resultCode = ResultUtil.CoreComponentResultCheck(init_resultCode);
		// -24 counts as success here, as in checkApp. Risk event 4 is logged only when a cipher
		// device id is stored, and the mapped code is returned either way.
		if (init_resultCode != 0 && init_resultCode != -24) {
			GetLog.ShowLog(logTag, "init error init_resultCode is :" + init_resultCode, "E");
			String type = "4";
			String ciperDeviceId = CertStore.getCipherDeviceId(context);
			String time = currentTimestamp();
			if (ciperDeviceId != null) {
				logHelper.insertRecord(type, time, soParam, ciperDeviceId, getDeviceId());
				logHelper.closeDB();
				GetLog.ShowLog(logTag, "initService,风控事件4", "V");
			}
		}
		return init_resultCode;
	}

	/**
	 * 功能：数字证书申请
	 */

	public ResultVo applyCert(User userInfo, String appId, String pin, int algorithm, int deviceType, String caFlag,
							  String containerId) {
		// Starts at -1, so a request that throws HttpException ends with -1.
		resultCode = -1;
		ResultVo resultVo = new ResultVo();
		String ciperDeviceId;
		// 数字证书申请
		HttpRes result = null;
		if (containerId.isEmpty() || containerId == null) {
			containerId = RandomKeyGenerator.getRandomString(appId.length());
		}
		if (containerId == null) {
			resultVo.setResultCode(-2);
			return resultVo;
		}
		// The container id used, whether passed in or generated, is returned to the caller.
		resultVo.setContainerId(containerId);
		Log.i("TAG", containerId + "容器ID");
		// From here on, pin holds the Base64 (NO_WRAP) digest (algorithm 301) of the PIN text;
		// that form goes to the server and to the core component.
		pin = Base64.encodeToString(digest(301, pin.getBytes()), android.util.Base64.NO_WRAP);
		byte[] pubKey = null;
		// "1" by default; SM2 keys (103 and the threshold 104) switch it to "2" for the ApplyCert
		// request.
		String signAlgorithm = "1";
		// Threshold path: the server returns part public key P1, and the core component combines
		// it into the key pair under algorithm 103.
		if (algorithm == 104) {
			// 非对称国密门限算法
			// 获取SID
			String sid = RandomKeyGenerator.getRandomString(appId.length());

			// 获取本地存储设备加密设备ID
			ciperDeviceId = CertStore.getCipherDeviceId(context);

			// 获取本地设备的序列号
			String serialNumber = systemInfo.getIMEI();
			GetLog.ShowLog(logTag, "once,门限算法入参SID" + sid, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参appID" + appId, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参ciperDeviceId" + ciperDeviceId, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参containerId" + containerId, "E");
			// 获取部分公钥
			HttpClient2 request = new HttpClient2();
			String time = currentTimestamp();
			GetPartPublicKey model = new GetPartPublicKey(time, sid, testAppFlag + "", containerId, pin, ciperDeviceId,
					serialNumber);
			try {
				result = request.request(context, model, appKey);
				// A transport error ends with -1; a non-zero business code is mapped through
				// businessCheck and returned.
				int resultCode2 = result.getErrorCode();
				if (resultCode2 == 0) {
					String businessCode = result.getBody().getBusinessCode();
					int business = Integer.valueOf(businessCode);

					if (business == 0) {
						String partpubKey = result.getBody().getP1();
						// 判断partpubKey是否为空

						GetLog.ShowLog(logTag, "once,门限算法部分公钥" + partpubKey, "E");
						if (partpubKey != null) {
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值执行语句1", "E");
							byte[] encodePartpubKey = Base64.decode(partpubKey, android.util.Base64.NO_WRAP);
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值1--" + encodePartpubKey, "E");

							GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参containerId" + containerId, "E");
							GetLog.ShowLog(logTag,
									"once,核心组件门限算法生成密钥对入参partpubKey.getBytes()" + encodePartpubKey, "E");
							// Algorithm 103 is passed even though the caller chose 104; the server
							// part completes the key.
							pubKey = coreComponent.GenThresholdKeyPair(103, pin, containerId, encodePartpubKey);
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值2--"
									+ new String(Base64.encode(pubKey, android.util.Base64.NO_WRAP)),
									"E");
							signAlgorithm = "2";
							// The raw SM2 public key is DER-encoded before it is Base64-encoded
							// for the request.
							pubKey = SecuritySm2.sm2PubKeyDerEncode(pubKey);
							GetLog.ShowLog(logTag, "once,applyCertPubKey" + pubKey, "E");
							String base64PublicKeyu = new String(Base64.encode(pubKey, android.util.Base64.NO_WRAP));
							GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64PublicKeyu, "E");
							if (pubKey == null) {
								resultCode = -2;
								GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + resultCode, "E");
								resultVo.setResultCode(resultCode);
								return resultVo;
							}
						}
					} else {
						resultCode = ResultUtil.businessCheck(business);
						resultVo.setResultCode(resultCode);
						GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
						return resultVo;
					}
				} else {
					resultCode = -1;
					resultVo.setResultCode(resultCode);
					GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
					return resultVo;
				}
			} catch (HttpException e) {
				resultCode = -1;
				resultVo.setResultCode(resultCode);
				GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
				return resultVo;
			}
		} else {
			// 非门限算法
			pubKey = coreComponent.GenKeyPair(algorithm, pin, containerId);

			GetLog.ShowLog(logTag, "jni非门限;生成业务密钥对返回结果：" + new String(pubKey), "E");
			// Only SM2 (103) keys are DER-encoded here; other algorithms send the public key as
			// returned.
			if (algorithm == 103) {
				signAlgorithm = "2";
				pubKey = SecuritySm2.sm2PubKeyDerEncode(pubKey);
				String base64PublicKeyu = new String(Base64.encode(pubKey, android.util.Base64.NO_WRAP));
				GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64PublicKeyu, "E");
			}
			if (pubKey == null || "".equals(pubKey)) {
				resultCode = -2;
				GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + resultCode, "E");
				resultVo.setResultCode(resultCode);
				return resultVo;
			}
			GetLog.ShowLog(logTag, "jni非门限执行结束", "E");
		}

		String publicKeyBase64code = new String(Base64.encode(pubKey, base64Flags));
		GetLog.ShowLog(logTag, "sendApplyCertReq, publicKeyBase64=" + publicKeyBase64code + "; length="
				+ publicKeyBase64code.length(), "D");

		String SymFlag = "1";

		// The stored cipher device id is used, except on SIM devices, which use the ICCID and set
		// SymFlag "2"; a null ICCID returns -38.
		ciperDeviceId = CertStore.getCipherDeviceId(context);
		if (BaseService.deviceType == 2) {
			// 软SIM条件下
			SymFlag = "2";
			ciperDeviceId = systemInfo.getSimIccid();
			if (ciperDeviceId == null) {
				resultVo.setResultCode(-38);
				return resultVo;
			}
		}

		// getDeviceId returns "" rather than null when the IMEI is missing.
		String deviceId = this.getDeviceId();
		if (deviceId == null) {
			resultVo.setResultCode(-20);
			return resultVo;
		}

		// A fresh sid, separate from the one used for the part public key request.
		String sid = RandomKeyGenerator.getRandomString(appId.length());

		GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId" + ciperDeviceId, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId--" + ciperDeviceId, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 SID--" + sid, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 mTestAppFlag--" + testAppFlag, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 appID--" + appId, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 publicKeyBase64--" + publicKeyBase64code, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 isSoftorHard--" + SymFlag, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 ciperDeviceId--" + ciperDeviceId, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 algor--" + signAlgorithm, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 containerId--" + containerId, "E");

		GetLog.ShowLog(logTag, "applycert证书入参 caFlag--" + caFlag, "E");

		String time = currentTimestamp();
		String serialNumber = systemInfo.getIMEI();
		// The request joins device info, the holder data from User, the Base64 public key, the
		// container id, the algorithm flags and a run of empty fields.
		ApplyCert model = new ApplyCert(time, sid, testAppFlag + "", appId, caFlag, serialNumber, ciperDeviceId,
				systemInfo.OSVersion(), "", systemInfo.PhonModels(), containerId, SymFlag, userInfo.getUsername(),
				signAlgorithm, userInfo.getCardtype(), userInfo.getCardnum(), publicKeyBase64code,
				userInfo.getMobilephone(), userInfo.getAddress(), userInfo.getPostalcode(), userInfo.getMail(),
				userInfo.getProvince(), userInfo.getCity(), userInfo.getUnitname(), userInfo.getUserorg(), "", "", "",
				"", "", "", "");
		HttpClient2 request = new HttpClient2();
		try {
			result = request.request(context, model, appKey);
			int intCode = result.getErrorCode();
			// Both tags are built from the cipher device id sent in the request, so later lookups
			// must use the same id to find these certificates.
			String encTag = this.encryptCertTag(appId, ciperDeviceId, containerId);
			String sigTag = this.signCertTag(appId, ciperDeviceId, containerId);
			resultVo.setCipherDeviceId(ciperDeviceId);
			if (intCode == 0) {
				String businessCode = result.getBody().getBusinessCode();
				int business = Integer.parseInt(businessCode);
				// businessCheck turns the server's business code into the SDK code; 0 means the
				// certificates are in the body.
				resultCode = ResultUtil.businessCheck(business);
				GetLog.ShowLog(logTag, "businessCode" + business, "d");
				// 验证业务错误码是否成功
				if (resultCode == 0) {
					String encryptCert = result.getBody().getEncryptCert();
					String signCert = result.getBody().getSignCert();
					resultVo.setEncryptCert(encryptCert);
					resultVo.setSignatureCert(signCert);
					String cipherSymKeyBase64 = result.getBody().getEncryptedSymKey();
					if (cipherSymKeyBase64 != null && !cipherSymKeyBase64.equals("")) {
						// 解码结果未被使用
						Base64.decode(cipherSymKeyBase64.getBytes(), base64Flags);
					}

					String encryptKeyPair = result.getBody().getEncryptedPrivateKey();

					// The encryption key pair from the server is imported under the digested PIN,
					// along with the decoded encryption certificate and encrypted private key.
					int importEncKeyPairResult = coreComponent.ImportEncKeyPair(pin, algorithm,
							Base64.decode(encryptCert.getBytes(), base64Flags),
							Base64.decode(encryptKeyPair.getBytes(), base64Flags), containerId, deviceType);
					GetLog.ShowLog(logTag, "Result--------------->" + importEncKeyPairResult, "D");
					// A non-zero import only sets resultCode to -1; the certificates and the
					// algorithm below are saved either way.
					if (importEncKeyPairResult != 0) {
						GetLog.ShowLog(logTag, "result != SDKErrorCode.SUCCESS", "d");
						resultCode = -1;
					}
					// 保存证书
					CertStore.saveCert(context, encryptCert, encTag);
					CertStore.saveCert(context, signCert, sigTag);
					// The saved algorithm is what updateCert, signWithPin and decryptWithPin
					// compare against their algor argument.
					CertStore.saveAlgorithm(context, containerId, algorithm);

				}

			} else {
				// Transport failures are mapped through NetResultCheck instead of a fixed -1.
				resultCode = ResultUtil.NetResultCheck(intCode);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		// 记录风控事件
		String type = "6";
		// Risk event 6 is recorded on every path that reaches here, successful or not, with the
		// static checkAppId.
		String time4 = currentTimestamp();
		logHelper.insertRecord(type, time4, this.checkAppId, ciperDeviceId, this.getDeviceId());
		logHelper.closeDB();
		GetLog.ShowLog(logTag, "sendApplyCertReq,风控事件6", "D");
		resultVo.setResultCode(resultCode);
		GetLog.ShowLog(logTag, "SendApplyCertRequest iResult = " + resultCode, "V");
		return resultVo;
	}

	/**
	 * generateKeyPair(生成密钥对) 方法功能：生成业务密钥对，返回Base64编码的公钥，并保存容器的算法标识
	 */
	public ResultVo generateKeyPair(String appId, int algor, String pin, String ciperDeviceId, String containerId) {

		// Starts at 0; each failure path below overwrites it.
		resultCode = 0;
		ResultVo resultVo = new ResultVo();
		// Creates the core component here if it is still missing.
		if (coreComponent == null) {
			coreComponent = CoreComponentFactory.getInstance();
		}
		String mBase64ContainerIdValue = containerId;

		// A blank container id is replaced by a random one as long as appId.
		if (mBase64ContainerIdValue.isEmpty() || "".endsWith(mBase64ContainerIdValue)) {
			mBase64ContainerIdValue = RandomKeyGenerator.getRandomString(appId.length());
		}
		resultVo.setContainerId(mBase64ContainerIdValue);
		// 使用PIN码的摘要
		String mBase64PinValue = Base64.encodeToString(digest(301, pin.getBytes()), android.util.Base64.NO_WRAP);
		// 判断是否采用门限算法

		byte[] pubKey = null;

		// Same threshold exchange as applyCert. It uses the digested PIN and the stored cipher
		// device id, not the ciperDeviceId argument.
		if (algor == 104) {
			// 非对称国密门限算法
			// 获取SID
			String sid = RandomKeyGenerator.getRandomString(appId.length());

			// 获取本地存储设备加密设备ID
			String storedCiperDeviceId = CertStore.getCipherDeviceId(context);

			GetLog.ShowLog(logTag, "once,门限算法入参SID" + sid, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参appID" + appId, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参ciperDeviceId" + storedCiperDeviceId, "E");
			GetLog.ShowLog(logTag, "once,门限算法入参containerId" + mBase64ContainerIdValue, "E");
			// 获取部分公钥
			HttpClient2 request = new HttpClient2();
			HttpRes result = null;
			String time = currentTimestamp();
			String serialNumber = systemInfo.getIMEI();
			GetPartPublicKey model = new GetPartPublicKey(time, sid, testAppFlag + "", mBase64ContainerIdValue,
					mBase64PinValue, storedCiperDeviceId, serialNumber);
			try {
				result = request.request(context, model, appKey);
				int resultCode2 = result.getErrorCode();
				if (resultCode2 == 0) {
					String businessCode = result.getBody().getBusinessCode();
					int business = Integer.valueOf(businessCode);

					if (business == 0) {
						String partpubKey = result.getBody().getP1();
						// 判断partpubKey是否为空

						GetLog.ShowLog(logTag, "once,门限算法部分公钥" + partpubKey, "E");
						if (partpubKey != null) {
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值执行语句1", "E");
							byte[] encodePartpubKey = Base64.decode(partpubKey, android.util.Base64.NO_WRAP);
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值1--" + encodePartpubKey, "E");

							GetLog.ShowLog(logTag, "once,核心组件门限算法生成密钥对入参containerId" + mBase64ContainerIdValue, "E");
							GetLog.ShowLog(logTag,
									"once,核心组件门限算法生成密钥对入参partpubKey.getBytes()" + encodePartpubKey, "E");
							// Algorithm 103 with the server's part key; the result is DER-encoded
							// next.
							pubKey = coreComponent.GenThresholdKeyPair(103, mBase64PinValue, mBase64ContainerIdValue, encodePartpubKey);
							GetLog.ShowLog(logTag, "once,核心组件门限算法返回值2--"
									+ new String(Base64.encode(pubKey, android.util.Base64.NO_WRAP)),
									"E");
							pubKey = SecuritySm2.sm2PubKeyDerEncode(pubKey);
							GetLog.ShowLog(logTag, "once,applyCertPubKey" + pubKey, "E");
							String publicKeyBase64 = new String(Base64.encode(pubKey, android.util.Base64.NO_WRAP));
							GetLog.ShowLog(logTag, "once,base64,pubKey=" + publicKeyBase64, "E");
							if (pubKey == null) {
								resultCode = -2;
								GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + resultCode, "E");
								resultVo.setResultCode(resultCode);
								GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
								return resultVo;
							}
						}
					} else {
						// Unlike applyCert, the raw business code is returned without
						// businessCheck.
						resultCode = business;
						resultVo.setResultCode(resultCode);
						GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
						return resultVo;
					}
				} else {
					resultCode = -1;
					resultVo.setResultCode(resultCode);
					GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
					return resultVo;
				}
			} catch (HttpException e) {
				resultCode = -1;
				resultVo.setResultCode(resultCode);
				GetLog.ShowLog(logTag, "CreatePartPublicKey iResult = " + resultCode, "V");
				return resultVo;
			}
		} else {
			// 非门限算法
			pubKey = coreComponent.GenKeyPair(algor, mBase64PinValue, mBase64ContainerIdValue);

			GetLog.ShowLog(logTag, "jni非门限;生成业务密钥对返回结果：" + new String(pubKey), "E");
			if (algor == 103) {
				pubKey = SecuritySm2.sm2PubKeyDerEncode(pubKey);
				String publicKeyBase64 = new String(Base64.encode(pubKey, android.util.Base64.NO_WRAP));
				GetLog.ShowLog(logTag, "once,base64,pubKey=" + publicKeyBase64, "E");
			}
			// This path returns null instead of a ResultVo; the -2 stays readable through
			// getResultCode2.
			if (pubKey == null) {
				resultCode = -2;
				GetLog.ShowLog(logTag, "Generate KeyPair error,mResult :" + resultCode, "E");
				return null;
			}
			GetLog.ShowLog(logTag, "jni非门限执行结束", "E");
		}
		resultVo.setResultCode(resultCode);
		String publicKeyBase64 = new String(Base64.encode(pubKey, base64Flags));
		resultVo.setPublicKey(publicKeyBase64);
		// The tag uses the ciperDeviceId argument. Saving "" marks the container as having no
		// signing certificate yet, which getContainerIdList reports as "false".
		String sigTag = this.signCertTag(appId, ciperDeviceId, mBase64ContainerIdValue);
		CertStore.saveCert(context, "", sigTag);
		CertStore.saveAlgorithm(context, mBase64ContainerIdValue, algor);
		GetLog.ShowLog(logTag, "sendApplyCertReq, publicKeyBase64=" + publicKeyBase64 + "; length=" + publicKeyBase64.length(), "D");
		return resultVo;
	}

	/**
	 * 功能：数字证书更新
	 */

	public ResultVo updateCert(String appId, String pin, String containerId, int algor) {
		// The status starts at 0 and the request is only sent after these local checks pass.
		this.session = new AgentNet(this.context, coreComponent, "", BaseService.appKey, BaseService.timeout);
		resultCode = 0;
		ResultVo resultVo = new ResultVo();
		// 数字证书更新
		HttpRes result = null;

		// The algorithm must equal the one saved for this container; otherwise -52.
		int deviceAlgor = CertStore.getAlgorithm(this.context, containerId);
		if (algor != deviceAlgor) {
			GetLog.ShowLog(logTag, "算法不匹配", "D");
			resultVo.setResultCode(-52);
			return resultVo;
		}
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		if (ciperDeviceId == null) {
			resultVo.setResultCode(-38);
			return resultVo;
		}

		String encTag = this.encryptCertTag(appId, ciperDeviceId, containerId);
		String sigTag = this.signCertTag(appId, ciperDeviceId, containerId);
		GetLog.ShowLog(logTag, "sigTag:" + sigTag, "I");
		// 本地存储静态签名证书
		String oldSigCert = CertStore.getCert(this.context, sigTag);

		// An empty stored certificate means none exists, and the call returns -18.
		if ("".equals(oldSigCert)) {
			resultVo.setResultCode(-18);
			return resultVo;
		}
		GetLog.ShowLog(logTag, "sigCert:" + oldSigCert, "I");
		// The old signing certificate supplies the serial and the public key that the update
		// request sends back.
		CertInfo certInfo = this.parseCert(oldSigCert.getBytes());
		String certSN = certInfo.getCertSN();
		GetLog.ShowLog(logTag, "certSN:" + certSN, "I");
		String publicKey = certInfo.getPubkey();
		if (publicKey == null) {
			resultVo.setResultCode(-19);
			return resultVo;
		}
		String signAlgorithm = "1";
		byte[] publicKeyBytes;
		// Non-SM2 keys are sent as decoded; SM2 (103, 104) keys are DER-encoded and mark
		// signAlgorithm "2". Both end up Base64 NO_WRAP.
		if (algor != 103 && algor != 104) {
			publicKeyBytes = Base64.decode(publicKey, base64Flags);
		} else { // SM2公钥需进行DER编码
			signAlgorithm = "2";
			publicKeyBytes = SecuritySm2.sm2PubKeyDerEncode(Base64.decode(publicKey, base64Flags));
			String base64PublicKeyu = new String(Base64.encode(publicKeyBytes, android.util.Base64.NO_WRAP));
			GetLog.ShowLog(logTag, "once,base64,pubKey=" + base64PublicKeyu, "E");
		}
		publicKey = new String(Base64.encode(publicKeyBytes, android.util.Base64.NO_WRAP));
		GetLog.ShowLog(logTag, "publicKey:" + publicKey, "I");
		String encryptCert = null;
		String signCert = null;
		// 生成sid
		String sid = RandomKeyGenerator.getRandomString(appId.length());
		HttpClient2 request = new HttpClient2();
		String time = currentTimestamp();
		String serialNumber = systemInfo.getIMEI();
		UpdateCert model = new UpdateCert(time, sid, testAppFlag + "", appId, serialNumber, ciperDeviceId, containerId,
				publicKey, certSN, signAlgorithm);
		try {
			result = request.request(context, model, appKey);
			int intCode = result.getErrorCode();
			if (intCode == 0) {
				String businessCode = result.getBody().getBusinessCode();
				// 验证业务错误码
				int business = Integer.parseInt(businessCode);
				// Only a mapped code of 0 leads on to the import and storage steps.
				resultCode = ResultUtil.businessCheck(business);
				if (resultCode == 0) {
					encryptCert = result.getBody().getEncryptCert();
					signCert = result.getBody().getSignCert();
					resultVo.setEncryptCert(encryptCert);
					resultVo.setSignatureCert(signCert);

					String cipherSymKeyBase64 = result.getBody().getEncryptedSymKey();
					if (cipherSymKeyBase64 != null && !cipherSymKeyBase64.equals("")) {
						// 解码结果未被使用
						Base64.decode(cipherSymKeyBase64.getBytes(), base64Flags);
					}
					result.getBody().getEncryptedPrivateKey();
					// 导入公钥证书
					int importEncKeyPairResult;
					GetLog.ShowLog(logTag, "开始导入证书", "E");
					// The import's last argument is 202 for 103 and 104 and 203 for 101. Any other
					// algorithm returns -3 before anything is saved or logged.
					if (algor == 103) {
						GetLog.ShowLog(logTag, "开始导入证书ASY_SM2", "E");
						// 将对称密钥和加密密钥导入SE
						importEncKeyPairResult = coreComponent.ImportEncKeyPair(pin, algor,
								Base64.decode(encryptCert.getBytes(), base64Flags),
								Base64.decode(result.getBody().getEncryptedPrivateKey().getBytes(), base64Flags),
								containerId, 202);
					} else if (algor == 101) {
						GetLog.ShowLog(logTag, "开始导入证书SYM_SM4", "E");
						// 将对称密钥和加密密钥导入SE
						importEncKeyPairResult = coreComponent.ImportEncKeyPair(pin, algor,
								Base64.decode(encryptCert.getBytes(), base64Flags),
								Base64.decode(result.getBody().getEncryptedPrivateKey().getBytes(), base64Flags),
								containerId, 203);
					} else if (algor == 104) {
						GetLog.ShowLog(logTag, "开始导入证书SM_SM2", "E");
						// 将对称密钥和加密密钥导入SE
						importEncKeyPairResult = coreComponent.ImportEncKeyPair(pin, algor,
								Base64.decode(encryptCert.getBytes(), base64Flags),
								Base64.decode(result.getBody().getEncryptedPrivateKey().getBytes(), base64Flags),
								containerId, 202);
						GetLog.ShowLog(logTag, "导入证书SM_SM2结束" + importEncKeyPairResult, "E");
					} else {
						resultVo.setResultCode(-3);
						return resultVo;
					}
					GetLog.ShowLog(logTag, "jni;导入业务密钥对返回结果：" + importEncKeyPairResult, "D");

					// The certificates and algorithm are saved only when the mapped import result
					// is 0; otherwise that result becomes the status.
					importEncKeyPairResult = ResultUtil.CoreComponentResultCheck(importEncKeyPairResult);
					if (importEncKeyPairResult != 0) {
						resultCode = importEncKeyPairResult;
					} else {
						// 存储证书
						CertStore.saveCert(context, encryptCert, encTag);
						CertStore.saveCert(context, signCert, sigTag);
						CertStore.saveAlgorithm(context, containerId, algor);
					}
				}
			} else {
				// Transport errors give a fixed -1 here rather than NetResultCheck.
				resultCode = -1;
			}
		} catch (HttpException e) {
			// An HttpException returns -1 without a risk event.
			resultVo.setResultCode(-1);
			return resultVo;
		}
		// 记录风控事件
		String type = "9";
		String time1 = currentTimestamp();
		logHelper.insertRecord(type, time1, this.checkAppId, ciperDeviceId, this.getDeviceId());
		logHelper.closeDB();
		resultVo.setResultCode(resultCode);
		GetLog.ShowLog(logTag, "sendUpdateCertReq iResult = " + resultCode, "V");
		return resultVo;
	}

	/**
	 * 功能：数字证书同步状态
	 */
	public ResultVo updateCertStatus(String appId, String containerId) {
		this.session = new AgentNet(this.context, coreComponent, "", BaseService.appKey, BaseService.timeout);
		resultCode = 0;
		ResultVo resultVo = new ResultVo();
		HttpRes result = null;
		String oldSigCert;
		String certSN = "";

		// Without a stored cipher device id nothing is removed and -38 is returned.
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		if (ciperDeviceId == null) {
			resultVo.setResultCode(-38);
			return resultVo;
		}
		// With a container id, the signing certificate is read and its tag removed before the
		// emptiness check, so the tag is gone even when -18 is returned.
		if (!"".equals(containerId)) {

			String sigTag = this.signCertTag(appId, ciperDeviceId, containerId);
			// 本地存储静态签名证书
			oldSigCert = CertStore.getCert(this.context, sigTag);
			CertStore.removeCert(context, sigTag);
			GetLog.ShowLog(logTag, "sigTag:" + sigTag, "I");

			CertStore.removeCert(context, sigTag);
			if ("".equals(oldSigCert)) {
				resultVo.setResultCode(-18);
				return resultVo;
			}
			GetLog.ShowLog(logTag, "sigCert:" + oldSigCert, "I");
			// The old certificate's serial is sent with status "0" to the server.
			CertInfo certInfo = this.parseCert(oldSigCert.getBytes());
			certSN = certInfo.getCertSN();
			GetLog.ShowLog(logTag, "certSN:" + certSN, "I");
		} else {
			GetLog.ShowLog(logTag, "删除证书开始:", "D");
			// With an empty container id, every stored certificate is cleared and the request
			// carries an empty serial.
			CertStore.clearCerts(context);
			GetLog.ShowLog(logTag, "删除证书结束:", "D");
		}

		// 生成sid
		String sid = RandomKeyGenerator.getRandomString(appId.length());
		HttpClient2 request = new HttpClient2();
		String time = currentTimestamp();
		UpdateCertStatus model = new UpdateCertStatus(time, sid, testAppFlag + "", appId, ciperDeviceId, containerId,
				"0", certSN);
		try {
			result = request.request(context, model, appKey);
			int intCode = result.getErrorCode();
			if (intCode == 0) {
				String businessCode = result.getBody().getBusinessCode();
				// 验证业务错误码
				int business = Integer.parseInt(businessCode);
				resultCode = ResultUtil.businessCheck(business);

			} else {
				resultCode = -1;
			}
		} catch (HttpException e) {
			resultVo.setResultCode(-1);
			return resultVo;
		}
		// 记录风控事件
		String type = "10";
		String time1 = currentTimestamp();
		logHelper.insertRecord(type, time1, this.checkAppId, ciperDeviceId, this.getDeviceId());
		logHelper.closeDB();
		resultVo.setResultCode(resultCode);
		GetLog.ShowLog(logTag, "sendUpdateCertStatusReq iResult = " + resultCode, "V");
		return resultVo;
	}

	public ResultVo eraseCert(String appId, String containerId, String signaturedata) {
		this.session = new AgentNet(this.context, coreComponent, "", BaseService.appKey, BaseService.timeout);
		resultCode = 0;
		ResultVo resultVo = new ResultVo();
		HttpRes result = null;
		String oldSigCert;

		// There is no null check here. A null id still joins the tag as the text "null" through
		// string concatenation.
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		if (!"".equals(containerId)) {

			String sigTag = this.signCertTag(appId, ciperDeviceId, containerId);
			// 本地存储静态签名证书
			oldSigCert = CertStore.getCert(this.context, sigTag);
			CertStore.removeCert(context, sigTag);
			GetLog.ShowLog(logTag, "sigTag:" + sigTag, "I");

			CertStore.removeCert(context, sigTag);
			if ("".equals(oldSigCert)) {
				resultVo.setResultCode(-18);
				return resultVo;
			}
			GetLog.ShowLog(logTag, "sigCert:" + oldSigCert, "I");
			// The serial is parsed and logged; the EraseCert request carries only the signature
			// data.
			CertInfo certInfo = this.parseCert(oldSigCert.getBytes());
			String certSN = certInfo.getCertSN();
			GetLog.ShowLog(logTag, "certSN:" + certSN, "I");
		} else {
			GetLog.ShowLog(logTag, "删除证书开始:", "D");
			CertStore.clearCerts(context);
			GetLog.ShowLog(logTag, "删除证书结束:", "D");
		}

		// 生成sid
		String sid = RandomKeyGenerator.getRandomString(appId.length());
		GetLog.ShowLog(logTag, "擦除组参" + sid, "E");
		GetLog.ShowLog(logTag, "擦除组参" + coreComponent, "E");
		GetLog.ShowLog(logTag, "擦除组参" + signaturedata, "E");
		HttpClient2 request = new HttpClient2();
		String time = currentTimestamp();
		EraseCert model = new EraseCert(time, sid, testAppFlag + "", signaturedata);
		try {
			result = request.request(context, model, appKey);
			int intCode = result.getErrorCode();
			if (intCode == 0) {
				String businessCode = result.getBody().getBusinessCode();
				// 验证业务错误码
				int business = Integer.parseInt(businessCode);
				if (resultCode == 0) {
					resultCode = ResultUtil.businessCheck(business);
				}

			} else {
				// Transport failures are mapped through NetResultCheck.
				resultCode = ResultUtil.NetResultCheck(intCode);
			}
		} catch (HttpException e) {
			e.printStackTrace();
		}
		// 记录风控事件
		String type = "10";
		String time1 = currentTimestamp();
		logHelper.insertRecord(type, time1, this.checkAppId, ciperDeviceId, this.getDeviceId());
		logHelper.closeDB();
		resultVo.setResultCode(resultCode);
		GetLog.ShowLog(logTag, "eraserCertStatusReq iResult = " + resultCode, "E");
		return resultVo;
	}

	public int reportRisks(String appId) {
		// The status stays 0 when there are no records, so an empty log returns 0 without any
		// request.
		this.session = new AgentNet(this.context, coreComponent, "", BaseService.appKey, BaseService.timeout);
		resultCode = 0;
		Cursor rs;
		HttpRes result = null;
		List<Risk> risks = new ArrayList<Risk>();
		String riskType = "";

		GetLog.ShowLog(logTag, "开始读取数据库" + logHelper, "D");
		try {
			// Grouping gives one row per distinct risk type, all read before each type is queried.
			String sql = "select risk_type as typeSum from log_records group by risk_type";
			rs = logHelper.execSQL(sql);
		} catch (Exception e) {
			logHelper.close();
			GetLog.ShowLog(logTag, "数据库查询异常", "D");
			e.printStackTrace();
			return -2;
		}
		GetLog.ShowLog(logTag, "读取数据库完毕", "D");
		if (rs.getCount() != 0) {
			int riskTypes[] = new int[rs.getCount()];
			int tempi = 0;
			rs.moveToFirst();// 将指针移动到首行
			while (!rs.isAfterLast()) {
				riskTypes[tempi] = rs.getInt(rs.getColumnIndex("typeSum"));
				tempi++;
				rs.moveToNext();
			}
			for (int i = 0; i < riskTypes.length; i++) {
				riskType = String.valueOf(riskTypes[i]);
				// All records of one type. The first row gives the start time and ids, the last
				// row gives the end time.
				rs = logHelper.query(riskType);
				if (rs.getCount() != 0) {
					Risk risk = new Risk();
					String startTime = null;
					String finTime = null;

					if (rs.moveToFirst()) {
						int row_procetime = rs.getColumnIndex("procetime");
						int row_appid = rs.getColumnIndex("appid");
						int row_ciperequipmentid = rs.getColumnIndex("ciperequipmentid");
						int row_serialnumber = rs.getColumnIndex("serialnumber");
						startTime = rs.getString(row_procetime);
						// Each non-empty field is transformed with symmAlgorithmSYMSM4 under
						// EncryptionUtil.secretKey before sending; an empty field stays "".
						String appId3 = rs.getString(row_appid).trim();
						if (appId3 != null && !"".equals(appId3)) {
							appId3 = EncryptionUtil.symmAlgorithmSYMSM4(context, EncryptionUtil.secretKey, appId3);
						} else {
							appId3 = "";
						}
						String ciperequipmentid = rs.getString(row_ciperequipmentid).trim();
						if (ciperequipmentid != null && !"".equals(ciperequipmentid)) {
							ciperequipmentid = EncryptionUtil.symmAlgorithmSYMSM4(context, EncryptionUtil.secretKey,
									ciperequipmentid);
						} else {
							ciperequipmentid = "";
						}
						String serialnumber = rs.getString(row_serialnumber).trim();
						if (serialnumber != null && !"".equals(serialnumber)) {
							serialnumber = EncryptionUtil.symmAlgorithmSYMSM4(context, EncryptionUtil.secretKey,
									serialnumber);
						} else {
							serialnumber = "";
						}
						risk.setRiskType(riskType);
						risk.setAppId(appId3);
						risk.setCipherEquipmentId(ciperequipmentid);
						risk.setSerialNumber(serialnumber);
					}
					if (rs.moveToLast()) {
						finTime = rs.getString(rs.getColumnIndex("procetime"));
					}
					int length = rs.getCount();
					// The same 17-digit pattern that currentTimestamp writes, so stored times
					// parse back.
					SimpleDateFormat simpleDatef = new SimpleDateFormat("yyyyMMddHHmmssSSS");
					Date startDate = null;
					Date endDate = null;
					try {
						startDate = simpleDatef.parse(startTime);
						GetLog.ShowLog(logTag, "开始时间：" + startDate.toString(), "D");
						endDate = simpleDatef.parse(finTime);
						GetLog.ShowLog(logTag, "结束时间：" + endDate.toString(), "D");
					} catch (ParseException e) {
						GetLog.ShowLog(logTag, "format time error:" + e.getMessage(), "D");
					}
					long startMs = startDate.getTime();
					long endMs = endDate.getTime();
					long diff = endMs - startMs;
					// Only the minutes part of the span counts, floored at 1. E.g. 10 records over
					// 2 min 30 s give 150000 ms, then 2 minutes and frequency "5"; a 65-minute
					// span gives 65 % 60 = 5.
					long minutes = (diff / (60 * 1000)) % 60;
					if (minutes <= 0) {
						minutes = 1;
					}
					try {
						// 得到风控频率
						risk.setFrequency(Long.toString(length / minutes));
						risks.add(risk);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				rs.close();
			}
			// 生成sid
			String sid = RandomKeyGenerator.getRandomString(appId.length());
			HttpClient2 request = new HttpClient2();
			String time = currentTimestamp();
			PostLog model = new PostLog(time, sid, testAppFlag + "", risks);
			try {
				result = request.request(context, model, appKey);
				int intCode = result.getErrorCode();
				if (intCode == 0) {
					String businessCode = result.getBody().getBusinessCode();
					int business = Integer.parseInt(businessCode);
					resultCode = ResultUtil.businessCheck(business);
					if (resultCode == 0) {
						// Local records are deleted only when the server's business code maps to
						// 0; otherwise they stay for the next upload.
						logHelper.deleteRecord();// 删除数据库记录
					}
				}
			} catch (HttpException e) {
				e.printStackTrace();
			}
		}
		if (rs != null) {
			rs.close();
		}
		// The log database is closed on both the empty and the non-empty path.
		logHelper.closeDB();
		GetLog.ShowLog(logTag, "postLogsReq iResult = " + resultCode, "d");
		return resultCode;
	}

	/**
	 * symEncrypt(对称加密) 方法功能：使用业务密钥对数据进行对称加密。
	 * 参数说明：data 待加密的原文数据。key 业务密钥。algor 加密算法标识。 返回值：[]byte 加密后的数据
	 */
	public byte[] symEncrypt(int algor, String key, byte[] data) {
		// The algor picks the cipher from AlgorithmFactory; the key and data go straight through.
		return AlgorithmFactory.getSymmetric(algor, context).encrypt(key, data);
	}

	/**
	 * symDecrypt(对称解密) 方法功能：采用与加密相同的密钥，将数据进行解密处理。
	 * 参数说明：data 待解密的数据。key 业务密钥。algor 解密算法标识。 返回值：[]byte 解密后的数据
	 */
	public byte[] symDecrypt(int algor, String key, byte[] data) {
		// Must use the same algor and key as symEncrypt to get the plaintext back.
		return AlgorithmFactory.getSymmetric(algor, context).decrypt(key, data);
	}

	/**
	 * asyEncrypt(非对称加密)方法功能：使用非对称密钥对数据进行加密，并记录风控事件7。
	 * 参数说明：data 待加密的原文数据。key 加密密钥。algor 加密算法标识。certSN 证书序列号。 返回值：[]byte 加密后的数据
	 */

	public byte[] asyEncrypt(int algor, byte[] data, byte[] key, String certSN) {
		// Risk event 7 is logged before any encryption happens.
		String deviceId = this.getDeviceId();
		byte[] signData = null;
		if (deviceId == null) {
			GetLog.ShowLog(logTag, "deviceId无", "D");
			return signData;
		}
		String time11 = currentTimestamp();
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		// 记录风控事件
		String type = "7";
		logHelper.insertRecord(type, time11, this.checkAppId, ciperDeviceId, deviceId);
		logHelper.closeDB();
		GetLog.ShowLog(logTag, "asyEncrypt,风控事件7", "V");
		GetLog.ShowLog(logTag, "证书序列号：" + certSN, "d");
		Signer signer = AlgorithmFactory.getAsymmetric(algor, context);
		// 组包
		String sid = RandomKeyGenerator.getRandomString(SDKImpl.APPID.length());
		String serialNumber = systemInfo.getIMEI();
		String ciperDeviceId1 = CertStore.getCipherDeviceId(context);
		SystemInfoUtil systemInfo2 = new SystemInfoUtil(context);
		String osVersion = systemInfo2.OSVersion();
		String phoneModel = systemInfo2.PhonModels();
		String useScenesId = "3";
		String time = currentTimestamp();
		SynCertRecord model = new SynCertRecord(time, sid, testAppFlag + "", SDKImpl.APPID, serialNumber, ciperDeviceId1, osVersion, "", phoneModel, "", useScenesId, time, certSN);
		BackgroundSender sender = new BackgroundSender(model, context, appKey);
		sender.start();
		// The encryption does not wait for the background send.
		signData = signer.encrypt(data, key);
		return signData;
	}

	/**
	 * asyDecrypt(非对称解密) 方法功能：校验PIN后，使用容器中的私钥将数据进行解密处理。
	 * 参数说明：data 待解密的数据。algor 解密算法标识。pin PIN码。containerId 证书别名。
	 * 返回值：[]byte 解密后的原文数据
	 */
	public byte[] decryptWithPin(int algor, byte[] data, String pin, String containerId) {
		// The algorithm must match the one saved for the container; otherwise resultCode -52 and
		// null.
		int deviceAlgor = CertStore.getAlgorithm(this.context, containerId);
		if (algor != deviceAlgor) {
			resultCode = -52;
			GetLog.ShowLog(logTag, "本地算法：" + CertStore.getAlgorithm(context, containerId) + "接口传入算法：" + algor, "D");
			GetLog.ShowLog(logTag, "算法不匹配", "D");
			return null;
		}
		// The PIN is checked as passed, without the digest used when the key was generated.
		int isPinLegal = this.checkPin(pin, containerId).getResultCode();
		String deviceId = this.getDeviceId();
		byte[] signData = null;
		if (deviceId == null) {
			GetLog.ShowLog(logTag, "deviceId无", "D");
			return signData;
		}
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		// -13 means a wrong PIN. The static decrypt counter goes up and may log risk event 2, then
		// null is returned; other non-zero results set resultCode -13 below.
		if (isPinLegal == -13) {
			decryptPinErrorCount += 1;
			checkPinErrorCount(this.checkAppId, ciperDeviceId, deviceId);
			return signData;
		}
		if (isPinLegal != 0) {
			resultCode = -13;
			GetLog.ShowLog(logTag, "PIN码错误", "D");
		} else if (104 == algor) {
			// Threshold path: the core makes a partial decryption, the server returns T2 for that
			// part, and the core completes the decryption with T2.
			byte[] pM1 = coreComponent.DecryptThresholdPart(103, data, pin, containerId);
			String base64PM1u = Base64.encodeToString(pM1, android.util.Base64.NO_WRAP);
			if ("".equals(pM1)) {
				GetLog.ShowLog(logTag, "生成的部分解密为空", "D");
				return signData;
			}
			String sid = RandomKeyGenerator.getRandomString(this.checkAppId.length());
			HttpClient2 request = new HttpClient2();
			HttpRes response = null;
			String time = currentTimestamp();
			GetPartDecrypt model = new GetPartDecrypt(time, sid, testAppFlag + "", ciperDeviceId, containerId, pin,
					base64PM1u);
			try {
				response = request.request(context, model, appKey);
				int intCode = response.getErrorCode();
				if (intCode == 0) {
					String businessCode = response.getBody().getBusinessCode();
					// 验证业务错误码
					int business = Integer.valueOf(businessCode);
					if (business == 0) {
						GetLog.ShowLog(logTag, "流程2 = ", "E");
						GetLog.ShowLog(logTag, "model.getT2 = " + response.getBody().getT2(), "E");
						GetLog.ShowLog(logTag, "containerId = " + containerId, "E");
						// Algorithm 103 is passed for the threshold key, as in key generation.
						signData = coreComponent.DecryptThresholdFull(103, data, pin, containerId,
								Base64.decode(response.getBody().getT2(), android.util.Base64.NO_WRAP));

						// 组包
						String sid1 = RandomKeyGenerator.getRandomString(SDKImpl.APPID.length());
						String serialNumber = systemInfo.getIMEI();
						String ciperDeviceId1 = CertStore.getCipherDeviceId(context);
						SystemInfoUtil systemInfo2 = new SystemInfoUtil(context);
						String osVersion = systemInfo2.OSVersion();
						String phoneModel = systemInfo2.PhonModels();
						// Scene "4" marks a decryption in the usage record; the threshold path
						// also sends the container id.
						String useScenesId = "4";
						String time1 = currentTimestamp();
						SynCertRecord model2 = new SynCertRecord(time1, sid1, testAppFlag + "", SDKImpl.APPID, serialNumber,
								ciperDeviceId1, osVersion, "", phoneModel, containerId, useScenesId, time1, "");
						BackgroundSender sender = new BackgroundSender(model2, context, appKey);
						sender.start();
					}
				}
			} catch (HttpException e) {
				// A transport exception returns null; a non-zero business code also ends with
				// null, since signData is not set.
				return null;
			}
		} else {
			// Non-threshold keys decrypt through the factory cipher with the container id, PIN and
			// static checkAppId.
			signData = AlgorithmFactory.getAsymmetric(algor, context).decrypt(containerId, data, pin,
					this.checkAppId);
			// 组包
			String sid = RandomKeyGenerator.getRandomString(SDKImpl.APPID.length());
			String serialNumber = systemInfo.getIMEI();
			String ciperDeviceId1 = CertStore.getCipherDeviceId(context);
			SystemInfoUtil systemInfo2 = new SystemInfoUtil(context);
			String osVersion = systemInfo2.OSVersion();
			String phoneModel = systemInfo2.PhonModels();
			String useScenesId = "4";
			String time = currentTimestamp();
			SynCertRecord model = new SynCertRecord(time, sid, testAppFlag + "", SDKImpl.APPID, serialNumber, ciperDeviceId1,
					osVersion, "", phoneModel, containerId, useScenesId, time, "");
			BackgroundSender sender = new BackgroundSender(model, context, appKey);
			sender.start();
		}
		return signData;
	}

	/**
	 * signWithPin(输入PIN签名)方法功能：以签名的形式输入PIN 参数说明：plainData 待签名原文数据。pin pin码。containerId
	 * 证书别名。 algor 签名算法标识。 返回值：([]byte) 签名值。
	 */
	public byte[] signWithPin(int algor, byte[] plainData, String pin, String containerId) {
		byte[] y = null;

		// The algorithm must match the saved one; otherwise resultCode -52 and null.
		int deviceAlgor = CertStore.getAlgorithm(this.context, containerId);
		if (algor != deviceAlgor) {
			resultCode = -52;
			GetLog.ShowLog(logTag, "本地算法：" + CertStore.getAlgorithm(context, containerId) + "接口传入算法：" + algor, "D");
			GetLog.ShowLog(logTag, "算法不匹配", "D");
			return y;
		}
		int isPinLegal = this.checkPin(pin, containerId).getResultCode();
		String deviceId = this.getDeviceId();
		if (deviceId == null) {
			GetLog.ShowLog(logTag, "获取sim卡信息失败", "D");
			return y;
		}
		String cipherDeviceId = CertStore.getCipherDeviceId(context);
		String time = currentTimestamp();
		// Risk event 8 is logged on every call that gets past the algorithm and device checks,
		// before the PIN result is known.
		logHelper.insertRecord("8", time, this.checkAppId, cipherDeviceId, deviceId);
		logHelper.closeDB();
		// A wrong PIN (-13) bumps the static sign counter, may log risk event 1, and returns null.
		if (isPinLegal == -13) {
			signPinErrorCount += 1;
			checkPinErrorCount(this.checkAppId, cipherDeviceId, deviceId);
			return y;
		}
		if (isPinLegal != 0) {
			resultCode = -13;
			GetLog.ShowLog(logTag, "验pin错误", "D");
		} else if (104 == algor) {
			// The partial signature is split into its first 64 bytes (Q1) and the next 32 (e), so
			// it must be at least 96 bytes long.
			byte[] sM1 = coreComponent.SignDataWithThresholdPart(103, plainData, pin, containerId);
			GetLog.ShowLog(logTag, "部分签名返回值：" + sM1, "D");
			byte[] q1 = copyBytes(sM1, 0, 64);
			GetLog.ShowLog(logTag, "Q1：" + q1, "D");
			byte[] e = copyBytes(sM1, 64, 32);
			GetLog.ShowLog(logTag, "e：" + e, "D");
			if ("".equals(sM1)) {
				GetLog.ShowLog(logTag, "生成的部分签名为空", "D");
				return y;
			}
			HttpClient2 request = new HttpClient2();
			// 生成sid
			String sid = RandomKeyGenerator.getRandomString(this.checkAppId.length());
			HttpRes response = null;
			GetLog.ShowLog(logTag, "ciperDeviceId：" + cipherDeviceId, "D");
			GetLog.ShowLog(logTag, "containerId：" + containerId, "D");
			GetLog.ShowLog(logTag, "checkAppId：" + this.checkAppId, "D");
			GetLog.ShowLog(logTag, "sid：" + sid, "D");
			String time1 = currentTimestamp();
			GetPartSign model = new GetPartSign(time1, sid, testAppFlag + "", containerId, cipherDeviceId, pin,
					Base64.encodeToString(q1, android.util.Base64.NO_WRAP), Base64.encodeToString(e, android.util.Base64.NO_WRAP));
			try {
				response = request.request(context, model, appKey);
				int intCode = response.getErrorCode();
				if (intCode == 0) {
					String businessCode = response.getBody().getBusinessCode();
					int business = Integer.valueOf(businessCode);
					// 验证业务错误码
					if (business == 0) {
						byte[] s2 = Base64.decode(response.getBody().getS2(), android.util.Base64.NO_WRAP);
						byte[] S3 = Base64.decode(response.getBody().getS3(), android.util.Base64.NO_WRAP);
						byte[] R = Base64.decode(response.getBody().getR(), android.util.Base64.NO_WRAP);
						// The server's S2, S3 and R go back to the core, which completes the
						// signature under algorithm 103.
						byte[] sigValues = coreComponent.SignDataWithThresholdFull(103, pin, containerId, s2, S3,
								R);

						GetLog.ShowLog(logTag, "containerId" + containerId, "E");
						String s2u = new String(Base64.encode(sigValues, android.util.Base64.NO_WRAP));
						GetLog.ShowLog(logTag, "sigValues：" + s2u, "E");
						/**
						 * 组包
						 */
						String sid1 = RandomKeyGenerator.getRandomString(SDKImpl.APPID.length());
						String serialNumber = systemInfo.getIMEI();
						String cipherDeviceId1 = CertStore.getCipherDeviceId(context);
						SystemInfoUtil systemInfo2 = new SystemInfoUtil(context);
						String osVersion = systemInfo2.OSVersion();
						String phoneModel = systemInfo2.PhonModels();
						// Scene "1" marks a signature in the usage record.
						String useScenesId = "1";
						String time2 = currentTimestamp();
						SynCertRecord model1 = new SynCertRecord(time2, sid1, testAppFlag + "", SDKImpl.APPID, serialNumber,
								cipherDeviceId1, osVersion, "", phoneModel, containerId, useScenesId, time2, "");
						BackgroundSender sender = new BackgroundSender(model1, context, appKey);
						sender.start();
						// Decoding the Base64 just made gives back the same bytes as sigValues.
						y = Base64.decode(s2u, android.util.Base64.NO_WRAP);
					}
				}
			} catch (HttpException e1) {
			}
		} else {
			// Local signing through the factory; a null signature returns null.
			byte[] signDataU = AlgorithmFactory.getAsymmetric(algor, context).sign(containerId, plainData, pin,
					this.checkAppId);
			if (signDataU == null) {
				GetLog.ShowLog(logTag, "签名失败", "D");
				return y;
			}

			// 完成对签名后的数据进行base64编码
			String signatureData = Base64.encodeToString(signDataU, android.util.Base64.NO_WRAP);
			GetLog.ShowLog(logTag, "签名值" + signatureData, "D");
			/**
			 * 组包
			 */
			y = Base64.decode(signatureData, android.util.Base64.NO_WRAP);
			String sid = RandomKeyGenerator.getRandomString(SDKImpl.APPID.length());
			String serialNumber = systemInfo.getIMEI();
			String ciperDeviceId = CertStore.getCipherDeviceId(context);
			SystemInfoUtil systemInfo2 = new SystemInfoUtil(context);
			String osVersion = systemInfo2.OSVersion();
			String phoneModel = systemInfo2.PhonModels();
			String useScenesId = "1";
			String time5 = currentTimestamp();
			SynCertRecord model = new SynCertRecord(time5, sid, testAppFlag + "", SDKImpl.APPID, serialNumber, ciperDeviceId, osVersion,
					"", phoneModel, containerId, useScenesId, time5, "");
			BackgroundSender sender = new BackgroundSender(model, context, appKey);
			sender.start();
		}
		return y;
	}

	/**
	 * Copies b1[start..start+length-1], e.g. start 64 and length 32 copy bytes 64 to 95. Throws if
	 * b1 is shorter than start + length.
	 */
	public static byte[] copyBytes(byte[] b1, int start, int length) {
		byte[] b2 = new byte[length];
		for (int i = start; i < start + length; i++) { // 复制b1[start]起length个字节到b2
			b2[i - start] = b1[i];
		}
		return b2;
	}

	/**
	 * verifySignature(验签)方法功能：使用证书验证数字签名。 参数说明：signcert
	 * Base64编码的证书。plainData 签名原文数据。signData 数字签名值。algor 算法标识。signerIdentifier 证书序列号。 返回值：(验证的结果)
	 */
	public int verifySignature(int algor, byte[] signcert, byte[] plainData, byte[] signData, String signerIdentifier) {
		// The certificate arrives Base64 text and is decoded before verifying. The result goes
		// through CoreComponentResultCheck, then a scene "2" usage record with the signer serial
		// and no container is sent in the background.
		GetLog.ShowLog(logTag, "证书序列号：" + signerIdentifier, "d");
		GetLog.ShowLog(logTag, "algorithm=" + algor, "E");
		GetLog.ShowLog(logTag, "cert=" + new String(signcert), "E");
		GetLog.ShowLog(logTag, "src=" + new String(plainData), "E");
		GetLog.ShowLog(logTag, "sign=" + new String(Base64.encode(signData, android.util.Base64.NO_WRAP)), "E");
		int Result = AlgorithmFactory.getAsymmetric(algor, context).verify(
				Base64.decode(signcert, android.util.Base64.NO_WRAP), plainData, signData);

		GetLog.ShowLog(logTag, "错误码=" + Result, "E");
		Result = ResultUtil.CoreComponentResultCheck(Result);
		// 异步风控
		String sid = RandomKeyGenerator.getRandomString(SDKImpl.APPID.length());
		String serialNumber = systemInfo.getIMEI();
		String cipherDeviceId = CertStore.getCipherDeviceId(context);
		SystemInfoUtil systemInfo2 = new SystemInfoUtil(context);
		String osVersion = systemInfo2.OSVersion();
		String phoneModel = systemInfo2.PhonModels();
		String mSignContainerIdValue = "";
		String useScenesId = "2";
		String time = currentTimestamp();

		SynCertRecord model = new SynCertRecord(time, sid, testAppFlag + "", SDKImpl.APPID, serialNumber, cipherDeviceId, osVersion, "", phoneModel,
				mSignContainerIdValue, useScenesId, time, signerIdentifier);
		BackgroundSender sender = new BackgroundSender(model, context, appKey);
		sender.start();
		return Result;
	}

	/**
	 * The digestAlgor picks the digest from AlgorithmFactory.
	 */
	public byte[] digest(int digestAlgor, byte[] originData) {
		return AlgorithmFactory.getDigest(digestAlgor, context).digest(originData);
	}

	/** The PIN in the form the SDK takes it: Base64 of its SM3 digest, no line breaks. */
	public String hashPin(String plainPin) {
		// applyCert, generateKeyPair, getSymKeyFromEnvelope and importEncKeyPair apply this same
		// expression inline.
		return Base64.encodeToString(digest(301, plainPin.getBytes()), android.util.Base64.NO_WRAP);
	}

	public int checkApp(int signDataLength, int checkAppFlag, String checkAppId, String checkAppInfo,
			String checkAppIp) {
		// 核心组件验证调用者合法性
		int mResult = coreComponent.CheckApp(signDataLength, checkAppFlag, checkAppIp, checkAppInfo);
		GetLog.ShowLog(logTag, "jni;第三方应用认证，Agent验证调用者返回结果：" + mResult, "D");
		mResult = ResultUtil.CoreComponentResultCheck(mResult);
		String deviceId = this.getDeviceId();
		if (deviceId == null) {
			return -20;
		}
		// 0 and -24 pass as 0; anything else logs risk event 3 under the given checkAppId and
		// returns -27.
		if (mResult != 0 && mResult != -24) {
			GetLog.ShowLog(logTag, "init error init_resultCode is :" + mResult, "E");
			String type = "3";
			String time = currentTimestamp();
			String ciperDeviceId = CertStore.getCipherDeviceId(context);
			logHelper.insertRecord(type, time, checkAppId, ciperDeviceId, deviceId);
			logHelper.closeDB();
			GetLog.ShowLog(logTag, "checkApp,风控事件3", "V");
			mResult = -27;
		} else {
			mResult = 0;
		}
		return mResult;
	}

	public String getAppFingerprint(int appPID, int appUID, String certTag) {
		// 获取应用签名值
		String signValue = coreComponent.GetAppFingerprint(appPID, certTag, appUID);
		GetLog.ShowLog(logTag, "jni;根据应用进程号获取应用指纹返回结果：" + signValue, "D");
		GetLog.ShowLog(logTag, "appFinger：" + signValue, "D");
		return signValue;
	}

	/**
	 * The value is static, so it belongs to the last call in any instance or thread.
	 */
	public int getResultCode2() {
		return resultCode;
	}

	/**
	 * 功能：服务器签名验证
	 */

	public int verifyServerCert(byte[] rootCert, byte[] serverCert) {
		// The raw result is mapped through CoreComponentResultCheck.
		int mResult = coreComponent.VerifyByServerCert(rootCert, serverCert);
		GetLog.ShowLog(logTag, "jni;服务器签名验证返回结果：" + mResult, "D");
		return ResultUtil.CoreComponentResultCheck(mResult);
	}

	public int unlockPin(String userPwd) {
		int mResult = coreComponent.UnLockPin(userPwd);
		GetLog.ShowLog(logTag, "jni;解锁pin返回结果：" + mResult, "D");
		// Any non-zero result from the core component becomes -37.
		if (mResult != 0) {
			return -37;
		}
		return 0;
	}

	public String decryptByDevKey(byte[] data) {
		// The whole array is decrypted together with the static checkAppId; the result is decoded
		// with the platform default charset.
		byte[] result = coreComponent.DecryptByDevKey(data, data.length, this.checkAppId);
		GetLog.ShowLog(logTag, "jni;软密码设备解密返回结果长度：" + (result != null ? result.length : -1), "D");
		if (result != null) {
			return new String(result);
		}
		return null;
	}

	/**
	 * encryptCertTag(标识加密证书存储Tag) 功能说明：返回加密证书的存储Tag。
	 *
	 * @param appId 应用ID
	 * @param deviceId 设备id
	 * @param containerId 容器id
	 * @return 加密证书Tag
	 */
	public static String encryptCertTag(String appId, String deviceId, String containerId) {
		// Plain concatenation without separators, e.g. "A", "D", "C" give "ADCencrypt". A null
		// part appears as the text "null".
		return appId + deviceId + containerId + "encrypt";
	}

	/**
	 * signCertTag(标识签名证书存储Tag) 功能说明：返回签名证书存储Tag。
	 *
	 * @param appId 应用ID
	 * @param deviceId 设备id
	 * @param containerId 容器id
	 * @return 签名证书Tag
	 */
	public static String signCertTag(String appId, String deviceId, String containerId) {
		// Same form with the suffix "sig", e.g. "ADCsig"; getContainerIdList finds signing
		// certificates by this suffix.
		return appId + deviceId + containerId + "sig";
	}

	/**
	 * Store tag of the main certificate of a user: the same form as signCertTag.
	 */
	public static String buildCertKey(String userId, String deviceId, String containerId) {
		// Same tag as signCertTag, so a user id takes the appId's place.
		return signCertTag(userId, deviceId, containerId);
	}

	/**
	 * checkPinErrorCount(检查PIN连续错误次数) 功能说明：签名或解密PIN码累计错误超过4次时，各记录一条风控事件。
	 *
	 * @param appId
	 * @param ciperDeviceId
	 * @param deviceId
	 */
	private void checkPinErrorCount(String appId, String ciperDeviceId, String deviceId) {
		// Both static counters only go up in this class. After the fifth error of either kind,
		// each later check logs that event again, and a sign error also re-logs event 2 once the
		// decrypt counter passes 4.
		String time = this.currentTimestamp();
		if (appId == null || ciperDeviceId == null || deviceId == null) {
			return;
		}
		if (signPinErrorCount > 4) {
			logHelper.insertRecord("1", time, appId, ciperDeviceId, deviceId);
			logHelper.closeDB();
			GetLog.ShowLog(logTag, "checkPinErrorCount,风控事件1", "V");

		}
		if (decryptPinErrorCount > 4) {
			logHelper.insertRecord("2", time, appId, ciperDeviceId, deviceId);
			logHelper.closeDB();
			GetLog.ShowLog(logTag, "checkPinErrorCount,风控事件2", "V");
		}
	}

	/**
	 * currentTimestamp(获取当前时间戳) 功能说明：获取当前时间戳 返回值：当前时间戳
	 */
	public String currentTimestamp() {
		// 17 digits: year, month, day, hour, minute, second and millisecond, the pattern
		// reportRisks parses back.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		return simpleDateFormat.format(new Date(System.currentTimeMillis()));
	}

	/**
	 * 描述：获取设备id 参数说明: context 上下文 返回：将本地保存的加密设备id解密后返回，失败返回null
	 */
	public String getCipherDeviceId(Context context) {
		String ciperDeviceId = null;
		// The stored value is Base64 text, decoded and then decrypted with algorithm 201 using the
		// normalized IMEI as key.
		String ciperDeviceIdSM4 = CertStore.getCipherDeviceId(context);
		GetLog.ShowLog(logTag, "CiperDeviceId,ciperDeviceIdSM4=" + ciperDeviceIdSM4, "D");
		// A missing stored value, a null IMEI, a failed decode or a null decryption each give
		// null.
		if ("".equals(ciperDeviceIdSM4) || ciperDeviceIdSM4 == null) {
			return ciperDeviceId;
		}
		String phoneId = normalizeImei(systemInfo.getIMEI());
		GetLog.ShowLog(logTag, "CiperDeviceId.java,phoneId ready=" + (phoneId != null), "V");
		if (phoneId == null) {
			return ciperDeviceId;
		}
		byte[] cipherText = Base64.decode(ciperDeviceIdSM4, base64Flags);
		if (cipherText == null) {
			return ciperDeviceId;
		}

		// 对称解密
		byte[] plain = coreComponent.SymDecrypt(201, phoneId, cipherText);
		if (plain != null) {
			ciperDeviceId = new String(plain);
			GetLog.ShowLog(logTag, "CiperDeviceId length=" + ciperDeviceId.length(), "D");
		}
		return ciperDeviceId;
	}

	/**
	 * 描述：获取设备ID 参数说明: 无 返回：返回字符串形式的手机的设备ID
	 */
	public String getDeviceId() {
		// The system-info helper is rebuilt if it is missing.
		if (systemInfo == null) {
			systemInfo = new SystemInfoUtil(context);
		}
		String imei = systemInfo.getIMEI();
		GetLog.ShowLog(logTag, "DeviceId.java,imei=" + imei, "D");
		// A missing IMEI becomes "", so callers get "" rather than null.
		if (null == imei) {
			imei = "";
		}
		return imei;
	}

	/*
	 * 描述: 不足16位的IMEI在后面补0，超过16位的截取前17位
	 * 参数说明：imei IMEI编号 返回：处理后的IMEI，imei为null时返回null
	 */
	private String normalizeImei(String imei) {
		if (imei == null) {
			return null;
		}
		int length = imei.length();
		// Longer than 16 keeps the first 17 characters, so a 17-character IMEI is unchanged and a
		// 20-character one is cut to 17. Shorter input is padded with '0' to 16, e.g. "12345" gets
		// 11 zeros.
		if (length > 16) {
			imei = imei.substring(0, 17);
		} else if (length != 16) {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < 16 - length; i++) {
				s.append("0");
			}
			imei = imei + s.toString();
		}
		return imei;
	}

	/**
	 * 验证签名数据是否合法
	 */
	public int verifySigData(int algType, byte[] pubKey, byte[] sign, byte[] signer) {
		// The core result is mapped through CoreComponentResultCheck.
		int result = coreComponent.VerifySigData(algType, pubKey, sign, signer);
		result = ResultUtil.CoreComponentResultCheck(result);
		return result;
	}

	public byte[] getSymKeyFromEnvelope(String pin, int algor, byte[] envelope, String containerId) {
		// The envelope is opened under the digested PIN, the same form used when the key pair was
		// made.
		String base64PinValue = Base64.encodeToString(digest(301, pin.getBytes()), android.util.Base64.NO_WRAP);
		return coreComponent.GetSymKeyFromEnvelope(base64PinValue, algor, envelope, containerId);
	}

	/**
	 * 描述：数字信封解析接口 返回：数字信封的密文内容，失败返回null
	 */
	public String analyzeDigitalEnvelope(String appId, String extraId, String signDigitalEnvelope,
										 String cipherDeviceId, String reserved) {
		// Ciphertext comes back only when both transport and business codes succeed; resultCode
		// changes only after a successful transport.
		String sid = RandomKeyGenerator.getRandomString(appId.length());
		HttpClient2 request = new HttpClient2();
		HttpRes response = null;
		String time = currentTimestamp();
		DigitalEnvelopeAnalysis model = new DigitalEnvelopeAnalysis(time, sid, extraId, testAppFlag + "", signDigitalEnvelope,
				cipherDeviceId);
		String base64CipherText = null;
		try {
			response = request.request(context, model, appKey);
			int responseCode = response.getErrorCode();
			if (responseCode == 0) {
				String businessCode = response.getBody().getBusinessCode();
				int business = Integer.parseInt(businessCode);
				resultCode = ResultUtil.businessCheck(business);
				if (resultCode == 0) {
					base64CipherText = response.getBody().getCipherText();
				}
			}
		} catch (HttpException e1) {
			e1.printStackTrace();
		}
		return base64CipherText;
	}

	// 获取当前所有容器id,解析为list集合
	public ResultVo getContainerIdList(String certsn, String extraId) {
		containerStatus = new HashMap<String, String>();
		ResultVo resultvo = new ResultVo();
		String[] arr2 = {certsn, extraId};
		// A failed StringUtil.checkNull on certsn and extraId returns -3 before the preferences
		// are read.
		if (!StringUtil.checkNull(arr2)) {
			GetLog.ShowLog(logTag, "params error", "D");
			resultvo.setResultCode(-3);
			return resultvo;
		}
		LogHelper.e(logTag, "开始获取容器id");
		SharedPreferences preferences = context.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
		LogHelper.e(logTag, "开始获取容器id preference");
		if (preferences != null && !"".equals(preferences)) {
			Map<String, ?> map = preferences.getAll();
			String spCertsn = "";
			boolean hasCert = true;
			for (Map.Entry<String, ?> entry : map.entrySet()) {
				spCertsn += entry.getKey() + entry.getValue();
				// Any key containing "sig" counts as a signing certificate tag.
				if (entry.getKey().contains("sig")) {
					// The id lies between the first extraId length + certsn length + 4 characters
					// and the trailing "sig". E.g. lengths 2 and 2 give start 8, so
					// "0123456789sig" yields "89"; shorter keys throw.
					String deCertSN = entry.getKey().substring(extraId.length() + certsn.length() + 4, entry.getKey().length() - 3);
					String value = entry.getValue().toString();
					// 签名证书内容非空则为true
					if (!"".equals(value) && value != null) {
						hasCert = true;
					} else {
						hasCert = false;
					}
					containerStatus.put(deCertSN, hasCert + "");
				}
			}
			List<Object> containerId = new ArrayList<Object>();
			// The whole map is returned as the single element of the list.
			containerId.add(containerStatus);
			resultvo.setContainerIdList(containerId);
			LogHelper.e(logTag, "获取容器id值为" + containerId.toString());
		} else {
			LogHelper.e(logTag, "获取容器id值为空");
			resultvo.setResultCode(-52);
		}
		return resultvo;
	}

	// 实现查找数组中角标功能
	public int[] findIndexes(String[] srcData, String object) {
		// Returns the positions equal to object in order, e.g. {"a","b","a"} and "a" give {0,2}; a
		// null array gives an empty one.
		int[] arr = new int[srcData == null ? 0 : srcData.length];
		int count = 0;

		for (int i = 0; i < arr.length; i++) {
			if (srcData[i].equals(object)) {
				arr[count++] = i;
			}
		}
		return java.util.Arrays.copyOf(arr, count);
	}

	public int importEncKeyPair(String pin, int algor, byte[] cert, byte[] priKey, String containerId, int deviceType) {
		// The PIN is digested here, so callers pass the plain PIN.
		pin = Base64.encodeToString(digest(301, pin.getBytes()), android.util.Base64.NO_WRAP);
		return coreComponent.ImportEncKeyPair(pin, algor, cert, priKey, containerId, deviceType);
	}

	/**
	 * encryptFile(根据文件的绝对路径和密钥加密 方法功能：根据文件的绝对路径和密钥加密
	 * 参数说明：srcFilePath 待加密文件绝对路径。 dstFilePath 目的文件绝对路径。 key 业务密钥。algor
	 * 加密算法标识。isDelOldFile false不删除，true删除源文件 返回值：成功返回0，失败返回错误码
	 */
	public int encryptFile(int algor, String srcFilePath, String dstFilePath, String key, boolean isDelOldFile) {
		// Empty or null paths or key give -3, a missing source or FileNotFoundException gives -15,
		// any other failure gives -2. Each result is also stored in the static resultCode.
		if ((srcFilePath == null) || (srcFilePath.equals(""))
				|| (dstFilePath == null) || dstFilePath.equals("")
				|| (key == null) || (key.equals(""))) {
			resultCode = -3;
			return resultCode;
		}
		File file = new File(srcFilePath);
		if (!file.exists()) {
			resultCode = -15;
			return resultCode;
		}
		GetLog.ShowLog(logTag, "fileEncrypt,filePath=" + srcFilePath + ",encryptPath = " + dstFilePath, "D");

		FileCipher encryptor = AlgorithmFactory.getSymmetric(algor, context);
		try {
			FileInputStream inputStream = new FileInputStream(srcFilePath);
			// The whole file is read into one buffer sized by available() with a single read call.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			byte[] encryptData = encryptor.encrypt(key, buffer);
			FileOutputStream fileOutputStream = new FileOutputStream(dstFilePath);
			fileOutputStream.write(encryptData);

			inputStream.close();
			fileOutputStream.close();
			// The source is deleted only after the output was written and both streams closed.
			if (isDelOldFile) {
				file.delete();
			}
			resultCode = 0;
		} catch (FileNotFoundException e) {
			GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
			resultCode = -15;
		} catch (Exception e) {
			GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
			resultCode = -2;
		}
		return resultCode;
	}

	/**
	 * 功能: 根据文件的绝对路径和密钥解密 参数说明：srcFilePath 待解密文件绝对路径
	 * dstFilePath 目的文件绝对路径。 key 业务密钥。algor 加密算法标识。isDelOldFile false不删除，true删除源文件
	 * 返回值：成功返回0，失败返回错误码
	 */
	public int decryptFile(int algor, String srcFilePath, String dstFilePath, String key, boolean isDelOldFile) {
		// Same checks and codes as encryptFile; the algor and key must match the ones used to
		// encrypt.
		if ((dstFilePath == null) || dstFilePath.equals("")
				|| (srcFilePath == null) || srcFilePath.equals("")
				|| (key == null) || key.equals("")) {
			resultCode = -3;
			return resultCode;
		}

		File file = new File(srcFilePath);
		if (!file.exists()) {
			resultCode = -15;
			return resultCode;
		}
		GetLog.ShowLog(logTag, "fileEncrypt,encryptPath=" + srcFilePath + ",rsPath = " + dstFilePath, "D");
		FileCipher encryptor = AlgorithmFactory.getSymmetric(algor, context);
		try {
			FileInputStream inputStream = new FileInputStream(srcFilePath);
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			// The decrypted data is written to dstFilePath.
			byte[] encryptData = encryptor.decrypt(key, buffer);
			FileOutputStream fileOutputStream = new FileOutputStream(dstFilePath);
			fileOutputStream.write(encryptData);

			inputStream.close();
			fileOutputStream.close();
			if (isDelOldFile) {
				file.delete();
			}
			resultCode = 0;
		} catch (FileNotFoundException e) {
			GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
			resultCode = -15;
		} catch (Exception e) {
			GetLog.ShowLog(logTag, "encrypt file error,error message:" + e.getMessage(), "D");
			resultCode = -2;
		}
		return resultCode;
	}

	/**
	 * 功能：获取数字证书 入参：certType 0为签名证书，1为加密证书
	 */
	public byte[] getCertBytes(String appId, int certType, String containerIdName) {
		// 获取签名证书或加密证书
		String certBase64 = "";
		String encTag, sigTag;
		byte[] cert = null;
		// Without a stored cipher device id no tag can be built, so null is returned.
		String ciperDeviceId = CertStore.getCipherDeviceId(context);
		if (ciperDeviceId == null) {
			return null;
		}
		encTag = this.encryptCertTag(appId, ciperDeviceId, containerIdName);
		sigTag = this.signCertTag(appId, ciperDeviceId, containerIdName);

		// 校验签名/加密证书是否存在
		if (certType == 0) {
			certBase64 = CertStore.getCert(this.context, sigTag);
			GetLog.ShowLog(logTag, "sig cert:" + certBase64, "D");
			if (!certBase64.equals("")) {
				cert = certBase64.getBytes();
			} else {
				resultCode = -18;
			}
		} else if (certType == 1) {
			certBase64 = CertStore.getCert(this.context, encTag);
			GetLog.ShowLog(logTag, "encrypt cert:" + certBase64, "D");
			if (!certBase64.equals("")) {
				cert = certBase64.getBytes();
			} else {
				resultCode = -18;
			}

		} else {
			resultCode = -3;
		}
		return cert;
	}

	/**
	 * analysisCert(解析证书) 方法功能：解析Base64编码的证书，返回证书各项信息。
	 */
	public CertInfo parseCert(byte[] base64Cert) {
		CertInfo certInfo = new CertInfo();
		// The certificate is Base64-decoded before each item is read from it.
		byte[] cert = Base64.decode(base64Cert, base64Flags);
		// Items 1 to 7 are version, serial, subject, issuer, not-after, not-before and public key,
		// as the setters below show. A missing item leaves that field null.
		byte[] itemResult = coreComponent.GetCertItem(cert, 4);
		if (itemResult != null) {
			certInfo.setIssuerDN(new String(itemResult));
			GetLog.ShowLog(logTag, "analysisCert--issuer:" + new String(itemResult), "D");
		}

		itemResult = coreComponent.GetCertItem(cert, 3);
		if (itemResult != null) {
			certInfo.setSubjectDN(new String(itemResult));
			GetLog.ShowLog(logTag, "analysisCert--subject:" + new String(itemResult), "D");
		}

		itemResult = coreComponent.GetCertItem(cert, 2);
		if (itemResult != null) {
			certInfo.setCertSN(new String(itemResult));
			GetLog.ShowLog(logTag, "analysisCert--serial:" + new String(itemResult), "D");
		}

		itemResult = coreComponent.GetCertItem(cert, 1);
		if (itemResult != null) {
			certInfo.setVersion(new String(itemResult));
			GetLog.ShowLog(logTag, "analysisCert--version:" + new String(itemResult), "D");
		}

		itemResult = coreComponent.GetCertItem(cert, 5);
		if (itemResult != null) {
			certInfo.setNotAfter(new String(itemResult));
			GetLog.ShowLog(logTag, "analysisCert--after_time:" + certInfo.getNotAfter(), "D");
		}

		itemResult = coreComponent.GetCertItem(cert, 6);
		if (itemResult != null) {
			GetLog.ShowLog(logTag, "analysisCert--before_time:" + new String(itemResult), "D");
			certInfo.setNotBefore(new String(itemResult));
		}

		itemResult = coreComponent.GetCertItem(cert, 7);
		if (itemResult != null) {
			GetLog.ShowLog(logTag, "analysisCert--pubkey:" + Base64.encodeToString(itemResult, base64Flags), "D");
			// The public key is stored as Base64; updateCert decodes it again and returns -19 when
			// it is null.
			certInfo.setPubkey(Base64.encodeToString(itemResult, base64Flags));
		}

		return certInfo;
	}

	/**
	 * destroyAllKeys(销毁设备上存储的所有公私钥) 方法功能：销毁设备上存储的所有公私钥
	 */
	public int destroyAllKeys() {
		// 调用核心组件销毁所有业务密钥结果
		int mResult = coreComponent.DestroyAllKeys();
		GetLog.ShowLog(logTag, "jni;销毁设备上所有密钥返回结果：" + mResult, "D");
		// Stored certificates are cleared whatever the core component returned.
		CertStore.clearCerts(context);
		return ResultUtil.CoreComponentResultCheck(mResult);
	}

	/**
	 * deleteContainer(删除业务签名和加密公私钥信息) 方法功能：删除业务签名和加密公私钥信息 返回值：删除结果
	 */
	public int deleteContainer(String certSN, String containerId) {
		// The certSN parameter takes the appId's place in the tags. Tags are removed only when the
		// core deletion maps to 0.
		int mResult = coreComponent.DeleteContainer(containerId);
		GetLog.ShowLog(logTag, "jni;删除业务签名和加密公私钥信息返回结果：" + mResult, "D");
		mResult = ResultUtil.CoreComponentResultCheck(mResult);
		if (mResult == 0) {
			// 移除标识
			String ciperDeviceId = CertStore.getCipherDeviceId(context);
			String encTag = this.encryptCertTag(certSN, ciperDeviceId, containerId);
			String sigTag = this.signCertTag(certSN, ciperDeviceId, containerId);
			CertStore.removeCert(context, encTag);
			CertStore.removeCert(context, sigTag);
		}
		return mResult;
	}

	/**
	 * modifyPin(修改pin) 方法功能：修改pin
	 */
	public ResultVo modifyPin(String pinA, String pinB, String containerId) {
		ResultVo resultVo = new ResultVo();
		// Both PINs go to the core component as passed, without a digest.
		int mResult = coreComponent.ModifyUserPin(pinA, pinB, containerId);
		mResult = ResultUtil.CoreComponentResultCheck(mResult);
		resultVo.setResultCode(mResult);
		int[] arrayResult = coreComponent.GetPINInfo(containerId);
		// Index 0 of the PIN info is its status and index 2 the remaining tries, which are
		// reported only when the status is 0.
		if (arrayResult[0] == 0) {
			resultVo.setResidueTime(arrayResult[2]);
		} else {
			GetLog.ShowLog(logTag, "modPin 剩余错误次数 ", "" + arrayResult[2]);
		}
		return resultVo;
	}

	/**
	 * 功能：数字证书PIN码修改
	 */
	public ResultVo changePin(String oldPin, String newPin, String cipherDeviceId, String signaturedata) {
		this.session = new AgentNet(this.context, coreComponent, "", BaseService.appKey, BaseService.timeout);
		ResultVo resultVo = new ResultVo();
		String mCiperDeviceId = CertStore.getCipherDeviceId(context);
		if (mCiperDeviceId == null) {
			resultVo.setResultCode(-38);
			return resultVo;
		}

		HttpRes result = null;
		// The sid takes its length from signaturedata instead of appId.
		String sid = RandomKeyGenerator.getRandomString(signaturedata.length());
		String time = currentTimestamp();
		// The request carries the stored cipher device id together with the caller's
		// cipherDeviceId and both PINs.
		ChangePin model = new ChangePin(time, sid, testAppFlag + "", mCiperDeviceId, cipherDeviceId,
				newPin, oldPin);
		String code = null;
		HttpClient2 request = new HttpClient2();
		try {
			result = request.request(context, model, appKey);
			int code1 = result.getErrorCode();
			if (code1 == 0) {
				code = result.getBody().getBusinessCode();
				// 验证业务错误码
				resultCode = ResultUtil.businessCheck(Integer.parseInt(code));
				if (resultCode == 0) {
					resultVo.setResultCode(resultCode);
				} else {
					// A failing business code reaches the caller as -1, while the static
					// resultCode keeps the mapped code.
					resultVo.setResultCode(-1);
				}
			} else {
				resultCode = ResultUtil.NetResultCheck(code1);
				resultVo.setResultCode(resultCode);
			}
		} catch (HttpException e) {
			resultVo.setResultCode(-1);
			e.printStackTrace();
		}

		return resultVo;
	}

	/**
	 * checkPin(验证PIN码)方法功能：验证PIN码
	 */
	public ResultVo checkPin(String pin, String containerId) {
		ResultVo resultVo = new ResultVo();
		// The PIN info is read after the check, so the remaining count already includes this
		// attempt.
		int mResult = coreComponent.CheckPin(pin, containerId);
		// 得到剩余次数
		int[] arrayResult = coreComponent.GetPINInfo(containerId);
		resultVo.setResidueTime(arrayResult[2]);
		// 验证PIN码结果
		resultVo.setResultCode(ResultUtil.CoreComponentResultCheck(mResult));
		return resultVo;
	}
}
