/*
 * Shows a registration screen with a user-name field and a password field, each with a clear icon,
 * and a next button that starts grey and unclickable. Two text watchers re-evaluate the button
 * whenever either field changes. Clicking next opens AuthCodeActivity and passes the user name
 * along.
 */
package com.eltevo.shmh;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 注册主界面
 *
 */
public class SigninActivity extends BaseActivity {

	private CheckBox checkBox;
	private LinearLayout llNext;
	private EditText etSignPwd;
	private EditText etSignUserName;
	private ImageView ivSignUserDelete;
	private ImageView ivSignPwdDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signin_layout);
		// initView must follow setContentView, because findViewById only finds views in the layout
		// inflated there; it also wires every listener through data().
		initView();
		setTitle("用户注册");
		ivBack.setVisibility(View.VISIBLE);
	}

	// 初始化界面
	private void initView() {
		llNext = (LinearLayout) findViewById(R.id.signin_next_step);
		etSignPwd = (EditText) findViewById(R.id.signin_pass_word);
		etSignUserName = (EditText) findViewById(R.id.signin_user_name);
		ivSignUserDelete = (ImageView) findViewById(R.id.signin_user_delete);
		ivSignPwdDelete = (ImageView) findViewById(R.id.signin_pwd_delete);
		checkBox = (CheckBox) findViewById(R.id.checkbox);
		data();

	}

	private void data() {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked && etSignUserName != null
						&& etSignUserName.getText().toString().length() > 0) {

				}

			}
		});
		etSignUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The button turns blue and clickable only when the user name is non-empty and the
				// password has at least six characters; for example, name "a" with password
				// "12345" stays grey, while "123456" enables it.
				if (s.toString().length() > 0) {
					if (etSignPwd.getText() != null
							&& etSignPwd.getText().length() >= 6) {
						llNext.setBackgroundColor(getResources().getColor(
								R.color.better_blue));
						llNext.setClickable(true);
					} else {
						llNext.setBackgroundColor(getResources().getColor(
								R.color.ccc));
						llNext.setClickable(false);
					}
					ivSignUserDelete.setVisibility(View.VISIBLE);
				} else {
					llNext.setBackgroundColor(getResources()
							.getColor(R.color.ccc));
					llNext.setClickable(false);
					// INVISIBLE rather than GONE keeps the icon's space in the layout, so the
					// field does not shift when it appears or disappears.
					ivSignUserDelete.setVisibility(View.INVISIBLE);
				}

			}
		});
		ivSignUserDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which greys the
				// button and hides this icon.
				etSignUserName.setText("");
			}
		});
		etSignPwd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().length() > 0) {
					// Each watcher takes its own field from s and reads the other field directly,
					// so editing either one re-evaluates the same rule.
					if (etSignUserName.getText().toString() != null
							&& !etSignUserName.getText().toString().equals("")
							&& s.toString().length() >= 6) {
						llNext.setBackgroundColor(getResources().getColor(
								R.color.better_blue));
						llNext.setClickable(true);
					} else {
						llNext.setBackgroundColor(getResources().getColor(
								R.color.ccc));
						llNext.setClickable(false);
					}
					ivSignPwdDelete.setVisibility(View.VISIBLE);
				} else {
					llNext.setBackgroundColor(getResources()
							.getColor(R.color.ccc));
					llNext.setClickable(false);
					ivSignPwdDelete.setVisibility(View.INVISIBLE);
				}
			}
		});
		ivSignPwdDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// As with the user name, clearing here greys the button and hides the password
				// icon through the watcher above.
				etSignPwd.setText("");
			}
		});
		llNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SigninActivity.this,
						AuthCodeActivity.class);
				// The user-name text goes to the next screen under the "phone" key.
				intent.putExtra("phone", etSignUserName.getText().toString());
				startActivity(intent);
				Log.i("zptest", "next start");

			}
		});
		// setOnClickListener makes the view clickable, so clickability is reset afterwards; the
		// button stays disabled until a watcher enables it.
		llNext.setClickable(false);
	}
}
