/*
 * Acts as the client side of a remote account and certificate service: it checks an app licence
 * against a hash stored in a local table, logs accounts in and out, and requests, uploads,
 * downloads and stores certificates in two kinds, RSA keys wrapped in a PKCS#12 keystore and SM2
 * keys held in a ShcaCciStd SDK container. It also offers per-certificate operations: password
 * change, delete, verification, signature checks and envelope encryption. Most public operations
 * first decode a Base64 token and check it with checkUserTokenIDValid, then require
 * checkAppLicence. Certificate issuance runs on a worker thread that posts dialog updates to the
 * main looper and hands the downloaded data to saveCert on the main thread. It reports its outcome
 * by storing JSON through Result.setPayResult, notifying UniTrust.sLock and finishing the
 * activity. Instance fields carry the account details and the download and face flags between
 * these steps, so one instance should serve one flow at a time.
 */
package com.alderel.umplus.func;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrofen.idcardscancaller.CardScanActivity;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.alderel.JShcaCciStd.shcaCciStdGenKeyPairRes;
import com.alderel.PKCS10CertificationRequest;
import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.AppInfoDao;
import com.alderel.umplus.dao.AppLicenceDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.LogDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.AppInfo;
import com.alderel.umplus.model.AppInfoEx;
import com.alderel.umplus.model.AppLicence;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.DownloadCertResponse;
import com.alderel.umplus.model.GeneralResponse;
import com.alderel.umplus.model.GetAppInfoListResponse;
import com.alderel.umplus.model.GetPersonalInfo;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.model.ShcaCciStd;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.JsonUtil;
import com.alderel.umplus.util.PKIUtil;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.CertPath;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.x500.X500Principal;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

public class UniTrustFunc {
	/**
	 * Static, so shared by every instance; it is set each time checkLicenceIsValid accepts a
	 * licence, alongside the "licence" key in shared preferences.
	 */
	public static String m_Licence;
	
	/**
	 * Private preferences file: updateAppLicence and getTPALoginRequest read appID, authKeyID,
	 * appPackageName, signAlg and signature from it, and this class writes the licence, the
	 * licence call counter and the joined app ID list to it.
	 */
	private SharedPreferences sharedPrefs;
	private Activity mActivity = null;
	private Context mContext = null;
	
	private CertDao mCertDao = null;
	private LogDao mLogDao = null;
	private AccountDao mAccountDao = null;
	private AppInfoDao mAppInfoDao = null;
	private AppLicenceDao mAppLicenceDao = null;
	/**
	 * Shared engine used only by getCertItem and getCertExt; the other certificate helpers create
	 * their own javasafeengine each call.
	 */
	private javasafeengine jse = null;

	/**
	 * Single dialog slot: showProgDlg replaces it, closeProgDlg dismisses and nulls it, and
	 * changeProgDlg edits it in place, so these must all run on the main thread.
	 */
	private ProgressDialog progDialog = null;
	
	/**
	 * These account details are filled by getPersonalInfo or getPersonalInfoEx and then copied
	 * into the Account row that login saves.
	 */
	private String m_ActName;
	private String m_ActIdentityCode;
	private String m_ActCopyIDPhoto;
	private String m_OrgName;
	/**
	 * Selects the download variant of result codes and messages: 10032 and "下载证书" text when true.
	 * downloadCertByList sets it and a successful apply step in requestCert clears it.
	 */
	private boolean m_bDownloadCert;
	/**
	 * Only applyCertAfterFace sets this and nothing in the class clears it, so once true every
	 * later failure on this instance that is not a download reports 10026.
	 */
	private boolean m_bByFace;	//人脸识别通过后申请证书
	/**
	 * Starts at 1 and is replaced by the status the personal info call returns; login stores it in
	 * the Account row.
	 */
	private int m_ActState;
	private int m_ActType;
	
	/**
	 * Builds the DAOs and opens the preferences before anything else, because every public method
	 * relies on them.
	 */
	public UniTrustFunc(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
		
		mAccountDao = new AccountDao(mContext);
		mCertDao = new CertDao(mContext);
		mLogDao = new LogDao(mContext);
		mAppInfoDao = new AppInfoDao(mContext);
		mAppLicenceDao = new AppLicenceDao(mContext);

		m_ActState = 1;
		m_ActType = 1;
		m_bDownloadCert = false;
		
		jse = new javasafeengine();
		
		sharedPrefs = mContext.getSharedPreferences(
    	  	"alderel_settings", Context.MODE_PRIVATE);
		
		// If getRunningTasks throws or returns an empty list (get(0) then throws), the name stays
		// "" and the SDK initialisation below still runs.
		String strPkgName = "";
		try {
	     	ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
	     	ActivityManager.RunningTaskInfo info = manager.getRunningTasks(1).get(0);
	     	strPkgName = info.topActivity.getPackageName();
		} catch(Exception exc) {
			
		}
		
		if(!strPkgName.equals("com.eframe.essc")){
			try{
				// The SDK is reinitialised when no instance exists or the last recorded init code
				// is nonzero; the same test guards every later SDK use in this class.
				if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
					initShcaCciStdService();
			}catch(Exception exc){
				exc.printStackTrace();
			}
		}
	}

