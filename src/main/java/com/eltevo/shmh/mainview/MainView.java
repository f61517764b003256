/*
 * Builds the home screen: a weather header, an auto-rotating picture carousel with a dot
 * indicator, and a pull-to-refresh menu list. The constructor inflates the layout, binds the view
 * fields, then fills the carousel and the list from data cached in AppContext. initReq sends the
 * weather, update-check, visit-log, menu and picture requests through the hosting BaseActivity.
 * Their answers come back through onReceiveResponse, which picks a branch by response type and
 * updates both the AppContext cache and the views. The carousel advances through mHandler messages
 * that reschedule themselves while the AppContext flags allow, and page changes move the dot
 * indicator.
 */
package com.eltevo.shmh.mainview;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import com.eltevo.shmh.BaseActivity;
import com.eltevo.shmh.MenuListAdapter;
import com.eltevo.shmh.R;
import com.eltevo.shmh.WebViewActivity;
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

public class MainView extends MainBaseView {
	private ImageView ivWeather,ivSetting,ivSearch;
	private InfiniteLoopViewPager viewPager;// 自动轮播的ViewPager
	private InfiniteLoopViewPagerAdapter pagerAdapter;//用于拓展可以使用到无限轮播的ViewPager的适配器
	private PointWidget viewPage_ponit;//广告页圆点布局
	private List<PicNews> picNews;//轮播广告集合
	private ListView menuLv;//模块列表
	private PullToRefreshView pullToRefreshView;//下拉刷新，上提加载
	private MenuListAdapter menuLvAdapter;//模块列表适配器
    private List<MenuInfo> menuInfo;// 模块信息
    /**
     * Maps the numeric icon id from the weather response to a drawable: id i shows a{i}. There are
     * 32 entries, so only ids 0 to 31 change the icon.
     */
    private int[] weatherID = new int[] { R.drawable.a0, R.drawable.a1,
			R.drawable.a2, R.drawable.a3, R.drawable.a4, R.drawable.a5,
			R.drawable.a6, R.drawable.a7, R.drawable.a8, R.drawable.a9,
			R.drawable.a10, R.drawable.a11, R.drawable.a12, R.drawable.a13,
			R.drawable.a14, R.drawable.a15, R.drawable.a16, R.drawable.a17,
			R.drawable.a18, R.drawable.a19, R.drawable.a20, R.drawable.a21,
			R.drawable.a22, R.drawable.a23, R.drawable.a24, R.drawable.a25,
			R.drawable.a26, R.drawable.a27, R.drawable.a28, R.drawable.a29,
			R.drawable.a30, R.drawable.a31 };
	private TextView temperature;// 显示温度

	private Boolean isExit = false;// 判断是否退出程序

	private BaseActivity activity;
	private Context context;
	/**
	 * Delay in milliseconds between two carousel advances scheduled by mHandler.
	 */
	private int sleepTime = 3000;
	/**
	 * Tag sent with every request except the visit log. The update-check and failure branches of
	 * onReceiveResponse react only to responses carrying this tag.
	 */
	private int MAIN_ACTIVITY = 102;
	/**
	 * Kept so reSendCheckreq can tell whether a retry dialog is already on screen.
	 */
	private AlertDialog alertDialog;
	private AppContext ac = AppContext.getInstance();

	/**
	 * The context must be a BaseActivity, or the cast throws ClassCastException. The layout is
	 * inflated before initViews because the view lookups need it.
	 */
	public MainView(Context context) {
		super(context);
		this.context = context;
		activity = (BaseActivity) context;
		inflate(R.layout.main_layout);
		initViews();
	}

	/**
	 * initALLView must run first, because the carousel and list setup use the view fields it
	 * assigns.
	 */
	protected void initViews() {
		initALLView();
		startPicNewsViewpage();
		initMenuInfoListView();
	}

	/**
	 * One dot per picture. It is only called after picNews has been set.
	 */
	private void initViewPagePonit() {
		viewPage_ponit.setPointPadding(3, 0, 3, 0);
		viewPage_ponit.setPointSize(15, 15);
		viewPage_ponit.setPointCount(picNews.size());
	}

