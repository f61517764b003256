/*
 * Bridges the socket Connect and client apps. Server frames arrive through
 * notificationMessageReceicer, and outgoing requests are posted as Messages to SentReqHandler,
 * which maps each what code to a Request builder. On connection, the stored token or, failing
 * that, device info goes out as a login or register request, and the reply to either starts a
 * PingThread. For each notification frame a "token|id" feedback goes out first; then per-app
 * SharedPreferences and DataContainer maps decide whether a notification is shown and which
 * registered callback gets the payload. connect, connectThread, pingThread and notifiID are
 * static, so they outlive a single service instance.
 */
package com.eltevo.pushservice;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.ICreateNotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;
import com.eltevo.pushservice.connect.Connect;
import com.eltevo.pushservice.connect.DeviceInfo;
import com.eltevo.pushservice.connect.NotificationFrame;
import com.eltevo.pushservice.connect.NotificationPayloadData;
import com.eltevo.pushservice.connect.Request;
import com.eltevo.pushservice.data.DataContainer;
import com.eltevo.pushservice.util.CompareJson;
import com.eltevo.pushservice.util.NotificationServiceAIDl;
import com.eltevo.shmh.Main1Activity;
import com.eltevo.shmh.R;
import com.eltevo.shmh.WebViewActivity;
import com.eltevo.shmh.util.LogUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one socket Connect for the process and hands out AIDL binders. Answers server frames and
 * shows a system notification for each MSG_NOTI frame of an app not switched off. An alarm
 * restarts the service every 15 minutes.
 */
public class NotificationService extends Service
{
    private static final String TAG = "service frame";

    /**
     * Command bytes shared by incoming frames and SentReqHandler's what codes; getType returns 1
     * or 5 from this set.
     */
    public static final byte MSG_REGISTER = 1;
    public static final byte MSG_CANCEL = 2;
    public static final byte MSG_FEEDBACK = 3;
    public static final byte MSG_PING = 4;
    public static final byte MSG_LOGIN = 5;
    public static final byte MSG_NOTI = -86;

    private SharedPreferences notificationSP;
    private CompareJson compareJson;
    private DeviceInfo deviceInfo;
    /**
     * Static so a service instance recreated in the same process reuses the connection opened by
     * the first onCreate.
     */
    private static Connect connect;

    private NotificationServiceAIDl ipsh;
    private SentReqHandler sentReqHandler;
    private Messenger mMessenger;
    /**
     * Reassigned on every sentMessage call.
     */
    private Message msg;
    /**
     * Static counter: each shown notification takes the current value as its id and as its
     * PendingIntent request code, then increments it, so ids continue across service instances.
     */
    private static int notifiID = 0;
    private static ConnectThread connectThread = null;
    private static PingThread pingThread = null;

    private PendingIntent pi;
    private boolean needToShow = true;
    private AlarmManager mAlarmManager = null;

    /**
     * Each call builds a new NotificationServiceAIDl on the static connect, and ipsh then points
     * to the newest one handed out.
     */
    private ICreateNotificationServiceAIDL.Stub iBinder = new ICreateNotificationServiceAIDL.Stub()
    {

        @Override
        public INotificationServiceAIDL getINotificationServiceAIDL(
                String appCode, INotificationServiceCheckBinderCallBack cb)
                throws RemoteException
        {
            ipsh = new NotificationServiceAIDl(getApplication(), appCode, cb, connect);

            return ipsh;
        }

    };

