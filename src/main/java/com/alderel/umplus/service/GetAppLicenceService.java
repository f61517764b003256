/*
 * A started, non-bindable Android service: callers fill its static fields, onCreate builds a
 * UniTrustFunc from the static activity, each start shows the current parameters in a toast, and
 * destruction starts a new instance.
 */
package com.alderel.umplus.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.alderel.umplus.func.UniTrustFunc;

public class GetAppLicenceService extends Service {
	/**
	 * Read in onCreate, so set it before the service is first created.
	 */
	public static Activity mActivity = null;
	public static String strAppName = "", strAuthKeyID = "", strPackageName = "", strSignAlg = "", strSignature = "";
	private UniTrustFunc uniTrustFunc = null;
	private Handler mPeriodicEventHandler;
	
	/**
	 * Reads the static strings at run time; exceptions are printed, not rethrown.
	 */
	private Runnable doPeriodicTask = new Runnable() {
		@Override
		public void run() {
			try {
				
				uniTrustFunc.getAppLicence(strAppName, strAuthKeyID, strPackageName, strSignAlg, strSignature);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate(){
		super.onCreate();
		uniTrustFunc = new UniTrustFunc(mActivity, getApplicationContext());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// Service's default onStartCommand calls onStart, which shows the toast.
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	 
	@Override
	public void onDestroy(){
		// The instance started below runs onCreate with this still null unless a caller assigns it
		// again first.
		mActivity = null;
		// restart the service when it is destroyed
		Intent Intentservice = new Intent(this, GetAppLicenceService.class);
		startService(Intentservice);
		super.onDestroy();
	}	
	
	@Override
	public void onStart(Intent intent, int startid) {
		try{
			Toast.makeText(GetAppLicenceService.this.getApplicationContext(), "strAppName:" + strAppName + "\nstrAuthKeyID:" + strAuthKeyID + "\nstrPackageName=" + strPackageName + "\nstrSignAlg=" + strSignAlg + "\nstrSignature=" + strSignature, Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