	/**
	 * The version is sent as the installed versionCode in text form, for example 12 becomes "12",
	 * or "0" if the package lookup failed. The visit log goes out without the MAIN_ACTIVITY tag,
	 * so its response never matches the tag-guarded branches.
	 */
	protected void initReq() {
		// 获取天气
		GetTodayWeatherRequest getCurrentDayWeatherRequest = new GetTodayWeatherRequest();
		activity.asyncSendRequest(getCurrentDayWeatherRequest, MAIN_ACTIVITY);
		Log.i("xiajun", "eeeeeee");
		// 检查版本更新信息
		CheckUpdateVersionRequest checkUpdateVersionRequest = new CheckUpdateVersionRequest();
		checkUpdateVersionRequest.setDeviceId(UtilString.getIMIE(context));
		checkUpdateVersionRequest.setVersion("" + getCurrentVersionCode());
		activity.asyncSendRequest(checkUpdateVersionRequest, MAIN_ACTIVITY);
		
		//记录日志
		AppVisitLogRequest appVisitLogRequest = new AppVisitLogRequest();
		appVisitLogRequest.setDeviceId(UtilString
				.getIMIE(activity));
		activity.asyncSendRequest(appVisitLogRequest);

		// 初始化ListView
		GetMenuFullListRequest getMenuFullListRequest = new GetMenuFullListRequest();
		activity.asyncSendRequest(getMenuFullListRequest, MAIN_ACTIVITY);
		
		// 获取轮播咨讯
		GetPictureNewsRequest getPictureNewsRequest = new GetPictureNewsRequest();
		activity.asyncSendRequest(getPictureNewsRequest, MAIN_ACTIVITY);

	}

	@SuppressLint("NewApi")
	private void initALLView() {
		viewPage_ponit = (PointWidget) findViewById(R.id.home_adv_ponit);
		temperature = (TextView) findViewById(R.id.main_layout_weather_tv);
		ivWeather= (ImageView)findViewById(R.id.main_layout_weather_iv);
		menuLv = (ListView) findViewById(R.id.listview);
		// Turns off the list's over-scroll effect.
		menuLv.setOverScrollMode(LinearLayout.OVER_SCROLL_NEVER);
		
		pullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		pullToRefreshView.setmFooterable(false); // 设置上拉加载不可用   
		
		ivSetting = (ImageView)findViewById(R.id.main_iv_setting);
		ivSearch = (ImageView)findViewById(R.id.main_iv_search);
		
		viewPager = (InfiniteLoopViewPager) findViewById(R.id.pager);
	}

	// 初始化模块信息
	protected void initMenuInfoListView() {
		// Starts from the cached menu. The server answer later merges into or replaces this list.
		menuInfo = ac.getMenuInfo();
		menuLvAdapter = new MenuListAdapter(activity, menuInfo);
		menuLv.setAdapter(menuLvAdapter);
	}

