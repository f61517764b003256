/*
 * Starts GetAppLicenceService whenever a broadcast arrives with the action GET_LICENCE_TIMER,
 * BOOT_COMPLETED or USER_PRESENT, and ignores any other action. All three branches build the same
 * explicit Intent, so each trigger leads to an identical service start.
 */
package com.alderel.umplus.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alderel.umplus.service.GetAppLicenceService;

public class GetLicenceReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(intent.getAction().equals("GET_LICENCE_TIMER")){
			// The explicit intent names the service class, so only GetAppLicenceService receives
			// it.
			Intent Intentservice = new Intent(context, GetAppLicenceService.class);
			Intentservice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(Intentservice);
		}else if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
			Intent Intentservice = new Intent(context, GetAppLicenceService.class);
			Intentservice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(Intentservice);
		}else if("android.intent.action.USER_PRESENT".equals(intent.getAction())){
			Intent Intentservice = new Intent(context, GetAppLicenceService.class);
			Intentservice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(Intentservice);
		}
	}


}
