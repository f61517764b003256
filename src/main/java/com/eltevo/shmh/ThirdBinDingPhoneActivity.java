/*
 * Binding form with a user name field and a password field, each paired with a clear icon that
 * shows only while its field has text. The caller supplies an id in the "causerid" extra, which
 * data() reads once. Next sends a ThirdBinDingPhoneRequest with the user name, the MD5 hash of the
 * password and that id. Status 0 in the response returns a result and closes the screen; statuses
 * 1 to 3 show the server message in a toast.
 */
package com.eltevo.shmh;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.moudle.ThirdBinDingPhoneRequest;
import com.eltevo.moudle.ThirdBinDingPhoneResponse;
import com.eltevo.shmh.util.MD5;

import java.util.HashMap;

public class ThirdBinDingPhoneActivity extends BaseActivity {

	/**
	 * Passed to setResult as the result code, not as a request code, so the caller has to compare
	 * resultCode against 122.
	 */
	public static final int	THIRD_BINDING_PHONE_ACTIVITY = 122;	
	private EditText etUserName;
	private EditText etPwd;
	private ImageView ivUserDelete;
	private ImageView ivPwdDelete;
	private LinearLayout llnext;
	/**
	 * Read from the "causerid" intent extra; it is null when the extra is absent and is then sent
	 * as a null parameter.
	 */
	private String causerID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.third_register_phone_layout);
		setTitle("支付宝绑定");
		initView();
		ivBack.setVisibility(View.VISIBLE);
		
	}

	/**
	 * The views are looked up before data() attaches listeners to them, so data() must run after
	 * these lookups.
	 */
	private void initView(){
		etUserName = (EditText) findViewById(R.id.third_bd_user_name);
		etPwd = (EditText) findViewById(R.id.third_bd_pass_word);	
		ivUserDelete = (ImageView) findViewById(R.id.third_bd_user_delete);
		ivPwdDelete = (ImageView) findViewById(R.id.third_bd_pwd_delete);
		llnext = (LinearLayout) findViewById(R.id.third_bd_next_step);
		data();
	}
	private void data(){
		causerID = getIntent().getStringExtra("causerid");
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();			}
		});
		etUserName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {					
					ivUserDelete.setVisibility(View.VISIBLE);
				}else {
					// INVISIBLE rather than GONE keeps the icon's space, so the field does not
					// shift.
					ivUserDelete.setVisibility(View.INVISIBLE);
				}
			}
		});
		ivUserDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etUserName.setText("");
			}
		});
		etPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {					
					ivPwdDelete.setVisibility(View.VISIBLE);
				}else {
					ivPwdDelete.setVisibility(View.INVISIBLE);
				}
			}
		});
		ivPwdDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				etPwd.setText("");
				
			}
		});
		llnext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HashMap<String, String> properties = new HashMap<String, String>();
				properties.put("username", etUserName.getText().toString());
				// Only the hashed password goes into the request, under the key "psd".
				properties.put("psd", MD5.getMD5(etPwd.getText().toString()));
				properties.put("causerid", causerID);
				ThirdBinDingPhoneRequest thirdBinDingPhoneRequest = new ThirdBinDingPhoneRequest();
				thirdBinDingPhoneRequest.setParameters(properties);
				// Sent with no field checks, so empty fields are submitted as empty strings.
				asyncSendRequest(thirdBinDingPhoneRequest);
			}
		});
	}
	@Override
	protected void onReceiveAsyncResponse(Response resp, Request request, int tag){
		super.onReceiveAsyncResponse(resp, request, tag);
		if(resp instanceof ThirdBinDingPhoneResponse){
			ThirdBinDingPhoneResponse thirdBinDingPhoneResponse = (ThirdBinDingPhoneResponse)resp;
			// Status 0 means success; the result intent carries the entered user name and the
			// unhashed password. Statuses other than 0 to 3 give no feedback.
			if(((ThirdBinDingPhoneResponse) resp).getStatus() == 0){
				Intent intent =new Intent();
				intent.putExtra("username", etUserName.getText().toString());
				intent.putExtra("psd", etPwd.getText().toString());
				setResult(THIRD_BINDING_PHONE_ACTIVITY,intent);
				// finish only schedules the close, so the toast after it still appears.
				finish();
				Toast.makeText(ThirdBinDingPhoneActivity.this, thirdBinDingPhoneResponse.getMsg(), Toast.LENGTH_SHORT).show();
			}else if (((ThirdBinDingPhoneResponse) resp).getStatus() == 1) {
				Toast.makeText(ThirdBinDingPhoneActivity.this, thirdBinDingPhoneResponse.getMsg(), Toast.LENGTH_SHORT).show();
			}else if (((ThirdBinDingPhoneResponse) resp).getStatus() == 2) {
				Toast.makeText(ThirdBinDingPhoneActivity.this, thirdBinDingPhoneResponse.getMsg(), Toast.LENGTH_SHORT).show();
			}else if (((ThirdBinDingPhoneResponse) resp).getStatus() == 3) {
				Toast.makeText(ThirdBinDingPhoneActivity.this, thirdBinDingPhoneResponse.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
