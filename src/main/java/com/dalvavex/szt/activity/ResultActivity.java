package com.dalvavex.szt.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.func.UniTrustFunc;
import com.dalvavex.szt.struct.PersonTask;

import net.sf.json.JSONObject;

/**
 * 人脸认证通过：faceAuth 把最佳照片与服务器签名交回 UniTrust 的调用方；applyCertByFace 申请证书，交回其 certID
 */
public class ResultActivity extends Activity {
	/** 最佳人脸照片，Base64 */
	public static String strPhoto = "";
	/** 服务器对认证结果的签名 */
	public static String strSignature = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject result = new JSONObject();
		result.put("photo", strPhoto == null ? "" : strPhoto);
		result.put("signature", strSignature == null ? "" : strSignature);
		// faceAuth's upload sets no signature, so none may be left from an earlier flow
		strPhoto = "";
		strSignature = "";
		if (getIntent().getStringExtra("isFaceAuth") == null) {
			// applyCertByFace: the apply path answers the caller (certID, or 10026) and finishes this screen
			PersonTask person = (PersonTask) getIntent().getSerializableExtra(AuthMainActivity.PERSONTASK);
			new UniTrustFunc(this, this).applyCertAfterFace(person.getStrPersonName(), person.getStrPersonId(),
					getIntent().getStringExtra("certtype"), getIntent().getStringExtra("validity"), getIntent().getStringExtra("certpwd"));
			return;
		}
		JSONObject jo = new JSONObject();
		jo.put("returnCode", 0);
		jo.put("returnMsg", "人脸认证成功");
		jo.put("result", result);
		Result.setPayResult(jo.toString());
		synchronized (UniTrust.sLock) {
			UniTrust.sLock.notify();
		}
		finish();
	}
}