	/*
	* 获取应用授权许可
	*/
	public int getAppLicence(String appID, String authKeyID, String appPackageName, String sigAlg, String signature)
		throws Exception {
		// Posts the five parameters to the licence endpoint. On returnCode "0" the returned
		// licence and validity window go through checkLicenceIsValid, and statuses -1, 0 and -2
		// become exceptions, so a normal return is always 1. Any other code deletes the stored
		// licence for appID and throws the server message.
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetAppLicence"));
		
			Map<String,String> postParams = new HashMap<String,String>();
			postParams.put("appID", appID);
			postParams.put("authKeyID", authKeyID);
			postParams.put("appPackageName", appPackageName);
			postParams.put("sigAlg", sigAlg);
			postParams.put("signature", signature);
			String s = null;
			try {
				s = WebClientUtil.httpPost(urlPath, postParams, 
					Integer.parseInt(timeout));
			} catch (Exception e) {
				// A transport failure with no message becomes the fixed connection-error text, so
				// callers always get a non-null message.
				throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
			}
			 
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			if("0".equals(resultStr)) {
				//returnCode为'0'表示成功
				JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
				String licenceStr = jbRet.getString("licence");
				String notBeforeStr	= jbRet.getString("notBefore");
				String notAfterStr = jbRet.getString("notAfter");

				//检查授权许可是否有效
				int status = checkLicenceIsValid(appID, authKeyID, appPackageName, 
					licenceStr, notBeforeStr, notAfterStr);
				if(-1 == status) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
				else if(status == 0) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
				else if(-2 == status) {
					throw new Exception("应用包名非法");
				}
				return status;
			}  
			else {
				//returnCode非'0'表示失败
				//删除appid对应的licence
				if(mAppLicenceDao.getAppLicenceByAppID(appID) != null) {
					mAppLicenceDao.deleteAppLicenceByAppID(appID);
				}
				throw new Exception(retMsg);
			}
		} catch(Exception exc) {
			// Every failure reaches the caller as a plain Exception carrying only the message
			// text.
			throw new Exception(exc.getMessage());
		}
	}
	
	/*
	* 检查应用授权许可是否有效
	*/
	private int checkLicenceIsValid(String appID, String authKeyID, String appPackageName,
			String licence, String notBefore, String notAfter) {

		// Returns -2 when the foreground package differs from appPackageName, 1 after storing or
		// updating the licence, -1 when the stored record fails the hash check, and 0 when the new
		// notAfter is not in the future. Records are deleted on -1 and 0.
		int retStatus = 0;
		
     	ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
     	// With no task listed, the caller is this app.
     	List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
     	String _pkgName = tasks.isEmpty() ? mContext.getPackageName() : tasks.get(0).topActivity.getPackageName();
		if (!_pkgName.equals(appPackageName)) {
			retStatus = -2;
		}
		else if(mAppLicenceDao.getAppLicenceByAppID(appID) == null) {
			//数据库还没有该应用的授权码信息
			AppLicence appLicence = new AppLicence();
			// On the first licence for an app ID the server values are stored as received; the
			// hash check applies only on later calls, when a record already exists.
			appLicence.setAppid(appID);
			appLicence.setAuthkeyiD(authKeyID);
			appLicence.setApppackagename(appPackageName);
			appLicence.setLicence(licence);
			appLicence.setNotBefore(notBefore);
			appLicence.setNotAfter(notAfter);
			mAppLicenceDao.addAPPLicence(appLicence);

			//授权码合法
			retStatus = 1;

			SharedPreferences.Editor editor = sharedPrefs.edit();
			editor.putString("licence", licence);
			editor.commit();
			m_Licence	= licence;
		}
		else {
			//数据库中已有该应用的授权码信息
			AppLicence appLicence = mAppLicenceDao.getAppLicenceByAppID(appID);
			//1、检查授权是否合法
			if(!checkLicenceValid(appLicence.getAppid(), appLicence.getApppackagename(), 
					appLicence.getLicence(), appLicence.getNotBefore(), appLicence.getNotAfter())) {
				//授权码非法
				//删除appid对应的licence
				mAppLicenceDao.deleteAppLicenceByAppID(appLicence.getAppid());
				// The hash is checked against the stored record's fields, but the time test next
				// uses the notAfter just received. On success the stored record takes the new
				// licence and window, and both preferences and m_Licence are refreshed.
				retStatus = -1;
			}
			else {
				//2、检查授权是否过期
				if(!checkLicenceExpired(notAfter)) {
					//授权码已过期
					//删除appid对应的licence
					mAppLicenceDao.deleteAppLicenceByAppID(appLicence.getAppid());
					retStatus = 0;
				}
				else {
					//授权码合法
					retStatus = 1;

					//更新授权码
					appLicence.setLicence(licence);
					appLicence.setNotBefore(notBefore);
					appLicence.setNotAfter(notAfter);
					mAppLicenceDao.updateAppLicence(appLicence);

					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString("licence", licence);
					editor.commit();
					m_Licence	= licence;
				}
			}
		}

		return retStatus;
	}

	//检查授权许可是否过期
	private boolean checkLicenceExpired(String appNotAfter){
		// Returns true only while notAfter, parsed as "yyyy-MM-dd HH:mm:ss", is strictly later
		// than now; an equal instant or an unparsable string such as "bad" leaves false, so true
		// means the licence is still in force.
		boolean flag = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date();
		try {
			Date dt1 = df.parse(appNotAfter);
			if (dt1.getTime() > curDate.getTime()) {
				flag = true;
			} else if (dt1.getTime() < curDate.getTime()) {
				flag = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return flag;
	}
	
	//校验应用授权许可是否合法
	private boolean checkLicenceValid(String appID, String appPackageName, String licence,
						String notBefore, String notAfter) {
		// The digest input joins the fields in this fixed order: appID "A1", notBefore "x",
		// notAfter "y" and package "p" give "A1xyp". It is hashed as UTF-8 by PKIUtil.getDigest
		// and compared with the stored licence text, so changing any field or the order
		// invalidates every stored licence.
		String s	= appID + notBefore + notAfter + appPackageName;
		String sLicenceHash	= "";
		try {
			sLicenceHash	= PKIUtil.getDigest(s.getBytes("UTF-8"));
		} catch(Exception e) {}
		return licence.equals(sLicenceHash);
	}
	
	//检查AppLicense信息是否有效
	public boolean checkAppLicence() {
		// Returns false at once when the licence table is empty, without touching the call
		// counter.
		boolean flag = false;

		if(mAppLicenceDao.getCount() == 0) {
			flag = false;
		} else {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			// The counter grows on every call that finds a licence, and only the call that makes
			// it exactly 100 refreshes from the server: 99 becomes 100 and refreshes, but 100
			// becomes 101 and does not. This class never resets it.
			long upCount = sharedPrefs.getInt("GET_APP_LICENCE_COUNT", 0);
			upCount++;
			editor.putInt("GET_APP_LICENCE_COUNT", (int)upCount);
			editor.commit();
			
			if(upCount == 100) {
				//第一百次调用时从服务器更新授权码信息
				if(!updateAppLicence()) {
					return false;
				}
			}
			// Uses the row that queryAppLicence returns and applies the hash test and then the
			// time test; both must pass for true.
			AppLicence appLicence = mAppLicenceDao.queryAppLicence();
			//检查授权是否合法
			if(!checkLicenceValid(appLicence.getAppid(), appLicence.getApppackagename(), 
					appLicence.getLicence(), appLicence.getNotBefore(), appLicence.getNotAfter())) {
				flag = false;
			} else {
				//检查授权是否过期
				if(!checkLicenceExpired(appLicence.getNotAfter())) {
					flag = false;
				} else {
					//授权码合法且未过期
					flag = true;
				}
			}
		}

		return flag;
	}

	//从server更新应用授权信息
	private boolean updateAppLicence() {
		// Repeats the getAppLicence exchange but takes every input from preferences. The signature
		// algorithm is read under the key "signAlg" while it is posted as "sigAlg". Every
		// exception, including the status checks, is swallowed, so callers only see false.
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetAppLicence"));
		
			String appID 			= sharedPrefs.getString("appID", "");
			String authKeyID 		= sharedPrefs.getString("authKeyID", "");
			String appPackageName	= sharedPrefs.getString("appPackageName", "");
			String sigAlg			= sharedPrefs.getString("signAlg", "");
			String signature		= sharedPrefs.getString("signature", "");
			Map<String,String> postParams = new HashMap<String,String>();
			postParams.put("appID", appID);
			postParams.put("authKeyID", authKeyID);
			postParams.put("appPackageName", appPackageName);
			postParams.put("sigAlg", sigAlg);
			postParams.put("signature", signature);
			String s = null;
			try {
				s = WebClientUtil.httpPost(urlPath, postParams, 
					Integer.parseInt(timeout));
			} catch (Exception e) {
				throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
			}
			 
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			if("0".equals(resultStr)) {
				//returnCode为'0'表示成功
				JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
				String licenceStr = jbRet.getString("licence");
				String notBeforeStr	= jbRet.getString("notBefore");
				String notAfterStr = jbRet.getString("notAfter");

				int status = checkLicenceIsValid(appID, authKeyID, appPackageName, 
					licenceStr, notBeforeStr, notAfterStr);
				if(-1 == status) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
				else if(status == 0) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
				else if(-2 == status) {
					throw new Exception("应用包名非法");
				}

				return true;
			}  
			else {
				//returnCode非'0'表示失败
				//删除appid对应的licence
				if(mAppLicenceDao.getAppLicenceByAppID(appID) != null) {
					mAppLicenceDao.deleteAppLicenceByAppID(appID);
				}
				throw new Exception(retMsg);
			}	
		} catch(Exception e) {}
		
		return false;	
	}
	
	/*
	* Token校验方法
	*/
	public boolean checkUserTokenIDValid(String strToken) {
		// The decoded token has the form "name&loginRequest&random", as built at login. It passes
		// only if it contains '&', an account exists for the text before the first '&', and the
		// Base64 of the token equals that account's getOrgName value, which login fills with the
		// Base64 token. For example "bob&r1&u2" looks up "bob".
		return strToken.indexOf("&")!=-1 
			&& mAccountDao.queryByName(strToken.substring(0, strToken.indexOf("&"))) != null
			&& new String(Base64.encode(strToken.getBytes()))
				.equals(mAccountDao.queryByName(strToken.substring(0, strToken.indexOf("&"))).getOrgName());
	}

	/*
	* 获取TPA登录请求
	*/
	public String getTPALoginRequest(String act) throws Exception {
		// Requires a valid licence, then posts the account UID with the appID from preferences and
		// returns the loginRequest field of the result.
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetTPALoginRequest"));
		
			String appID = sharedPrefs.getString("appID", "");
			Map<String,String> postParams = new HashMap<String,String>();
			postParams.put("accountUID", act);
			postParams.put("reqAppID", appID);
			String s = null;
			try {
				s = WebClientUtil.httpPost(urlPath, postParams, 
					Integer.parseInt(timeout));
			} catch (Exception e) {
				throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
			}
			 
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			if("0".equals(resultStr)) {
				//returnCode为'0'表示成功
				JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
				return jbRet.getString("loginRequest");
			}  
			else {
				//returnCode非'0'表示失败
				throw new Exception(retMsg);
			}	
		} catch(Exception exc) {
			throw new Exception(exc.getMessage());
		}
	}

	/*
	* 账号密码登录
	*/
	public String loginFromTPAEx(String act, String pwd, String loginRequest) throws Exception {
		// Clearing the cookie store before the login post starts a fresh session, and the personal
		// info and app list requests that follow carry no parameters of their own. The password is
		// sent only as getPWDHash output.
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_LoginEx"));
			
			Map<String,String> postParams = new HashMap<String,String>();
			postParams.put("AccountName", act);
			postParams.put("PwdHash", getPWDHash(pwd));
			postParams.put("AppID", "YOUR_UMSP_APP_ID");
			String responseStr = null;
			try {
				WebClientUtil.cookieStore = null;
				responseStr = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
			} catch (Exception e) {
				throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
			}
			GeneralResponse responseObj = JsonUtil.parseJson(responseStr, GeneralResponse.class);
			String resultStr = responseObj.getResult();
			String returnStr = responseObj.getReturn();
			// On success the token "act&loginRequest&uuid" is Base64 encoded. The same value is
			// returned to the caller and stored as the last Account argument, which
			// checkUserTokenIDValid later compares.
			if("0".equals(resultStr)) {
				//生成随机数,形成Token
				String strRand = UUID.randomUUID().toString().toLowerCase();
				String strTokenID = String.format("%s&%s&%s", act, loginRequest, strRand);
				String username = new String(Base64.encode(strTokenID.getBytes()));

				m_ActState = getPersonalInfoEx();

				// The account row is saved before the app list fetch, so a failure in
				// getAllAppInfosEx throws from login while the account stays stored.
				mAccountDao.add(new Account(act, pwd, m_ActState, 1, m_ActName, m_ActIdentityCode, m_ActCopyIDPhoto, m_ActType, "YOUR_UMSP_APP_ID", username));

				//获取应用列表，保存到应用数据库
				getAllAppInfosEx();

				return username;
			}
			else {
				throw new Exception(returnStr);
			}
		} catch(Exception exc) {
			throw new Exception(exc.getMessage());
		}
	}

	/*
	* TPA登录
	*/
	public String loginFromTPA(String act, String loginRequest, String signAlg, String sign, String authKey) throws Exception {
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_LoginFromTPA"));
		
			Map<String,String> postParams = new HashMap<String,String>();
			postParams.put("accountUID", act);
			postParams.put("loginRequest", loginRequest);
			postParams.put("sigAlg", signAlg);
			postParams.put("signature", sign);
			postParams.put("authKeyID", authKey);
			String s = null;
			try {
				s = WebClientUtil.httpPost(urlPath, postParams, 
					Integer.parseInt(timeout));
			} catch (Exception e) {
				throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
			}
			 
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			// Return codes "0" and "10010" are both handled as success. The accountType parsed
			// here is replaced when getPersonalInfo succeeds, because that call sets m_ActType
			// too.
			if("0".equals(resultStr) || "10010".equals(resultStr)) {
				//returnCode为'0'表示成功
				JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
				m_ActType = Integer.parseInt(jbRet.getString("accountType"));

				m_ActState = getPersonalInfo();
				//生成随机数,形成Token
				String strRand = UUID.randomUUID().toString().toLowerCase();
				String strTokenID = String.format("%s&%s&%s", act, loginRequest, strRand);
				String username = new String(Base64.encode(strTokenID.getBytes()));

				// The random UUID part of the token fills the Account slot that loginFromTPAEx
				// uses for the password.
				mAccountDao.add(new Account(act, strRand, m_ActState, 1, m_ActName, m_ActIdentityCode, m_ActCopyIDPhoto, m_ActType, "YOUR_UMSP_APP_ID", username));

				//获取应用列表，保存到应用数据库
				getAllAppInfos();

				return username;
			}  
			else {
				//returnCode非'0'表示失败
				throw new Exception(retMsg);
			}	
		} catch(Exception exc) {
			throw new Exception(exc.getMessage());
		}
	}

	/*
	* 账号登出
	*/
	public String userLogout(String tokenID) throws Exception {
		//校验token合法性
		String strToken = new String(Base64.decode(tokenID)); 
		// The token is checked first and then the licence; either failure throws before any logout
		// request is made.
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_Logout"));
		
			Map<String,String> postParams = new HashMap<String,String>();
			// Reduces the token to the account name, which is the key for deleting the local
			// account row.
			strToken = strToken.substring(0, strToken.indexOf("&"));
			String s = null;
			try {
				// The logout posts no parameters. Whatever happens (network failure, nonzero code
				// or unparsable reply), the local account is deleted and "0" is returned, and the
				// cookie store is cleared on every path that sends the request.
				s = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
				//清空服务端分配的session
				WebClientUtil.cookieStore = null;
			} catch (Exception e) {
				//清空服务端分配的session
				WebClientUtil.cookieStore = null;
				mAccountDao.deleteByName(strToken);
				return "0";
			}
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			if("0".equals(resultStr)) {
				//删除账号表中该账号记录
				mAccountDao.deleteByName(strToken);
				return "0";
			}  
			else {
				//删除账号表中该账号记录
				mAccountDao.deleteByName(strToken);
				return "0";
			}	
		} catch(Exception exc) {
			//清空服务端分配的session
			WebClientUtil.cookieStore = null;
			mAccountDao.deleteByName(strToken);
			return "0";
		}
	}

	/*
	* 账号登出
	*/
	public String userLogoutEx(String tokenID) throws Exception {
		// Unlike userLogout there is no token or licence check. If the decoded token has no '&',
		// substring throws inside the try and the catch deletes by the whole decoded text.
		String strToken = new String(Base64.decode(tokenID)); 
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_LogoutEx"));
		
			Map<String,String> postParams = new HashMap<String,String>();
			strToken = strToken.substring(0, strToken.indexOf("&"));

			String responseStr = null;
			try {
				responseStr = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
			} catch (Exception e) {
				mAccountDao.deleteByName(strToken);
				return "0";
			}
			GeneralResponse responseObj = JsonUtil.parseJson(responseStr, GeneralResponse.class);
			String resultStr = responseObj.getResult();
			if("0".equals(resultStr)) {
				//删除账号表中该账号记录
				mAccountDao.deleteByName(strToken);
				String username = mAccountDao.queryByName(strToken).getName();
				return "0";
			}  
			else {
				//删除账号表中该账号记录
				mAccountDao.deleteByName(strToken);
				String username = mAccountDao.queryByName(strToken).getName();
				return "0";
			}
		} catch(Exception exc) {
			//删除账号表中该账号记录
			mAccountDao.deleteByName(strToken);
			return "0";
		}
	}

	/*
	* 申请证书
	*/
	public String applyCert(String authKeyID, String commonName, String paperType, String paperNO, 
			String certType, String sigAlg, String signature, String validity, String certPwd, String devType) throws Exception {

		// Checks only the licence, not a token, and returns what requestCert returns, which is
		// always "" because the work finishes on a worker thread.
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		return requestCert(authKeyID, commonName, paperType, paperNO, certType, sigAlg, signature, validity, certPwd, devType);
	}

	/*
	* 人脸识别通过后为登录账号申请证书（授权已在 applyCertByFace 中检查），失败返回 10026
	*/
	public String applyCertAfterFace(String commonName, String paperNO, String certType, String validity, String certPwd) {
		// Sets the face flag before the request so its failure paths report 10026. Paper type is
		// fixed to "1" and the auth key, algorithm, signature and device type are sent empty.
		m_bByFace = true;
		return requestCert("", commonName, "1", paperNO, certType, "", "", validity, certPwd, "");
	}

	private String requestCert(String authKeyID, String commonName, String paperType, String paperNO, 
			String certType, String sigAlg, String signature, String validity, String certPwd, String devType) {
		// The returned certID is never filled; the real outcome arrives as JSON through
		// Result.setPayResult once a thread notifies UniTrust.sLock.
		String certID = "";
		// The handler targets the main looper because the progress dialog and the password dialog
		// in saveCert must be touched on the UI thread.
		final Handler handler = new Handler(mContext.getMainLooper());
		// Worker steps in order: apply for a request number, upload a fresh public key as PKCS#10,
		// wait, download the certificate and post saveCert. Any type other than the SM2 string
		// takes the RSA path.
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						showProgDlg("申请证书中...");
					}
				});
				try {
					String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
						"WebService_Timeout"));
					String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
						"UMSP_Service_ApplyCert"));
				
					Map<String,String> postParams = new HashMap<String,String>();
					postParams.put("commonName", commonName);
					postParams.put("paperType", paperType);
					postParams.put("paperNo", paperNO);
					postParams.put("certType", certType);
					postParams.put("validity", validity);
					postParams.put("authKeyID", authKeyID);
					postParams.put("sigAlg", sigAlg);
					postParams.put("signature", signature);
					String s = null;
					try {
						s = WebClientUtil.httpPost(urlPath, postParams, 
							Integer.parseInt(timeout));
					} catch (Exception e) {
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});						
						throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
					}
					 
					JSONObject jb = JSONObject.fromObject(s);  
					String resultStr = jb.getString("returnCode");
					String retMsg = jb.getString("returnMsg");
					// Clearing the download flag here makes later failure and success messages use
					// the apply variant.
					if("0".equals(resultStr)) {
						m_bDownloadCert = false;
						//returnCode为'0'表示成功
						String requestNumber = JSONObject.fromObject(jb.getString("result")).getString("requestNumber");

						handler.post(new Runnable() {
							public void run() {
								changeProgDlg("上送公钥中...");
							}
						});
						//Pksc10 上送
						try {
							String responseStr;

							if("个人移动证书_ALDEREL_SM2".equals(certType)) {
								responseStr = UploadSM2Pkcs10(requestNumber, "个人移动证书_ALDEREL_SM2", "2");
							} else {
								responseStr = UploadPkcs10(requestNumber, "个人移动证书_ALDEREL", "1");
							}
							 
							jb = JSONObject.fromObject(responseStr);  
							resultStr = jb.getString("returnCode");
							retMsg = jb.getString("returnMsg");
							if("0".equals(resultStr)) {
								//returnCode为'0'表示成功
								
							}  
							else {
								//returnCode非'0'表示失败
								//关闭提示框
								handler.post(new Runnable() {
									public void run() {
										closeProgDlg();
									}
								});
								throw new Exception(retMsg);
							}	

							//中间进度计时器
							Thread.sleep((Long.parseLong(timeout))*2);

							handler.post(new Runnable() {
								public void run() {
									changeProgDlg("下载证书中...");
								}
							});

							//下载证书
							responseStr = DownloadCert(requestNumber);
							jb = JSONObject.fromObject(responseStr);  
							resultStr = jb.getString("returnCode");
							retMsg = jb.getString("returnMsg");
							if("0".equals(resultStr)) {
								//returnCode为'0'表示成功
								JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));

								DownloadCertResponse dcResponse = new DownloadCertResponse();
								dcResponse.setReturn(resultStr);
								dcResponse.setResult(retMsg);
								dcResponse.setUserCert(jbRet.getString("userCert"));
								dcResponse.setEncCert(jbRet.getString("encCert"));
								dcResponse.setEncKey(jbRet.getString("encKey"));
								dcResponse.setCertChain(jbRet.getString("certChain"));
								dcResponse.setEncAlgorithm(jbRet.getString("encAlgorithm"));		

								// Final copies let the posted Runnable capture values from this
								// block.
								final DownloadCertResponse fDcResponse = dcResponse;
								final String fPassword = certPwd;
								final String fRequestNumber = requestNumber;
								final String fCertType = certType;
								
								// saveCert is posted instead of called because it may build an
								// AlertDialog, which needs the main thread.
								handler.post(new Runnable() {
									public void run() {
										saveCert(fRequestNumber, fDcResponse,fCertType, fPassword);
									}
								});
							}  
							else {
								//returnCode非'0'表示失败
								//关闭提示框
								handler.post(new Runnable() {
									public void run() {
										closeProgDlg();
									}
								});
								throw new Exception(retMsg);
							}	
						} catch (Exception e) {
							handler.post(new Runnable() {
								public void run() {
									closeProgDlg();
								}
							});						
							throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
						}
					}  
					else {
						//关闭提示框
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});
						throw new Exception(retMsg);
					}	
				} catch(final Exception exc) {
					//关闭提示框
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
					
					// Failure result: code 10026 when the face flag is set, otherwise 10024, with
					// the exception message appended. The download flag is not consulted here,
					// unlike notifyCertFailed.
					JSONObject jo = new JSONObject();			
								
					//申请证书失败
					jo.put("returnCode", m_bByFace ? 10026 : 10024);
					jo.put("returnMsg", (m_bByFace ? "人脸识别申请证书失败:" : "申请证书失败:") + exc.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					
					// notify must hold the monitor of UniTrust.sLock, which is why it sits inside
					// the synchronized block.
					synchronized(UniTrust.sLock) {
						try {
							UniTrust.sLock.notify();
						}catch(Exception e){}
					}
					mActivity.finish();
				}
			};
		}.start();
		
		return certID;
	}

	private String UploadPkcs10(String requestNumber
						, String certType, String signAlg) throws Exception {
		// Generates a new 2048-bit RSA key pair for each request. The CSR subject is "CN=" plus
		// the request number and it is signed with SHA1withRSA.
		KeyPairGenerator keyGen = KeyPairGenerator
			.getInstance("RSA");
		keyGen.initialize(2048);
		
		KeyPair keypair = keyGen.genKeyPair();
		
		String dn = "CN="+requestNumber;
		X500Principal subjectName = new X500Principal(dn);
		PKCS10CertificationRequest kpGen = new PKCS10CertificationRequest("SHA1withRSA", 
								subjectName,
								keypair.getPublic(), null, keypair.getPrivate());
		String p10 = new String(Base64.encode(kpGen.getEncoded()));
		
		// Build.SERIAL is sent as the device identifier with the Base64 PKCS#10.
		String deviceID = Build.SERIAL;

		String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
			"WebService_Timeout"));
		String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
			"UMSP_Service_UploadPkcs10"));
		
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put("requestNumber", requestNumber);
		postParams.put("p10", p10);
		postParams.put("deviceID", deviceID);

		String responseStr = WebClientUtil.httpPost(urlPath, postParams, 
			Integer.parseInt(timeout));

		//存证书请求记录
		Cert cert = new Cert();
		cert.setEnvsn(requestNumber);
		cert.setPrivatekey(new String(Base64.encode(keypair.getPrivate().getEncoded())));
		cert.setStatus(Cert.STATUS_UPLOAD_PKCS10);
		cert.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);

		cert.setCerttype(certType);
		cert.setSignalg(Integer.parseInt(signAlg));
		cert.setContainerid("");	//签名证书的容器ID
		cert.setAlgtype(1);
		// Rows are stored under the current login account's name, and later lookups by request
		// number use the same name.
		mCertDao.addCert(cert, mAccountDao.getLoginAccount().getName());

		return responseStr;
	}

	private String UploadSM2Pkcs10(String requestNumber
						, String certType, String signAlg) throws Exception {
		// The SDK generates the SM2 pair inside a container under the fixed literal PIN, and
		// uploadCertStatus later replaces that PIN with the user's password.
		if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
			initShcaCciStdService();
		
		// p10 stays "" when the SDK instance is missing or key generation returns a nonzero code,
		// and that empty value is still posted.
		String p10 = "";
		shcaCciStdGenKeyPairRes r = null;
		if(ShcaCciStd.gSdk != null) {
			//产生SM2密钥对
			r = ShcaCciStd.gSdk.genSM2KeyPair("11111111");
			if(null != r) {
				if(r.retcode == 0) {
					String dn = "CN="+requestNumber;
					// The SDK returns the public key as Base64 without line wrapping, so it is
					// decoded with NO_WRAP before building the request.
					byte[] bPubkey = android.util.Base64.decode(r.pubkey, android.util.Base64.NO_WRAP);
					p10 = ShcaCciStd.gSdk.getSM2PKCS10(dn, bPubkey, "11111111", r.containerID);
				}
			}
		}
		
		String deviceID = Build.SERIAL;

		String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
			"WebService_Timeout"));
		String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
			"UMSP_Service_UploadPkcs10"));
		
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put("requestNumber", requestNumber);
		postParams.put("p10", p10);
		postParams.put("deviceID", deviceID);

		String responseStr = WebClientUtil.httpPost(urlPath, postParams, 
			Integer.parseInt(timeout));

		//存证书请求记录
		Cert cert = new Cert();
		cert.setEnvsn(requestNumber);
		// No private key is stored for SM2, because it stays in the SDK container; the container
		// ID recorded below is what the save, PIN and delete calls use later.
		cert.setPrivatekey("");
		cert.setStatus(Cert.STATUS_UPLOAD_PKCS10);
		cert.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);

		cert.setCerttype(certType);
		cert.setSignalg(Integer.parseInt(signAlg));
		cert.setAlgtype(1);	//1-签名证书 2-加密证书
		if(null != r) {
			cert.setContainerid(r.containerID);	//签名证书的容器ID
		} else {
			cert.setContainerid("");	//签名证书的容器ID
		}
		mCertDao.addCert(cert, mAccountDao.getLoginAccount().getName());

		return responseStr;
	}
	
	private String DownloadCert(String requestNumber) throws Exception {
		String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
			"WebService_Timeout"));
		String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
			"UMSP_Service_DownloadCert"));
	
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put("requestNumber", requestNumber);

		return WebClientUtil.httpPost(urlPath, postParams, 
			Integer.parseInt(timeout));
	}

	private void saveCert(final String requestNumber, final DownloadCertResponse response,final String certType, String password) {
		// An empty password means the user has not chosen one yet, so a dialog asks for it;
		// otherwise the certificate is stored at once with the given password.
		if("".equals(password)){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);  
			builder.setIcon(MResource.getIdByName(mContext, "drawable", "alert"));  
			builder.setTitle("请设置证书密码");
			builder.setCancelable(false);
			
			View view = LayoutInflater.from(mContext).inflate(MResource.getIdByName(mContext, "layout", "set_prikey_pwd"),  
            null);  
			builder.setView(view);  
			final EditText prikeyPasswordView = (EditText) view  
	            .findViewById(MResource.getIdByName(mContext, "id", "et_prikey_password"));  
			final EditText prikeyPassword2View = (EditText) view  
	            .findViewById(MResource.getIdByName(mContext, "id", "et_prikey_password2"));  
	
			prikeyPassword2View.setText("");  
			prikeyPasswordView.setText("");  
			prikeyPasswordView.requestFocus();  
			prikeyPasswordView.setFocusable(true);  
			prikeyPasswordView.setFocusableInTouchMode(true);  
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
				public void onClick(DialogInterface dialog,  
						int which) {  
					try  {
						// Setting the superclass field mShowing to false makes the dismiss that
						// the dialog runs after a button click do nothing, so the dialog stays
						// open while the input is wrong.
						Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
						field.setAccessible(true);
						// 将mShowing变量设为false，表示对话框已关闭  
						field.set(dialog , false);
					}catch (Exception e){
						e.printStackTrace();
					}
					try {
						boolean bDone = false;
						String prikeyPassword = prikeyPasswordView.getText()  
								.toString().trim();  
			
						String prikeyPassword2 = prikeyPassword2View.getText()  
								.toString().trim();  
	
						// Each entry is trimmed and must be 8 to 16 characters, and both entries
						// must match; any failure shows a toast and returns with the dialog still
						// open.
						if ((TextUtils.isEmpty(prikeyPassword) 
								|| !isPasswordValid(prikeyPassword))) {  
							Toast.makeText(mContext, "无效的证书密码", Toast.LENGTH_SHORT).show();  
							bDone = true;
						}
						else if ((TextUtils.isEmpty(prikeyPassword2) 
								|| !isPasswordValid(prikeyPassword2))) {  
							Toast.makeText(mContext, "无效的重复证书密码", Toast.LENGTH_SHORT).show();  
							bDone = true;
						}
						else if (!prikeyPassword.equals(prikeyPassword2)) {  
							Toast.makeText(mContext, "两次输入的证书密码不一致", Toast.LENGTH_SHORT).show();  
							bDone = true;
						}
	
						if(bDone)
							return;
						
						// mShowing is set back to true only after validation passes, so the
						// dismiss at the end of this handler really closes the dialog.
						try  {
							Field field = dialog.getClass().getSuperclass().getDeclaredField( "mShowing" );
							field.setAccessible(true);
							// 将mShowing变量设为true，使对话框可以关闭  
							field.set(dialog , true);
						}catch (Exception e){
							e.printStackTrace();
						}
		
						uploadCertStatus(requestNumber, response, prikeyPassword,certType);  
					} catch (Exception e) {  
						Toast.makeText(mContext, "保存证书失败", Toast.LENGTH_SHORT).show();
						closeProgDlg();
						notifyCertFailed(e);
					}  
	
					dialog.dismiss();  
				}  
			});  
			builder.show();  
		}else{
			try {
				uploadCertStatus(requestNumber, response,password,certType);
			} catch (Exception e) {
				closeProgDlg();
				notifyCertFailed(e);
			}
		}
	}

	private void uploadCertStatus(final String requestNumber, final DownloadCertResponse response
									, String prikeyPassword, final String certType) throws Exception {
		// Closing first is needed because showProgDlg replaces the dialog reference without
		// dismissing the old one.
		closeProgDlg();
		showProgDlg("证书保存中...");

		String userCert	= response.getUserCert();
		String certChain = response.getCertChain();
		String encCert = response.getEncCert();
		String encKeystore = response.getEncKey();

		//保存证书到KeyStore并更新到store中
		Cert cert = mCertDao.getCertByEnvsn(requestNumber, mAccountDao.getLoginAccount().getName());
		cert.setStatus(Cert.STATUS_DOWNLOAD_CERT);
		cert.setCertificate(userCert);
		cert.setCertchain(certChain);
		cert.setNotbeforetime(getCertNotbeforetime(userCert));
		cert.setValidtime(getCertValidtime(userCert));

		//判断是SM2证书还是RSA证书
		if("个人移动证书_ALDEREL".equals(certType)) {
			byte[] bCert = Base64.decode(userCert);
			javasafeengine jse = new javasafeengine();
			Certificate oCert = jse.getCertFromBuffer(bCert);
			java.security.cert.X509Certificate oX509Cert = 
				(java.security.cert.X509Certificate)oCert;
			//获得证书序列号
			cert.setCertsn(new String(Hex.encode((oX509Cert.getSerialNumber().toByteArray()))));

			String p12	= genP12(cert.getPrivatekey(), prikeyPassword, userCert, certChain);
			cert.setKeystore(p12);
			cert.setPrivatekey("");		//私钥已保存到加密的keystore中
		} else if("个人移动证书_ALDEREL_SM2".equals(certType)) {
			// Missing encryption values become "", so an SM2 reply without an encryption
			// certificate takes the single-certificate save.
			if(encCert == null) {
				encCert	= "";
			}
			if(encKeystore == null) {
				encKeystore	= "";
			}

			cert.setKeystore("");
			cert.setEnccertificate(encCert);
			cert.setEnckeystore(encKeystore);
			//获得证书序列号
			cert.setCertsn(getCertSN(userCert));
		
			int retcode	= 0;
			if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
				initShcaCciStdService();
			
			// With an encryption certificate both certificates and the encrypted key go into the
			// container; otherwise only the signing certificate is saved. The fixed literal PIN
			// unlocks the container in both cases.
			if(!"".equals(encCert)) {
				//保存双证书
				retcode = ShcaCciStd.gSdk.saveSM2DoubleCert(cert.getContainerid(), 
						"11111111", userCert, encCert,
						encKeystore);
			} else {
				//只保存一张单证书
				retcode = ShcaCciStd.gSdk.saveSM2SignatureCert(cert.getContainerid(), 
						"11111111", userCert);
			}

			// The PIN is changed from the fixed literal to the user's password only after a
			// successful save; any nonzero code throws "保存证书失败:" with that code.
			if(retcode == 0) {
				//修改PIN为用户自定义密码
				retcode = ShcaCciStd.gSdk.changePin(cert.getContainerid(), 
					"11111111", prikeyPassword);
			}

			//保存证书请求记录
			if(retcode == 0) {
				// The encryption certificate gets a companion row keyed by the request number plus
				// "-e" in the same container. It is added only once, and enumCertIDs hides these
				// rows.
				if(!"".equals(encCert)) {
					if(mCertDao.getCertByEnvsn(new StringBuilder().append(requestNumber).append("-e").toString(), mAccountDao.getLoginAccount().getName()) == null) {
						Cert certEnc = new Cert();
						certEnc.setEnvsn(new StringBuilder().append(requestNumber).append("-e").toString());
						certEnc.setPrivatekey("");
						certEnc.setUploadstatus(Cert.STATUS_UNUPLOAD_CERT);
						certEnc.setCerttype(certType);
						certEnc.setSignalg(cert.getSignalg());
						certEnc.setAlgtype(2);	//1-签名证书 2-加密证书
						certEnc.setContainerid(cert.getContainerid());	//签名证书的容器ID

						certEnc.setStatus(Cert.STATUS_DOWNLOAD_CERT);
						certEnc.setCertificate(encCert);
						certEnc.setCertchain(certChain);
						certEnc.setNotbeforetime(getCertNotbeforetime(encCert));
						certEnc.setValidtime(getCertValidtime(encCert));
						certEnc.setKeystore("");
						certEnc.setEnccertificate(encCert);
						certEnc.setEnckeystore(encKeystore);
						//获得证书序列号
						certEnc.setCertsn(getCertSN(encCert));

						mCertDao.addCert(certEnc, mAccountDao.getLoginAccount().getName());
					}
				}
			} else {
				throw new Exception("保存证书失败:" + retcode);
			}
		}

		// The signing row is updated for both kinds before the success toast and log.
		mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());

		//提示成功消息
		Toast.makeText(mContext, "保存证书成功", Toast.LENGTH_LONG).show();

		//保存申请证书操作日志
		saveLog(OperationLog.LOG_TYPE_APPLYCERT, cert.getCertsn(), "", "", "");
		
		closeProgDlg();

		final Handler handler = new Handler(mContext.getMainLooper());
		// Confirmation to the server runs on a new thread. Only after a "0" reply are the upload
		// flags set on the signing row and on the "-e" row for SM2. The result JSON then carries
		// the signing row's certID, and the lock is notified.
		new Thread(new Runnable() {
			public void run() {
				try {
					String responseStr = SetSuccessStatus(requestNumber);
					 
					JSONObject jb = JSONObject.fromObject(responseStr);  
					String resultStr = jb.getString("returnCode");
					String retMsg = jb.getString("returnMsg");
					if(resultStr.equals("0")) {
						//更新证书已上传状态
						Cert cert = mCertDao.getCertByEnvsn(requestNumber, mAccountDao.getLoginAccount().getName());
						
						if(cert != null) {
							cert.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
							mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());
						}

						//更新加密证书已上传至服务器标识
						if("个人移动证书_ALDEREL_SM2".equals(certType)) {
							cert = mCertDao.getCertByEnvsn(new StringBuilder().append(requestNumber).append("-e").toString(), mAccountDao.getLoginAccount().getName());

							if(cert != null) {
								cert.setUploadstatus(Cert.STATUS_UPLOAD_CERT);
								mCertDao.updateCert(cert, mAccountDao.getLoginAccount().getName());
							}

							cert = mCertDao.getCertByEnvsn(requestNumber, mAccountDao.getLoginAccount().getName());
						}
						
						if(!"".equals(cert.getId())) {
							Map<String,String> map = new HashMap<String,String>();  
							map.put("certID", new StringBuilder().append(cert.getId()).toString());
							
							JSONObject json = JSONObject.fromObject(map);
							
							JSONObject jo = new JSONObject();
							
							if(m_bDownloadCert){
								jo.put("returnCode", 0);
								jo.put("returnMsg", "下载证书成功");
							} else {
								jo.put("returnCode", 0);
								jo.put("returnMsg", "申请证书成功");
							}
							jo.put("result", json);
							String strResult = jo.toString();
							Result.setPayResult(strResult);

							synchronized(UniTrust.sLock) {
								try {
									UniTrust.sLock.notify();
								}catch(Exception e){}
							}
							mActivity.finish();
						}
						else {
							JSONObject jo = new JSONObject();
							
							if(m_bDownloadCert){
								jo.put("returnCode", 10032);
								jo.put("returnMsg", "下载证书失败");
							}
							else{
								jo.put("returnCode", 10024);
								jo.put("returnMsg", "申请证书失败");
							}
							
							String strResult = jo.toString();
							Result.setPayResult(strResult);

							synchronized(UniTrust.sLock) {
								try {
									UniTrust.sLock.notify();
								}catch(Exception e){}
							}
							mActivity.finish();
						}
					}
					else {
						throw new Exception(retMsg);
					}
				} catch(final Exception e) {
					//关闭提示框
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
					// Failure here, including a nonzero server reply, reports through
					// notifyCertFailed even though the certificate is already stored locally.
					notifyCertFailed(e);
				}					
			}
		}).start();
	}

	private void notifyCertFailed(Exception e) {
		// Code precedence: download flag first (10032), then face flag (10026), else 10024. With
		// both flags true the code is 10032, and the message prefix follows the same order.
		JSONObject jo = new JSONObject();
		jo.put("returnCode", m_bDownloadCert ? 10032 : m_bByFace ? 10026 : 10024);
		jo.put("returnMsg", (m_bDownloadCert ? "下载证书失败:" : m_bByFace ? "人脸识别申请证书失败:" : "申请证书失败:") + e.getMessage());
		Result.setPayResult(jo.toString());
		synchronized(UniTrust.sLock) {
			UniTrust.sLock.notify();
		}
		mActivity.finish();
	}

	private String SetSuccessStatus(String requestNumber) throws Exception {
		String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
			"WebService_Timeout"));
		String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
			"UMSP_Service_SetSuccessStatus"));
	
		// Posts the request number with fixed client OS type and media values and the device
		// description from getOSInfo.
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put("requestNumber", requestNumber);
		postParams.put("clientOSType", "1");
		postParams.put("clientOSDesc", getOSInfo());

		postParams.put("media", "1");

		return WebClientUtil.httpPost(urlPath, postParams,
			Integer.parseInt(timeout));
	}

	private String genP12(String privateKey, String pin, String cert, String chain) throws Exception {
		//解析证书
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		ByteArrayInputStream certBIn = new ByteArrayInputStream(Base64.decode(cert));
        Certificate certificate = cf.generateCertificate(certBIn);

		//KeyStore
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
	  
		ByteArrayInputStream bIn = new ByteArrayInputStream(Base64.decode(chain));
        CertPath oCertPath = cf.generateCertPath(bIn,"PKCS7");     
		List certs = oCertPath.getCertificates();  
		Certificate[] bChain = new Certificate[certs.size() + 1];	
		certs.toArray(bChain);
		bChain[certs.size()] = certificate;

		//根证书顺序重新调整
		List certList = new ArrayList();
		for (Certificate c : bChain) {
			certList.add(c);
		}
		// Reversing puts the end-entity certificate first, as a key entry chain requires: path [A,
		// B] plus user certificate U becomes [A, B, U] and then [U, B, A].
		Collections.reverse(certList);
		bChain = (Certificate[])certList.toArray(new Certificate[certList.size()]);
		
		//创建privateKey
		KeyFactory rsaKeyFac = KeyFactory.getInstance("RSA");
		PKCS8EncodedKeySpec encodedKeySpec = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
		RSAPrivateKey privKey = (RSAPrivateKey) rsaKeyFac.generatePrivate(encodedKeySpec);
		
		// The same password protects the key entry and the whole store, and changeCertPwd and
		// decryptDate open the store with it.
		ks.setKeyEntry("", privKey, pin.toCharArray(),
					  bChain);

		ByteArrayOutputStream outp12 = new ByteArrayOutputStream(); 
		ks.store(outp12, pin.toCharArray()); 
		
		String p12 = new String(Base64.encode(outp12.toByteArray()));  
		outp12.close();
		
		return p12;
	}

	private void saveLog(int type, String certsn, String message, String invoker, String sign) {
		//保存用户操作记录
		OperationLog log = new OperationLog();
		log.setType(type);
		log.setCertsn(certsn);
		log.setMessage(message);
		log.setSign(sign);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		log.setCreatetime(sdf.format(date));
		log.setInvoker(invoker);
		log.setSignalg(1);
		log.setIsupload(0);

		log.setInvokerid("YOUR_UMSP_APP_ID");	//当前调用者的APPID
		mLogDao.addLog(log, mAccountDao.getLoginAccount().getName());
	}

	/*
	* 通过人脸认证申请证书
	*/
	public void applyCertByFace( String account
								, String authID
								, String certType
								, String ocrFlag
								, String ocrKey
								, String validity
								, String certPwd
								, String devType) throws Exception {

		// The token is checked before the licence; the name part is what AuthMainActivity receives
		// as "account".
		String strToken = new String(Base64.decode(account)); 
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strToken = strToken.substring(0, strToken.indexOf("&"));
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		
		// Routing: when the login account's status is 2 or 3 and an ID photo is already stored,
		// AuthMainActivity opens directly. Otherwise ocrFlag "true" opens CardScanActivity with
		// the OCR values, and any other value opens AuthMainActivity. Every route carries
		// certtype, validity and certpwd for the later automatic request.
		Intent intent;  
		//账号状态为2或3时，检查是否已上传身份证正面照
		if(mAccountDao.getLoginAccount().getStatus() == 2
			|| mAccountDao.getLoginAccount().getStatus() == 3) {
			//用户未上传过身份证正面照
			if("".equals(mAccountDao.getLoginAccount().getCopyIDPhoto())
				|| mAccountDao.getLoginAccount().getCopyIDPhoto() == null) {
				//	是否要进行OCR扫描确认
				if("true".equals(ocrFlag)) {
					intent = new Intent(mContext, CardScanActivity.class);
					Bundle extras = new Bundle();
					extras.putString("ocrFlag", ocrFlag);
					extras.putString("ocrKey", ocrKey);
					//传递自动申请证书参数
					extras.putString("certtype", certType);
					extras.putString("validity", validity);
					extras.putString("certpwd", certPwd);
					intent.putExtras(extras);
				} else {
					intent = new Intent(mContext, AuthMainActivity.class);
					//传递用户登录账号信息
					Bundle extras = new Bundle();
					extras.putString("account", strToken);
					//传递自动申请证书参数
					extras.putString("certtype", certType);
					extras.putString("validity", validity);
					extras.putString("certpwd", certPwd);
					intent.putExtras(extras);
				}
			} else {
				//用户身份证正面照已上传，直接到AuthMainActivity人脸识别
				intent = new Intent(mContext, AuthMainActivity.class);
				//传递用户登录账号信息
				Bundle extras = new Bundle();
				extras.putString("account", strToken);
				//传递自动申请证书参数
				extras.putString("certtype", certType);
				extras.putString("validity", validity);
				extras.putString("certpwd", certPwd);
				intent.putExtras(extras);
			}
		} else {
			//	是否要进行OCR扫描确认
			if("true".equals(ocrFlag)) {
				intent = new Intent(mContext, CardScanActivity.class);
				Bundle extras = new Bundle();
				extras.putString("ocrFlag", ocrFlag);
				extras.putString("ocrKey", ocrKey);

				//传递自动申请证书参数
				extras.putString("certtype", certType);
				extras.putString("validity", validity);
				extras.putString("certpwd", certPwd);
				intent.putExtras(extras);
			} else {
				intent = new Intent(mContext, AuthMainActivity.class);
				//传递用户登录账号信息
				Bundle extras = new Bundle();
				extras.putString("account", strToken);
				//传递自动申请证书参数
				extras.putString("certtype", certType);
				extras.putString("validity", validity);
				extras.putString("certpwd", certPwd);
				intent.putExtras(extras);
			}
		}
		// The current activity is finished right after launching, so the caller gets no result
		// from this method.
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	/*
	* 修改证书密码
	*/
	public String changeCertPwd(String tokenID, String certID, String oldPwd, String newPwd) throws Exception {
		// Returns "2" when the certificate is missing or not owned by the token's account, "1" on
		// success and "" on any other failure. A non-numeric certID throws NumberFormatException
		// to the caller.
		String strToken = new String(Base64.decode(tokenID)); 
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strToken = strToken.substring(0, strToken.indexOf("&"));

		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null || !isCertOfAccount(cert.getId(), strToken)) {
			//返回2，证书不存在，或登录账号无法操作该certID的证书
			return "2";
		} else {
			if(!"个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
				String sKeyStore = cert.getKeystore();
		        byte[] bKeyStore = Base64.decode(sKeyStore);
				ByteArrayInputStream kis = new ByteArrayInputStream(bKeyStore); 
				
				ByteArrayOutputStream kos = new ByteArrayOutputStream();
				
				try{
					KeyStore oStore = KeyStore.getInstance("PKCS12");  
					
					// Loading with the old password proves it, and storing with the new one
					// re-encodes the whole keystore under the new store password.
					oStore.load(kis, oldPwd.toCharArray());
					
					oStore.store(kos, newPwd.toCharArray());  

					String newKeyStore	= new String(Base64.encode(kos.toByteArray())); 
					
					cert.setKeystore(newKeyStore);
					mCertDao.updateCert(cert, strToken);
					return "1";
				}catch(Exception exc){
					return "";
				}
			} else {
				try{
					if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
						initShcaCciStdService();
					
					// SM2: the old PIN is verified before changePin, and either nonzero code leads
					// to "".
					int retcode = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), oldPwd);
					if(retcode == 0) {
						retcode = ShcaCciStd.gSdk.changePin(cert.getContainerid(), 
											oldPwd, newPwd);
						if(retcode == 0) {
							//修改成功
							return "1";
						}
					}
					
					return "";
				}catch(Exception exc){
					return "";
				}
			}
		}
	}

	/*
	* 删除数字证书
	*/
	public String deleteCert(String tokenID, String certID, String certPwd) throws Exception {
		// Same ownership rule as changeCertPwd: "2" for a missing or foreign certificate, "1" when
		// deleted and "" when the password is wrong or deletion fails.
		String strToken = new String(Base64.decode(tokenID)); 
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strToken = strToken.substring(0, strToken.indexOf("&"));

		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null || !isCertOfAccount(cert.getId(), strToken)) {
			//返回2，证书不存在，或登录账号无法操作该certID的证书
			return "2";
		} else {
			if(!"个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())) {
				String sPwd = certPwd.toString();
				if(sPwd == null || "".equals(sPwd)) {
					return "";
				}
				
				String sKeyStore = cert.getKeystore();
		        byte[] bKeyStore = Base64.decode(sKeyStore);
				ByteArrayInputStream kis = new ByteArrayInputStream(bKeyStore); 
				
				// Opening the keystore with the password is the only password check for RSA; the
				// row is deleted only if the load succeeds.
				try{
					KeyStore oStore = KeyStore.getInstance("PKCS12");  
					
					oStore.load(kis, sPwd.toCharArray());
				}catch(Exception exc){
					return "";
				}
				
				mCertDao.deleteCert(Integer.parseInt(certID));
				
				return "1";
			} else {
				try {
					if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
						initShcaCciStdService();
					
					// SM2 deletion verifies the PIN and destroys the container, then removes the
					// signing row and its "-e" encryption row if present.
					int retcode = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), certPwd);
					if(retcode != 0) {
						//密码错误
						return "";
					}

					//删除密码保护容器
					retcode = ShcaCciStd.gSdk.detroySM2Container(cert.getContainerid());
					if(retcode == 0) {
						//数据库中删除该条证书记录
						mCertDao.deleteCert(Integer.parseInt(certID));

						Cert encCert = mCertDao.getCertByEnvsn(new StringBuilder().append(cert.getEnvsn()).append("-e").toString(), strToken);
						if(encCert != null) {
							mCertDao.deleteCert(encCert.getId());
						}
						return "1";
					} else {
						return "";
					}
				} catch(Exception exc){
					return "";
				}
			}
		}
	}

	//检查证书是否属于指定账号
	private boolean isCertOfAccount(int certID, String accountName) {
		// Linear scan of the account's certificates by ID; a null list counts as not owned.
		List<Cert> list = mCertDao.getAllCerts(accountName);
		if(list == null) {
			return false;
		}
		for (Cert certUser : list) {
			if(certUser.getId() == certID) {
				return true;
			}
		}
		return false;
	}

	/*
	* 列出用户证书ID列表
	*/
	public String enumCertIDs(String tokenID) throws Exception {
		// Joins IDs with commas and drops the trailing one: IDs 3, 4 (envsn ending "-e") and 7
		// give "3,7", and no certificates give "". Any envsn containing "-e" anywhere is left out.
		String strCertIDs = "";
		String strToken = new String(Base64.decode(tokenID));
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strToken = strToken.substring(0, strToken.indexOf("&"));

		List<Cert> list = new ArrayList<Cert>();
		list = mCertDao.getAllCerts(strToken);
		for (Cert certUser : list) {
			if(certUser.getEnvsn().indexOf("-e") == -1) {
				//证书列表去除加密证书记录
				strCertIDs += new StringBuilder().append(certUser.getId()).append(",").toString();
			}
		}

		if(!"".equals(strCertIDs)) {
			strCertIDs = strCertIDs.substring(0, strCertIDs.length()-1);
		}

		return strCertIDs;
	}

	/*
	* 获得指定证书
	*/
	public String getCertByID(String certID) throws Exception {
		// No token check: any stored ID returns its Base64 certificate, and an unknown one returns
		// "".
		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null) {
			return "";
		} else {
			return cert.getCertificate();
		}
	}

	/*
	* 获得证书项
	*/
	public String getCertItem(String certificate, String itemNo) throws Exception {
		// Returns "-1" when the Base64 decode yields null; otherwise the engine extracts the
		// detail selected by itemNo.
		byte[] bCert = Base64.decode(certificate);
		if(bCert == null) {
			return "-1";
		}
		else {
			return jse.getCertDetail(Integer.parseInt(itemNo), bCert);
		}
	}

	/*
	* 获得证书扩展项
	*/
	public String getCertExt(String certificate, String itemNo) throws Exception {
		byte[] bCert = Base64.decode(certificate);
		if(bCert == null) {
			return "-1";
		}
		else {
			Certificate oCert = jse.getCertFromBuffer(bCert);
			if(oCert == null) {
				return "-1";
			}
			else {
				X509Certificate oX509Cert = (X509Certificate)oCert;
				if(oX509Cert == null) {
					return "-1";	
				} else {
					return jse.getCertExtInfo(itemNo, oX509Cert);
				}
			}
		}	
	}

	/*
	* 校验证书
	*/
	public String verifyCert(String certID) throws Exception {
		// The two types map their verifier codes differently: the RSA verifier's 1 and 0 pass
		// through as "1" and "0", while the SM2 verifier's 0 becomes "1" and its 1 becomes "0".
		// Other codes and unknown types give "2", encryption rows give "-1", and a missing
		// certificate gives "-1".
		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null) {
			return "-1";
		} else {
			if("个人移动证书_ALDEREL".equals(cert.getCerttype())){
				int i = PKIUtil.verifyCertificate(cert.getCertificate(), cert.getCertchain());
				if(i == 1) {
					return "1";
				} else if(i == 0) {
					return "0";
				} else {
					return "2";
				}
			} else if("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())){
				if(cert.getEnvsn().indexOf("-e") != -1) {
					return "-1";
				} else {
					try {
						String strSignCert = cert.getCertificate();
						int i = PKIUtil.verifySM2Certificate(strSignCert, cert.getCertchain());
						if(i == 0) {
							return "1";
						} else if(i == 1) {
							return "0";
						} else {
							return "2";
						}
					} catch(Exception exc) {
						exc.printStackTrace();
						return "2";
					}
				}
			} else {
				return "2";
			}
		}
	}

	/*
	* 验证签名值
	*/
	public String verifySign(String message, String msgWrapper, String signAlg, String signature, String certID)
		throws Exception {
		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null) {
			return "-1";
		} else {
			try {
				boolean flag = false;
				if("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())){
					flag = verifySM2Sign(message, signature, cert.getCertificate(), msgWrapper);
				} else {
					flag = verifyRSASign(message, signature, cert.getCertificate(), signAlg, msgWrapper);
				}
				
				// Here "0" means the signature verified and "1" means it did not; exceptions give
				// "-1".
				return flag?"0":"1";
			} catch(Exception e) {
				e.printStackTrace();
				return "-1";
			}
		}
	}

	private boolean verifyRSASign(String data, String sign, String certificate, String strSignatureAlgorithm,
			String msgWrapper) throws Exception {
		javasafeengine jse = new javasafeengine();
		// The certificate text is tried first as raw bytes and, if the engine returns null, again
		// after Base64 decoding, so both forms are accepted.
		Certificate cert = jse.getCertFromBuffer(certificate.getBytes());
		if(cert == null) {
			cert = jse.getCertFromBuffer(Base64.decode(certificate));
		}
		
		boolean result = false;
		// msgWrapper "0" means data is plain text hashed as UTF-8; any other value means data is
		// Base64 and is decoded first. verifySM2Sign uses the same rule.
		if("0".equals(msgWrapper)) {
			result = jse.verifySign(data.getBytes("UTF-8"), Base64.decode(sign), strSignatureAlgorithm, cert, "SunRsaSign");
		}
		else {
			result = jse.verifySign(Base64.decode(data), Base64.decode(sign), strSignatureAlgorithm, cert, "SunRsaSign");
		}
		
		return result;
	}

	private boolean verifySM2Sign(String data, String sign, String certificate, String msgWrapper) throws Exception {
		javasafeengine jse = new javasafeengine();

		int result = 0;
		if("0".equals(msgWrapper)) {
			result = jse.verifySM2Signature(certificate, data.getBytes("UTF-8"), Base64.decode(sign));
		}
		else {
			result = jse.verifySM2Signature(certificate, Base64.decode(data), Base64.decode(sign));
		}
		
		// The SM2 engine reports success as 0, which maps to true.
		return result==0?true:false;
	}

	/*
	* 数字信封加密
	*/
	public String encryptDate( String message
							, String certID) {
		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null) {
			return "";
		} else {
			// RSA encrypts to the certificate itself through PKIUtil, while SM2 encrypts to the
			// stored encryption certificate and Base64 encodes the envelope. Any failure returns
			// "".
			if("个人移动证书_ALDEREL".equals(cert.getCerttype())){
				try {
					return PKIUtil.envelopeEncrypt(message, cert.getCertificate());
				} catch(Exception ex) {
					String strErr = ex.getMessage();
					String strErr2 = strErr + "\n";
					return "";
				}
			} else if("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())){
				try {
					if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
						initShcaCciStdService();
					
					byte[] envelope = ShcaCciStd.gSdk.doEncSM2Enveloper(message.getBytes(), cert.getEnccertificate());
					
					return new String(Base64.encode(envelope));
				} catch(Exception ex) {
					String strErr = ex.getMessage();
					String strErr2 = strErr + "\n";
				}
			}
		}
		
		return "";
	}

	/*
	* 数字信封解密
	*/
	public String decryptDate( String encryptMsg
							, String certID
							, String certPwd) {
		Cert cert = mCertDao.getCertByID(Integer.parseInt(certID));
		if(cert == null) {
			return "";
		} else {
			if("个人移动证书_ALDEREL".equals(cert.getCerttype())){
				String sPwd = certPwd.toString();
				if(sPwd == null || "".equals(sPwd)) {
					return "";
				}
				
				String sKeyStore = cert.getKeystore();
		        byte[] bKeyStore = Base64.decode(sKeyStore);
				ByteArrayInputStream kis = new ByteArrayInputStream(bKeyStore); 
				
				// The keystore load checks the password before PKIUtil decrypts with the same
				// keystore and password.
				try{
					KeyStore oStore = KeyStore.getInstance("PKCS12");  
					
					oStore.load(kis, sPwd.toCharArray());

					return PKIUtil.envelopeDecrypt(encryptMsg, cert.getKeystore(), certPwd);
				} catch(Exception ex) {
				}

				return "";
			} else if("个人移动证书_ALDEREL_SM2".equals(cert.getCerttype())){
				try {
					if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0)
						initShcaCciStdService();
					
					String sPwd = certPwd.toString();
					// SM2 decryption verifies the PIN first, so a wrong password returns ""
					// without touching the envelope, and the plain bytes are decoded as UTF-8.
					int retcode = ShcaCciStd.gSdk.verifyUserPin(cert.getContainerid(), sPwd);
					if(retcode != 0) {
						//密码错误
						return "";
					}

					byte[] envelope = ShcaCciStd.gSdk.doDecSM2Enveloper(cert.getContainerid(), sPwd, 
						Base64.decode(encryptMsg));

					return new String(envelope, "UTF-8");
				} catch(Exception ex) {
				}
				
				return "";
			}
		}

		return "";
	}

	/*
	* 人脸认证接口
	*/
	public void faceAuth(String ocrFlag
						, String ocrKey
						, String copyIDPhoto
						, String actName
						, String actID
						, String authFlag) throws Exception {

		// Requires a licence, sets the static ID photo on CardScanActivity before either route,
		// and like applyCertByFace finishes the current activity after launching.
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}

		Intent intent;  
		CardScanActivity.strCopyIDPhoto	= copyIDPhoto;

		if("true".equals(ocrFlag)) {
			intent = new Intent(mContext, CardScanActivity.class);  
			Bundle extras = new Bundle();
			extras.putString("ocrFlag", ocrFlag);
			extras.putString("ocrKey", ocrKey);
			extras.putString("isFaceAuth", "dao");
			extras.putString("loginAccount", actName);
			extras.putString("loginId", actID);
			extras.putString("authFlag", authFlag);
			intent.putExtras(extras);
		} else {
			intent = new Intent(mContext, AuthMainActivity.class);
			//传递用户登录账号信息
			Bundle extras = new Bundle();
			extras.putString("isFaceAuth", "dao");
			extras.putString("loginAccount", actName);
			extras.putString("loginId", actID);
			extras.putString("authFlag", authFlag);
			intent.putExtras(extras);
		}
		
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	private int getPersonalInfo() {
		// Defaults to state 1. A transport failure returns 1 before any field is reset, so the
		// m_Act fields keep their earlier values. A nonzero code or a parse error clears name, ID
		// code and photo and sets the type to 1, but leaves m_OrgName unchanged.
		int retState = 1;
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetPersonalInfo"));
		
			Map<String,String> postParams = new HashMap<String,String>();
			String s = null;
			try {
				s = WebClientUtil.httpPost(urlPath, postParams, 
					Integer.parseInt(timeout));
			} catch (Exception e) {
				return retState;
			}
			 
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			if("0".equals(resultStr)) {
				//returnCode为'0'表示成功
				JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));
				retState	= Integer.parseInt(jbRet.getString("status"));
				if(jbRet.getString("name") != null) {
					m_ActName = jbRet.getString("name");
				} else {
					m_ActName = "";
				}
				if(jbRet.getString("identityCode") != null) {
					m_ActIdentityCode = jbRet.getString("identityCode");
				} else {
					m_ActIdentityCode = "";
				}
				if(jbRet.getString("copyIDPhoto") != null) {
					m_ActCopyIDPhoto = jbRet.getString("copyIDPhoto");
				} else {
					m_ActCopyIDPhoto = "";
				}

				if(jbRet.getString("orgName") != null) {
					m_OrgName = jbRet.getString("orgName");
				} else {
					m_OrgName = "";
				}
				m_ActType = Integer.parseInt(jbRet.getString("type"));
			}  
			else {
				m_ActName = "";
				m_ActIdentityCode = "";
				m_ActCopyIDPhoto = "";
				m_ActType = 1;
			}	
		} catch(Exception exc) {
			m_ActName = "";
			m_ActIdentityCode = "";
			m_ActCopyIDPhoto = "";
			m_ActType = 1;
			retState = 1;
		}

		return retState;
	}

	/**
	 * Same rules as getPersonalInfo, but the reply is mapped onto GetPersonalInfo by JsonUtil
	 * instead of read key by key.
	 */
	private int getPersonalInfoEx() {
		int retState = 1;
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetPersonalInfoEx"));

			Map<String,String> postParams = new HashMap<String,String>();
			String responseStr = null;
			try {
				responseStr = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
			} catch (Exception e) {
				return retState;
			}
			GetPersonalInfo responseObj = JsonUtil.parseJson(responseStr, GetPersonalInfo.class);
			String resultStr = responseObj.getResult();
			String returnStr = responseObj.getReturn();
			if("0".equals(resultStr)) {
				retState	= responseObj.getStatus();
				if(responseObj.getName() != null) {
					m_ActName = responseObj.getName();
				} else {
					m_ActName = "";
				}
				if(responseObj.getIdentityCode() != null) {
					m_ActIdentityCode = responseObj.getIdentityCode();
				} else {
					m_ActIdentityCode = "";
				}

				if(responseObj.getCopyIDPhoto() != null) {
					m_ActCopyIDPhoto = responseObj.getCopyIDPhoto();
				} else {
					m_ActCopyIDPhoto = "";
				}
				
				if(responseObj.getOrgName() != null) {
					m_OrgName = responseObj.getOrgName();
				} else {
					m_OrgName = "";
				}
				m_ActType = responseObj.getType();
			}  
			else {
				m_ActName = "";
				m_ActIdentityCode = "";
				m_ActCopyIDPhoto = "";
				m_ActType = 1;
			}
		} catch(Exception exc) {
			m_ActName = "";
			m_ActIdentityCode = "";
			m_ActCopyIDPhoto = "";
			m_ActType = 1;
			retState = 1;
		}

		return retState;
	}

	private void getAllAppInfos() throws Exception {
		// Each app ID is stored with every '-' removed; missing apps are added to the local table.
		// The list saved in preferences joins all returned IDs with '-': "a-b" and "c" give
		// "ab-c". A nonzero code or failure throws.
		String strAllAppInfo = "";
		SharedPreferences.Editor editor = sharedPrefs.edit();

		List<AppInfo> applications;
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetAllAppInfos"));
		
			Map<String,String> postParams = new HashMap<String,String>();
			String s = WebClientUtil.httpPost(urlPath, postParams, 
				Integer.parseInt(timeout));
			 
			JSONObject jb = JSONObject.fromObject(s);  
			String resultStr = jb.getString("returnCode");
			String retMsg = jb.getString("returnMsg");
			if("0".equals(resultStr)) {
				JSONArray transitListArray = JSONArray.fromObject(jb.getString("result"));

				applications = new ArrayList<AppInfo>();
				//returnCode为'0'表示成功
				for(int i=0;i<transitListArray.size();i++) {  
					AppInfo appInfo	= new AppInfo();
					JSONObject jbRet = transitListArray.getJSONObject(i) ; 
					appInfo.setAppID(jbRet.getString("appID"));
					appInfo.setName(jbRet.getString("name"));
					appInfo.setVisibility(Integer.parseInt(jbRet.getString("visibility")));
					if(jbRet.getString("description") != null) {
						appInfo.setDescription(jbRet.getString("description"));
					} else {
						appInfo.setDescription("");
					}
					if(jbRet.getString("contactPerson") != null) {
						appInfo.setContactPerson(jbRet.getString("contactPerson"));
					} else {
						appInfo.setContactPerson("");
					}
					if(jbRet.getString("contactPhone") != null) {
						appInfo.setContactPhone(jbRet.getString("contactPhone"));
					} else {
						appInfo.setContactPhone("");
					}
					if(jbRet.getString("contactEmail") != null) {
						appInfo.setContactEmail(jbRet.getString("contactEmail"));
					} else {
						appInfo.setContactEmail("");
					}
					if(jbRet.getString("assignTime") != null) {
						appInfo.setAssignTime(jbRet.getString("assignTime"));
					} else {
						appInfo.setAssignTime("");
					}

					applications.add(appInfo);
				}
			}  
			else {
				throw new Exception(retMsg);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		if(applications != null) {
			for(AppInfo appInfo : applications) {
				//如果本地数据库app表中不存在，则添加到本地数据库
				if(mAppInfoDao.getAppInfoByAppID(appInfo.getAppID().replace("-", "")) == null) {
					AppInfoEx appInfoEx	= new AppInfoEx();
					appInfoEx.setAppidinfo(appInfo.getAppID().replace("-", ""));
					appInfoEx.setName(appInfo.getName());
					if(appInfo.getAssignTime() != null) {
						appInfoEx.setAssigntime(appInfo.getAssignTime());
					} else {
						appInfoEx.setAssigntime("");
					}
					if(appInfo.getContactEmail() != null) {
						appInfoEx.setContactemail(appInfo.getContactEmail());
					} else {
						appInfoEx.setContactemail("");
					}
					if(appInfo.getContactPerson() != null) {
						appInfoEx.setContactperson(appInfo.getContactPerson());
					} else {
						appInfoEx.setContactperson("");
					}
					if(appInfo.getContactPhone() != null) {
						appInfoEx.setContactphone(appInfo.getContactPhone());
					} else {
						appInfoEx.setContactphone("");
					}
					if(appInfo.getDescription() != null) {
						appInfoEx.setDescription(appInfo.getDescription());
					} else {
						appInfoEx.setDescription("");
					}

					mAppInfoDao.addAPPInfo(appInfoEx);
				}
				
				strAllAppInfo	+= appInfo.getAppID().replace("-", "") + "-";
			}

			//保存应用ID列表
			if(!"".equals(strAllAppInfo)) {
				strAllAppInfo	= strAllAppInfo.substring(0, strAllAppInfo.length()-1);
				editor.putString("ALDEREL_SETTINGS_ALL_APP_INFO", strAllAppInfo);
				editor.commit();
			}
		}
	}

	private void getAllAppInfosEx() throws Exception {
		// Unlike getAllAppInfos the result code is not checked and only newly added IDs go into
		// the saved list, so when nothing is new the preference keeps its previous value.
		String strAllAppInfo = "";
		SharedPreferences.Editor editor = sharedPrefs.edit();
			
		List<AppInfo> applications;
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetAllAppInfosEx"));

			Map<String,String> postParams = new HashMap<String,String>();
			String responseStr	= WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
			GetAppInfoListResponse responseObj = JsonUtil.parseJson(responseStr, GetAppInfoListResponse.class);
			String resultStr = responseObj.getResult();
			String returnStr = responseObj.getReturn();

			applications	= responseObj.getAppInfoList();
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}

		if(applications != null) {
			for(AppInfo appInfo : applications) {
				//如果本地数据库app表中不存在，则添加到本地数据库
				if(mAppInfoDao.getAppInfoByAppID(appInfo.getAppID().replace("-", "")) == null) {
					AppInfoEx appInfoEx	= new AppInfoEx();
					appInfoEx.setAppidinfo(appInfo.getAppID().replace("-", ""));
					appInfoEx.setName(appInfo.getName());
					if(appInfo.getAssignTime() != null) {
						appInfoEx.setAssigntime(appInfo.getAssignTime());
					} else {
						appInfoEx.setAssigntime("");
					}
					if(appInfo.getContactEmail() != null) {
						appInfoEx.setContactemail(appInfo.getContactEmail());
					} else {
						appInfoEx.setContactemail("");
					}
					if(appInfo.getContactPerson() != null) {
						appInfoEx.setContactperson(appInfo.getContactPerson());
					} else {
						appInfoEx.setContactperson("");
					}
					if(appInfo.getContactPhone() != null) {
						appInfoEx.setContactphone(appInfo.getContactPhone());
					} else {
						appInfoEx.setContactphone("");
					}
					if(appInfo.getDescription() != null) {
						appInfoEx.setDescription(appInfo.getDescription());
					} else {
						appInfoEx.setDescription("");
					}

					mAppInfoDao.addAPPInfo(appInfoEx);
					strAllAppInfo	+= appInfo.getAppID().replace("-", "") + "-";
				}
			}

			//保存新增应用ID列表
			if(!"".equals(strAllAppInfo)) {
				strAllAppInfo	= strAllAppInfo.substring(0, strAllAppInfo.length()-1);
				editor.putString("ALDEREL_SETTINGS_ALL_APP_INFO", strAllAppInfo);
				editor.commit();
			}
		}
	}
	
	/*
	* 获取证书申请列表
	*/
	public String getCertInfoList(String tokenID) throws Exception {
		//校验token合法性
		String strToken = new String(Base64.decode(tokenID)); 
		// Token and licence are checked first. A nonzero code, a missing result or an empty array
		// throws, and otherwise the array is wrapped as {"certInfos": [...]}.
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		
		try {
			String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
				"WebService_Timeout"));
			String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_GetCertApplyList"));

			Map<String,String> postParams = new HashMap<String,String>();
			
			String responseStr = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
			
			JSONObject jb = JSONObject.fromObject(responseStr);
			String resultStr = jb.getString("returnCode");
			String returnStr = jb.getString("returnMsg");
			if(!resultStr.equals("0")) {
				throw new Exception(returnStr);
			}	
			JSONArray transitListArray =  null;	
			JSONObject jbCertInfos = new JSONObject();
			if(jb.containsKey("result")){
				transitListArray = JSONArray.fromObject(jb.getString("result"));
			}
			
			if(transitListArray == null || transitListArray.size() <= 0) {
				throw new Exception("下载列表无数据");
			}						
			else{
				jbCertInfos.put("certInfos", transitListArray);
				return jbCertInfos.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();

			throw new Exception(e.getMessage());
		}
	}

	/*
	* 根据指定申请证书信息下载证书
	*/
	public String downloadCertByList(String tokenID, String commonName, 
		String reqNumber, String certType, String certPwd, String devType) throws Exception {
		// Checks token and licence on the calling thread and then returns "" at once; the download
		// runs on a worker thread and reports through Result and UniTrust.sLock like requestCert.
		String certID = "";
		
		//校验token合法性
		String strToken = new String(Base64.decode(tokenID)); 
		if(!checkUserTokenIDValid(strToken)) {
			throw new Exception("登录令牌非法,无法操作");
		}
		strToken = strToken.substring(0, strToken.indexOf("&"));
		if(!checkAppLicence()) {
			throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
		}
		
		final Handler handler = new Handler(mContext.getMainLooper());
		new Thread() {
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						showProgDlg("下载证书中...");
					}
				});
				try {
					String resultStr = "0";
					String retMsg = "";
					if(!"0".equals(resultStr)) {
						//关闭提示框
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});
						throw new Exception(retMsg);
					}
					String requestNumber = reqNumber;

					// Setting the download flag before any server call makes every later failure
					// and success use the 10032 and download-message variants.
					m_bDownloadCert	= true;

					//查询证书申请状态
					JSONObject jb = JSONObject.fromObject(QueryCertApplyStatus(requestNumber));
					jb.getString("returnCode");
					jb.getString("returnMsg");
					JSONObject.fromObject(jb.getString("result")).getString("status");
					handler.post(new Runnable() {
						public void run() {
							changeProgDlg("上送公钥中...");
						}
					});
					
					//Pksc10 上送
					try {
						String responseStr;
						// From here the steps match requestCert: upload a new key request, wait
						// twice the timeout, download and post saveCert on the main thread.
						if("个人移动证书_ALDEREL_SM2".equals(certType)) {
							responseStr = UploadSM2Pkcs10(requestNumber, "个人移动证书_ALDEREL_SM2", "2");
						} else {
							responseStr = UploadPkcs10(requestNumber, "个人移动证书_ALDEREL", "1");
						}
						jb = JSONObject.fromObject(responseStr);
						resultStr = jb.getString("returnCode");
						retMsg = jb.getString("returnMsg");
						if(!"0".equals(resultStr)) {
							//returnCode非'0'表示失败
							//关闭提示框
							handler.post(new Runnable() {
								public void run() {
									closeProgDlg();
								}
							});
							throw new Exception(retMsg);
						}	

						String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
							"WebService_Timeout"));
						//中间进度计时器
						Thread.sleep((Long.parseLong(timeout))*2);

						handler.post(new Runnable() {
							public void run() {
								changeProgDlg("下载证书中...");
							}
						});

						//下载证书
						responseStr = DownloadCert(requestNumber);
						jb = JSONObject.fromObject(responseStr);
						resultStr = jb.getString("returnCode");
						retMsg = jb.getString("returnMsg");
						if(!"0".equals(resultStr)) {
							//returnCode非'0'表示失败
							//关闭提示框
							handler.post(new Runnable() {
								public void run() {
									closeProgDlg();
								}
							});
							throw new Exception(retMsg);
						}	//returnCode为'0'表示成功
						JSONObject jbRet = JSONObject.fromObject(jb.getString("result"));

						DownloadCertResponse dcResponse = new DownloadCertResponse();
						dcResponse.setReturn(resultStr);
						dcResponse.setResult(retMsg);
						dcResponse.setUserCert(jbRet.getString("userCert"));
						dcResponse.setEncCert(jbRet.getString("encCert"));
						dcResponse.setEncKey(jbRet.getString("encKey"));
						dcResponse.setCertChain(jbRet.getString("certChain"));
						dcResponse.setEncAlgorithm(jbRet.getString("encAlgorithm"));		

						final DownloadCertResponse fDcResponse = dcResponse;
						final String fPassword = certPwd;
						final String fRequestNumber = requestNumber;
						final String fCertType = certType;
						
						handler.post(new Runnable() {
							public void run() {
								saveCert(fRequestNumber, fDcResponse, fCertType, fPassword);
							}
						});
					} catch (Exception e) {
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});
						throw e.getMessage()==null?new Exception("连接服务异常"):new Exception(e.getMessage());
					}
				} catch(final Exception exc) {
					//关闭提示框
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
					
					JSONObject jo = new JSONObject();			
								
					// Every failure in this flow reports 10032, whatever the face flag holds.
					jo.put("returnCode", 10032);
					jo.put("returnMsg", "下载证书失败:" + exc.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					
					synchronized(UniTrust.sLock) {
						try {
							UniTrust.sLock.notify();
						}catch(Exception e){}
					}
					mActivity.finish();
				}
			};
		}.start();
		
		return certID;
	}

	private String QueryCertApplyStatus(String requestNumber) throws Exception {
		String timeout = mContext.getString(MResource.getIdByName(mContext, "string",
			"WebService_Timeout"));
		String urlPath = mContext.getString(MResource.getIdByName(mContext, "string",
			"UMSP_Service_QueryCertApplyStatus"));
	
		Map<String,String> postParams = new HashMap<String,String>();
		postParams.put("requestNumber", requestNumber);

		return WebClientUtil.httpPost(urlPath, postParams, 
			Integer.parseInt(timeout));
	}

	private int initShcaCciStdService() {
		int retcode	= -100;
		
		// The StrictMode policies here only log violations on API levels above 9; they apply to
		// the current thread and the VM.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads()
					.detectDiskWrites().detectNetwork()
					.penaltyLog()
					.build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects()
					.detectLeakedClosableObjects()
					.penaltyLog()
					.build());
		}
		
		// Initialises only when no SDK instance exists or the last code was nonzero, and stores
		// the new code in errorCode so later guards retry until it is 0. Without an attempt the
		// method returns -100.
		if(ShcaCciStd.gSdk == null || ShcaCciStd.errorCode != 0 || ShcaCciStd.errorCode<0) {
			ShcaCciStd.gSdk = ShcaCciStd.getInstance(mContext);
			// The configured SM2 app ID is used unless it is empty or equals the literal it is
			// compared with, in which case the other fixed ID is sent.
			if(!"".equals(CommonConst.JSHECACCISTD_SM2_APPID) && 
				!"YOUR_SM2_PLACEHOLDER_APP_ID".equals(CommonConst.JSHECACCISTD_SM2_APPID)) {
				retcode = ShcaCciStd.gSdk.initService(CommonConst.JSHECACCISTD_SM2_APPID, 
														false,
														"https://ca-service.example:8443/mshield-ca-inf/client/securityInfo",
														6000,
														true);
			} else {
				retcode = ShcaCciStd.gSdk.initService("YOUR_CCISTD_APP_ID", 
														false,
														"https://ca-service.example:8443/mshield-ca-inf/client/securityInfo",
														6000,
														true);
			}
			
			ShcaCciStd.errorCode	= retcode;
		}
		
		return retcode;
	}

	//检查当前网络是否可用
    private boolean isNetworkAvailable(Context context)
    {  
        // True only when an active network exists and reports itself available; any exception
        // gives false.
        boolean netSataus = false;
        try{
            ConnectivityManager cwjManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
            NetworkInfo netWorkInfo = cwjManager.getActiveNetworkInfo();  
            if(netWorkInfo != null && netWorkInfo.isAvailable()) {
                netSataus = true;
            }
        }catch(Exception e) {
            e.printStackTrace();  
        }
        return netSataus;  
    }

	/*
	* 计算密码的SHA-1哈希值
	*/
	private String getPWDHash(String strPWD) {
		// Hashes the platform-default-charset bytes with SHA-1 from the "SUN" provider and Base64
		// encodes the digest, which is what loginFromTPAEx sends as PwdHash.
		javasafeengine oSE = new javasafeengine();
		
		byte[] bText = strPWD.getBytes();
		byte[] bDigest = oSE.digest(bText, "SHA-1", "SUN");
		
		return new String(Base64.encode(bDigest));
	}
	
	/**
	 * 判断密码是否能用（长度为8~16位）
	 * @param password
	 * @return boolean
	 */	
	private boolean isPasswordValid(String password) {
		// Accepts lengths 8 to 16 inclusive: 7 gives false, 16 gives true and 17 gives false.
		boolean isValid = false;
		if(password.length() > 7 && password.length() < 17) {
			isValid = true;
		}
		
		return isValid;
	}		

	/**
	 * Decodes the Base64 certificate and asks the engine for the item chosen by the fixed index;
	 * any failure gives "". getCertValidtime and getCertSN follow the same pattern.
	 */
	private String getCertNotbeforetime(String strCert){
		String strNotBeforeTime = "";
		
		try{
			byte[] bCert = Base64.decode(strCert);
			javasafeengine jse = new javasafeengine();
			strNotBeforeTime = jse.getCertDetail(11, bCert);
		}
		catch(Exception exc){
		}
		
		return strNotBeforeTime;
	}
	
	private String getCertValidtime(String strCert){
		String strValidTime = "";
		
		try{
			byte[] bCert = Base64.decode(strCert);
			javasafeengine jse = new javasafeengine();			
			strValidTime = jse.getCertDetail(12, bCert);
		}
		catch(Exception exc){
		}
		
		return strValidTime;
	}
	
	private String getOSInfo() {
		// The description joins Build.MODEL and Build.VERSION.RELEASE behind fixed labels
		// separated by '|'.
		return "硬件型号:" + Build.MODEL + "|操作系统版本号:" + Build.VERSION.RELEASE;
	}
	
	private String getCertSN(String strCert){
		String strCertSN = "";
		
		try{
			byte[] bCert = Base64.decode(strCert);
			javasafeengine jse = new javasafeengine();			
			strCertSN = jse.getCertDetail(2, bCert);
		}
		catch(Exception exc){
		}
		
		return strCertSN;
	}
	
	/**
	 * Creates a new non-cancelable dialog on every call and overwrites the reference, so a dialog
	 * already showing must be closed first or it can no longer be reached.
	 */
	private void showProgDlg(String strMsg) {
		progDialog = new ProgressDialog(mContext);
		progDialog.setMessage(strMsg);
		progDialog.setCancelable(false);
		progDialog.show();
	}
	
	private void changeProgDlg(String strMsg) {
		// Updates the text only while the current dialog is showing.
		if(progDialog.isShowing()) {
			progDialog.setMessage(strMsg);
		}
	}
	
	private void closeProgDlg() {
		// Checks for null and for showing, so the repeated close posts from the worker threads do
		// nothing after the first.
		if(progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
