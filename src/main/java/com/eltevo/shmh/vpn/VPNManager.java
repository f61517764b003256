/*
 * Wraps the SangforAuth SSL VPN client in static methods that log in once per process and report
 * results through a VpnCallback. A static block loads key=value settings from the assets file
 * vpn.conf into pairMap and builds a main-looper Handler. loginVpn hands calls made off the main
 * thread to that Handler; on the main thread it marks a login as started, runs init with
 * vpnInitDelegate and returns VPN_STATUS_CALLBACK. The delegate then finishes the login: an
 * init-success event starts internalLoginVPN, and auth success, auth failure or logout updates
 * isLoginSuccess, notifies currentCallback and resets the status. The Auth setting picks the mode:
 * none skips the VPN, user saves credentials in shared preferences, conf reads them from vpn.conf.
 */
package com.eltevo.shmh.vpn;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.eltevo.context.AppContext;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class VPNManager 
{
	/**
	 * Set only by vpnInitDelegate: true on auth success, false on logout; IsLoginSuccess reports
	 * it unless Auth is none.
	 */
	private static boolean isLoginSuccess = false;
	
	/**缓存上次登录的用户名*/
	private static String lastUid;
	/**缓存上次登录的用户密码*/
	private static String lastPwd;
	
	/**
	 * vpn配置
	 */
	private static Map<String, String> pairMap = new HashMap<String, String>();
	
	/**
	 * 存放vpn的信息的share的名称
	 */
	private static final String SHARED_PREFERENCE_VPN_KEY = "vpn.info";
	/**
	 * 存放vpn的用户名的share的key
	 */
	private static final String SHARED_VPN_UID_KEY = "vpn.info.uid";
	/**
	 * 存放vpn的秘密的share的key
	 */
	private static final String SHARED_VPN_PWD_KEY = "vpn.info.pwd";
	/**
	 * 日志Tag
	 */
	private static final String LogTag = "VPNManager";
	/**
	 * vpn的登录登出的处理类，目的是让vpn的登录或者登出在UI线程中执行
	 */
	private static Handler handler;
	/**vpn的停止状态*/
	private static final int STATUS_STOP = 1;
	/**vpn的启动状态*/
	private static final int STATUS_START = 2;
	/**在handle中招的登录消息*/
	private static final int HANDLER_MSG_WHAT_LOGIN = 1;
	/**在handle中招的登出消息*/
	private static final int HANDLER_MSG_WHAT_LOGOUT = 2;
	/**vpn登录或登出的返回状态：登录或登出成功*/
	public static final int VPN_STATUS_SUCCESS = 1;
	/**vpn登录或登出的返回状态：登录或登出失败*/
	public static final int VPN_STATUS_FAIL = 2;
	/**vpn登录或登出的返回状态：结果由VpnCallback提供*/
	public static final int VPN_STATUS_CALLBACK = 3;
	
	/**初始化状态为vpn停止状态*/
	private static int currentStatus = STATUS_STOP;
	/**当前执行的vpn信息的回调*/
	private static VpnCallback currentCallback;
	/**当前执行的vpn服务的参数*/
	private static Object[] currentParams;
	
	/**
	 * 静态初始化块，在启动是就初始化vpn的一些信息
	 */
	static
	{
		// initConf must run before anything else, because every later call reads
		// pairMap.get("Auth"), which initConf sets to none when the file cannot be read.
		initConf(AppContext.getInstance());
		// Bound to the main looper, so loginVpn, when re-entered through onLoginHandle, is on the
		// main thread and takes the direct path.
		handler = new Handler(AppContext.getInstance().getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Message codes other than login and logout are ignored.
				switch(msg.what)
				{
					case HANDLER_MSG_WHAT_LOGIN:
						onLoginHandle(msg);
						break;
					case HANDLER_MSG_WHAT_LOGOUT:
						onLogoutHandle(msg);
						break;
				}
			}
		};
	}
	
	/**
	 * 返回vpn是否登录成功
	 * 
	 * @return boolean true:vpn登录成功；反之false
	 */
	public static boolean IsLoginSuccess()
	{
		// With Auth none no VPN is needed, so callers are told they are connected and loginVpn
		// returns success without calling SangforAuth.
		if(IsNone())
		{
			return true;
		}
		return isLoginSuccess;
	}
	
	/**
	 * 返回不需要vpn
	 * 
	 * @return boolean Auth为none的配置，返回true
	 */
	public static boolean IsNone()
	{
		// The comparison ignores case, so NONE or None also turn the VPN off.
		return pairMap.get("Auth").equalsIgnoreCase("none");
	}
	
	/**
	 * The callback and params are stored only when starting; stopping clears the callback, so a
	 * later event reaches no one, while currentParams keeps its old value until the next start.
	 */
	private static void setCurrentStatus(int state, VpnCallback callback,
			Object[] params)
	{
		VPNManager.currentStatus = state;
		if(VPNManager.currentStatus == STATUS_START)
		{
			VPNManager.currentCallback = callback;
			VPNManager.currentParams = params;
		}
		else
		{
			VPNManager.currentCallback = null;
		}
	}
	
	/**
	 * 加载vpn的配置信息，并把配置信息写到pairMap中
	 * @param context	上下文
	 */
	private static void initConf(Context context)
	{
		try
		{
			// The file is read in 50-byte chunks into a growing buffer and decoded as UTF-8 only
			// at the end, so a multi-byte character split across two chunks still decodes
			// correctly.
			InputStream is = context.getAssets().open("vpn.conf");
			ByteArrayBuffer buffer = new ByteArrayBuffer(50);
			byte[] buf = new byte[50];
			int len = 0;
			while((len = is.read(buf)) > 0)
			{
				buffer.append(buf, 0, len);
			}
			is.close();
			String str = new String(buffer.toByteArray(), "UTF-8");
			String[] propArray;
			// If any CRLF is present, the whole file is split on CRLF; otherwise it is split on LF
			// alone.
			if(str.contains("\r\n"))
			{
				propArray = str.split("\r\n");
			}
			else
			{
				propArray = str.split("\n");
			}
			
			for(String prop : propArray)
			{
				// A limit of 2 splits at the first equals sign only, so Pwd=a=b gives key Pwd and
				// value a=b. Lines without an equals sign are skipped, a repeated key keeps its
				// last value, and nothing is trimmed.
				String[] pair = prop.split("=", 2);
				if(pair.length == 2)
				{
					pairMap.put(pair[0], pair[1]);
				}
			}
		}
		catch(Exception e)
		{
			// Any read failure, including a missing file, falls back to no VPN.
			pairMap.put("Auth", "none");
		}
	}
	
	/**
	 * 登录上一次成功登录的vpn服务
	 * 
	 * @param callback	回调接口
	 * @param params	自定义参数
	 * @return 1:成功，2:失败，3:操作成功，结果由callback提供
	 */
	public static int loginLastVpn(VpnCallback callback, Object[] params)
	{
		if(IsLoginSuccess() == true)
		{
			return VPN_STATUS_SUCCESS;
		}
		String uid = "";
		String pwd = "";
		// Only user mode restores saved credentials; other modes pass empty strings, and conf mode
		// replaces them in internalLoginVPN anyway.
		if(pairMap.get("Auth").equalsIgnoreCase("user"))
		{
			SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
					SHARED_PREFERENCE_VPN_KEY, Context.MODE_PRIVATE);
			// These default to empty until the delegate saves them after a successful user-mode
			// login.
			uid = sp.getString(SHARED_VPN_UID_KEY, "");
			pwd = sp.getString(SHARED_VPN_PWD_KEY, "");
		}
		return VPNManager.loginVpn(uid, pwd, callback, params);
	}
	
	/**
	 * 登录vpn并报登录状态返回值传给回调callback
	 * 
	 * @param uid		vpn的登录id
	 * @param pwd		vpn的登录密码
	 * @param callback	回调接口
	 * @param params	自定义参数
	 * @return  1:成功，2:失败，3:操作成功，结果由callback提供
	 */
	public static int loginVpn(final String uid, final String pwd,
			VpnCallback callback, Object[] params)
	{
		if(IsLoginSuccess() == true)
		{
			return VPN_STATUS_SUCCESS;
		}
		// Off the main thread, the arguments are packed in the order onLoginHandle unpacks them
		// (uid, pwd, callback, params), and the caller gets CALLBACK while the real result goes to
		// the callback.
		if(Thread.currentThread() != Looper.getMainLooper().getThread())
		{
			Message msg = new Message();
			msg.what = HANDLER_MSG_WHAT_LOGIN;
			msg.obj = new Object[] { uid, pwd, callback, params };
			handler.sendMessage(msg);
			return VPN_STATUS_CALLBACK;
		}
		
		// A login already in progress makes a second attempt fail rather than wait. The delegate
		// notifies before it resets the status, so a retry made from inside onLogin also gets this
		// failure.
		if(currentStatus == STATUS_START)
		{
			return VPN_STATUS_FAIL;
		}
		setCurrentStatus(STATUS_START, callback, params);
		
		// Cached for internalLoginVPN, which runs later from the init-success event, and for
		// saving credentials on auth success.
		lastUid = uid;
		lastPwd = pwd;
		
		// initVpn returns only FAIL or CALLBACK; on CALLBACK the status stays started until the
		// delegate resets it.
		int iRet = initVpn();
		if(iRet == VPN_STATUS_FAIL)
		{
			setCurrentStatus(STATUS_STOP, null, null);
			return VPN_STATUS_FAIL;
		}
		else if(iRet == VPN_STATUS_CALLBACK)
		{
			return VPN_STATUS_CALLBACK;
		}
		else if(iRet != VPN_STATUS_CALLBACK)
		{
			setCurrentStatus(STATUS_STOP, null, null);
		}
		return iRet;
	}
	
	/**
	 * 执行vpn的登录
	 * 
	 * @return	vpn登录状态
	 */
	private static int internalLoginVPN()
	{
		int iRet = VPN_STATUS_FAIL;
		// In conf mode the credentials passed to loginVpn are ignored and the Uid and Pwd entries
		// of vpn.conf are used.
		if(pairMap.get("Auth").equalsIgnoreCase("conf"))
		{
			lastUid = pairMap.get("Uid");
			lastPwd = pairMap.get("Pwd");
		}
		SangforAuth sfAuth;
		try
		{
			sfAuth = SangforAuth.getInstance();
		}
		catch(Exception e)
		{
			Log.e(LogTag, "vpn error", e);
			return VPN_STATUS_FAIL;
		}
		sfAuth.setLoginParam("NamePasswordAuth.name", lastUid);
		sfAuth.setLoginParam("NamePasswordAuth.password", lastPwd);

		try
		{
			// True only means the request was accepted; the outcome arrives later at
			// vpnInitDelegate as event 2 or -1, hence CALLBACK.
			boolean bRet = sfAuth.vpnLogin(1);
			if(bRet)
			{
				Log.d(LogTag, "do vpnLogin success.");
				iRet = VPN_STATUS_CALLBACK;
			}
			else
			{
				iRet = VPN_STATUS_FAIL;
				Log.d(LogTag, "do login vpn fail, error is " + sfAuth.vpnGeterr());
			}
		}
		catch(Throwable e)
		{
			Log.d(LogTag, "vpnLogin is error", e);
			return VPN_STATUS_FAIL;
		}

		return iRet;
	}
	
	/**
	 * 初始化vpn服务
	 * 
	 * @return	3:服务启动成功，结果由回调提供；2:服务启动失败
	 */
	private static int initVpn()
	{
		Context vpnContext = AppContext.getInstance();
		try
		{
			// Registers vpnInitDelegate, which receives every later event; the cast requires
			// AppContext.getInstance() to be an Application.
			SangforAuth.getInstance().init((Application) vpnContext, vpnContext,
					vpnInitDelegate, 1);
			// CALLBACK here means init has started; success or failure arrives at the delegate as
			// event 1 or -2.
			if(initSslVpn(vpnContext))
			{
				return VPN_STATUS_CALLBACK;
			}
		}
		catch (Exception e)
		{
			Log.e(LogTag, "intiVPN", e);
		}

		return VPN_STATUS_FAIL;
	}
	
	private static boolean initSslVpn(Context vpnContext)
	{
		boolean bRet = true;
		SangforAuth sfAuth = SangforAuth.getInstance();
		InetAddress iAddr = null;
		try
		{
			// A resolution failure leaves iAddr null, which is reported below as a host error.
			iAddr = InetAddress.getByName(pairMap.get("IPAddress"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(iAddr != null && iAddr.getHostAddress() != null) 
		{
			// Converts the dotted host address to the numeric form that vpnInit takes.
			long ulHost = VpnCommon.ipToLong(iAddr.getHostAddress());
            // A missing or non-numeric port throws NumberFormatException, which initVpn catches
            // and turns into a failure.
            int nPort = Integer.valueOf(pairMap.get("port"));
            bRet = sfAuth.vpnInit(ulHost, nPort);
            if(!bRet) 
            {
            	Log.d(LogTag, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            }
		}
		else 
		{
			Log.d(LogTag, "vpn host error");
			bRet = false;
		}
		return bRet;
	}
	
	/**
	 * 登出当前vpn
	 * 
	 * @param callback	回调接口
	 * @param params	登出的vpn信息
	 * @return	登出到结果
	 */
	public static int LogoutVpn(VpnCallback callback, Object[] params)
	{
		return VPN_STATUS_SUCCESS;
	}
	
	/**
	 * 登出vpn服务
	 * 
	 * @return	是否登出vpn成功
	 */
	private static int internalLogoutVpn()
	{
		int iRet = VPN_STATUS_FAIL;
		
		SangforAuth sfAuth;
		try
		{
			sfAuth = SangforAuth.getInstance();
		}
		catch(Exception e)
		{
			Log.e(LogTag, "vpn error", e);
			return iRet;
		}

		try
		{
			// As with login, true means the request was accepted; the outcome is event 3, which
			// clears isLoginSuccess.
			boolean bRet = sfAuth.vpnLogout();
			if(bRet)
			{
				Log.d(LogTag, "do vpnLogout success.");
				iRet = VPN_STATUS_CALLBACK;
			}
			else
			{
				Log.d(LogTag, "do login vpn fail, error is " + sfAuth.vpnGeterr());
			}
		}
		catch(Throwable e)
		{
			Log.d(LogTag, "vpnLogin is error", e);
		}
		return iRet;
	}
	
	/**
	 * 用于对vpn启动进行处理的接口
	 */
	private static IVpnDelegate vpnInitDelegate = new IVpnDelegate()
	{
		/**
		 * vpn的启动回调接口
		 * 
		 * @param vpnResult	返回值
		 * @param retType	返回类型
		 */
		public void vpnCallback(int vpnResult, int retType)
		{
			// One login produces a sequence of events: 1 (init ok) leads to internalLoginVPN, then
			// 2 or -1 ends it; -2 ends it at init; 3 reports a logout. Each ending case notifies
			// before it resets the status, because the reset clears currentCallback.
			switch (vpnResult)
			{
			case 2:// RESULT_VPN_AUTH_SUCCESS
				Log.i(LogTag, "RESULT_VPN_AUTH_SUCCESS");
				isLoginSuccess = true;
				// Only user mode saves credentials, so that loginLastVpn can replay them.
				if(pairMap.get("Auth").equalsIgnoreCase("user"))
				{
					SharedPreferences sp = AppContext.getInstance().getSharedPreferences(
							SHARED_PREFERENCE_VPN_KEY, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString(SHARED_VPN_UID_KEY, lastUid);
					editor.putString(SHARED_VPN_PWD_KEY, lastPwd);
					editor.commit();
				}
				
				try
				{
					// Delays the success callback by 2000 ms, blocking the thread that delivers
					// this event.
					Thread.sleep(2000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
				onVpnLoginCallback(true, VPN_STATUS_SUCCESS, null);
				setCurrentStatus(STATUS_STOP, null, null);
				break;
			case -1:// RESULT_VPN_AUTH_FAIL
				Log.i(LogTag, "RESULT_VPN_AUTH_FAIL");
				onVpnLoginCallback(true, VPN_STATUS_FAIL, SangforAuth.getInstance().vpnGeterr());
				setCurrentStatus(STATUS_STOP, null, null);
				break;
			case 1:// RESULT_VPN_INIT_SUCCESS
				Log.i(LogTag, "RESULT_VPN_INIT_SUCCESS");
				// If the login request itself fails, no further event will come, so the failure is
				// reported and the status reset here; on success the status stays started until
				// event 2 or -1.
				if(internalLoginVPN() == VPN_STATUS_FAIL)
				{
					onVpnLoginCallback(true, VPN_STATUS_FAIL, null);
					setCurrentStatus(STATUS_STOP, null, null);
				}
				break;
			case -2:// RESULT_VPN_INIT_FAIL
				Log.i(LogTag, "RESULT_VPN_INIT_FAIL");
				onVpnLoginCallback(true, VPN_STATUS_FAIL, null);
				setCurrentStatus(STATUS_STOP, null, null);
				break;
			case 3:// RESULT_VPN_AUTH_LOGOUT
				Log.i(LogTag, "RESULT_VPN_AUTH_LOGOUT");
				isLoginSuccess = false;
				onVpnLogoutCallback(true, VPN_STATUS_SUCCESS, null);
				setCurrentStatus(STATUS_STOP, null, null);
				break;
			// Other event codes are only logged and leave the status unchanged.
			default:
				Log.i(LogTag, "default");
				break;
			}
		}

		@Override
		public void reloginCallback(int result, int detailType) 
		{
			
		}

		@Override
		public void vpnRndCodeCallback(byte[] arg0)
		{
		}
	};
	
	/**
	 * vpn的登录返回给当前界面的接口
	 * 
	 * @param bDelegate	是否要delegate
	 * @param iRet		vpn的返回值
	 * @param strMsg	vpn的返回的信息
	 */
	private static void onVpnLoginCallback(boolean bDelegate, int iRet, String strMsg)
	{
		// Null when no login is in progress or after a reset; the result is then dropped.
		if(currentCallback != null)
		{
			currentCallback.onLogin(bDelegate, iRet, strMsg, currentParams);
		}
	}

	/**
	 * vpn登出后返回给当前界面的接口
	 * 
	 * @param bDelegate	是否要delegate
	 * @param iRet		vpn的登出的返回值
	 * @param strMsg	vpn的登出的返回的信息
	 */
	private static void onVpnLogoutCallback(boolean bDelegate, int iRet, String strMsg)
	{
		if(currentCallback != null)
		{
			currentCallback.onLogout(bDelegate, iRet, strMsg, currentParams);
		}
	}
	
	/**
	 * 用于处理单独一个线程中的login消息，通过handle的消息处理机制转入到ui线程中处理
	 * 
	 * @param msg	要处理的消息
	 */
	private static void onLoginHandle(Message msg)
	{
		Object[] objs = (Object[]) msg.obj;
		String uid = (String) objs[0];
		String pwd = (String) objs[1];
		VpnCallback callback = (VpnCallback) objs[2];
		Object[] params = (Object[]) objs[3];
		// Now on the main thread, so loginVpn takes the direct path. An immediate SUCCESS or FAIL
		// is passed to the callback here, because the first caller already got CALLBACK.
		int iRet = loginVpn(uid, pwd, callback, params);
		if(iRet != VPN_STATUS_CALLBACK)
		{
			callback.onLogin(true, iRet, null, params);
		}
	}
	
	/**
	 * 用于处理单独一个线程的logout消息，通过handle的消息处理机制转入到ui线程中处理
	 * 
	 * @param msg	要处理的消息
	 */
	private static void onLogoutHandle(Message msg)
	{
		// The returned status is dropped; delegate event 3 reports the logout.
		internalLogoutVpn();
	}
	
	/**
	 * 回调接口
	 */
	public interface VpnCallback
	{
		/**
		 * 登录回调接口
		 * 
		 * @param bDelegate		回调标志
		 * @param iRetMsgID		登录状态：1成功，2失败
		 * @param strMsg		返回信息
		 * @param params	参数数组
		 */
		public void onLogin(boolean bDelegate, int iRetMsgID, String strMsg, Object[] params);
		
		/**
		 * 登出回调接口
		 * 
		 * @param bDelegate		回调标志
		 * @param iRetMsgID		登出状态
		 * @param strMsg		返回信息
		 * @param params	参数数组
		 */
		public void onLogout(boolean bDelegate, int iRetMsgID, String strMsg, Object[] params);
	}
}
