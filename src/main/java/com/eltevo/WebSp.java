/*
 * Keeps the user name, password and online flag in the private MH_SHARED preferences file, one key
 * per value. Each setter commits at once, and each getter returns a fixed default when its key is
 * absent.
 */
package com.eltevo;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.eltevo.context.AppContext;

public class WebSp {
	private SharedPreferences sharedPreferences;

	/**
	 * The file is opened through the AppContext singleton. Android returns the same preferences
	 * object for the same file name, so every WebSp instance sees the writes of the others.
	 */
	public WebSp(Context context){
		//获取用户信息
		sharedPreferences = AppContext.getInstance().getSharedPreferences(UtilContent.MH_SHARED,Context.MODE_PRIVATE);
	}

	public void setUserName(String name){
		Editor editor = sharedPreferences.edit();
		editor.putString(UtilContent.MH_OFFICE_UID, name);
		// commit writes synchronously on the calling thread, and its boolean result is discarded.
		editor.commit();
	}

	public String getUserName(){
		// Returns an empty string when nothing has been saved or after cleanAll.
		return sharedPreferences.getString(UtilContent.MH_OFFICE_UID,"");
	}

	public void setUserPsd(String psd){
		Editor editor = sharedPreferences.edit();
		editor.putString(UtilContent.MH_OFFICE_PWD, psd);
		editor.commit();
	}

	public String getUserPsd(){
		return sharedPreferences.getString(UtilContent.MH_OFFICE_PWD,"");
	}

	public void setIsOnLine(boolean isonline){
		Editor editor = sharedPreferences.edit();
		editor.putBoolean(UtilContent.MH_ISLOGINOFFICE, isonline);
		editor.commit();
	}

	public boolean getIsOnLine(){
		// Defaults to false when the flag was never set.
		return sharedPreferences.getBoolean(UtilContent.MH_ISLOGINOFFICE,false);
	}

	// 清空缓存信息
	public void cleanAll(){
		// Removes every key in MH_SHARED, not just the three used by this class.
		sharedPreferences.edit().clear().commit();
	}

}
