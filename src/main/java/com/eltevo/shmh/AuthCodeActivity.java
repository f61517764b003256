/*
 * Shows the phone number from the launching intent's "phone" extra and starts a countdown helper
 * bound to the tvYanzhen view as soon as the screen opens. Tapping that view starts the helper
 * again. onCreate must inflate the layout before initView looks up the views, and initView finds
 * both views before data uses them.
 */
package com.eltevo.shmh;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.eltevo.shmh.util.CountDownTimerUtils;

/**
 * 验证码
 */
public class AuthCodeActivity extends BaseActivity{
	private TextView tvPhone;
	private TextView tvYanzhen;
	private CountDownTimerUtils mCountDownTimerUtils;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_code_layout);
		initView();
		setTitle("验证码");
		ivBack.setVisibility(View.VISIBLE);
	}

	private void initView() {
		tvPhone=(TextView) findViewById(R.id.phone);
		tvYanzhen = (TextView) findViewById(R.id.yanzhen);
		data();
	}

	private void data() {
		String phone= getIntent().getStringExtra("phone");
		tvPhone.setText(phone);
		// 1*60*1000 evaluates to 60000; it is passed with 1000 as the second value.
		mCountDownTimerUtils = new CountDownTimerUtils(this,tvYanzhen, 1*60*1000, 1000);
		mCountDownTimerUtils.start();
		
		tvYanzhen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("zptest", "aaaaaaaaaaaaaaaaaaaaa");
				mCountDownTimerUtils.start();
			}
		});
	}
}
