/*
 * Face authentication runs on a plain background thread that posts its JSON result string to
 * mHandler, which runs on the main thread and decides the next step. mAuthRunning is set before
 * the thread starts and cleared when the result arrives or the screen resumes, so a second submit
 * is ignored while a check is in flight. mAuthName and mAuthId are captured at submit time and are
 * the only inputs the thread and the next screen use.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.DYRZApi;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrz.utils.ValidateUtils;
import com.alderel.umplus.dao.UniTrust;

import java.net.URLEncoder;

import net.sf.json.JSONObject;

/**
 * First step: collects a name and an ID number, runs face authentication through UniTrust, saves
 * the photo of a passed check and opens AuthFaceActivity.
 */
public class AuthFaceIdActivity extends BaseActivity implements View.OnClickListener {
	private static final int RQF_FACE_AUTH = 1;

	private EditText mNameET;
	private EditText mIdET;

	/**
	 * Written by the worker thread and handed over to the main thread through msg.obj.
	 */
	private String mStrVal = "";

	/**
	 * Blocks new submits while a check runs; only onClick sets it, and handleMessage and onResume
	 * clear it.
	 */
	private boolean mAuthRunning = false;
	private String mAuthName = "";
	private String mAuthId = "";

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_auth_id);
	}

	@Override
	protected void initializeViews() {
		showTitle("身份认证");
		
		mNameET = (EditText)findViewById(R.id.auth_id_name_et);
		mIdET = (EditText)findViewById(R.id.auth_id_id_et);
	}

	@Override
	protected void initializeData() {
		ActivityManager.getInstance().putActivity(getLocalClassName(), this); //管理Activity
	}

	@Override
	public void onClick(View v) {
		hideKeyBoard();
		// A submit during a running check is dropped silently after the keyboard is hidden.
		if (mAuthRunning) {
			return;
		}

		String nameStr = mNameET.getText().toString();
		String idStr = mIdET.getText().toString();

		if (nameStr.length() == 0) {
			T.showShort(getApplicationContext(), "请输入真实姓名!");
		} else if (idStr.length() == 0) {
			T.showShort(getApplicationContext(), "请输入身份证号!");
		} else if (!ValidateUtils.validateIdentityCard(idStr)) {
			T.showShort(getApplicationContext(), "身份证号有误!");
		} else {
			mAuthName = nameStr;
			mAuthId = idStr;
			mAuthRunning = true;
			faceAuth("");
		}
	}

	/** 人脸识别 **/
	private void faceAuth(final String photo) {
		new Thread() {
			public void run() {
				// Only the name is URL-encoded, using the one-argument encode and the platform
				// default charset; the ID number is inserted as typed.
				String strInfo = String.format("%s=%s&%s=%s&%s=%s", "OCRFlag", "false", "personName", URLEncoder.encode(mAuthName),
						"personID", mAuthId);
				UniTrust dao = new UniTrust(AuthFaceIdActivity.this);
				dao.setStrSelfPhoto(photo);
				mStrVal = dao.faceAuth(strInfo);

				// The result goes back by message because the dao call blocks on this worker
				// thread.
				Message msg = new Message();
				msg.what = RQF_FACE_AUTH;
				msg.obj = mStrVal;
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * handleMessage runs on the main thread and can start activities.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_FACE_AUTH:
				mAuthRunning = false;
				// Parses the result string with net.sf.json, a different JSON library from the
				// org.json used in AuthFaceActivity.
				JSONObject jo = JSONObject.fromObject(msg.obj);
				// A failed check (such as UniTrust's licence refusal) is the flow's result
				if (jo.getInt("returnCode") != 0) {
					ActivityManager.getInstance().closeAllActivity();
					DYRZResultBean resultBean = new DYRZResultBean();
					resultBean.setCode(jo.getString("returnCode"));
					resultBean.setMsg(jo.getString("returnMsg"));
					DYRZApi.getInstance().getDYRZApiResult().dyrzApiResultCallBack(resultBean);
					break;
				}
				// A passed result must contain result.photo; that text becomes the face_photo that
				// AuthFaceActivity sends.
				String strFacePhoto = jo.getJSONObject("result").getString("photo");

				//保存人脸照片
				Utils.saveFile(AuthFaceIdActivity.this, strFacePhoto, "AuthFace.data");

                Intent intent = new Intent(AuthFaceIdActivity.this, AuthFaceActivity.class);
                Bundle bundle = new Bundle();
                // The values captured when authentication started are sent, so they match what
                // the face check verified.
                bundle.putString("name", mAuthName);
                bundle.putString("idCard", mAuthId);
                // The extras this screen was opened with are forwarded unchanged.
                // Bundle.getBoolean gives false for an absent "trusted", and getExtras() must not
                // be null here.
                boolean trusted = getIntent().getExtras().getBoolean("trusted");
                bundle.putBoolean("trusted", trusted);
                bundle.putString("transactionID", getIntent().getExtras().getString("transactionID"));
                intent.putExtras(bundle);
                startActivity(intent);

				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the picture step gives no result, so the form takes a new submit again.
		mAuthRunning = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if(isFinishing()){
			// The removal matches the key registered in initializeData.
			ActivityManager.getInstance().closeActivity(getLocalClassName());
		}
	}
}
