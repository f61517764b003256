/*
 * Base screen that wraps every subclass in a sliding-menu shell. The center layout holds a title
 * bar and a content area, and the right menu shows the user and a mobile-office entry. onCreate
 * builds the shell and restores login state from the "MH_SHARED" preferences. It then runs the
 * subclass hooks setContentView, findViews, regListeners, initViews and initReq, in that order.
 * Replies from the shared Client and login events are posted to a Handler, which moves them to the
 * thread that created it. There it calls onReceiveAsyncResponse or refreshes the menu. The Client
 * listener and login listener are added in onCreate and removed in onDestroy.
 */
package com.eltevo.shmh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.context.AppContext;
import com.eltevo.json.client.Client;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.pushservice.HttpUtil;
import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.view.SlidingMenu;
import com.eltevo.shmh.vpn.VPNWebviewActivity;
import com.alderel.umplus.dao.UniTrust;

public class BaseActivity extends Activity {

	public UniTrust dao = new UniTrust(this);

	protected ImageView ivBack;
	protected TextView tvTitle;
	private LinearLayout llContent;
	/**
	 * The Client comes from the AppContext singleton, so it may be shared by several activities.
	 * That is why each reply carries its request and tag.
	 */
	protected Client client = AppContext.getInstance().getClient();
	protected RelativeLayout titleBar;
	protected ImageView ivSetting;
	protected ImageView imgLogo;
	public SlidingMenu slidingMenu;
	private View layoutCenter;
	private View layoutRightMenu;
	protected LinearLayout llRightAbout;
	protected LinearLayout llTemperature;
	protected LinearLayout llbook;
	// 我的定制
	protected LinearLayout llYourcustom;
	protected LinearLayout llfeedback;
	protected LinearLayout llexit;
	protected LinearLayout llUser;
	protected LinearLayout llMobileOffice;
	protected TextView tvUser;
	/**
	 * URL passed as the "url" extra to VPNWebviewActivity. onCreate loads it from preferences, and
	 * a login event refreshes it only when the mobile office entry is shown.
	 */
	protected String mobileUrl = "";
	protected String yjfkUrl = AppContext.yjfkUrl;

	
	protected TextView mTvMobileOffice;
	public static boolean bLogined = false;
	
	/**
	 * Static, so it is shared by every screen. It is set from "MH_LOGINREQUEST" only when a stored
	 * user exists and the mobile office flag is true.
	 */
	public static String mStrLoginTokenID = "";

	/**
	 * Values of Message.arg1 that tell the handler whether a message is a login event or a network
	 * reply. For replies, arg2 carries the request tag.
	 */
	private static final int LOGIN = 1001;

	private static final int HANDLER_RECEIVE = 1000;

