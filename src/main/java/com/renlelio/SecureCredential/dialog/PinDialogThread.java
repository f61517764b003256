/*
 * Shows a system-alert dialog on this thread's own looper with two PIN fields that take input only
 * from an in-layout key grid, not the system keyboard. Each field displays one "*" per entry,
 * while the real key labels are kept in a parallel array indexed by the field's cursor position.
 * The done key succeeds only when both fields hold 8 entries and the two label strings match; it
 * then stores the PIN, sets resultCode to 0, counts down the latch, cancels the dialog and quits
 * the looper. The back key ends the same way with resultCode -1.
 */
package com.renlelio.SecureCredential.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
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
* 建立一个普通对话框，该对话框弹出带安全键盘的两个PIN输入框，用于设置PIN码
*/
public class PinDialogThread extends PinTask {
	/**
	 * Field text length and cursor position index directly into the matching digit array.
	 */
	private EditText pinOneInput;
	private EditText pinTwoInput;

	private String firstPin;
	private String secondPin;
	/**
	 * Sized 10 while at most 8 entries are used, so the shifting loops can read one past the last
	 * entry and still stay in bounds.
	 */
	private String[] firstPinDigits;
	private String[] secondPinDigits;

	public String pinLabel;

	public PinDialogThread(CountDownLatch latch, Context context,
			BaseService service, String action, String pinLabel) {
		super(latch, context, service, action, pinLabel);
		this.pinLabel = pinLabel;
	}

