/*
 * Shows an about screen from a layout and closes it when its image button is tapped.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.R;

/**
 * 关于我们
 */
public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires the superclass call; without it the activity fails to start.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alderel_about_activity);
		// The id comes from com.alderel.um.dao.R, unlike the content view resource from
		// com.garlator.dyrz.R.
		ImageView btn1 = (ImageView) this.findViewById(com.alderel.um.dao.R.id.button1);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMainActivity();
			}
		});
	}

	/**
	 * Only finishes this activity and starts nothing, so whatever screen lies beneath it in the
	 * task shows again.
	 */
	private void showMainActivity() {
		this.finish();
	}
}
