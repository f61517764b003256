/*
 * Binds to a notification service in another package and forwards calls to it. bind() asks the
 * system for a connection, and onServiceConnected then asks the factory interface for a per-app
 * INotificationServiceAIDL keyed by appCode, reporting the outcome through
 * INotifyMessageInterface.isConnected. After that, registerCallback hands the server a binder
 * whose setNotifyMessage relays each payload to the same listener, and the getter and setter
 * methods pass settings across. The connection callbacks and the public methods share mService,
 * iNotificationService and notifyMessageInterface.
 */
package com.eltevo.notification;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.ICreateNotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;

/**
 * Client side of the link to the service in package com.eltevo.notification.server. Every call
 * below needs both mService and iNotificationService to be set by onServiceConnected. Until then,
 * each call does nothing and returns null or false.
 */
public class NotificationClient
{
    private static final String TAG = "service frame";

    /**
     * The context is used for bindService, unbindService, startService and the package lookup, so
     * it must stay valid for as long as the binding exists.
     */
    private Context context;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected and undBind. The public
     * methods test this field before iNotificationService, so clearing it alone is enough to make
     * them do nothing.
     */
    private ICreateNotificationServiceAIDL mService;

    /**
     * Assigned only in onServiceConnected and never reset on disconnect or unbind, so mService is
     * the field that actually tells whether the link is up.
     */
    private INotificationServiceAIDL iNotificationService;

    /**
     * True only when bindService accepted the request. undBind checks it, because unbindService
     * throws IllegalArgumentException for a connection that was never registered.
     */
    private boolean mBound;

    /**
     * Read again at every event, so the listener can be set before or after bind(). While it is
     * null, payloads and connection changes are dropped.
     */
    private INotifyMessageInterface notifyMessageInterface;

    /**
     * Identifies this caller to the server in getINotificationServiceAIDL and is logged with each
     * payload.
     */
    private String appCode;

    /**
     * Receives payloads pushed by the server, and the connection state: true only when a per-app
     * interface was obtained, false when the request failed or the service disconnected.
     */
    public static interface INotifyMessageInterface
    {
        void setNotifyMessage(String msg);

        void isConnected(boolean isConnect);
    }

    /**
     * The system delivers these connection callbacks on the main thread.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder iservice)
        {
            // asInterface returns null for a null binder, and in that case no isConnected report
            // is made at all.
            mService = ICreateNotificationServiceAIDL.Stub.asInterface(iservice);

            if(null != mService)
            {
                try
                {
                    // The per-app service is asked for with appCode and ipCheckCallback. If this
                    // throws, iNotificationService is cleared and isConnected(false) is reported below.
                    iNotificationService = mService.getINotificationServiceAIDL(appCode,ipCheckCallback);
                }
                catch(RemoteException e)
                {
                    iNotificationService = null;
                    e.printStackTrace();
                }

                // The report comes after the request, so the listener sees true only when
                // iNotificationService is usable.
                if(notifyMessageInterface != null)
                {
                    notifyMessageInterface.isConnected(iNotificationService != null);
                }
            }

            // This is logged even when asInterface produced null.
            Log.d(TAG, "bind sucessed");
        }

        public void onServiceDisconnected(ComponentName className)
        {   
            // iNotificationService keeps its old value here, but every public method checks
            // mService first, so calls stop until the next onServiceConnected.
            mService = null;
            Log.d(TAG, "onServiceDisconnected");
            if(notifyMessageInterface != null)
            {
                notifyMessageInterface.isConnected(false);
                Log.d(TAG, "onServiceConnected 8_");
            }
        }
    };

    /**
     * Registered with the server by registerCallback. For remote calls the server invokes it on a
     * binder thread, so the listener may run off the main thread.
     */
    private INotificationServiceCallBack.Stub callback = new INotificationServiceCallBack.Stub()
    {

        @Override
        public void setNotifyMessage(String payload) throws RemoteException
        {
            Log.d(TAG, "appCode: "+appCode+ "payload: "+payload);

            if(null != notifyMessageInterface)
            {
                notifyMessageInterface.setNotifyMessage(payload); 
            }
        }
    };

    /**
     * It declares no methods. Its binder is sent together with appCode when the per-app interface
     * is requested.
     */
    private INotificationServiceCheckBinderCallBack.Stub ipCheckCallback = new INotificationServiceCheckBinderCallBack.Stub()
    {

    };

    /**
     * Nothing is bound here, and bind() must be called before any other method has an effect.
     */
    public NotificationClient(Context context, String appCode)
    {
        this.context = context;
        this.appCode = appCode;
    }