	/**
	 * Looper.prepare comes before building the dialog so its handlers run on this thread, and
	 * Looper.loop blocks here until a back, or a successful done, quits it.
	 */
	public void run() {
		// Reset on every run so a reused object starts with empty PINs.
		firstPinDigits = new String[10];
		secondPinDigits = new String[10];
		firstPin = "";
		secondPin = "";
		pin = "";
		Looper.prepare();// 将该线程转换为可以接收消息的线程

		dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取LayoutInflater对象
		View layout = inflater.inflate(
				ResourceUtil.getLayoutId(context, "setpin"),
				null);//生成一个布局对象

		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

		dialog.setView(layout);

		// 设置对话框可以获得焦点
		layout.setFocusable(true);
		layout.setFocusableInTouchMode(true);

		// 设置对话框无法通过点击外部消失
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// 按下返回键时取消输入
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					// resultCode is set before countDown so it is already in place when the latch
					// opens.
					resultCode = -1;
					latch.countDown();
					PinDialogThread.this.dialog.cancel();
					Looper.myLooper().quit();
				}
				// Returning false leaves the key event to the dialog's default handling as well.
				return false;
			}
		});

		dialog.show();

		pinOneInput = (EditText) layout.findViewById(ResourceUtil.getId(context,
				"pininputdata_one"));
		pinTwoInput = (EditText) layout.findViewById(ResourceUtil.getId(context,
				"pininputdata_two"));
		// TYPE_NULL keeps the system keyboard from opening, so the key grid is the only source of
		// input.
		pinOneInput.setInputType(InputType.TYPE_NULL);// 输入框设置成非正常输入模式，防止弹出系统键盘
		pinOneInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinOneInput.getTextSize()+15);
		pinTwoInput.setInputType(InputType.TYPE_NULL);// 输入框设置成非正常输入模式，防止弹出系统键盘
		pinTwoInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, pinTwoInput.getTextSize()+15);
		resultText = (TextView) layout.findViewById(ResourceUtil.getId(context,
				"result"));

		keyboardView = (KeyBoardViewGroup) layout.findViewById(ResourceUtil.getId(context,
				"myGroupView"));

		int childCount = keyboardView.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Every child of the key grid is cast to Button, so a child of any other type makes
			// this throw.
			keyButton = (Button) keyboardView.getChildAt(i);
			keyButton.setOnClickListener(new View.OnClickListener() {
				// The label is captured when the listener is built, because keyButton is
				// overwritten on each pass and would hold the last button by click time.
				String keyLabel = keyButton.getText().toString();

				@Override
				public void onClick(View view) {
					Editable editableOne = pinOneInput.getText();
					Editable editableTwo = pinTwoInput.getText();
					int length;
					int position;
					// The focused field decides which field and which digit array a key press
					// edits.
					View focusView = dialog.getCurrentFocus();
					// 删除键点击事件定义
					if (keyLabel.equals("退格")) {
						if (focusView.getId() == pinOneInput.getId()) {
							position = pinOneInput.getSelectionStart();// 获取光标所在位置
							if (editableOne != null && editableOne.length() > 0 && position > 0) {// 删除输入框中的某个字符注意应该是editable
								editableOne.delete(position-1,position);
							// 完成字符的删除后，还需要将数组中对应的字符删掉，并将删除位置后面的字符向前移动一位
								position = position-1;
								// Example: digits [1,2,3] with the cursor at 2 deletes index 1,
								// then copies [2] to [1] and the null at [3] to [2], giving
								// [1,3,null].
								while (position <= editableOne.length()) {
									firstPinDigits[position] = firstPinDigits[position+1];
									position++;
								}
							}
						} else if (focusView.getId() == pinTwoInput.getId()) {
							position = pinTwoInput.getSelectionStart();// 获取光标所在位置
							if (editableTwo != null && editableTwo.length() > 0 && position > 0) {// 删除输入框中的某个字符注意应该是editable
								editableTwo.delete(position-1, position);
							// 完成字符的删除后，还需要将数组中对应的字符删掉，并将删除位置后面的字符向前移动一位
								position = position-1;
								while (position <= editableTwo.length()) {
									secondPinDigits[position] = secondPinDigits[position+1];
									position++;
								}
							}
						}
					}
					// 完成键点击事件
					else if (keyLabel.equals("完成")) {
						// Both fields must hold exactly 8 entries before the PINs are built and
						// compared.
						if (editableOne.length() == 8 && editableTwo.length() == 8) {
							firstPin = "";
							for (int i = 0; i < 8; i++) {
								firstPin = firstPin + firstPinDigits[i];
							}
							secondPin = "";
							for (int i = 0; i < 8; i++) {
								secondPin = secondPin + secondPinDigits[i];
							}
							// On a mismatch the dialog stays open so the user can correct either
							// field.
							if (!(firstPin.equals(secondPin))) {
								resultText.setText("两次输入的pin不同");
								resultText.setTextColor(-65536);
							}else {
								resultCode = 0;
								pin = firstPin;
								latch.countDown();
								dialog.cancel();
								Looper.myLooper().quit();
							}
						}else {
							resultText.setText("请输入8位PIN码");
							resultText.setTextColor(-65536);
						}
					}
					// 数字和特殊字符的输入
					else {
						if (focusView.getId() == pinOneInput.getId()) {
							length = pinOneInput.length();
							if (length < 8) {
								position = pinOneInput.getSelectionStart();// 获取光标所在位置
								// Example: digits [1,2] with the cursor at 1 and key 5 give length
								// 3 and index 1, so [1] moves to [2] and [1] becomes 5, giving
								// [1,5,2].
								editableOne.insert(position, "*");
								// 将光标后面的字符向后移动一位
								int index = editableOne.length() -2;
								while (index >= position) {
									firstPinDigits[index + 1] = firstPinDigits[index];
									index--;
								}
								firstPinDigits[position] = keyLabel;
							}else {
								resultText.setText("输入长度不能超过8位");// 设置提示信息
								resultText.setTextColor(-65536);// 设置字体颜色
							}
						}else if (focusView.getId() == pinTwoInput.getId()) {
							length = pinTwoInput.length();
							if (length < 8) {
								position = pinTwoInput.getSelectionStart();// 获取光标所在位置
								editableTwo.insert(position, "*");
								// 将光标后面的字符向后移动一位
								int index = editableTwo.length() -2;
								while (index >= position) {
									secondPinDigits[index + 1] = secondPinDigits[index];
									index--;
								}
								secondPinDigits[position] = keyLabel;
							}else {
								resultText.setText("输入长度不能超过8位");// 设置提示信息
								resultText.setTextColor(-65536);// 设置字体颜色
							}
						}
					}
				}
			});
		}
		// The loop keeps serving clicks and key events until one of the two quit calls ends it.
		Looper.loop();// 开始处理该线程的消息循环
	}
}
