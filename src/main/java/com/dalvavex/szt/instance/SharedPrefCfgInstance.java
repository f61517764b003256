/*
 * Lazy singleton holding the two face-recognition service URLs, read from string resources on the
 * first getter call or through an explicit Init.
 */
package com.dalvavex.szt.instance;

import android.content.Context;

import com.alderel.umplus.dao.MResource;

/**
 * 人脸认证的服务地址（字符串资源 UMSP_Service_*）
 */
public class SharedPrefCfgInstance {
	/**
	 * Null until getInstance(Context) is first called; the no-argument getInstance returns it as
	 * it is, which may be null.
	 */
	private static SharedPrefCfgInstance sInstance = null;
	private final Context mContext;
	private boolean mInit = false;
	private String mFaceRecognitionUrl;
	private String mFaceRecognitionWithoutLoginUrl;

	private SharedPrefCfgInstance(Context context) {
		// Keeps the application context, so an activity passed in is not held by this static
		// instance.
		mContext = context.getApplicationContext();
	}

	public static SharedPrefCfgInstance getInstance() {
		return sInstance;
	}

	public static synchronized SharedPrefCfgInstance getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SharedPrefCfgInstance(context);
		}
		return sInstance;
	}

	public boolean IsInit() {
		return mInit;
	}

	/**
	 * Can be run again to re-read both resources; it looks them up by name through MResource.
	 */
	public void Init() {
		mFaceRecognitionUrl = mContext.getString(MResource.getIdByName(mContext, "string", "UMSP_Service_FaceRecognition"));
		mFaceRecognitionWithoutLoginUrl = mContext.getString(MResource.getIdByName(mContext, "string",
				"UMSP_Service_FaceRecognitionWithoutLogin"));
		mInit = true;
	}

	/**
	 * 服务的根地址（人脸识别地址所在目录，以 / 结尾）
	 */
	public String getServHttpProjectUrl() {
		// Keeps everything up to and including the last '/', so "a/b/c" becomes "a/b/". With no
		// '/' the result is "".
		return getFaceRecognitionUrl().substring(0, getFaceRecognitionUrl().lastIndexOf('/') + 1);
	}

	public String getFaceRecognitionUrl() {
		if (!mInit) {
			Init();
		}
		return mFaceRecognitionUrl;
	}

	public String getFaceRecognitionWithoutLoginUrl() {
		if (!mInit) {
			Init();
		}
		return mFaceRecognitionWithoutLoginUrl;
	}
}