    Connect.INotificationMessageReceicer notificationMessageReceicer = new Connect.INotificationMessageReceicer()
    {

        @Override
        public void receiveMessage(NotificationFrame data)
        {

            // Replies to register and login both start pinging through ping(). Cancel, feedback
            // and ping replies are only logged, and any other command is ignored.
            if (data.getCommand() == MSG_REGISTER)
            {
                LogUtil.i(TAG, "receiveMessage MSG_REGISTER " + data.getCommand());
                ping();
            }
            else if (data.getCommand() == MSG_CANCEL)
            {
                LogUtil.i(TAG, "receiveMessage MSG_CANCEL " + data.getCommand());
            }
            else if (data.getCommand() == MSG_FEEDBACK)
            {
                LogUtil.i(TAG, "receiveMessage MSG_FEEDBACK " + data.getCommand());
            }
            else if (data.getCommand() == MSG_PING)
            {
                LogUtil.i(TAG, "receiveMessage MSG_PING " + data.getCommand());
            }
            else if (data.getCommand() == MSG_LOGIN)
            {
                LogUtil.i(TAG, "receiveMessage MSG_LOGIN " + data.getCommand());
                ping();
            }
            else if (data.getCommand() == MSG_NOTI)
            {
                LogUtil.i(TAG, "receiveMessage MSG_NOTI " + data.getCommand());
                dealWithNotificationMessage(data);
            }
        }

        private void dealWithNotificationMessage(NotificationFrame data)
        {
            // Acknowledged before any check, so the server gets feedback even for apps whose
            // notifications are switched off.
            feedback(data);

            try
            {
                // These three checks are only logged. The app's on/off switch decides whether a
                // notification shows; its registered callback gets the payload either way.
                LogUtil.i(TAG, "Notificationservice status: " + getNotificationserviceStatus(data.getAppCode()));
                LogUtil.i(TAG, "AppMatch status: " + isTheAppMatched(data.getAppCode()));
                LogUtil.i(TAG, "comparePlugin status: " + comparePlugin(data.getAppCode(), data.getPayLoad()));

                if (showNotification(data.getAppCode()))
                {
                    notification(data);
                }
                callBack(data);

            } catch (RemoteException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void connectSucessed()
        {
            // Type 5 (login) when a token is stored, 1 (register) otherwise; the token falls back
            // to the device-info JSON.
            int type = getType();
            String token = getTokenS();

            LogUtil.i(TAG, "socket连接成功往服务器发送的token：" + token + "  类型type："
                    + type);
            sentMessage(type, token);
        }

    };

    @Override
    public void onCreate()
    {

        LogUtil.i(TAG, "Creating IsolatedService: " + this);

        // One "notification" preferences file holds the token, the "appCode" counts and the
        // per-app keys "plugin.appcode.<code>" and "main.appcode.<code>" read below.
        notificationSP = getApplication().getSharedPreferences("notification", Context.MODE_PRIVATE);
        deviceInfo = new DeviceInfo(getApplication());
        sentReqHandler = new SentReqHandler();
        // sentReqHandler is created on the thread running onCreate, the main thread, so every
        // request posted by sentMessage is handled on the main looper.
        mMessenger = new Messenger(sentReqHandler);
        compareJson = new CompareJson();

        // connectThread is static, so only the first onCreate in a process opens the connection;
        // later instances reuse connect.
        if (connectThread == null)
        {
            connect = new Connect(getApplication());
            connect.setNotificationMessageReceicer(notificationMessageReceicer);

            connectThread = new ConnectThread(connect);
            connectThread.start();
        }
        // Repeated outside the check so a recreated service instance replaces the previous
        // receiver and receives the frames itself.
        connect.setNotificationMessageReceicer(notificationMessageReceicer);

        logSP();

        startTimer();
    }

    private void logSP()
    {
        // Dumps every stored value at error level.
        LogUtil.e("XXXX", "notificationSP: " + notificationSP.getAll().values());
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        LogUtil.i(TAG, "Service onStart--->");
        super.onStart(intent, startId);
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        flags = START_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

    public void startTimer()
    {
        // 先取消
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.cancel(PendingIntent.getService(this, 0, new Intent()
        {
            @Override
            public boolean filterEquals(Intent other)
            {
                return true;
            }
        }, 0));
        // 再启动
        Intent intent = new Intent(this, NotificationService.class);
        LogUtil.i(TAG, "AlarmManager setRepeating--->");
        // Request code 0 and flags 0 yield the same PendingIntent for this intent each time, so
        // setRepeating replaces an alarm set earlier with it.
        pi = PendingIntent.getService(this, 0, intent, 0);
        mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The first firing is immediate and the interval is 60 * 1000 * 15 = 900000 ms. RTC_WAKEUP
        // wakes the device, and each firing starts the service, which runs onCreate again only if
        // it had been stopped.
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), 60 * 1000 * 15, pi);
    }

    public IBinder onBind(Intent intent)
    {
        LogUtil.i(TAG, "Service onBind--->");
        // Clients receive the factory binder and must call getINotificationServiceAIDL to get a
        // per-app interface.
        return iBinder;
    }

    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    public void onDestroy()
    {
        LogUtil.e(TAG, "destroy");
        super.onDestroy();
    }

    private String getTokenS()
    {
        // With no stored token the device-info JSON is used; if building it fails the result is
        // null and sentMessage sends nothing.
        String deviceTokenS = getNotificationToken();

        if (deviceTokenS == null)
        {
            deviceTokenS = getDeviceInfo();
        }

        return deviceTokenS;
    }

    private byte getType()
    {
        // 5 equals MSG_LOGIN and 1 equals MSG_REGISTER, so the value serves directly as a
        // SentReqHandler what code.
        byte type = 5;

        if (getNotificationToken() == null)
        {
            type = 1;
        }

        return type;
    }

    private void sentMessage(int what, String message)
    {

        // mMessenger delivers the message to sentReqHandler. A null body drops the request, for
        // example ping() when no token is stored.
        msg = Message.obtain(null, what, 0, 0);
        msg.obj = message;

        try
        {
            if (msg.obj != null)
            {
                mMessenger.send(msg);
            }

        } catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    private String getDeviceInfo()
    {

        String deviceInfo = null;

        try
        {
            // The uuid and MAC address are set before getDeviceInfo reads them.
            this.deviceInfo.setUuid();
            this.deviceInfo.setMacAddress();

            deviceInfo = this.deviceInfo.getDeviceInfo();

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return deviceInfo;
    }

    /**
     * Counts notifications per appCode in one JSON string under "appCode". Example: stored {"a":2}
     * with appCode "a" gives {"a":3}, while a code not yet present replaces the whole object with
     * {code:1}. The result is written back whenever it is non-null; a parse failure of the stored
     * string returns null and writes nothing.
     */
    private JSONObject saveAppCode(String appCode)
    {
        JSONObject appCodeJsonObj = null;
        try
        {
            String notifyNnumJson = notificationSP.getString("appCode", null);

            if (notifyNnumJson != null)
            {
                appCodeJsonObj = new JSONObject(notifyNnumJson);
            }

            if (appCodeJsonObj == null || !appCodeJsonObj.has(appCode))
            {

                appCodeJsonObj = new JSONObject();
                appCodeJsonObj.put(appCode, 1);

            } else
            {
                int num = appCodeJsonObj.getInt(appCode);
                num++;

                appCodeJsonObj.remove(appCode);
                appCodeJsonObj.put(appCode, num);
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        if (appCodeJsonObj != null)
        {
            LogUtil.i(TAG, "save app code" + appCodeJsonObj.toString());

            SharedPreferences.Editor editor = notificationSP.edit();
            editor.putString("appCode", appCodeJsonObj.toString());
            editor.commit();
        }

        return appCodeJsonObj;
    }

    private String getNotificationToken()
    {
        return notificationSP.getString("token", null);
    }

    // 判断是否显示通知，true 表示显示
    private boolean showNotification(String appCode)
    {

        // Apps absent from DataContainer.appMap show notifications; otherwise the stored Boolean
        // decides.
        boolean needToShow = true;

        if (DataContainer.appMap.containsKey(appCode))
        {
            needToShow = DataContainer.appMap.get(appCode).booleanValue();
        }

        return needToShow;
    }

    // true表示可以发送消息
    private boolean comparePlugin(String appCode, String payload)
    {
        // Returns true at the first condition whose appCode compareJson.compare matches against
        // the payload, and false when the app has no stored conditions or none match.
        boolean current = false;

        LogUtil.i(TAG, "comparePlugin payload " + payload);

        Condition[] conditions = getFilterCondition(appCode);

        if (conditions != null)
        {
            for (Condition condtion : conditions)
            {
                LogUtil.i(TAG, "comparePlugin conditions " + condtion.getAppCode());
            }

            for (int i = 0; i < conditions.length; i++)
            {
                current = compareJson.compare(conditions[i].getAppCode(), payload);

                if (current)
                {
                    return current;
                }
            }
        }

        return current;
    }

    private void feedback(NotificationFrame data)
    {

        // Example: token "t1" and id 42 give "t1|42", which SentReqHandler splits back into the
        // token and the int 42.
        String message = getNotificationToken() + "|" + data.getId();

        sentMessage(MSG_FEEDBACK, message);
    }

    private void ping()
    {

        // Through MSG_PING this restarts the ping thread with the stored token.
        String token = getNotificationToken();

        sentMessage(MSG_PING, token);
    }

    private void notification(NotificationFrame data)
    {
        setNotificationS(data.getAppCode(), data.getPayLoad());
    }

    private void callBack(NotificationFrame data)
    {

        try
        {

            // Looked up by appCode in the static DataContainer.callbackMap; apps with no callback
            // get nothing. Exceptions from the remote call are caught here, so they don't escape
            // receiveMessage.
            INotificationServiceCallBack callback = DataContainer.callbackMap.get(data.getAppCode());

            if (callback != null)
            {
                LogUtil.d("callback", "callback");
                callback.setNotifyMessage(data.getPayLoad());
            }

            LogUtil.d("callback", "callback:" + callback);

        } catch (Exception e)
        {
            LogUtil.d("callback", "callback exception");
            e.printStackTrace();
        }
    }

    private void setNotificationS(String appCode, String message)
    {
        NotificationPayloadData npd = new NotificationPayloadData();
        try
        {
            // If the payload isn't valid JSON, only a log line follows, and the notification is
            // built from whatever npd holds.
            npd.setNotifyCationData(message);
        } catch (JSONException e)
        {
            LogUtil.i(TAG, "payload :exception ");
        }

        RemoteViews contentViews = new RemoteViews(getPackageName(), R.layout.notification_view);
        contentViews.setImageViewResource(R.id.imageNo, R.drawable.logo_icon);
        contentViews.setTextViewText(R.id.titleNo, "");
        contentViews.setTextViewText(R.id.textNo, npd.getAlert());

        PendingIntent pendingIntent;

        // A non-empty url opens the web view over the main screen; otherwise the notification
        // opens the activity for action "android.mh.mainactivity".
        if (npd.getUrl() != null && !npd.getUrl().equals(""))
        {
            pendingIntent = receiveMsmIntent("android.mh.webview", npd.getUrl());
        } else
        {
            pendingIntent = receiveMsmIntent(message);
        }

        // 属性 setContentTitle="标题" setContentText="描述" setSmallIcon 图标
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.logo_icon);
        mBuilder.setContentTitle("消息");
        mBuilder.setTicker(npd.getAlert());
        mBuilder.setContentText(npd.getAlert());

        mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        mBuilder.setContentIntent(pendingIntent);

        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The post-increment gives each notification its own id, so a new one never replaces an
        // earlier one.
        mNotificationManager.notify(notifiID++, mBuilder.build());
    }

    private PendingIntent receiveMsmIntent(String message)
    {

        Intent intent = new Intent("android.mh.mainactivity");

        // Request code 0 makes every notification of this kind share one PendingIntent, which
        // FLAG_UPDATE_CURRENT refreshes each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    @SuppressLint("NewApi")
    private PendingIntent receiveMsmIntent(String action, String message)
    {
        LogUtil.i("zptest", "====payload :receiveMsmIntent action====" + message);

        // The request code is the id that notify is about to use, giving each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT cannot overwrite an earlier notification's URL.
        PendingIntent pendingIntent = PendingIntent.getActivities(this, notifiID, makeIntentStack(this, message),
                PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingIntent;
    }

    @SuppressLint("NewApi")
    private Intent[] makeIntentStack(Context context, String message)
    {
        Intent[] intents = new Intent[2];

        // makeRestartActivityTask puts Main1Activity at the root of a cleared task;
        // WebViewActivity is stacked on top, so Back from the page returns to the main screen.
        Intent intentM = Intent.makeRestartActivityTask(new ComponentName(context, Main1Activity.class));
        intents[0] = intentM;

        Intent intentW = new Intent(context, WebViewActivity.class);
        intentW.putExtra("WEBVIEW_URL", message);
        intents[1] = intentW;

        return intents;
    }

    // 取已安装应用 meta-data 中声明的广播 action
    private String getBroadCationAction()
    {
        // Scans every installed app, and the last one declaring "eltevo.notification" with an
        // appcode sets the returned action. Exceptions are logged and keep the value found so far.
        String action = null;

        try
        {

            List<ApplicationInfo> applicationInfosS = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo appInfo : applicationInfosS)
            {
                if (appInfo.metaData != null)
                {
                    if (appInfo.metaData.containsKey("eltevo.notification"))
                    {
                        String appNames = appInfo.metaData.getString("eltevo.notification.appcode");

                        if (appNames != null)
                        {
                            Object obj = appInfo.metaData.get("eltevo.notification.broadcast");
                            action = obj.toString();
                        }
                    }
                }
            }

        } catch (Exception e)
        {
            LogUtil.e(TAG, "", e);
        }

        return action;
    }

    //看服务或app是否被移除,如果app移除 相当于没有插件了，不再处理
    private boolean isTheAppMatched(String appCode)
    {
        // True only if an installed app declares "eltevo.notification" and its appcode
        // meta-data equals appCode. Any exception, including a null appCode, yields false.
        try
        {

            // GET_META_DATA is needed for metaData to be filled in.
            List<ApplicationInfo> applicationInfos = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            for (ApplicationInfo appInfo : applicationInfos)
            {

                if (appInfo.metaData != null)
                {

                    if (appInfo.metaData.containsKey("eltevo.notification"))
                    {
                        String appName = appInfo.metaData.getString("eltevo.notification.appcode");

                        LogUtil.d(TAG, "isTheAppExist appCoe:" + appName + " " + appCode);

                        if (appCode.equals(appName))
                        {

                            return true;
                        }
                    }
                }
            }


        } catch (Exception e)
        {
            LogUtil.e(TAG, "", e);
        }

        return false;
    }

    public Condition[] getFilterCondition(String appCode)
    {

        Condition[] conditionArray = null;

        // The stored value is '|'-separated JSON objects with appCode and appStatus; for example
        // '{"appCode":"x","appStatus":true}|{"appCode":"y","appStatus":false}' gives a two-element
        // array. With no stored value the method returns null.
        String conditions = notificationSP.getString("plugin.appcode." + appCode, null);

        if (conditions != null)
        {
            String[] conditionsStr = conditions.split("\\|");

            conditionArray = new Condition[conditionsStr.length];
            for (int i = 0; i < conditionsStr.length; i++)
            {
                // stringToObject never returns null; a piece that fails to parse becomes a
                // Condition with its fields left unset.
                Condition condition = stringToObject(conditionsStr[i]);

                if (condition != null)
                {
                    conditionArray[i] = condition;
                }
            }
        }

        return conditionArray;
    }

    private Condition stringToObject(String tmpSave)
    {
        Condition condition = new Condition();

        try
        {
            JSONObject job = new JSONObject(tmpSave);

            condition.setAppCode(job.getString("appCode"));
            condition.setAppStatus(job.getBoolean("appStatus"));

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        return condition;
    }

    //得到 notification service状态
    public boolean getNotificationserviceStatus(String appCode) throws RemoteException
    {
        // Defaults to true when nothing is stored for the app.
        return notificationSP.getBoolean("main.appcode." + appCode, true);
    }

    /**
     * Sends a ping every 1000 * 60 * 2 = 120000 ms until interrupted. Each MSG_PING message
     * handled replaces the running thread.
     */
    public class PingThread extends Thread
    {

        private String deviceToken;
        private Connect connect;

        public PingThread(Connect connect, String deviceToken)
        {
            this.deviceToken = deviceToken;
            this.connect = connect;
        }

        @Override
        public void run()
        {
            LogUtil.i(TAG, "PingThread launch");

            try
            {

                // The first ping goes out at once. With a null token or connect the loop only
                // sleeps, and an interrupt ends the thread at its next sleep through the catch.
                while (true)
                {
                    if (deviceToken != null && connect != null)
                    {
                        connect.sendRequest(Request.ping(deviceToken));
                    }

                    Thread.sleep(1000 * 60 * 2);
                }

            } catch (InterruptedException e)
            {
                LogUtil.i(TAG, "PingThread exception");
                LogUtil.e(TAG, "", e);

            }
        }
    }

    public class ConnectThread extends Thread
    {

        private Connect connect;

        public ConnectThread(Connect connect)
        {
            this.connect = connect;
        }

        public void run()
        {
            // Runs connect() once, off the thread that called onCreate; the thread ends when
            // connect returns.
            if (connect != null)
            {
                connect.connect();
            }
        }
    }

    public class SentReqHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {

            // what codes match the MSG_ constants; obj carries the token or, for feedback,
            // "token|id".
            switch (msg.what)
            {

                case MSG_REGISTER:

                    connect.sendRequest(Request.registerNotificationService((String) msg.obj));
                    LogUtil.i(TAG, "clinet register");
                    break;

                case MSG_CANCEL:

                    connect.sendRequest(Request.cancelNotificationService((String) msg.obj));
                    LogUtil.i(TAG, "clinet cancel");
                    break;

                case MSG_FEEDBACK:

                    String[] msgArray = ((String) msg.obj).split("\\|");

                    String token = msgArray[0];
                    // The part after the first '|' must parse as an int.
                    int dataBaseIdFromServer = Integer.valueOf(msgArray[1]);

                    connect.sendRequest(Request.afterReceiveNotificationMessage(token, dataBaseIdFromServer));
                    LogUtil.i(TAG, "clinet feedback");
                    break;

                case MSG_PING:
                    LogUtil.i(TAG, "clinet ping");

                    // The old loop stops at its next sleep, so only the new thread keeps pinging.
                    if (pingThread != null)
                    {
                        pingThread.interrupt();
                    }
                    // pingThread is static, so a recreated service instance can still interrupt
                    // the thread started earlier.
                    pingThread = new PingThread(connect, (String) msg.obj);
                    pingThread.start();
                    break;

                case MSG_LOGIN:

                    connect.sendRequest(Request.login((String) msg.obj));
                    LogUtil.i(TAG, "clinet login");
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

}
