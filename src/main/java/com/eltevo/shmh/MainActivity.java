/*
 * Runs the home screen: a weather summary, an auto-scrolling picture-news carousel and a menu
 * list, all fed by the AppContext singleton, which holds the cached menu and news and the
 * isRun/isDown flags. initReq sends five requests (weather, version check, visit log, menu list,
 * picture news), and onReceiveAsyncResponse turns each reply into view updates and writes fresh
 * data back to AppContext. Carousel paging is driven by delayed messages on mHandler; onResume
 * starts them and onPause clears them. Pressing back twice within two seconds, or refusing a
 * forced update, calls exit, which also stops the location client.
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
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.context.AppContext;
import com.eltevo.moudle.AppVisitLogRequest;
import com.eltevo.moudle.CheckUpdateVersionRequest;
import com.eltevo.moudle.CheckUpdateVersionResponse;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.GetMenuFullListRequest;
import com.eltevo.moudle.GetMenuFullListResponse;
import com.eltevo.moudle.GetPictureNewsRequest;
import com.eltevo.moudle.GetPictureNewsResponse;
import com.eltevo.moudle.GetTodayWeatherRequest;
import com.eltevo.moudle.GetTodayWeatherResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.download.Downloader;
import com.eltevo.shmh.mode.MenuInfo;
import com.eltevo.shmh.mode.PicNews;
import com.eltevo.shmh.mode.UpdateContent;
import com.eltevo.shmh.util.UtilString;
import com.eltevo.shmh.view.InfiniteLoopViewPager;
import com.eltevo.shmh.view.InfiniteLoopViewPagerAdapter;
import com.eltevo.shmh.view.MyPagerAdapter;
import com.eltevo.shmh.view.MyViewPager;
import com.eltevo.shmh.view.PointWidget;
import com.eltevo.shmh.view.PullToRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {
	private ImageView ivSetting;

	private ListView menuLv;
	private PullToRefreshView pullToRefreshView;
	private TextView temperature;
	private ImageView ivWeather;
	/**
	 * Weather icons indexed by the numeric icon id in the weather reply; 32 entries, so only ids 0
	 * to 31 change the image.
	 */
	private int[] weatherID = { R.drawable.a0, R.drawable.a1, R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5, R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9, R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13, R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17, R.drawable.a18,
			R.drawable.a19, R.drawable.a20, R.drawable.a21, R.drawable.a22, R.drawable.a23, R.drawable.a24, R.drawable.a25, R.drawable.a26, R.drawable.a27, R.drawable.a28, R.drawable.a29, R.drawable.a30, R.drawable.a31 };

	private MenuListAdapter menuLvAdapter;
	private List<MenuInfo> menuInfo;

	private ImageView ivSearch;

	private Boolean isExit = false;

	private AlertDialog alertDialog;
	private InfiniteLoopViewPager viewPager;
	private PointWidget viewPage_ponit;

	private InfiniteLoopViewPagerAdapter pagerAdapter;

	private List<PicNews> picNews;
	/**
	 * Delay in milliseconds between automatic carousel page turns.
	 */
	private int sleepTime = 3000;
	/**
	 * Tag passed with most requests so their replies, and failures, can be told apart in
	 * onReceiveAsyncResponse.
	 */
	private int MAIN_ACTIVITY = 102;
	private Context context;
	private AppContext ac = AppContext.getInstance();

	/**
	 * Drives the carousel. Message 0 advances one page and re-posts itself; message 1 only
	 * re-posts. Re-posting happens only while ac.isRun is true and ac.isDown is false, so either
	 * flag ends the loop.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// With zero or one picture there is nothing to scroll, so the message is dropped and
			// the loop stops.
			if (picNews == null || picNews.size() <= 1) return;
			switch (msg.what) {
			case 0:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				if (ac.isRun && !ac.isDown) sendEmptyMessageDelayed(0, sleepTime);
				break;
			case 1:
				if (ac.isRun && !ac.isDown) sendEmptyMessageDelayed(0, sleepTime);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;

		super.onCreate(savedInstanceState);
		// mobileUrl is an inherited field; both values come from the same private preferences
		// file, with an empty string when absent.
		SharedPreferences preference = getSharedPreferences("MH_SHARED", MODE_PRIVATE);
		String userid = preference.getString("MH_USERID", "");
		mobileUrl = preference.getString("MH_MOBILE_URL", "");
		// A missing or empty stored user id registers the session as the guest account.
		if(userid!=null&&!userid.equals(""))
			registerFromMaster(userid);
		else
		registerFromMaster("SmartMHGuest");
	}

	@SuppressLint("NewApi")
	@Override
	protected void findViews() {
		super.findViews();
		// The home layout hides the shared title bar.
		setTitleVisble(false);
	}
	
	@Override
	protected void initViews() {
		// Views must be looked up first, because every later step dereferences them.
		// initMenuInfoListView must run before startViewpage, which uses the adapter it creates.
		initALLView();
		regMainListeners();
		startPicNewsViewpage();
		initMenuInfoListView();
		startViewpage();
	}

	private void initViewPagePonit() {
		viewPage_ponit.setPointPadding(3, 0, 3, 0);
		viewPage_ponit.setPointSize(15, 15);
		// One dot per picture; assumes picNews is non-null, which both callers check or have just
		// assigned.
		viewPage_ponit.setPointCount(picNews.size());
	}

	protected void regMainListeners() {
		super.regListeners();
		ivSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slidingMenu.showRightView();
			}
		});
		ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = AppContext.searchUrl;
				Intent intent = new Intent();
				intent.setClass(context, WebViewActivity.class);
				Log.i("zptest", url);
				intent.putExtra("WEBVIEW_URL", url);
				context.startActivity(intent);
			}
		});
		pullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pulling down repeats every startup request; the header spinner is closed when
				// the menu reply or a tagged failure arrives.
				initReq();
			}
		});

	}

	@Override
	protected void initReq() {
		GetTodayWeatherRequest getCurrentDayWeatherRequest = new GetTodayWeatherRequest();
		asyncSendRequest(getCurrentDayWeatherRequest, MAIN_ACTIVITY);
		Log.i("xiajun", "eeeeeee");
		CheckUpdateVersionRequest checkUpdateVersionRequest = new CheckUpdateVersionRequest();
		// Server version checks compare against the installed versionCode, sent as a decimal
		// string.
		checkUpdateVersionRequest.setDeviceId(UtilString.getIMIE(context));
		checkUpdateVersionRequest.setVersion(getCurrentVersionCode() + "");
		asyncSendRequest(checkUpdateVersionRequest, MAIN_ACTIVITY);
		 AppVisitLogRequest appVisitLogRequest = new AppVisitLogRequest();
		 appVisitLogRequest.setDeviceId(UtilString.getIMIE(this));
		 // Sent without the MAIN_ACTIVITY tag, so no branch of the response handler reacts to it.
		 asyncSendRequest(appVisitLogRequest);
		GetMenuFullListRequest getMenuFullListRequest = new GetMenuFullListRequest();
		asyncSendRequest(getMenuFullListRequest, MAIN_ACTIVITY);
		GetPictureNewsRequest getPictureNewsRequest = new GetPictureNewsRequest();
		asyncSendRequest(getPictureNewsRequest, MAIN_ACTIVITY);
	}

	@SuppressLint("NewApi")
	private void initALLView() {
		setContentView(R.layout.main_layout);
		viewPage_ponit = (PointWidget) findViewById(R.id.home_adv_ponit);
		temperature = (TextView) findViewById(R.id.main_layout_weather_tv);
		ivWeather = (ImageView) findViewById(R.id.main_layout_weather_iv);
		menuLv = (ListView) findViewById(R.id.listview);
		menuLv.setOverScrollMode(View.OVER_SCROLL_NEVER);
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Only pull-down refresh is used; the footer pull is turned off.
		pullToRefreshView.setmFooterable(false);
		ivSetting = (ImageView) findViewById(R.id.main_iv_setting);
		ivSearch = (ImageView) findViewById(R.id.main_iv_search);
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.pager);

	}

	protected void initMenuInfoListView() {
		// Starts from the menu cached in AppContext; the server reply later merges into it.
		menuInfo = ac.getMenuInfo();
		menuLvAdapter = new MenuListAdapter(this, menuInfo);
		menuLv.setAdapter(menuLvAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ac.isRun = true;
		// The adapter exists only after initMenuInfoListView has run, so until then resume neither
		// refreshes the list nor starts the carousel.
		if (menuLvAdapter != null) {
			startViewpage();
			// Schedules the first page turn 3000 ms after the screen becomes visible.
			mHandler.sendEmptyMessageDelayed(0, sleepTime);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ac.isRun = false;
		// Clears every pending carousel message. Together with isRun = false, this keeps the loop
		// from restarting while the screen is hidden.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 更新界面
	 */
	private void startViewpage() {
		// Rebinds the list to whatever menu AppContext currently holds, picking up changes made
		// while the screen was away.
		menuLvAdapter.setList(ac.getMenuInfo());
		menuLvAdapter.notifyDataSetChanged();

	}

	private void startPicNewsViewpage() {
		// Shows cached news straight away if a previous reply stored any; otherwise the carousel
		// waits for the picture-news reply.
		picNews = ac.getNewsPicture();
		if (picNews != null) {
			pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdatper(this));
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			pagerAdapter.notifyDataSetChanged();
			initViewPagePonit();
		}
	}

	private class MyOnPageChangeListener implements MyViewPager.OnPageChangeListener {

		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_DRAGGING = 1;
		public static final int SCROLL_STATE_SETTLING = 2;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_DRAGGING:

				break;
			case SCROLL_STATE_SETTLING:
				break;

			default:
				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// 设置底部标题点
			if (pagerAdapter.getRealCount() != 0) {
				// Maps the pager's ever-growing position back onto the real pictures. With 3
				// pictures, position 7 gives 7 % 3 = 1, lighting the second dot. The zero check
				// avoids division by zero when the list is empty.
				int realPosition = position % pagerAdapter.getRealCount();
				viewPage_ponit.setPoint(realPosition);
			}
		}
	}

	/**
	 * Supplies one page per picture-news item; the infinite-loop wrapper is given this adapter as
	 * its source.
	 */
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		ImageLoader imageLoader;
		DisplayImageOptions options;
		private ImageLoadingListener animateFirstListener;
		private Context context;

		public MyLoopViewPagerAdatper(Context context) {
			this.context = context;
			animateFirstListener = new AnimateFirstDisplayListener(context);
			imageLoader = AppContext.getInstance().getImageLoader();
			// Images are cached in memory and on disc; resource id 0 is used for the loading,
			// empty and failed placeholders.
			options = new DisplayImageOptions.Builder().showImageOnLoading(0).showImageForEmptyUri(0).showImageOnFail(0).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public int getCount() {
			return picNews == null ? 0 : picNews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object) {
			view.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position indexes picNews directly, so it must lie in 0 to getCount() - 1.
			final PicNews advert = picNews.get(position);
			View convertView;
			convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.viewpager_item1, null);
			LinearLayout llback = (LinearLayout) convertView.findViewById(R.id.viewpager_news_item_ll);
			ImageView v = (ImageView) convertView.findViewById(R.id.viewpager_item_tupian);
			TextView tv = (TextView) convertView.findViewById(R.id.viewpager_item_tv_title);
			// The caption strip background is drawn at alpha 120 of 255, so the picture shows
			// through it.
			llback.getBackground().setAlpha(120);
			tv.setText(advert.getTitle());
			imageLoader.displayImage(advert.getPictureUrl(), v, options);
			v.setTag(advert.getPictureUrl());
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = advert.getDetailUrl();
					// Only a non-blank detail URL opens the in-app browser; tapping an item
					// without one does nothing.
					if (url != null && !"".equals(url.trim())) {
						Intent intent = new Intent();
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("WEBVIEW_URL", url);
						context.startActivity(intent);
					}
				}
			});
			container.addView(convertView);
			return convertView;
		}

	}

	@SuppressLint("NewApi")
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance. An image URI fades in only on its
		 * first successful load in the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		private Context context;

		public AnimateFirstDisplayListener(Context context) {
			this.context = context;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 ms.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		exitByTwoClick();
	}

	private void exitByTwoClick() {
		Timer tExit = null;
		// The first press arms the flag and shows a toast. A second press before the 2000 ms timer
		// clears the flag exits. The timer cancels itself after resetting the flag, ending its
		// thread.
		if (isExit == false) {
			isExit = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			final Timer timer = tExit;
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			exit();
		}
	}

	public void reSendCheckreq() {
		// A new dialog is built only when none is showing, so repeated failures do not stack
		// dialogs. Retry resends all five startup requests.
		if (alertDialog == null || !alertDialog.isShowing()) alertDialog = new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("网络不给力，请检查您的网络是否连接正常").setPositiveButton("重试", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initReq();
			}
		}).setNegativeButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				exit();
			}
		}).show();

	}

	private void exit() {
		// After finishing the activity, location updates are unregistered and the location client
		// stopped.
		finish();
		AppContext.getInstance().unRegisterLocationListener();
		AppContext.getInstance().getmLocationClient().stop();
	}

	/**
	 * 回调主方法
	 */
	@Override
	protected void onReceiveAsyncResponse(Response resp, Request req, int tag) {
		super.onReceiveAsyncResponse(resp, req, tag);
		if (resp instanceof GetTodayWeatherResponse) { // 天气信息
			Log.i("xiajun", "123123123");
			final GetTodayWeatherResponse getCurrentDayWeatherResponse = (GetTodayWeatherResponse) resp;
			// Shows the range as min then max; for example 3 and 10 give "3℃/10℃".
			temperature.setText(getCurrentDayWeatherResponse.getMinTemperature() + "℃/" + getCurrentDayWeatherResponse.getMaxTemperature() + "℃");
			final String url = getCurrentDayWeatherResponse.getLink();
			int iconId = -1;
			try {
				// A non-numeric icon id leaves iconId at -1, so the icon keeps its previous image.
				iconId = Integer.parseInt(getCurrentDayWeatherResponse.getIconId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (iconId >= 0 && iconId < weatherID.length) ivWeather.setImageResource(weatherID[iconId]);
			// One listener serves both the icon and the temperature text; it opens the weather
			// link only when the link is non-blank.
			View.OnClickListener myOnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (url != null && !"".equals(url.trim())) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, WebViewActivity.class);
						intent.putExtra("WEBVIEW_URL", url);
						startActivity(intent);
					}

				}
			};
			ivWeather.setOnClickListener(myOnClickListener);
			temperature.setOnClickListener(myOnClickListener);
		} else if (resp instanceof GetMenuFullListResponse) {// 功能列表存储
			pullToRefreshView.onHeaderRefreshComplete();
			GetMenuFullListResponse getCurrentDayWeatherResponse = (GetMenuFullListResponse) resp;
			// Merges the server menu into the local one, keeping local fields such as
			// showInMainScreen. Example: local [A v1, B v2] and server [A v2, C v1] gives B
			// removed, A updated to v2 with showNew set, and C appended hidden and not new.
			if (menuInfo != null && menuInfo.size() > 0) {
				List<MenuInfo> templist = getCurrentDayWeatherResponse.getMenuInfos();
				List<MenuInfo> tempRemoveList = new ArrayList<MenuInfo>();
				// Reloads from AppContext, so the merge works on the stored list, not on this
				// field's earlier value.
				menuInfo = ac.getMenuInfo();
				Log.i("zptest", menuInfo.size() + "");
				for (MenuInfo mi : menuInfo) {
					// Matching uses MenuInfo equality through contains and indexOf, not the
					// version number.
					if (!templist.contains(mi)) tempRemoveList.add(mi);
				}
				menuInfo.removeAll(tempRemoveList);
				for (int i = 0; i < templist.size(); i++) {
					MenuInfo temp = templist.get(i);
					int index = menuInfo.indexOf(templist.get(i));
					if (index >= 0) {
						int oldVer = menuInfo.get(index).getMenuVersion();
						int newVer = temp.getMenuVersion();
						System.out.println("oldVer=========" + oldVer);
						System.out.println("newVer=========" + newVer);
						// Only a strictly higher server version marks the entry as new; the other
						// fields are copied over either way.
						if (oldVer < newVer) menuInfo.get(index).setShowNew(true);
						menuInfo.get(index).setMenuVersion(newVer);
						menuInfo.get(index).setTitle(temp.getTitle());
						menuInfo.get(index).setMenuIconURL(temp.getMenuIconURL());
						menuInfo.get(index).setModuleURL(temp.getModuleURL());
					} else {// 全新的
						temp.setShowInMainScreen(false);
						temp.setShowNew(false);
						menuInfo.add(temp);
					}
				}
				ac.setMenuInfo(menuInfo);
			} else {
				System.out.println("new123231=========menuInfo");
				// With no local menu, the server list is taken as is.
				menuInfo = getCurrentDayWeatherResponse.getMenuInfos();
				ac.setMenuInfo(menuInfo);
			}
			Log.i("zptest", "ffff" + menuInfo.size());
			menuLvAdapter.setList(menuInfo);
			menuLvAdapter.notifyDataSetChanged();
		} else if (resp instanceof GetPictureNewsResponse) {// 广告
			GetPictureNewsResponse getPictureNewsResponse = (GetPictureNewsResponse) resp;
			picNews = getPictureNewsResponse.getPicNews();
			ac.setNewsPicture(picNews);
			// Each reply rebuilds the carousel adapter and dots from the new list and stores the
			// list in AppContext.
			pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdatper(this));
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			pagerAdapter.notifyDataSetChanged();
			initViewPagePonit();
		} else if (resp instanceof CheckUpdateVersionResponse) {
			// Update prompts come only from checks sent by this activity with its own tag.
			if (tag == MAIN_ACTIVITY) {
				CheckUpdateVersionResponse checkUpdateVersionResponse = (CheckUpdateVersionResponse) resp;
				String newVersion = checkUpdateVersionResponse.getVersion();
				boolean isForceUpdate = checkUpdateVersionResponse.isForceUpdate();
				String downloadUrl = checkUpdateVersionResponse.getDownloadURL();
				boolean shouldUpdate = false;
				ArrayList<UpdateContent> updateContent = checkUpdateVersionResponse.getAppUpdateContentList();
				try {
					// A non-numeric version string leaves shouldUpdate false, so no prompt is
					// shown.
					shouldUpdate = checkVersionCode(Integer.parseInt(newVersion));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (shouldUpdate) hintUpdate(downloadUrl, isForceUpdate, updateContent);

			}
		} else if (resp instanceof FailResponse && tag == MAIN_ACTIVITY) {// 网络异常信息
			pullToRefreshView.onHeaderRefreshComplete();
			// Of all failure types, only NOT_FOUND opens the retry dialog; other failures just
			// stop the refresh spinner.
			if (((FailResponse) resp).getFailType() == FailResponse.FailType.NOT_FOUND) {
				reSendCheckreq();
			}
		}

	}

	private int getCurrentVersionCode() {
		int i = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			i = info.versionCode;
		} catch (Exception e) {

		}
		// Returns 0 when the package lookup throws.
		return i;
	}

	private boolean checkVersionCode(int newVersionCode) {
		boolean isNewer = false;
		int versionCode = 0;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionCode = info.versionCode;
			System.out.println(versionCode + "----------versionCode");
			System.out.println(newVersionCode + "----------newVersionCode");
			// Newer only when strictly greater. With 5 installed, "6" prompts and "5" does not. A
			// failed lookup throws before the comparison, so the result stays false.
			if (newVersionCode > versionCode) {
				isNewer = true;
			}
		} catch (Exception e) {

		}
		return isNewer;
	}

	private void hintUpdate(final String downloadUrl, final boolean isForceUpdate, ArrayList<UpdateContent> updateContents) {

		StringBuffer sbContent = new StringBuffer();
		if (updateContents != null) {
			for (int i = 0; i < updateContents.size(); i++) {
				// Each update note goes on its own line, ended with CRLF.
				sbContent.append(updateContents.get(i).getContent() + "\r\n");
			}
		}
		// A forced update makes the dialog non-cancelable, so the user must choose one of the two
		// buttons.
		new AlertDialog.Builder(this).setTitle("有新版本啦！").setMessage(sbContent + "").setCancelable(!isForceUpdate).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// A blank download URL shows a toast instead of downloading; under a forced update
				// the app then exits.
				if (downloadUrl != null && !"".equals(downloadUrl.trim())) {
					Downloader downloader = new Downloader(MainActivity.this, downloadUrl);
					downloader.startDownlod();
				} else {
					Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
					if (isForceUpdate) {// 强制更新
						exit();
					}
				}

			}
		}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {// 取消
					public void onClick(DialogInterface dialog, int which) {
						// Postponing is allowed only for optional updates; a forced update exits.
						if (isForceUpdate) {// 强制更新
							exit();
						}
					}
				}).show();
	}

}
