/*
 * Shows the find-password screen. Tapping the VerifyCode view refreshes it, and tapping the
 * forget-user text opens FindUserActivity. onCreate inflates the layout before initView looks up
 * the views. initView finds both views before data attaches listeners to them, so the calls must
 * keep that order.
 */
package com.eltevo.shmh;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltevo.shmh.view.VerifyCode;

/**
 * 找回密码
 *
 */
public class FindpwdActivity extends BaseActivity{
	private VerifyCode verifyCode;
	private TextView forgetUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd_layout);
		setTitle("找回密码");
		ivBack.setVisibility(View.VISIBLE);
		initView();
		// A tap on the back icon runs the same path as the device back button.
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initView() {
		verifyCode = (VerifyCode) findViewById(R.id.verifyCode);
        forgetUser = (TextView)findViewById(R.id.forget_user);
        data();
	}

	private void data() {
		verifyCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyCode.refresh();
			}
		});

		forgetUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FindpwdActivity.this,FindUserActivity.class);
				startActivity(intent);
			}
		});

	}

	
	
}
