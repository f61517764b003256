package com.renlelio.SecureCredential.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.renlelio.SecureCredential.service.BaseService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

/**
 * A PIN pad run on a thread of its own: it shows a dialog with the SDK's keyboard and counts the
 * latch down once the entry is finished (resultCode 0) or abandoned with Back (resultCode -1).
 */
public class PinTask extends Thread {
	private static final int PIN_LENGTH = 8;

	protected CountDownLatch latch;
	protected Context context;
	protected BaseService service;
	protected String action;
	protected String pinLabel;
	protected AlertDialog dialog;
	protected Dialog padDialog;
	public String pin;
	public int resultCode = -1;
	protected TextView resultText;
	protected KeyBoardViewGroup keyboardView;
	protected Button keyButton;

	public PinTask(CountDownLatch latch, Context context, BaseService service, String action, String pinLabel) {
		this.latch = latch;
		this.context = context;
		this.service = service;
		this.action = action;
		this.pinLabel = pinLabel;
	}

	/**
	 * Runs the pad of the named layout on this thread until it is finished. Keys fill the fields
	 * in order, each up to 8 digits shown as "*"; 退格 removes the last digit entered and 完成
	 * hands the entries to onDone once every field is full.
	 */
	protected void runPad(String layoutName, String... fieldNames) {
		Looper.prepare();
		View layout = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, layoutName), null);
		// A plain Dialog: AlertDialog's own layout fails now and then when built off the main thread.
		padDialog = new Dialog(context);
		padDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		padDialog.setContentView(layout);
		padDialog.setCanceledOnTouchOutside(false);
		padDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
					finish(-1);
				}
				return false;
			}
		});
		final EditText[] fields = new EditText[fieldNames.length];
		final StringBuilder[] entries = new StringBuilder[fieldNames.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = (EditText) layout.findViewById(ResourceUtil.getId(context, fieldNames[i]));
			fields[i].setInputType(0);
			entries[i] = new StringBuilder();
		}
		resultText = (TextView) layout.findViewById(ResourceUtil.getId(context, "result"));
		keyboardView = (KeyBoardViewGroup) layout.findViewById(ResourceUtil.getId(context, "myGroupView"));
		for (int i = 0; i < keyboardView.getChildCount(); i++) {
			keyButton = (Button) keyboardView.getChildAt(i);
			keyButton.setOnClickListener(new View.OnClickListener() {
				String keyLabel = keyButton.getText().toString();

				@Override
				public void onClick(View view) {
					int field = 0;
					while (field < entries.length - 1 && entries[field].length() == PIN_LENGTH) {
						field++;
					}
					if (keyLabel.equals("退格")) {
						if (entries[field].length() == 0 && field > 0) {
							field--;
						}
						if (entries[field].length() > 0) {
							entries[field].deleteCharAt(entries[field].length() - 1);
						}
					} else if (keyLabel.equals("完成")) {
						if (entries[entries.length - 1].length() < PIN_LENGTH) {
							showMessage("请输入8位PIN码");
							return;
						}
						String[] pins = new String[entries.length];
						for (int j = 0; j < pins.length; j++) {
							pins[j] = entries[j].toString();
						}
						onDone(pins);
						return;
					} else if (entries[field].length() < PIN_LENGTH) {
						entries[field].append(keyLabel);
					} else {
						showMessage("输入长度不能超过8位");
					}
					fields[field].setText(entries[field].toString().replaceAll(".", "*"));
				}
			});
		}
		padDialog.show();
		Looper.loop();
	}

	/** Called by 完成 with the digits of each field; the pad stays open until finish is called. */
	protected void onDone(String[] pins) {
	}

	protected void showMessage(String text) {
		resultText.setText(text);
		resultText.setTextColor(-65536);
	}

	protected void finish(int code) {
		resultCode = code;
		latch.countDown();
		padDialog.cancel();
		Looper.myLooper().quit();
	}
}
