// Stand-in for the QR-code camera screen (CaptureActivity, a camera scanner that can't be had here).
// Plain: no camera; the QR content is typed or pasted into a text field and OK returns it as the
// extra "result" (RESULT_OK); Back returns RESULT_CANCELED.
package com.alderel.umplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText content = new EditText(this);
		content.setHint("二维码内容");
		Button ok = new Button(this);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("result", content.getText().toString()));
				finish();
			}
		});
		layout.addView(content);
		layout.addView(ok);
		setContentView(layout);
	}
}
