/*
 * Shows the two_dimen_code_layout screen and hides the base title bar through
 * setTitleVisble(false).
 */
package com.eltevo.shmh;

import android.os.Bundle;

public class TwoDimensionCodeActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.two_dimen_code_layout);
		setTitleVisble(false);
	}

}