	private AppContext.LoginListener loginListener = new AppContext.LoginListener() {

		@Override
		public void onLogin(String userId) {
			// The userId in obj is not read by the handler, which reloads the user from
			// preferences instead.
			Message m = handler.obtainMessage();
			m.arg1 = LOGIN;
			m.obj = userId;
			handler.sendMessage(m);
			

		}

		@Override
		public void onLoginOut(String userId) {
			
		}

	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.arg1 == HANDLER_RECEIVE) {
				// Unpacks the two-element array built in onReceive: index 0 is the response, index
				// 1 is the request.
				Object[] objs = (Object[]) msg.obj;
				onReceiveAsyncResponse((Response) objs[0], (Request) objs[1],
						msg.arg2);
			} else if (msg.arg1 == LOGIN) {
					// Repeats the login-state logic of onCreate, so the right menu updates without
					// restarting the screen.
					SharedPreferences preference=getSharedPreferences("MH_SHARED", Context.MODE_PRIVATE);
					String userid = preference.getString("MH_USERID", "");
					boolean isShow = preference.getBoolean("MH_ISSHOWMOBILE", false);
					if(!userid.equals("")){
						tvUser.setText(userid);
						if(isShow){
							mStrLoginTokenID = preference.getString("MH_LOGINREQUEST", "");
							llMobileOffice.setVisibility(View.VISIBLE);
							mTvMobileOffice.setText(preference.getString("MH_MOBILE_CONTENT", ""));
							mobileUrl = preference.getString("MH_MOBILE_URL", "");
						}else{
							llMobileOffice.setVisibility(View.GONE);
						}
					}else{
						tvUser.setText("未登录");
						llMobileOffice.setVisibility(View.GONE);
					}
			}
		};
	};

	/**
	 * Package-visible dialog that onReceiveAsyncResponse dismisses on every failure type.
	 * Subclasses may assign it.
	 */
	ProgressDialog progressDialog;
	private Client.OnReceiveListener onReceiveListener = new Client.OnReceiveListener() {

		@Override
		public void onReceive(Response response, Request request, Object tag) {
			Message m = handler.obtainMessage();
			m.arg1 = HANDLER_RECEIVE;
			// arg2 stays 0 when the tag is null. A non-Integer tag throws a ClassCastException,
			// which is caught, so arg2 also stays 0. Subclasses must pass Integer tags, such as
			// 101, for their tag checks to match.
			if (tag != null) {
				try {
					m.arg2 = ((Integer) tag).intValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			m.obj = new Object[] { response, request };
			handler.sendMessage(m);
		}

		@Override
		public void rateOfProgress(int arg0) {

		}
	};

	/**
	 * Needs slidingMenu, which is set only in onCreate, so subclasses must call this after
	 * super.onCreate.
	 */
	protected void setScrollEnable(boolean isEnable) {
		slidingMenu.setScrollEnable(isEnable);
	}

	protected void setTitleVisble(boolean isVisble) {
		titleBar.setVisibility(isVisble ? View.VISIBLE : View.GONE);
	}

	protected void setTitleLogoVisble(boolean isVisble) {
		imgLogo.setVisibility(isVisble ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Calls super directly because this class's own setContentView overloads add to llContent,
		// which does not exist yet.
		super.setContentView(R.layout.base_scrollmenu);
		AppContext.getInstance().addListener(loginListener);
		// Uses super.findViewById because the override below searches layoutCenter, which is still
		// null at this point.
		slidingMenu = (SlidingMenu) super.findViewById(R.id.base_slide_menu);

		layoutRightMenu = View.inflate(this, R.layout.menu_right, null);
		layoutCenter = View.inflate(this, R.layout.base_layout, null);

		// These lookups go through the override and search the freshly inflated center layout.
		llContent = (LinearLayout) findViewById(R.id.base_ll_content);
		llTemperature = (LinearLayout) findViewById(R.id.base_ll_temperature);
		tvTitle = (TextView) findViewById(R.id.base_tv_title);
		ivBack = (ImageView) findViewById(R.id.base_iv_back);
		ivSetting = (ImageView) findViewById(R.id.base_iv_setting);
		titleBar = (RelativeLayout) findViewById(R.id.base_rl_title);
		imgLogo = (ImageView) findViewById(R.id.base_iv_logo);

		llRightAbout = (LinearLayout) layoutRightMenu
				.findViewById(R.id.menu_right_ll_about);
		llbook = (LinearLayout) layoutRightMenu
				.findViewById(R.id.menu_right_ll_book);
		//我的定制
		llYourcustom= (LinearLayout) layoutRightMenu
				.findViewById(R.id.menu_right_ll_your_custom);
		llUser = (LinearLayout) layoutRightMenu
				.findViewById(R.id.menu_right_ll_user);
		tvUser = (TextView) layoutRightMenu
				.findViewById(R.id.menu_right_tv_user);
		
		llMobileOffice = (LinearLayout) layoutRightMenu.findViewById(R.id.menu_right_ll_mobile_office);
		mTvMobileOffice = (TextView) layoutRightMenu.findViewById(R.id.menu_right_tv_mobile_office);
		SharedPreferences preference=getSharedPreferences("MH_SHARED", Context.MODE_PRIVATE);
		String userid = preference.getString("MH_USERID", "");
		String sessionid = preference.getString("MH_SESSIONID", "");
		boolean isShow = preference.getBoolean("MH_ISSHOWMOBILE", false);
		// Seeds the app-wide context with the stored user and session, so requests made during the
		// hooks below can use them.
		AppContext.getInstance().setUserId(userid);
		AppContext.getInstance().setSessionId(sessionid);
		mobileUrl = preference.getString("MH_MOBILE_URL", "");
		if(!userid.equals("")){
			tvUser.setText(userid);
			if(isShow){
				mStrLoginTokenID = preference.getString("MH_LOGINREQUEST", "");
				llMobileOffice.setVisibility(View.VISIBLE);
				mTvMobileOffice.setText(preference.getString("MH_MOBILE_CONTENT", ""));
			}else{
				llMobileOffice.setVisibility(View.GONE);
			}
		}else{
			llMobileOffice.setVisibility(View.GONE);
			tvUser.setText("未登录");
		}
		
		llexit = (LinearLayout) layoutRightMenu
				.findViewById(R.id.menu_right_ll_exit);
		llfeedback = (LinearLayout) layoutRightMenu
				.findViewById(R.id.menu_right_ll_feedback);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Integer arithmetic, roughly 70% of the screen width. For example, 1080 / 50 = 21, and 21
		// * 35 = 735 pixels.
		slidingMenu.setAlignScreenWidth(dm.widthPixels / 50 * 35);

		slidingMenu.setRightView(layoutRightMenu);
		slidingMenu.setCenterView(layoutCenter);

		// Swiping is off by default; subclasses turn it on with setScrollEnable.
		slidingMenu.setScrollEnable(false);
		// Subclass hooks run after the shell exists. initReq runs after the reply listener is
		// registered, so an early reply is not missed.
		setContentView();
		findViews();
		regListeners();
		initViews();
		client.addOnReceiveListener(onReceiveListener);
		initReq();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the shared client and context from delivering to, and holding on to,
		// a destroyed activity.
		client.removeOnReceiveListener(onReceiveListener);
		AppContext.getInstance().removeListener(loginListener);
	}

	public LinearLayout getLlRightAbout() {
		return llRightAbout;
	}

	public LinearLayout getLlbook() {
		return llbook;
	}

	public LinearLayout getLlTemperature() {
		return llTemperature;
	}

	public LinearLayout getLlfeedback() {
		return llfeedback;
	}

	public LinearLayout getLlexit() {
		return llexit;
	}
	public LinearLayout getLlUser() {
		return llUser;
	}
	
	public LinearLayout getLlMobileOffice() {
		return llMobileOffice;
	}
	public LinearLayout getLlYourcustom(){
		return llYourcustom;
	}
	
	/**
	 * Registers this device and uid with the push service through HttpUtil. On success it
	 * broadcasts "com.android.push.receiver"; on failure it only logs.
	 */
	protected void registerFromMaster(final String uid){
		HttpUtil httpUtil = new HttpUtil(AppContext.pushRegUrl,AppContext.getInstance().getPackageName(),"examplevendor",uid,getDeviceInfo());
		httpUtil.setListener(new HttpUtil.SendRequestLinstener() {
			@Override
			public void onRequestSuccess(String entity) {
				LogUtil.i("zptest", "发送广播了DeviceInfo:"+getDeviceInfo()+"  uid:"+uid+"   package:"+AppContext.getInstance().getPackageName());
				Intent intent  = new Intent("com.android.push.receiver");
				sendBroadcast(intent);
			}
			@Override
			public void onRequestFailue(String entity) {
				LogUtil.i("zptest", "请求push平台失败"+entity);
			}
		});
		httpUtil.startRequest();
	}
	
	private String getDeviceInfo(){
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission.
		return tm.getDeviceId();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	protected void setContentView() {

	}

	@Override
	public View findViewById(int id) {
		// Only views inside the center layout are found; a view from elsewhere returns null.
		// Right-menu views are looked up through layoutRightMenu instead.
		return layoutCenter.findViewById(id);
	}

	protected void findViews() {

	}

	/**
	 * A subclass that overrides this must call super, or the mobile office, back and title bar
	 * clicks are lost.
	 */
	protected void regListeners() {

			llMobileOffice.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(BaseActivity.this,
							VPNWebviewActivity.class);
					LogUtil.i("zptest", "mobileUrl:"+mobileUrl);
					intent.putExtra("url", mobileUrl);
					startActivity(intent);
					// Slides the menu closed, so the center view is showing when the user comes
					// back.
					slidingMenu.showCenterView();
				}
			});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The empty listener makes the title bar clickable, so it takes touches that would
		// otherwise reach views beneath it.
		titleBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

	}

	protected void initViews() {

	}

	protected void initReq() {
	
	}

	public void asyncSendRequest(Request req) {
		asyncSendRequest(req, null);
	}

	public void asyncSendRequest(Request req, Object tag) {
		client.asyncSendRequest(req, tag);
	}

	/**
	 * Both overloads place the view in the content area at MATCH_PARENT size. They must run after
	 * this class's onCreate, when llContent is set.
	 */
	public void setContentView(int layoutResID) {
		setContentView(View.inflate(this, layoutResID, null));
	}

	public void setContentView(View view) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		llContent.addView(view, params);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Handles only FailResponse. Every fail type dismisses progressDialog and shows a toast for
	 * that type. Subclasses call super and then handle their own success replies.
	 */
	protected void onReceiveAsyncResponse(Response resp, Request request,
			int tag) {
		if (resp instanceof FailResponse) {
			FailResponse failResponse = (FailResponse) resp;
			switch (failResponse.getFailType()) {
			case TIMEOUT:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast("请求数据超时");
				break;
			case NET_UNABLE:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast("当前无可用网络");
				break;
			case NETERROR:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast("网络出错");
				break;
			case BAD_PORT:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast("接口异常");
				break;
			default:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				showToast("网络异常");
				break;
			}
		}
	}

	protected void initMyShowById(int id) {
	}

	/**
	 * Returns true only when an active network exists, reports isConnected and is in state
	 * CONNECTED. Any exception is logged and gives false.
	 */
	public boolean isConnect() {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					if (info.isConnected()) {
						if (info.getState() == NetworkInfo.State.CONNECTED) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return false;
	}
}
