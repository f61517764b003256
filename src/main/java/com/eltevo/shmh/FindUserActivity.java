/*
 * Shows the find-username screen by inflating its layout, setting the title and showing the
 * inherited back icon.
 */
package com.eltevo.shmh;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.eltevo.shmh.view.VerifyCode;

/**
 * 找回用户名
 */
public class FindUserActivity extends BaseActivity{
	private VerifyCode verifyCode;
	private TextView forgetUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_user_layout);
		setTitle("找回用户名");
 		ivBack.setVisibility(View.VISIBLE);
 		// A tap on the back icon runs the same path as the device back button.
 		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

}
