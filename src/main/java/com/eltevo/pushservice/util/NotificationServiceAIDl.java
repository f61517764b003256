/*
 * Binder endpoint for one client app, identified by the appCode given at construction. The
 * constructor links a death handler to the client's check-binder so that the in-memory show flag
 * and callback stored in DataContainer are dropped when the client dies. Filter conditions and an
 * on/off service switch are persisted in the "notification" shared preferences under keys suffixed
 * with the appCode, so they outlive the client. The token comes from the shared Connect.
 */
package com.eltevo.pushservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.IBinder;
import android.os.RemoteException;

import com.eltevo.notification.aidl.Condition;
import com.eltevo.notification.aidl.INotificationServiceAIDL;
import com.eltevo.notification.aidl.INotificationServiceCallBack;
import com.eltevo.notification.aidl.INotificationServiceCheckBinderCallBack;
import com.eltevo.pushservice.connect.Connect;
import com.eltevo.pushservice.data.DataContainer;
import com.eltevo.shmh.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationServiceAIDl extends
		INotificationServiceAIDL.Stub{
	private static final String TAG = "service frame";
	private String appCode;
	private Connect conn;
	private SharedPreferences notificationSP;

	public NotificationServiceAIDl(Context context, String appCode,
			INotificationServiceCheckBinderCallBack checkBinderCallback,
			Connect conn) {
		this.appCode = appCode;
		this.conn = conn;

		// Linked before any callback can be stored, so a dead client's entries are removed by
		// NotificationServiceDeathHandler.
		notifyBinedrDied(appCode, checkBinderCallback.asBinder());

		notificationSP = context.getSharedPreferences(
				DataContainer.SPNOTISPKEY, Activity.MODE_PRIVATE);
	}

	private void logSP() {
		LogUtil.e("XXXX",
				"notificationSP: " + notificationSP.getAll().values());
	}

	

	// 向客户端回调
	@Override
	public void registerCallback(INotificationServiceCallBack cb)
			throws RemoteException {
		// A null callback leaves any earlier registration for this appCode in place.
		if (cb != null && appCode != null) {
			synchronized (DataContainer.callbackMap) {
				DataContainer.callbackMap.put(appCode, cb);
			}
			LogUtil.d(TAG, "registerCallback appCode:" + appCode);
		}

	}

	@Override
	public String getToken() throws RemoteException {

		String deviceTokenS = conn.getToken();
		LogUtil.d(TAG, "getToken " + deviceTokenS);
		return deviceTokenS;
	}

	@Override
	public void setNotificationStatus(boolean isShow) throws RemoteException {
		// Kept in memory only; dropped when this client's binder dies.
		synchronized (DataContainer.appMap) {
			DataContainer.appMap.put(appCode, isShow);
		}
		LogUtil.d(TAG, "appCode: " + appCode + " ishow: " + isShow);

	}

	@Override
	public void setFilterCondition(Condition[] condise) throws RemoteException {

		saveFilterCondition(condise);
	}

	/**
	 * Each Condition becomes a JSON object holding appCode and appStatus, and the objects are
	 * joined with "|". For example, two conditions give
	 * {"appCode":"a","appStatus":true}|{"appCode":"b","appStatus":false}, with the trailing
	 * separator trimmed.
	 */
	private void saveFilterCondition(Condition[] condise) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; condise != null && i < condise.length; i++) {
			builder.append(objectToString(condise[i]));
			builder.append("|");
		}
		if (builder.length() > 0) {
			builder.delete(builder.length() - 1, builder.length());
		}
		Editor editor = notificationSP.edit();
		// key pattern:"plugin.appcode."+appcode; no conditions remove the key
		editor.putString("plugin.appcode." + appCode, builder.length() > 0 ? builder.toString() : null);
		editor.commit();
	}

	private String objectToString(Condition condition) {
		Map coditionMap = new HashMap();
		coditionMap.put(DataContainer.SPAPPCODEKEY, condition.getAppCode());
		coditionMap.put("appStatus", condition.isAppStatus());
		JSONObject job = new JSONObject(coditionMap);
		return job.toString();
	}

	/**
	 * On malformed JSON the error is printed and a Condition holding whatever fields were set
	 * before the failure is returned, never null.
	 */
	private Condition stringToObject(String tmpSave) {
		Condition condition = new Condition();
		JSONObject job;
		try {
			job = new JSONObject(tmpSave);

			condition.setAppCode(job.getString(DataContainer.SPAPPCODEKEY));

			condition.setAppStatus(job.getBoolean("appStatus"));

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return condition;
	}

	/**
	 * get filterCondition
	 */
	@Override
	public Condition[] getFilterCondition() {
		Condition[] conditionArray = null;
		String conditions = notificationSP.getString("plugin.appcode."
				+ appCode, null);
		if (conditions != null) {
			// Reverses saveFilterCondition, giving one Condition per "|"-separated JSON object;
			// null is returned when nothing was stored for this appCode.
			String[] conditionsStr = conditions.split("\\|");
			conditionArray = new Condition[conditionsStr.length];
			for (int i = 0; i < conditionsStr.length; i++) {
				Condition condition = stringToObject(conditionsStr[i]);
				if (condition != null) {
					conditionArray[i] = condition;
				}
			}
		}

		return conditionArray;
	}

	/**
	 * Returns false when linkToDeath throws because the binder is already dead; the handler then
	 * never fires.
	 */
	private boolean notifyBinedrDied(String appCode, IBinder cb) {
		boolean flag = false;
		NotificationServiceDeathHandler deathHandler = new NotificationServiceDeathHandler(
				appCode, cb);

		try {
			cb.linkToDeath(deathHandler, 0);
			flag = true;
		} catch (RemoteException e) {
			flag = false;
		}

		return flag;

	}

	
	/**
	 * service open and close by appCode 
	 */
	@Override
	public void setNotificationserviceStatus(boolean isStatus)
			throws RemoteException {

		Editor editor = notificationSP.edit();
		editor.putBoolean("main.appcode." + appCode, isStatus);
		editor.commit();
	}

	@Override
	public boolean getNotificationserviceStatus() throws RemoteException {

		// Defaults to true, so the service counts as on for an app that never called
		// setNotificationserviceStatus.
		return notificationSP.getBoolean("main.appcode." + appCode, true);
	}

}