    /**
     * When bindService returns false, the service is only started and no retry of the bind
     * follows. mBound then stays false, undBind does nothing, and the caller has to call bind()
     * again later.
     */
    public void bind()
    {
        Log.d(TAG, " start bind");

        String actionName ="com.eltevo.notification.server.NotificationService"; 
        Intent intent = new Intent(actionName);
        // setPackage makes the intent explicit, which Android requires for service intents from
        // API 21 on.
        intent.setPackage("com.eltevo.notification.server");
        // BIND_NOT_FOREGROUND stops this binding from raising the service to foreground scheduling
        // priority.
        mBound = context.bindService(intent, mConnection,  Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
        if(!mBound)
        {
            start();
        }
    }

    public void undBind()
    {
        // This unbinds whenever bind() succeeded. Clearing mBound makes a
        // second call do nothing.
        if(mBound)
        {
            context.unbindService(mConnection);
            mBound = false;
            mService = null;
            Log.d(TAG, "unbind");
        }
    } 

    private void start()
    {
        Log.d(TAG, " start service");

        String actionName ="com.eltevo.notification.server.NotificationService"; 
        Intent intent = new Intent(actionName);
        intent.setPackage("com.eltevo.notification.server");
        // This only starts the service. No connection exists until a later bind() succeeds.
        context.startService(intent);
    }

    /**
     * Returns null when not connected, when any exception is thrown (including a RemoteException
     * from a dead server), or when the server itself returns null.
     */
    public String getToken()
    {
        String token = null;

        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                token = iNotificationService.getToken();
                Log.d(TAG, "token received");
            }   
        }
        catch(Exception e)
        {
            Log.e(TAG, "getToken", e);
        }
        return token;
    }

    /**
     * Must follow a successful connection. Calling it earlier does nothing, and nothing repeats it
     * after a reconnect.
     */
    public void registerCallback()
    {
        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                iNotificationService.registerCallback(callback);
                Log.d(TAG, "register callback sucessed "+callback.toString());
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "registerCallback", e);
        }
    }

    /**
     * Sends the show flag to the server. A failure is only logged, and the caller gets no
     * indication of it.
     */
    public void setNotificationStatusS(boolean isShow)
    {
        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                //set status
                iNotificationService.setNotificationStatus(isShow);
                Log.d(TAG, "start setNotificationStatus sucessed");
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "setNotificationStatus", e);
        }
    }

    /**
     * A null array is written with length -1 and reaches the server's implementation as null.
     */
    public void setFilerConditionInfo(Condition[] info)
    {
        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                iNotificationService.setFilterCondition(info);
                Log.d(TAG, "start sendFilterCondition sucessed");
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "sendFilterCondition", e);
        }
    }

    /**
     * Returns null when not connected, when the call fails, or when the server replied with a null
     * array. The caller cannot tell these cases apart.
     */
    public Condition[] getFilerConditionInfo()
    {
        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                Log.d(TAG, "start getFilerConditionInfo sucessed");
                return iNotificationService.getFilterCondition();
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "getFilerConditionInfo", e);
        }
        return null;
    }

    /**
     * Sends the block flag to the server. Failures are only logged.
     */
    public void setNotificationServceStatus(boolean isBlock)
    {
        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                //set status
                iNotificationService.setNotificationserviceStatus(isBlock);
                Log.d(TAG, "start setNotificationServceStatus sucessed");
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "setNotificationServceStatus", e);
        }

    }

    /**
     * Returns false when not connected or on error, which looks the same as the server reporting
     * false.
     */
    public boolean getNotificationServceStatus()
    {
        boolean isBlock = false;
        try
        {
            if(mService !=null && iNotificationService != null)
            {   
                Log.d(TAG, "start getNotificationServceStatus sucessed");
                return iNotificationService.getNotificationserviceStatus();
            }  
        }
        catch(Exception e)
        {
            Log.e(TAG, "getNotificationServceStatus", e);
        }

        return isBlock;
    }
    /**
     * Replacing the listener takes effect from the next event onward.
     */
    public void setNotifyMessageInterface(INotifyMessageInterface notifyMessageInterface)
    {
        this.notifyMessageInterface = notifyMessageInterface;
    }

    /**
     * Passing 0 as the flags asks for no extra package details. The call only checks whether the
     * server package is present, and NameNotFoundException maps to false.
     */
    public boolean isPkgInstalled()
    {
        boolean isInstall;
        PackageInfo packageInfo;
        try
        {
            packageInfo = context.getPackageManager().getPackageInfo("com.eltevo.notification.server", 0);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            packageInfo = null;
            e.printStackTrace();
        }
        if(packageInfo ==null)
        {
            Log.d(TAG, "not installed");
            isInstall = false;
        }
        else
        {   
            Log.d(TAG, "installed");
            isInstall = true;
        }

        return isInstall;
    }
}
