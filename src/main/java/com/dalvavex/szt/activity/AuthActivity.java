/*
 * Runs once liveness detection is done: it marks whether any photos were captured, then starts
 * UploadPhotoThread with a Handler. On message 0 it forwards the same intent to ResultActivity. On
 * any other message it publishes a failure JSON through Result.setPayResult and notifies
 * UniTrust.sLock. It finishes itself in both cases.
 */
package com.dalvavex.szt.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

/**
 * 活体检测之后的一步：上传照片做人脸比对（UploadPhotoThread），通过后到 ResultActivity
 */
public class AuthActivity extends Activity {
	private PersonTask mPerson;

	/**
	 * Created on the main thread, so the messages posted by the upload thread are handled on the
	 * UI thread.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Reuses the incoming intent so that its extras, such as isFaceAuth and the cert
				// parameters, reach ResultActivity unchanged.
				Intent intent = getIntent();
				intent.setClass(AuthActivity.this, ResultActivity.class);
				startActivity(intent);
			} else {
				// the failure code of the operation that started the flow: faceAuth or applyCertByFace
				boolean faceAuth = getIntent().getStringExtra("isFaceAuth") != null;
				JSONObject jo = new JSONObject();
				jo.put("returnCode", faceAuth ? 10029 : 10026);
				jo.put("returnMsg", (faceAuth ? "人脸识别审核失败:" : "人脸识别申请证书失败:")
						+ (msg.what == -5 ? "服务器连接超时" : msg.obj == null ? msg.what : msg.obj));
				Result.setPayResult(jo.toString());
				// The notify must be made while holding sLock, and it wakes a thread waiting on
				// that lock after the result has been stored.
				synchronized (UniTrust.sLock) {
					UniTrust.sLock.notify();
				}
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPerson = (PersonTask) getIntent().getSerializableExtra("person");
		// Must be set before the thread starts, because the thread receives this PersonTask
		// instance.
		mPerson.setbBodySuccess(InvokeSoLib.getInstance().getOFPhotoNum() > 0);
		new UploadPhotoThread(mPerson, mHandler).start();
	}
}