	/**
	 * The carousel is only built here when cached pictures exist. Otherwise it waits for
	 * GetPictureNewsResponse, which repeats the same setup.
	 */
	private void startPicNewsViewpage() {
		picNews = ac.getNewsPicture();
		if (picNews != null) {
			pagerAdapter = new InfiniteLoopViewPagerAdapter(
					new MyLoopViewPagerAdatper(activity));
			// The pager receives mHandler together with the adapter.
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			pagerAdapter.notifyDataSetChanged();
			initViewPagePonit();
		}

	}
	/**
	 * 重新发送请求
	 */
	public void reSendCheckreq() {
		// A new dialog is built only when none is showing, so repeated failures do not stack
		// dialogs. "重试" reruns initReq, which resends all the requests, not just the one that
		// failed. "退出" only lets the dialog close.
		if (alertDialog == null || !alertDialog.isShowing()) {
			alertDialog = new AlertDialog.Builder(activity)
					.setTitle("温馨提示")
					.setMessage("网络不给力，请检查您的网络是否连接正常")
					.setPositiveButton("重试",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									initReq();
								}
							})
					.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
	}

	@Override
	public void onReceiveResponse(Response resp, Request request, int tag) {
		// The base class handles the response first, then this view's branches run.
		super.onReceiveResponse(resp, request, tag);
		// 天气的回应
		if (resp instanceof GetTodayWeatherResponse) {
			Log.i("xiajun", "123123123");
			GetTodayWeatherResponse getCurrentDayWeatherResponse = (GetTodayWeatherResponse) resp;
			// 设置温度
			temperature.setText(getCurrentDayWeatherResponse.getMinTemperature()
					+ "℃" + "/" + getCurrentDayWeatherResponse.getMaxTemperature()+ "℃" );
			// 获取天气链接和图标
			final String url = getCurrentDayWeatherResponse.getLink();
			// Starts at -1 so a non-numeric icon id fails the range check below and leaves the
			// current icon as it is. For example, "7" shows a7 and "32" is ignored.
			int iconId = -1;
			try {
				iconId = Integer.parseInt(getCurrentDayWeatherResponse.getIconId());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (iconId >= 0 && iconId < weatherID.length) {
				ivWeather.setImageResource(weatherID[iconId]);
			}
			// The icon and the temperature text share this listener. It opens the weather link in
			// WebViewActivity and does nothing when the link is blank. Each weather response
			// installs a new listener holding its own link.
			View.OnClickListener myOnClickListener = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (url == null || "".equals(url.trim())) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(activity, WebViewActivity.class);
					intent.putExtra("WEBVIEW_URL", url);
					startActivity(intent);
				}
			};
			ivWeather.setOnClickListener(myOnClickListener);
			temperature.setOnClickListener(myOnClickListener);
		}
		// 模块的回应
		else if (resp instanceof GetMenuFullListResponse) {
			//停止刷新的动画
			pullToRefreshView.onHeaderRefreshComplete();
			GetMenuFullListResponse getCurrentDayWeatherResponse = (GetMenuFullListResponse) resp;
			// With a non-empty cache, the server list is merged into the cached list instead of
			// replacing it, so local flags such as showInMainScreen survive the merge.
			if (menuInfo != null && menuInfo.size() > 0) {
				List<MenuInfo> templist = getCurrentDayWeatherResponse
						.getMenuInfos();
				List<MenuInfo> tempRemoveList  = new ArrayList<MenuInfo>();
				// Rereads the list from AppContext and merges into that instance.
				menuInfo = ac.getMenuInfo();
				Log.i("zptest", ""+menuInfo.size());
				//移除上一次有而这一次没有的菜单
				for (MenuInfo mi : menuInfo) {
					if (!templist.contains(mi)) {
						tempRemoveList.add(mi);
					}
				}
				menuInfo.removeAll(tempRemoveList);
				// For a matching item, the title, icon URL, module URL and version are copied from
				// the server. A version rise, for example from 3 to 4, sets showNew, and this loop
				// never clears it.
				for (int i = 0; i < templist.size(); i++) {
					MenuInfo temp = templist.get(i);
					int index = menuInfo.indexOf(templist.get(i));
					if (index >= 0) {
						int oldVer = menuInfo.get(index).getMenuVersion();
						int newVer = temp.getMenuVersion();
						System.out.println("oldVer=========" + oldVer);
						System.out.println("newVer=========" + newVer);
						if (oldVer < newVer) {
							menuInfo.get(index).setShowNew(true);
						}
						menuInfo.get(index).setMenuVersion(newVer);
						menuInfo.get(index).setTitle(temp.getTitle());
						menuInfo.get(index).setMenuIconURL(temp.getMenuIconURL());
						menuInfo.get(index).setModuleURL(temp.getModuleURL());
					} else {
						// Items the server adds for the first time are appended at the end, hidden
						// from the main screen and not marked new.
						temp.setShowInMainScreen(false);
						temp.setShowNew(false);
						menuInfo.add(temp);
					}

				}
				ac.setMenuInfo(menuInfo);

			} else {
				System.out.println("new123231=========" + "menuInfo");
				// First load: the server list is taken as it is and cached.
				menuInfo = getCurrentDayWeatherResponse.getMenuInfos();
				ac.setMenuInfo(menuInfo);
			}
			Log.i("zptest", "ffff"+menuInfo.size());
			// The adapter is given the merged list and then told to redraw.
			menuLvAdapter.setList(menuInfo);
			menuLvAdapter.notifyDataSetChanged();
		}
		// 轮播图片
		else if (resp instanceof GetPictureNewsResponse) {
			
			GetPictureNewsResponse getPictureNewsResponse = (GetPictureNewsResponse) resp;
			// Each response replaces the cached pictures, then rebuilds the adapter and the dot
			// indicator exactly as startPicNewsViewpage does.
			picNews = getPictureNewsResponse.getPicNews();
			ac.setNewsPicture(picNews);
			pagerAdapter = new InfiniteLoopViewPagerAdapter(new MyLoopViewPagerAdatper(
					activity));
			viewPager.setInfinateAdapter(mHandler, pagerAdapter);
			viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			pagerAdapter.notifyDataSetChanged();
			initViewPagePonit();
		}
		// 更新提示

		else if (resp instanceof CheckUpdateVersionResponse
				&& tag == MAIN_ACTIVITY) {
			CheckUpdateVersionResponse checkUpdateVersionResponse = (CheckUpdateVersionResponse) resp;
			String newVersion = checkUpdateVersionResponse.getVersion();
			boolean isForceUpdate = checkUpdateVersionResponse
					.isForceUpdate();
			String downloadUrl = checkUpdateVersionResponse.getDownloadURL();
			boolean shouldUpdate = false;
			ArrayList<UpdateContent> updateContent = checkUpdateVersionResponse.getAppUpdateContentList();
			// A non-numeric version string keeps shouldUpdate false. For example, server "15"
			// against installed 14 shows the update dialog.
			try {
				shouldUpdate = checkVersionCode(Integer.parseInt(newVersion));
			} catch (NumberFormatException e) {

				e.printStackTrace();
			}
			if (shouldUpdate) {
				hintUpdate(downloadUrl, isForceUpdate, updateContent);
			}
		} else if (resp instanceof FailResponse && tag == MAIN_ACTIVITY) {
			// Only NOT_FOUND failures carrying this view's tag open the retry dialog.
			if (((FailResponse) resp).getFailType() == FailResponse.FailType.NOT_FOUND) {
				reSendCheckreq();
			}
		}
	}

	/**
	 * Returns 0 when the package lookup throws.
	 */
	private int getCurrentVersionCode() {
		int i = 0;
		try {
			PackageManager manager = activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
					0);
			i = info.versionCode;
		} catch (Exception e) {

		}
		return i;
	}
	/**
	 * Only a strictly higher server code counts as newer. An equal code, or a failed package
	 * lookup, gives false.
	 */
	private boolean checkVersionCode(int newVersionCode) {

		int versionCode;
		boolean isNewer = false;
		try {
			PackageManager manager = this.activity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					this.activity.getPackageName(), 0);
			versionCode = info.versionCode;
			System.out.println(versionCode + "----------versionCode");
			System.out.println(newVersionCode + "----------newVersionCode");
			if (newVersionCode > versionCode) {
				isNewer = true;
			}
		} catch (Exception e) {

		}
		return isNewer;
	}
	private void hintUpdate(final String downloadUrl,final boolean isForceUpdate,
			ArrayList<UpdateContent> updateContents) {
		// Each update note is followed by CRLF. A null list leaves the message empty.
		StringBuffer sbContent = new StringBuffer();
		if (updateContents != null) {
			for (int i = 0; i < updateContents.size(); i++) {
				sbContent.append(updateContents.get(i).getContent()+"\r\n");
			}
		}
		new AlertDialog.Builder(activity).setTitle("有新版本啦！")
				.setMessage(sbContent + "")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A blank download URL shows a toast and starts no download. Otherwise
						// Downloader fetches from the URL.
						if (downloadUrl == null || "".equals(downloadUrl.trim())) {
							Toast.makeText(context, "下载地址不存在", Toast.LENGTH_SHORT).show();
							if (isForceUpdate) {
							}
							return;
						}
						Downloader downloader = new Downloader(activity,
								downloadUrl);
						downloader.startDownlod();
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For a non-forced update, "以后再说" runs initALLView again, rebinding the
						// view fields. For a forced update the button only closes the dialog.
						if (!isForceUpdate) {
							initALLView();
						}
					}
				}).show();
	}
	// 图片首次加载完成时淡入显示
	@SuppressLint("NewApi")
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every listener instance. A URI fades in only the first time
		 * it completes while the process lives. The list is synchronized because callbacks may
		 * arrive from more than one thread.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		private Context context;

		public AnimateFirstDisplayListener(Context context) {
			this.context = context;
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Image views that received no bitmap are skipped.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Message 0 advances the carousel one page and schedules another 0 after sleepTime. Message 1
	 * only schedules, so it starts rotation without moving a page. Scheduling happens only while
	 * ac.isRun is true and ac.isDown is false. With zero or one picture every message is dropped,
	 * which stops rotation.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (picNews == null || picNews.size() <= 1) {
				return;
			}
			switch (msg.what) {
			// 每三秒轮转一下
			case 0:
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				if(ac.isRun&&!ac.isDown){
					sendEmptyMessageDelayed(0,
							sleepTime);
				}
					break;
			case 1:
				if(ac.isRun&&!ac.isDown){
					sendEmptyMessageDelayed(0,
							sleepTime);
				}
				break;
			}
		}
	};

	// 轮播广告的适配器
	private class MyLoopViewPagerAdatper extends MyPagerAdapter {

		DisplayImageOptions options;

		ImageLoadingListener animateFirstListener;
		ImageLoader imageLoader;
		private Context context;

		public MyLoopViewPagerAdatper(Context context) {
			this.context = context;
			animateFirstListener = new AnimateFirstDisplayListener(context);
			imageLoader = AppContext.getInstance().getImageLoader();
			// Loaded pictures are cached in memory and on disc.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(0)
					.showImageForEmptyUri(0)
					.showImageOnFail(0).cacheInMemory(true).cacheOnDisc(true)
					.considerExifParams(true)
					.displayer(new RoundedBitmapDisplayer(0)).build();
		}

		@Override
		public int getCount() {
			// The number of real pictures, read from picNews at call time, so a replaced list is
			// picked up.
			return picNews == null ? 0 : picNews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(((View) object));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Looks up the picture for this position in the current picNews list.
			final PicNews advert = picNews
					.get(position);
			View convertView = LayoutInflater.from(activity).inflate(
					R.layout.viewpager_item1, null);
			LinearLayout llback = (LinearLayout) convertView
					.findViewById(R.id.viewpager_news_item_ll);
			ImageView v = (ImageView) convertView
					.findViewById(R.id.viewpager_item_tupian);
			TextView tv = (TextView) convertView.findViewById(R.id.viewpager_item_tv_title);
			// An alpha of 120 out of 255 makes the title strip's background semi-transparent.
			llback.getBackground().setAlpha(120);
			tv.setText(advert.getTitle());
			imageLoader.displayImage(advert.getPictureUrl(),
					v, options);
			// The view's tag holds the picture URL.
			v.setTag(advert.getPictureUrl());
			// A blank detail URL makes a tap do nothing. Otherwise the detail page opens in
			// WebViewActivity.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = advert.getDetailUrl();
					if (url == null || "".equals(url.trim())) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(context, WebViewActivity.class);
					intent.putExtra("WEBVIEW_URL", url);
					context.startActivity(intent);
				}
			});
			// The same view is added to the container and returned, so the identity check in
			// isViewFromObject matches it.
			container.addView(convertView);

			return convertView;
		}

	}

	private class MyOnPageChangeListener implements MyViewPager.OnPageChangeListener {

		/**
		 * The three constants are the scroll-state values handled in onPageScrollStateChanged, and
		 * each of its branches takes no action.
		 */
		public static final int SCROLL_STATE_IDLE = 0;
		public static final int SCROLL_STATE_DRAGGING = 1;
		public static final int SCROLL_STATE_SETTLING = 2;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case SCROLL_STATE_DRAGGING:
				break;
			case SCROLL_STATE_IDLE:
				break;
			case SCROLL_STATE_SETTLING:

				break;
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Guards the modulo below against division by zero when there are no pictures.
			if (pagerAdapter.getRealCount() == 0) {
				return;
			}
			// Maps the looping pager position onto a dot. For example, with 4 pictures, position 9
			// lights dot 1.
			int realPosition = position % pagerAdapter.getRealCount();
			viewPage_ponit.setPoint(realPosition);
		}

	}
	
}
