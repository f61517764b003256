/*
 * Cleans up after a client process dies. When the linked binder dies, it removes that appCode from
 * DataContainer's show-flag and callback maps, taking the same map locks the binder stub uses, and
 * then calls the optional listener.
 */
package com.eltevo.pushservice.util;

import android.os.IBinder;

import com.eltevo.pushservice.data.DataContainer;
import com.eltevo.shmh.util.LogUtil;

public class NotificationServiceDeathHandler  implements IBinder.DeathRecipient{
	private static final String TAG = "service frame"; 
	private String appCode;
	private IBinder mCb;
	
	IBinderStatusChangeListener binderStatusChangeListener;

	public NotificationServiceDeathHandler(String appCode, IBinder mCb) {
		super();
		this.appCode = appCode;
		this.mCb = mCb;
	}

	@Override
	public void binderDied() {
		LogUtil.d(TAG, "binderDied release the binder");
		synchronized (DataContainer.appMap) {
			DataContainer.appMap.remove(appCode);
		}
		
		
		synchronized (DataContainer.callbackMap) {
			if (DataContainer.callbackMap.containsKey(appCode)) {
				DataContainer.callbackMap.remove(appCode);
				
			}
		}
		// The listener is only called if setBinderlistener ran before the death; the constructor
		// does not set it.
		if (binderStatusChangeListener != null) {
			binderStatusChangeListener.binderChange();
		}
		
		
	}

	public IBinder getBinder() {
		return mCb;
	}
	public void setBinderlistener(IBinderStatusChangeListener binderStatusChangeListener){
		this.binderStatusChangeListener=binderStatusChangeListener;
	}
	
	public interface IBinderStatusChangeListener{
		public void binderChange();
	}

	
}
