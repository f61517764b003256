/*
 * Runs the app's main screen: three tab pages held in a pager, a title bar with today's weather,
 * and a set of side-menu entries. initReq sends a weather request and a version-check request,
 * both tagged MAIN_ACTIVITY. Their replies arrive in onReceiveAsyncResponse, which first hands
 * each one to the visible page and then fills in the weather display or offers an update. A tab
 * tap clears all tab highlights, marks the chosen tab and moves the pager to the matching index;
 * that index is also the tag each page view carries. Leaving takes two back presses within two
 * seconds, or the menu's exit entry, which also clears cookies and ends the process.
 */
package com.eltevo.shmh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.context.AppContext;
import com.eltevo.moudle.CheckUpdateVersionRequest;
import com.eltevo.moudle.CheckUpdateVersionResponse;
import com.eltevo.moudle.GetTodayWeatherRequest;
import com.eltevo.moudle.GetTodayWeatherResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.download.Downloader;
import com.eltevo.shmh.mainview.GovernmentView;
import com.eltevo.shmh.mainview.HomeView;
import com.eltevo.shmh.mainview.MainBaseView;
import com.eltevo.shmh.mainview.OverView;
import com.eltevo.shmh.mode.UpdateContent;
import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.util.UtilString;
import com.eltevo.shmh.view.NoScrollViewPager;
import com.eltevo.shmh.view.ViewPagerScroller;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Main1Activity extends BaseActivity implements OnClickListener {
	private Context context;
	private PagerAdapter adapter;
	private NoScrollViewPager pager;

	private LinearLayout mMain;
	private LinearLayout mGovernment;
	private LinearLayout mOverview;
	private ImageView mMainImg;
	private ImageView mGovernmentImg;
	private ImageView mOverviewImg;
	private TextView tvHome, tvGovernment, tvOverview;

	private ImageView ivSetting, ivSearch;
	/**
	 * Declared but never read or written anywhere in this class.
	 */
	private static String mStrLoginTokenID = ""; // loginTokenID

	private HomeView mHomeView;
	private GovernmentView mGovernmentView;
	private OverView mOverView;

	private RelativeLayout rlTitle;// 标题布局

	private TextView temperature;
	private ImageView ivWeather;// 天气显示

	// 天气图标数组 标示0-31共32种天气
	private int[] weatherID = new int[] { R.drawable.a0, R.drawable.a1,
			R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
			R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9,
			R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13,
			R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17,
			R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21,
			R.drawable.a22, R.drawable.a23, R.drawable.a24, R.drawable.a25,
			R.drawable.a26, R.drawable.a27, R.drawable.a28, R.drawable.a29,
			R.drawable.a30, R.drawable.a31 };
	/**
	 * Becomes true on the first back press and goes back to false 2000 ms later from a timer
	 * thread; a second press while it is true exits.
	 */
	private Boolean isExit = false;
	/**
	 * Page views in pager order: home at 0, government at 1, overview at 2. The adapter, the tab
	 * clicks and onDestroy all rely on this order.
	 */
	private List<MainBaseView> mViews = new ArrayList<MainBaseView>();
	/**
	 * Request tag sent with both startup requests; an update response is only acted on when its
	 * tag equals this value.
	 */
	private int MAIN_ACTIVITY = 102;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so any override here that the superclass calls during its own
		// creation already sees a non-null context.
		context = this;
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"MH_SHARED", Context.MODE_PRIVATE);
		// mobileUrl is an inherited field; it becomes the empty string when the preference has
		// never been saved.
		mobileUrl = sharedPreferences.getString("MH_MOBILE_URL", "");

	}

	@SuppressLint("NewApi")
	protected void findViews() { // 查找控件
		super.findViews();
		setTitleVisble(false);
	}

	protected void initViews() { // 初始化相关数据
		initALLView();
		regMainListeners();
	}

	@Override
	public void initReq() {
		// Both requests go out asynchronously, and their replies can arrive in either order; each
		// is handled separately in onReceiveAsyncResponse.
		GetTodayWeatherRequest getCurrentDayWeatherRequest = new GetTodayWeatherRequest();
		asyncSendRequest(getCurrentDayWeatherRequest, MAIN_ACTIVITY);
		CheckUpdateVersionRequest checkUpdateVersionRequest=new CheckUpdateVersionRequest();
		checkUpdateVersionRequest.setDeviceId(UtilString.getIMIE(context));
		// The installed versionCode is sent as text; it is 0 if the package lookup fails.
		checkUpdateVersionRequest.setVersion(""+getCurrentVersionCode());
		asyncSendRequest(checkUpdateVersionRequest, MAIN_ACTIVITY);
		
	}

	private void initALLView() { // 初始化所有view，并设置相关监听
		setContentView(R.layout.main1_layout);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		pager = (NoScrollViewPager) findViewById(R.id.viewPager);
		mMain = (LinearLayout) findViewById(R.id.id_tab_chat);
		mGovernment = (LinearLayout) findViewById(R.id.id_tab_government);
		mOverview = (LinearLayout) findViewById(R.id.id_tab_overview);
		mMainImg = (ImageView) findViewById(R.id.id_tab_chat_btn);
		mGovernmentImg = (ImageView) findViewById(R.id.id_tab_government_btn);
		mOverviewImg = (ImageView) findViewById(R.id.id_tab_overview_btn);
		tvHome = (TextView) findViewById(R.id.tv_tab_home);
		tvGovernment = (TextView) findViewById(R.id.tv_tab_government);
		tvOverview = (TextView) findViewById(R.id.tv_tab_overview);

		ivSetting = (ImageView) findViewById(R.id.main_iv_setting);
		ivSearch = (ImageView) findViewById(R.id.main_iv_search);

		temperature = (TextView) findViewById(R.id.main_layout_weather_tv);
		ivWeather = (ImageView) findViewById(R.id.main_layout_weather_iv);

		mMain.setOnClickListener(this);
		mGovernment.setOnClickListener(this);
		mOverview.setOnClickListener(this);

		ViewPagerScroller scroller = new ViewPagerScroller(context);
		// A duration of 0 makes setCurrentItem jump to the page with no visible scroll animation.
		scroller.setScrollDuration(0);
		scroller.initViewPagerScroll(pager);// 这个是设置切换过渡时间为0毫秒
		// The empty listener makes the title bar consume taps without doing anything.
		rlTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mHomeView = new HomeView(context);
		mGovernmentView = new GovernmentView(context);
		mOverView = new OverView(context);
		mViews.add(mHomeView);
		mViews.add(mGovernmentView);
		mViews.add(mOverView);
		// The adapter never creates views; it adds and removes the same three instances from
		// mViews, so each page keeps its state while off screen.
		adapter = new PagerAdapter() {

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				View view = mViews.get(position);
				// The Integer position stored as tag is what onReceiveAsyncResponse later looks up
				// with pager.findViewWithTag(pager.getCurrentItem()); tag lookup compares with
				// equals, so the autoboxed index matches.
				view.setTag(position);
				container.addView(view);
				return view;
			}

			@Override
			public boolean isViewFromObject(View v, Object arg1) {
				return v == arg1;
			}

			@Override
			public int getCount() {
				return mViews.size();
			}
		};

		pager.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// All three tabs are first reset to their normal icon and grey text, so only the tapped
		// one ends up highlighted.
		clearSelection();
		switch (v.getId()) {
		case R.id.id_tab_chat:
			mMainImg.setImageResource(R.drawable.home_02);
			tvHome.setTextColor(Color.parseColor("#4B97F7"));
			// Index 0 is mHomeView because it was added to mViews first.
			pager.setCurrentItem(0);
			break;
		case R.id.id_tab_government:
			mGovernmentImg.setImageResource(R.drawable.service_02);
			tvGovernment.setTextColor(Color.parseColor("#4B97F7"));
			pager.setCurrentItem(1);
			break;
		case R.id.id_tab_overview:
			mOverviewImg.setImageResource(R.drawable.overview_02);
			tvOverview.setTextColor(Color.parseColor("#4B97F7"));
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	protected void regMainListeners() { // 注册相关监听
		// The slidingMenu and ll* views used below are inherited fields that super.regListeners
		// works with, so this call comes before the listeners are set on them.
		super.regListeners();
		ivSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				slidingMenu.showRightView();
			}
		});

		ivSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String url = AppContext.searchUrl;
				Intent intent = new Intent();
				intent.setClass(context, WebViewActivity.class);
				intent.putExtra("WEBVIEW_URL", url);
				context.startActivity(intent);
			}
		});

		// Each menu entry opens its screen and, where shown, logs the action label with the fixed
		// arguments 1 and 400.
		llbook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main1Activity.this, EditMenuItemActivity.class);
				startActivity(intent);
				AppContext.getInstance().sendWriteRequestLogReq("订阅", "", 1, 400);

			}
		});
		llfeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("WEBVIEW_URL", yjfkUrl);
				intent.setClass(Main1Activity.this, WebViewActivity.class);
				startActivity(intent);
				AppContext.getInstance().sendWriteRequestLogReq("意见反馈", "", 1, 400);

			}
		});
		llUser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getSharedPreferences("MH_SHARED",
						Context.MODE_PRIVATE);
				// A non-empty stored session id sends the user to the user center; an empty or
				// missing one sends them to the login page.
				String sessionid = sp.getString("MH_SESSIONID", "");
				// Logs the session id held by AppContext, which is read separately from the
				// preference used in the decision below.
				LogUtil.i("zptest", "session  "+AppContext.getInstance().getSessionId());
				String url;
				if(!sessionid.equals(""))
				{
					url=AppContext.userCenterUrl;
				}else
				{
					url=AppContext.loginUrl;
				}
				Intent intent = new Intent();
				intent.setClass(Main1Activity.this, WebViewActivity.class);
				intent.putExtra("WEBVIEW_URL", url);
				startActivity(intent);

			}
		});
		// setOnClickListener keeps only the last listener, so this one, which also returns the
		// sliding menu to its center view, is the one that runs for llfeedback.
		llfeedback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				slidingMenu.showCenterView();
				Intent intent = new Intent();
				intent.putExtra("WEBVIEW_URL", yjfkUrl);
				intent.setClass(Main1Activity.this, WebViewActivity.class);
				startActivity(intent);
				AppContext.getInstance().sendWriteRequestLogReq("意见反馈", "", 1, 400);

			}
		});
		llexit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(Main1Activity.this)
						.setTitle("提示")
						.setMessage("是否确认退出")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0,
											int arg1) {
										// Order on confirm: register as guest, wipe stored web
										// data and cookies, close the activity, then kill the
										// whole process.
										registerFromMaster("SmartMHGuest");
										cleanCookieAndSp();
										finish();
										android.os.Process.killProcess(android.os.Process.myPid());
									}
								}).setNegativeButton("取消", null).show();
			}
		});
		llRightAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main1Activity.this, AboutActivity.class);
				startActivity(intent);
				AppContext.getInstance().sendWriteRequestLogReq("关于", "", 1, 400);
				slidingMenu.showCenterView();

			}
		});
		llYourcustom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Main1Activity.this, CustomActivity.class);
				startActivity(intent);
				AppContext.getInstance().sendWriteRequestLogReq("为您定制", "", 1, 400);

			}
		});

	}

	@Override
	public void onBackPressed() {
		exitByTwoClick();
	}

	/**
	 * First press: show a hint and start a one-shot Timer that clears isExit after 2000 ms, then
	 * cancels itself. A second press before then calls exit(); a press after the reset only shows
	 * the hint again.
	 */
	private void exitByTwoClick() {
		Timer tExit = null;
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			final Timer timer = tExit;
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
					timer.cancel();
				}
			}, 2000); // 2秒后重置退出标记

		} else {
			exit();
		}
	}

	/**
	 * Closes the activity and stops location updates; unlike the menu's exit entry it neither
	 * clears cookies nor kills the process.
	 */
	private void exit() {
		finish();
		AppContext.getInstance().unRegisterLocationListener();
		AppContext.getInstance().getmLocationClient().stop();
	}

	@Override
	protected void onReceiveAsyncResponse(Response resp, Request request,
			int tag) {
		super.onReceiveAsyncResponse(resp, request, tag);
		// Only the page now on screen gets the response; off-screen pages never see it.
		View view = pager.findViewWithTag(pager.getCurrentItem());
		if(view instanceof MainBaseView)
		{
			MainBaseView temp = (MainBaseView) view;
			temp.onReceiveResponse(resp, request, tag);
		}

		if (resp instanceof GetTodayWeatherResponse) {
			final GetTodayWeatherResponse getCurrentDayWeatherResponse = (GetTodayWeatherResponse) resp;
			// Shown as "min℃/max℃", e.g. min 12 and max 20 give "12℃/20℃".
			temperature.setText(getCurrentDayWeatherResponse.getMinTemperature()
					+ "℃" + "/" + getCurrentDayWeatherResponse.getMaxTemperature()
					+ "℃");
			final String url = getCurrentDayWeatherResponse
					.getLink();
			// -1 stays when the icon id is not a number, and the range check below then leaves the
			// current icon unchanged.
			int id = -1;
			try {
				id = Integer.parseInt(getCurrentDayWeatherResponse
						.getIconId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// Valid ids are 0 to 31: "7" shows a7, while "32" or "-1" is skipped.
			if (id >= 0 && id < weatherID.length)
				ivWeather.setImageResource(weatherID[id]);
			OnClickListener myOnClickListener = new OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null or blank link makes a tap on the weather icon or the temperature do
					// nothing.
					if (url == null || "".equals(url.trim())) {
						return;
					} else {
						Intent intent = new Intent();
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("WEBVIEW_URL", url);
						startActivity(intent);
					}

				}

			};

			ivWeather.setOnClickListener(myOnClickListener);

			temperature.setOnClickListener(myOnClickListener);
		} else if(resp instanceof CheckUpdateVersionResponse &&tag == MAIN_ACTIVITY)
		{
			CheckUpdateVersionResponse checkUpdateVersionResponse= (CheckUpdateVersionResponse) resp;
			String newVersion=checkUpdateVersionResponse.getVersion();
			final boolean isForceUpdate=checkUpdateVersionResponse.isForceUpdate();
			final String downloadUrl=checkUpdateVersionResponse.getDownloadURL();
			LogUtil.i("zptest", "downloadUrl:"+downloadUrl+"   isForceUpdate:"+isForceUpdate+"  newVersion:"+newVersion);
			boolean shouldUpdate=false;
			final ArrayList<UpdateContent> updateContent=checkUpdateVersionResponse.getAppUpdateContentList();
			try {
				// A version string that is not a number is logged and leaves shouldUpdate false,
				// so no prompt appears.
				shouldUpdate=checkVersionCode(Integer.parseInt(newVersion));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			
			if(shouldUpdate)
			{
				hintUpdate(downloadUrl, isForceUpdate,updateContent);
			}
		}

	}

	/**
	 * Puts all three tabs back to their unselected icon and grey text.
	 */
	private void clearSelection() {
		mMainImg.setImageResource(R.drawable.home_01);
		tvHome.setTextColor(context.getResources().getColor(R.color.ccc));
		mGovernmentImg.setImageResource(R.drawable.service_01);
		tvGovernment.setTextColor(context.getResources().getColor(R.color.ccc));
		mOverviewImg.setImageResource(R.drawable.overview_01);
		tvOverview.setTextColor(context.getResources().getColor(R.color.ccc));
	}
	/**
	 * Returns the installed package's versionCode, or 0 if the lookup throws.
	 */
	private int getCurrentVersionCode()
	{
		int versionCode=0;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * Returns true only when the server code is strictly greater than the installed one, e.g. 15
	 * against 14; an equal code or a failed lookup gives false.
	 */
	private boolean checkVersionCode(int newVersionCode)
	{
		boolean isNewer=false;
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			int versionCode = info.versionCode;
			System.out.println(versionCode+"----------versionCode");
			System.out.println(newVersionCode+"----------newVersionCode");
			if(newVersionCode>versionCode)
			{
				isNewer=true;
			}
		} catch (Exception e) {
		}
		return isNewer;
	}
	/**
	 * Lists each update note on its own line, joined with "\r\n"; a null list leaves the message
	 * empty. A forced update makes the dialog impossible to dismiss with back or an outside tap,
	 * and both refusing it and a missing download link then call exit().
	 */
	private void hintUpdate(final String downloadUrl,final boolean isForceUpdate,ArrayList<UpdateContent> updateContents)
	{
		 StringBuffer sbContent=new StringBuffer();
		 if(updateContents!=null)
		 {
			 for(int i=0;i<updateContents.size();i++)
			 {
				 sbContent.append(updateContents.get(i).getContent() +"\r\n" );
			 }
		 }
		 new AlertDialog.Builder(Main1Activity.this).setTitle("有新版本啦！").setMessage(""+sbContent)
		 .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (downloadUrl == null || "".equals(downloadUrl.trim())) {
					Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
					if(isForceUpdate)
					{
						exit();
					}
					return;
				} else {
					Downloader downloader=new Downloader(Main1Activity.this,downloadUrl);
					downloader.startDownlod();
					
				}
			}
		}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(isForceUpdate)
				{
					exit();
				}
			}
		}).setCancelable(!isForceUpdate).show();
	}
	/**
	 * Clears the app's stored web data plus the cookie stores of both the platform WebView and the
	 * com.tencent.smtt SDK web view.
	 */
	private void cleanCookieAndSp(){ 
		AppContext.getInstance().getWebSp().cleanAll();
        CookieManager.getInstance().removeAllCookie();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookie();
	}
	@Override
	protected void onDestroy() {
		// Each page view is released before the list is emptied; the list must still hold them
		// while the pager exists.
		mHomeView.onDestroy();
		mGovernmentView.onDestroy();
		mOverView.onDestroy();
		mViews.clear();
		super.onDestroy();
	}
}
