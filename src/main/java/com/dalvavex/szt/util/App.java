/*
 * Shared window and key helpers for the authentication screens: key handlers that decline every
 * event, a switch for keep-screen-on and show-when-locked, and a process kill.
 */
package com.dalvavex.szt.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * 人脸认证界面共用的窗口与按键处理
 */
public class App {

	/**
	 * 认证界面不处理特殊按键，交给系统默认处理
	 */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		// Returning false leaves the key unconsumed, so the activity's default handling still
		// runs.
		return false;
	}

	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		return false;
	}

	/**
	 * 界面显示期间保持亮屏并显示在锁屏之上
	 */
	public static void setLockScreenAndPattern(Activity activity, boolean bLock) {
		// Both flags are added or cleared together, so there is no way to change only one of them
		// here.
		int flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
		if (bLock) {
			activity.getWindow().addFlags(flags);
		} else {
			activity.getWindow().clearFlags(flags);
		}
	}

	/**
	 * 退出应用
	 */
	public static void ExitApp() {
		// Ends the process at once, without running onPause or onDestroy.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
