/*
 * Network helpers for the push service: resolving the server address and checking connectivity.
 * getServiceAddress reads "address" from the notification.properties asset, then lets a value
 * stored under "address" in the "config_setting" preferences override it, and caches the result in
 * the instance. The three checks query ConnectivityManager and return false for a null context or
 * missing network info.
 */
package com.eltevo.pushservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

import com.eltevo.shmh.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NetUtil {
	public static final String TAG = NetUtil.class.getSimpleName();

	private final boolean IF_DEBUG = true;
	/**
	 * Cached per instance; getInstance returns a new NetUtil each time, so the cache lasts only as
	 * long as the caller keeps the same object.
	 */
	private String serviceAddress;

	public NetUtil() {}
	
    public String getServiceAddress(Context context)
    {
    	
    	// The asset is read on every call, even when serviceAddress is already cached.
    	Properties props = loadProperties(context, "notification.properties");
    	String address = props == null ? null : props.getProperty("address");
        LogUtil.d(TAG, "Smartbox server address is: "+address);
        LogUtil.d("zptest", "Smartbox server address is: "+address);

    	
    	if (serviceAddress == null) {
            // A well-formed value splits on the colon into exactly two parts, host and port; any
            // other count is only logged, and the value is still used.
            String []params = address == null ? null : address.split("\\:");
            if (params != null && params.length != 2) {
                LogUtil.e(TAG, "Smartbox server address parse error!");
            }
            SharedPreferences sp1 = context.getSharedPreferences(
                    "config_setting", Activity.MODE_PRIVATE);

            // The preference wins when present and the asset value is the fallback; if both are
            // missing serviceAddress stays null, so the next call tries again.
            serviceAddress = sp1.getString("address", address);

        }
        System.out.println(serviceAddress+"===服务器地\ufffd?");
        return serviceAddress;
    }
    
    
    /**
     * Returns null rather than an empty Properties when the asset cannot be opened or read, which
     * getServiceAddress checks for.
     */
    public Properties loadProperties(Context context, String filename)
    {
        Properties prop = new Properties();
        InputStream is = null;
        try
        {
            is = context.getAssets().open(filename);
            
            prop.load(is);
        } catch (IOException e)
        {
            LogUtil.w(TAG, "can't find file: "+filename, e);
            prop = null;
        } finally
        {
            if (is != null) {
                try { is.close(); } catch (IOException ignored) {}
            }
        }
        return prop;
    }
    

    public static NetUtil getInstance() {
        return new NetUtil();
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager
                    .getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }

        return false;
    }

    /**
     * CONNECTING counts as connected here, whereas isNetworkConnected relies on isAvailable of the
     * active network.
     */
    public boolean isMobileConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null) {
                State mobileNetworkState = mMobileNetworkInfo.getState();
                if (mobileNetworkState == State.CONNECTED
                        || mobileNetworkState == State.CONNECTING) {
                    return true;
                }
            }
        }

        return false;

    }

    public boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                State wifiNetworkState = mWiFiNetworkInfo.getState();
                if (wifiNetworkState == State.CONNECTED
                        || wifiNetworkState == State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }
}
