/*
 * Gathers the telephony device id and the Wi-Fi MAC address and serialises them as JSON. setUuid
 * and setMacAddress must run before getDeviceInfo; a value left unset is omitted.
 */
package com.eltevo.pushservice.connect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

	private String uuid;
	private Context context;
	private String macAddress;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public void setUuid() {
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		uuid = tm.getDeviceId();
	}
	
	public void setMacAddress(){

		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		 WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		 macAddress = wifiInfo.getMacAddress();
	}

	public String getUuid() {

		return uuid;
	}
	
	public String getMacAddress() {

		return macAddress;
	}

	/**
	 * Null values are skipped. For example, with only the MAC set, the output is
	 * {"macAddress":"…"} with no uuid key.
	 */
	public String getDeviceInfo() throws JSONException {
		JSONObject jsonObj = new JSONObject();

		if (getUuid() != null) {
			jsonObj.put("uuid", getUuid());
		}

		if (getMacAddress() != null) {
			jsonObj.put("macAddress", getMacAddress());
		}

		return jsonObj.toString();
	}

}
