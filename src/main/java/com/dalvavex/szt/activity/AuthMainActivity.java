/*
 * Collects a person's name and ID-card number, checks them, asks a web service for a task GUID on
 * a worker thread, and opens PictureActivity with a PersonTask holding the name, ID, GUID, account
 * and a Base64 head photo. onCreate reads the intent extras and the stored login account, fills
 * the two fields, and may submit at once without a click. The head photo comes from
 * CardScanActivity's static fields. scanCard hands the same extras back to CardScanActivity. The
 * progress dialog lives in progDialog: the UI thread shows it, and the worker thread updates or
 * closes it only through posts to a main-looper Handler. Back press stores a cancel result, wakes
 * a thread waiting on UniTrust.sLock, and finishes.
 */
package com.dalvavex.szt.activity;

import BASE64.BASE64Encoder;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelrofen.idcardscancaller.CardScanActivity;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class AuthMainActivity extends Activity {
	/**
	 * Extra key under which the PersonTask is sent to PictureActivity.
	 */
	public final static String PERSONTASK = "person";

	private AccountDao mAccountDao = null;

	private ProgressDialog progDialog = null;

	/**
	 * Copied from CardScanActivity.bmHeadPhoto in onCreate. When it is null the photo views are
	 * hidden, and the non-face path falls back to the account's cached photo.
	 */
	private Bitmap bHeadPhoto = null;
	private String mAccount = "";
	private String strProviderName = "";
	private String strSelfPhoto = "";
	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;

	private String strLoginAccount = ""; // 登录用户名
	private String strLoginId = ""; // 用户身份证
	private String strTaskGuid = ""; // 流水号
	private String strCertType = ""; // 证书的类型
	private String strValidity = ""; // 证书的有效期
	private String strCertpwd = ""; // 数字证书签名密码
	private String strAuthFlag = ""; // 认证标识
	/**
	 * Values from the "loginAccount" and "loginId" extras; scanCard sends them back to
	 * CardScanActivity so they survive the round trip.
	 */
	private String msgLoginAccount = "";
	private String msgLoginId = "";

	/**
	 * Set when an "isFaceAuth" extra is present with any value. It picks the no-login GUID
	 * endpoint, the static Base64 photo, and bReset=true on the task.
	 */
	private boolean isFaceAuth = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent curIntent = getIntent();

		strSelfPhoto = "";
		stylePosition = 1;
		styleColor = 1;
		styleVoice = 1;

		mAccountDao = new AccountDao(this);
		Account currentAccount = mAccountDao.getLoginAccount();
		if (currentAccount != null) {
			mAccount = currentAccount.getName();
		}

		setContentView(MResource.getIdByName(this, "layout", "activity_auth_main"));

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// A missing key leaves its field at the default empty string.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("account") != null) {
				strLoginAccount = extras.getString("account");
			}
			if (extras.getString("certtype") != null) {
				strCertType = extras.getString("certtype");
			}
			if (extras.getString("validity") != null) {
				strValidity = extras.getString("validity");
			}
			if (extras.getString("certpwd") != null) {
				strCertpwd = extras.getString("certpwd");
			}
			if (extras.getString("isFaceAuth") != null) {
				isFaceAuth = true;
			}
			if (extras.getString("authFlag") != null) {
				strAuthFlag = extras.getString("authFlag");
			}
		}

		// Face mode skips filling from the stored account, so the fields stay empty unless the
		// extras below supply both values.
		if (!isFaceAuth) {
			showActInfo();
		}

		if (extras != null) {
			if (extras.getString("loginAccount") != null) {
				msgLoginAccount = extras.getString("loginAccount");
			}
			if (extras.getString("loginId") != null) {
				msgLoginId = extras.getString("loginId");
			}

			// Both extras must be non-empty to override showActInfo. Here status 1 unlocks the
			// fields and status 2 or 3 locks them, while showActInfo locks only on status 2.
			if (!msgLoginAccount.equals("") && !msgLoginId.equals("")) {
				EditText inputAccount = (EditText) findViewById(MResource.getIdByName(this, "id", "person_name"));
				inputAccount.setText(msgLoginAccount);
				EditText inputPersonId = (EditText) findViewById(MResource.getIdByName(this, "id", "person_id"));
				inputPersonId.setText(msgLoginId);
				if (!isFaceAuth) {
					// 流程已完成，相关按钮要禁用
					if (currentAccount.getStatus() == 1) {
						inputAccount.setFocusable(true);
						inputAccount.setEnabled(true);
						inputPersonId.setFocusable(true);
						inputPersonId.setEnabled(true);
					} else if ((currentAccount.getStatus() == 2) || (currentAccount.getStatus() == 3)) {
						inputAccount.setFocusable(false);
						inputAccount.setEnabled(false);
						inputPersonId.setFocusable(false);
						inputPersonId.setEnabled(false);
					}
				}
			}
		}

		// Static field shared with CardScanActivity; it is copied only when set, so an earlier
		// scan's bitmap is reused.
		if (CardScanActivity.bmHeadPhoto != null) {
			bHeadPhoto = CardScanActivity.bmHeadPhoto;
		}

		if (bHeadPhoto != null) {
			findViewById(MResource.getIdByName(this, "id", "list_image")).setVisibility(View.VISIBLE);
			((ImageView) findViewById(MResource.getIdByName(this, "id", "list_image"))).setImageBitmap(bHeadPhoto);
			((ImageView) findViewById(MResource.getIdByName(this, "id", "list_image"))).invalidate();

			findViewById(MResource.getIdByName(this, "id", "imgViewPhoto")).setVisibility(View.VISIBLE);
		} else {
			findViewById(MResource.getIdByName(this, "id", "list_image")).setVisibility(View.GONE);
			findViewById(MResource.getIdByName(this, "id", "imgViewPhoto")).setVisibility(View.GONE);
		}

		ImageView photoBack = (ImageView) findViewById(MResource.getIdByName(this, "id", "imgViewPhoto"));
		photoBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				scanCard();
			}
		});

		// Normal mode with status 2 or 3 submits at once, using whatever the fields now hold.
		if (!isFaceAuth) {
			if (mAccountDao.getLoginAccount().getStatus() == 2 || mAccountDao.getLoginAccount().getStatus() == 3) {
				OnNextBtnClick();
			}
		}

		// An authFlag of "false" submits at once in face mode, or in normal mode when status is
		// neither 2 nor 3. These conditions never overlap with the check above, so onCreate
		// submits at most once.
		if ("false".equals(strAuthFlag) && (isFaceAuth || (mAccountDao.getLoginAccount().getStatus() != 2 && mAccountDao.getLoginAccount().getStatus() != 3))) {
			OnNextBtnClick();
		}

		ImageView btnNext = (ImageView) findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
		btnNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				OnNextBtnClick();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * App gets the key first; a key it handles is consumed and the default handling is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	protected void onResume() {
		super.onResume();
		// Forces portrait each time the activity resumes.
		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Paired with the false call in onPause, so the lock setting holds only while this screen
		// is in front.
		App.setLockScreenAndPattern(this, true);
	}

	protected void onPause() {
		App.setLockScreenAndPattern(this, false);
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	public void onBackPressed() {
		showExitFrame();
	}

	/**
	 * Stores returnCode 10030 with a cancel message through Result.setPayResult, then notifies.
	 * The result must be set before the notify so the woken thread reads it.
	 */
	private void showExitFrame() {
		String resultInfo = String.format("resultStatus=%s&result=%s", "1", "操作取消");
		JSONObject payResult = new JSONObject();
		payResult.put("returnCode", 10030);
		payResult.put("returnMsg", "操作取消");
		Result.setPayResult(payResult.toString());

		synchronized (UniTrust.sLock) {
			try {
				// notify needs the monitor held, hence the synchronized block. It wakes a single
				// waiting thread, and any exception is ignored.
				UniTrust.sLock.notify();
			} catch (Exception e) {
			}
		}

		this.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fills the fields from the stored account's identity name and code. Status 1 makes them
	 * editable; status 2 disables them.
	 */
	private void showActInfo() {
		EditText inputAccount = (EditText) findViewById(MResource.getIdByName(this, "id", "person_name"));
		EditText inputPersonId = (EditText) findViewById(MResource.getIdByName(this, "id", "person_id"));
		inputAccount.setText(mAccountDao.getLoginAccount().getIdentityName());
		inputPersonId.setText(mAccountDao.getLoginAccount().getIdentityCode());
		// 流程已完成，相关按钮要禁用
		if (mAccountDao.getLoginAccount().getStatus() == 1) {
			inputAccount.setFocusable(true);
			inputAccount.setEnabled(true);
			inputPersonId.setFocusable(true);
			inputPersonId.setEnabled(true);
		} else if (mAccountDao.getLoginAccount().getStatus() == 2) {
			inputAccount.setFocusable(false);
			inputAccount.setEnabled(false);
			inputPersonId.setFocusable(false);
			inputPersonId.setEnabled(false);
		}
	}

	/**
	 * Checks in order: name present, name pattern, ID present, ID pattern. The first failure shows
	 * a toast and returns before any network call.
	 */
	private void OnNextBtnClick() {
		EditText inputAccount = (EditText) findViewById(MResource.getIdByName(this, "id", "person_name"));
		final String loginAccount = inputAccount.getText().toString().trim();
		if (loginAccount == null || "".equals(loginAccount)) {
			Toast.makeText(this, "您尚未输入姓名，无法登录！", Toast.LENGTH_SHORT).show();
			return;
		}

		// For example "张三" or "Li3" passes, while "Li San" fails on the space.
		if (!isPersonName(loginAccount)) {
			Toast.makeText(this, "姓名只能包含中文、字母和数字，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}

		EditText inputPersonId = (EditText) findViewById(MResource.getIdByName(this, "id", "person_id"));
		final String loginId = inputPersonId.getText().toString().trim();
		if (loginId == null || "".equals(loginId)) {
			Toast.makeText(this, "您尚未输入身份证号码，无法登录！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (!isPersonNO(loginId)) {
			Toast.makeText(this, "身份证号码格式不正确，请重新输入！", Toast.LENGTH_SHORT).show();
			return;
		}

		// Clears focus and hides the keyboard so the progress dialog is not covered.
		inputAccount.clearFocus();
		inputPersonId.clearFocus();

		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mInputMethodManager.hideSoftInputFromWindow(inputPersonId.getWindowToken(), 0);

		showProgDlg("数据提交中...");

		// The network call runs on this worker thread. Dialog and toast calls are posted to the
		// main looper because views may only be touched on the UI thread.
		final Handler handler = new Handler(getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				try {
					handler.post(new Runnable() {
						public void run() {
							changeProgDlg("获取流水号中...");
						}
					});

					String responseStr = "";
					if (isFaceAuth) {
						responseStr = GetTaskGUIDWithoutLogin();
					} else {
						responseStr = GetTaskGUID();
					}

					// The response must be JSON with returnCode and returnMsg. A missing key or
					// bad JSON throws and ends in the catch, which shows a network error toast.
					JSONObject jb = JSONObject.fromObject(responseStr);
					String resultStr = jb.getString("returnCode");
					String returnStr = jb.getString("returnMsg");
					final String strErr = returnStr;

					// Only returnCode "0" counts as success; any other code shows returnMsg as a
					// toast.
					if (resultStr.equals("0")) {
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
							}
						});
						// Normal mode uses the scanned bitmap as PNG Base64, else the account's
						// cached copy. Face mode uses a non-empty static strCopyIDPhoto, gives ""
						// when that is null, and encodes the bitmap when it is an empty string.
						String personHeadPhoto = "";
						if (!isFaceAuth) {
							if (bHeadPhoto == null) {
								Account curAct = mAccountDao.getLoginAccount();
								if (curAct != null) {
									personHeadPhoto = curAct.getCopyIDPhoto();// 使用账户中事先缓存的头像
								}
							} else {
								personHeadPhoto = BASE64Encoder.encode(Bitmap2Bytes(bHeadPhoto));
							}
						} else {
							if (CardScanActivity.strCopyIDPhoto == null) {
								personHeadPhoto = "";
							} else if (!"".equals(CardScanActivity.strCopyIDPhoto)) {
								personHeadPhoto = CardScanActivity.strCopyIDPhoto;
							} else {
								if (bHeadPhoto != null) {
									personHeadPhoto = BASE64Encoder.encode(Bitmap2Bytes(bHeadPhoto));
								}
							}
						}

						handler.post(new Runnable() {
							public void run() {
							}
						});

						// "result" holds a nested JSON object whose taskGUID becomes the task's
						// GUID.
						JSONObject js = JSONObject.fromObject(jb.getString("result"));
						String taskGuid = js.getString("taskGUID");

						PersonTask person = new PersonTask();
						person.setStrPersonName(loginAccount);
						person.setStrPersonId(loginId);
						person.setStrTaskGuid(taskGuid);
						person.setStrAccountName(strLoginAccount);
						person.setStrCopyIDPhoto(personHeadPhoto);
						if (isFaceAuth) {
							person.setbReset(true);
						} else {
							person.setbReset(false);
						}

						Intent intent = new Intent();
						intent.setClass(AuthMainActivity.this, PictureActivity.class);
						intent.putExtra(PERSONTASK, person);
						intent.putExtra("certtype", strCertType);
						intent.putExtra("validity", strValidity);
						intent.putExtra("certpwd", strCertpwd);
						if (isFaceAuth) {
							intent.putExtra("isFaceAuth", "dao");
						}
						startActivity(intent);
						// Finishing after the start means Back from PictureActivity does not
						// return to this form.
						AuthMainActivity.this.finish();
					} else {
						handler.post(new Runnable() {
							public void run() {
								closeProgDlg();
								Toast.makeText(AuthMainActivity.this, strErr, Toast.LENGTH_SHORT).show();
								return;
							}
						});
						return;
					}
				} catch (final Exception exc) {
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
							// An exception message containing "peer" gets the invalid-request
							// toast; any other message, or none, gets the generic network toast.
							if (exc.getMessage() != null && exc.getMessage().indexOf("peer") != -1){
								Toast.makeText(AuthMainActivity.this, "无效的服务器请求", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(AuthMainActivity.this, "网络连接或访问服务异常", Toast.LENGTH_SHORT).show();
							}
							return;
						}
					});
				}
				return;
			}
		}).start();
	}

	/**
	 * The timeout string resource is parsed as an int. A non-numeric value throws
	 * NumberFormatException, which the caller's catch reports as a network error. The POST carries
	 * no parameters.
	 */
	private String GetTaskGUID() throws Exception {
		String timeout = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		String urlPath = getString(MResource.getIdByName(this, "string", "UMSP_Service_GetTaskGUID"));
		String responseStr = "";
		Map<String, String> postParams = new HashMap<String, String>();
		responseStr = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
		return responseStr;
	}
	
	/**
	 * Same as GetTaskGUID but uses the no-login endpoint resource; face mode calls this one.
	 */
	private String GetTaskGUIDWithoutLogin() throws Exception {
		String timeout = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
		String urlPath = getString(MResource.getIdByName(this, "string", "UMSP_Service_GetTaskGUIDWithoutLogin"));
		String responseStr = "";
		Map<String, String> postParams = new HashMap<String, String>();
		responseStr = WebClientUtil.httpPost(urlPath, postParams, Integer.parseInt(timeout));
		return responseStr;
	}

	/**
	 * Forwards every extra that onCreate reads, so the activity CardScanActivity starts next
	 * rebuilds the same mode. This activity then finishes and is not kept on the back stack.
	 */
	private void scanCard() {
		Intent intent = new Intent();
		intent.setClass(this, CardScanActivity.class);
		Bundle extras = new Bundle();
		extras.putString("certtype", strCertType);
		extras.putString("validity", strValidity);
		extras.putString("certpwd", strCertpwd);
		if (isFaceAuth) {
			extras.putString("isFaceAuth", "dao");
		}
		extras.putString("loginAccount", msgLoginAccount);
		extras.putString("loginId", msgLoginId);
		extras.putString("authFlag", strAuthFlag);
		intent.putExtras(extras);
		startActivity(intent);
		this.finish();
	}

	/**
	 * PNG is lossless, so the quality value 100 has no effect; the full bitmap is encoded.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/*
	 * 验证公民身份证合法性
	 */
	private boolean isPersonNO(String temp) {
		// Accepts 14 or 17 digits followed by a digit or X/x, giving 15 or 18 characters. For
		// example, 17 digits then "x" matches, and 16 digits fail.
		Pattern p = Pattern.compile("^(\\d{14}|\\d{17})(X|x|\\d)$");
		Matcher m = p.matcher(temp);
		return m.matches();
	}

	/*
	 * 验证输入姓名
	 */
	private boolean isPersonName(String temp) {
		// Java's \w is ASCII letters, digits and underscore, so "_" also passes. The * allows an
		// empty string, but empty names are rejected before this check.
		Pattern p = Pattern.compile("^(\\w|[\\u4E00-\\u9FA5])*$");
		Matcher m = p.matcher(temp);
		return m.matches();
	}

	/**
	 * Builds a new non-cancelable dialog each call and replaces the field, so the user can't
	 * dismiss it while a request runs.
	 */
	private void showProgDlg(String strMsg) {
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(strMsg);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	/**
	 * Needs showProgDlg to have run first; progDialog is not null-checked here.
	 */
	private void changeProgDlg(String strMsg) {
		if (progDialog.isShowing()) {
			progDialog.setMessage(strMsg);
		}
	}

	/**
	 * Setting the field to null after dismiss makes later close calls do nothing.
	 */
	private void closeProgDlg() {
		if (progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
