/*
 * Keeps one NotificationServiceConnection to the push server and rebuilds it whenever the
 * connection reports a failure. connect() reads a "host:port" address from NetUtil. With no mobile
 * or Wi-Fi network, it retries after 30 s through RemindTask. Incoming frames go to
 * notificationMessageReceicer. A frame that carries a device token also stores it in the
 * "notification" preferences, wakes a thread waiting in getToken and notifies the static tokenLis.
 * Both listeners must be set before frames arrive, because they are called without null checks.
 */
package com.eltevo.pushservice.connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.eltevo.pushservice.util.NetUtil;
import com.eltevo.shmh.util.LogUtil;

public class Connect {

	private IConnection conn;
	private SharedPreferences notificationSP;
	private Context context;
	public static INotificationMessageToken tokenLis;
	private Object lock;
	private INotificationMessageReceicer notificationMessageReceicer;
	private static final String TAG = "service frame";

	// 连接超时的时间间隔
	private static int timeout = 30000;



	public Connect(Context context) {
		this.context = context;
		notificationSP = context.getSharedPreferences("notification",
				Context.MODE_PRIVATE);

		lock = new Object();
		logSP();

	}

	private void logSP() {
		Log.e("XXXX", "notificationSP: " + notificationSP.getAll().values());
	}

	private IConnection.IConnectionListener connectionListener = new IConnection.IConnectionListener() {

		// 接收数据
		public void onReceive(NotificationFrame data) {
			
			if(data.getDeviceToken()!=null){
				saveToken(data.getDeviceToken());
			}

			notificationMessageReceicer.receiveMessage(data);
			
		}

		// 断开连接
		public void onDisconnect() {
		}

		// 重新连接
		public void reconnect() {
			// A reconnect call arriving after conn has been cleared schedules nothing. This keeps
			// repeated failure reports from the same connection from queuing extra retries.
			if (conn != null) {
				conn.close();
				conn = null;
				Log.e(TAG, "start reconnect");
				RemindTask remindTask = new RemindTask(timeout);
				remindTask.start();
			}
		}

		// 连接成功
		public void connectSucessed() {
			notificationMessageReceicer.connectSucessed();
		}

	};

	/***
	 * 建立连接
	 */
	/** 连接远端 */
	public void connect() {
		NetUtil notificationAppvalue = NetUtil.getInstance();
		
		String address = notificationAppvalue.getServiceAddress(context);
		// The address must contain a colon. For example, "pushhost:9000" gives host "pushhost" and
		// port 9000.
		String host = address.split("\\:")[0];
		int port = Integer.valueOf(address.split("\\:")[1]);
		if (!(notificationAppvalue.isMobileConnected(context) || notificationAppvalue
				.isWifiConnected(context))) {

			LogUtil.i(TAG, "no network");

			RemindTask remindTask = new RemindTask(timeout);
			remindTask.start();
		} else {

			conn = new NotificationServiceConnection(host, port);

			conn.setReceiveDataListener(connectionListener);
			// 建立连接

			conn.conn(timeout);

		}

	}

	/**
	 * Sleeps for the timeout and then runs connect() on this same thread, so the blocking socket
	 * connect happens here too. An interrupt during the sleep skips the retry.
	 */
	class RemindTask extends Thread {
		private int timeout;

		public RemindTask(int timeout) {
			this.timeout = timeout;

		}

		public void run() {

			try {
				Thread.sleep(timeout);
				connect();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 发送数据
	 * 
	 * @param notificationFrame
	 */
	public void sendRequest(NotificationFrame notificationFrame) {
		
		// While no connection exists, before connect or during a reconnect wait, the frame is
		// dropped without notice.
		if (conn != null) {
			conn.send(notificationFrame);
		}

	}

	/***
	 * 注册后，保存返回的devicetoken
	 * 
	 * @param token
	 */
	private void saveToken(String token) {
		SharedPreferences.Editor editor = notificationSP.edit();
		editor.putString("token", token);
		editor.commit();
		// The notify comes after commit(), so the thread woken in getToken rereads the preferences
		// and finds the new token.
		synchronized (lock) {
			lock.notify();
		}
		
		tokenLis.getToken(token);

		LogUtil.i(TAG, "save token  " + token);
	}

	/***
	 * 获得注册成功后的token
	 */
	public String getToken() {
		// Returns the stored token at once if present. Otherwise it waits up to 5 s for
		// saveToken's notify and reads again, and it can still return null after the timeout or an
		// interrupt.
		String tk = null;
		tk = notificationSP.getString("token",null);
		LogUtil.d(TAG, " token "+tk);
		synchronized (lock) {	
		if (tk == null) {
						
				try {
					LogUtil.d(TAG, "getToken waiting");
					lock.wait(5000);
					
					tk = notificationSP.getString("token",null );
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					LogUtil.d(TAG, "getToken exception");
					Log.e(TAG, "", e);
					
				}
		
			}
		}
		return tk;
	}

	public interface INotificationMessageReceicer {
		public void receiveMessage(NotificationFrame notificationFrame);

		public void connectSucessed();
	}

	
	public void setNotificationMessageReceicer(
			INotificationMessageReceicer notificationMessageReceicer) {
		this.notificationMessageReceicer = notificationMessageReceicer;
	}

	public static void setGetToken(INotificationMessageToken lis) {
		tokenLis = lis;

	};

	public interface INotificationMessageToken {

		public void getToken(String token);

	};

}
