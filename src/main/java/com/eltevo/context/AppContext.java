package com.eltevo.context;

import android.app.Application;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.eltevo.WebSp;
import com.eltevo.json.client.Client;
import com.eltevo.moudle.WriteRequestLogRequest;
import com.eltevo.pushservice.NotificationService;
import com.eltevo.pushservice.WebPushRegist;
import com.eltevo.pushservice.connect.Connect;
import com.eltevo.shmh.mode.MenuInfo;
import com.eltevo.shmh.mode.PicNews;
import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.util.UtilSaveDate;
import com.eltevo.stub.PortalServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: the server addresses, the shared HTTP client and image loader, the saved menu
 * and picture news, and the login and VPN state of this run.
 */
public class AppContext extends Application {

	/** The settings file (assets) the server addresses are read from. */
	public static final String SETTINGS = "portal.properties";
	/** The app server (host:port) that "{server}" stands for in the settings. */
	public static String server;

	public static String baseUrl;
	public static String baseloginUrl;
	public static String mainUrl;
	public static String governMentUrl;
	public static String overUrl;
	public static String searchUrl;
	public static String userCenterUrl;
	public static String loginUrl;
	public static String pushRegUrl;
	public static String sealUrl;
	public static String yjfkUrl;
	public static String deskUrl;

	private static AppContext instance;

	public boolean isRun;
	public boolean isDown;

	private Client client;
	private WebSp webSp;
	private LocationClient mLocationClient;
	private List<MenuInfo> menuInfo;
	private List<PicNews> newsPicture;
	private String userId;
	private String sessionId;
	private boolean initVpn;
	private boolean signVpnSuccess;
	private final List<LoginListener> listeners = new CopyOnWriteArrayList<LoginListener>();

	public interface LoginListener {
		void onLogin(String userId);

		void onLoginOut(String userId);
	}

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		readSettings();
		client = new Client();
		webSp = new WebSp(this);
		mLocationClient = new LocationClient(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		// Each new push token is registered with the push web platform for this user.
		Connect.setGetToken(new Connect.INotificationMessageToken() {
			public void getToken(String token) {
				new WebPushRegist(pushRegUrl, getPackageName(), "examplevendor", userId, token).startRequest();
			}
		});
		startService(new Intent(this, NotificationService.class));
	}

	/**
	 * Reads the server addresses. In each, "{server}" stands for the setting "server" (host:port);
	 * "stand-in" there starts the loopback stand-in of the app's server and uses its address.
	 */
	private void readSettings() {
		Properties settings = new Properties();
		try {
			InputStream in = getAssets().open(SETTINGS);
			settings.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			LogUtil.e("AppContext", "no " + SETTINGS, e);
		}
		server = settings.getProperty("server", "");
		if ("stand-in".equals(server)) {
			server = PortalServer.start();
		}
		baseUrl = setting(settings, "baseUrl");
		baseloginUrl = setting(settings, "baseloginUrl");
		mainUrl = setting(settings, "mainUrl");
		governMentUrl = setting(settings, "governMentUrl");
		overUrl = setting(settings, "overUrl");
		searchUrl = setting(settings, "searchUrl");
		userCenterUrl = setting(settings, "userCenterUrl");
		loginUrl = setting(settings, "loginUrl");
		pushRegUrl = setting(settings, "pushRegUrl");
		sealUrl = setting(settings, "sealUrl");
		yjfkUrl = setting(settings, "yjfkUrl");
		deskUrl = setting(settings, "deskUrl");
	}

	private static String setting(Properties settings, String key) {
		return resolve(settings.getProperty(key, ""));
	}

	/** The address with "{server}" filled in. */
	public static String resolve(String address) {
		return address.replace("{server}", server);
	}

	public Client getClient() {
		return client;
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}

	public WebSp getWebSp() {
		return webSp;
	}

	/** The menu modules, as last saved; an empty list when none are. */
	public List<MenuInfo> getMenuInfo() {
		if (menuInfo == null) {
			try {
				menuInfo = UtilSaveDate.read(this);
			} catch (Exception e) {
				menuInfo = new ArrayList<MenuInfo>();
			}
		}
		return menuInfo;
	}

	public void setMenuInfo(List<MenuInfo> menuInfo) {
		this.menuInfo = menuInfo;
		try {
			UtilSaveDate.write(menuInfo, this);
		} catch (IOException e) {
			LogUtil.e("AppContext", "menu not saved", e);
		}
	}

	/** The picture news, as last saved; null when none are. */
	public List<PicNews> getNewsPicture() {
		if (newsPicture == null) {
			try {
				newsPicture = UtilSaveDate.readPicNews(this);
			} catch (Exception e) {
				return null;
			}
		}
		return newsPicture;
	}

	public void setNewsPicture(List<PicNews> newsPicture) {
		this.newsPicture = newsPicture;
		try {
			UtilSaveDate.writePicNews(newsPicture, this);
		} catch (IOException e) {
			LogUtil.e("AppContext", "picture news not saved", e);
		}
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void addListener(LoginListener listener) {
		listeners.add(listener);
	}

	public void removeListener(LoginListener listener) {
		listeners.remove(listener);
	}

	/** Tells the screens that the user logged in. */
	public void notifyLogin(String userId) {
		for (LoginListener listener : listeners) {
			listener.onLogin(userId);
		}
	}

	public boolean isInitVpn() {
		return initVpn;
	}

	public boolean isSignVpnSuccess() {
		return signVpnSuccess;
	}

	public void setSignVpnSuccess(boolean signVpnSuccess) {
		this.signVpnSuccess = signVpnSuccess;
	}

	public LocationClient getmLocationClient() {
		return mLocationClient;
	}

	/** No location listener is registered: nothing in the app asks for the position. */
	public void unRegisterLocationListener() {
	}

	/**
	 * Logs a user action with the server: the action, its argument, the response state and how
	 * long it took (ms), by the user of this run.
	 */
	public void sendWriteRequestLogReq(String action, String argument, int responseState, int duration) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long now = System.currentTimeMillis();
		WriteRequestLogRequest request = new WriteRequestLogRequest();
		request.setAction(action);
		request.setArgument(argument);
		request.setBeginRequestTime(format.format(new Date(now - duration)));
		request.setEndRequestTime(format.format(new Date(now)));
		request.setResponseState(responseState);
		request.setRequestUser(userId);
		client.asyncSendRequest(request);
	}
}
