// Stand-in for the ID-card OCR SDK's scanner screen (com.pelrofen.idcardscan.sdk, outside code with
// its own camera UI and an online APP_KEY licence check). Plain: it has no scanner and no licence
// key, so it refuses every APP_KEY, as the licence server does, and returns RESULT_CANCELED with
// EXTRA_KEY_RESULT_ERROR_CODE 102 (APP_KEY error).
package com.pelrofen.idcardscan.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ISCardScanActivity extends Activity {
	public static final int ERROR_APP_KEY = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("EXTRA_KEY_RESULT_ERROR_CODE", ERROR_APP_KEY);
		setResult(RESULT_CANCELED, data);
		finish();
	}
}
