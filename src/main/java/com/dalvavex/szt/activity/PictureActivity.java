/*
 * Embeds a camera preview activity inside this screen, lets the user take a self-portrait, and
 * checks it for a face before moving on. onCreate reads the certificate options from the incoming
 * extras and sizes the guide rectangle. onResume embeds CameraViewActivity through the
 * LocalActivityManager and registers this class as its after-picture callback. After each shot the
 * camera calls AfterTakePicture, which runs a grayscale face check through InvokeSoLib. An
 * accepted frame is stored in InvokeSoLib as JPEG bytes, and the app goes on to AuthActivity with
 * the same options. On a first visit, a full-window guide overlay is laid over the screen until
 * the user taps it away.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.dalvavex.szt.util.InvokeSoLib;
import com.alderel.umplus.dao.MResource;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class PictureActivity extends ActivityGroup implements
		AfterPictureInterfaceCallBack {

	// Key under which the embedded camera activity is registered; startActivity and getActivity
	// must use the same key so the lookup finds the instance just started.
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	public static final String JPEGBUF_KEY = "jpgBuf";
	
	private CameraViewActivity mCameraView = null;
	private DrawImageView mGreenSurface;

	// True means the camera button takes a picture; false means a picture was accepted and the
	// button returns to preview instead.
	private boolean initPhoto = true;
	private String mAccount = "";
	// Static guide-rectangle size, set in onCreate before onResume uses it in _CreateCameraView.
	public static int DST_CENTER_RECT_HEIGHT;
	public static int DST_CENTER_RECT_WIDTH;

	private Button mCameraBtn;
	private Button mNextBtn;

	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private WindowManager mWindowManager = null;
    private ImageView mFloatView = null;

	// All three are overwritten with 1 in onCreate and only forwarded to AuthActivity.
	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;

	// Copied from the incoming extras and forwarded unchanged; isFaceAuth becomes true when an
	// "isFaceAuth" extra is present with any non-null value.
	private String strCertType = "";
	private String strValidity= "";
	private String strCertpwd= "";
	private boolean isFaceAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent prevIntent = getIntent();

		Bundle bunde = prevIntent.getExtras();
		// Each extra is taken only when non-null, so missing ones keep their empty defaults.
		if (null != bunde) {
			if (null != bunde.getString("certtype")) {
				strCertType = bunde.getString("certtype");
			}
			if (null != bunde.getString("validity")) {
				strValidity = bunde.getString("validity");
			}
			if (null != bunde.getString("certpwd")) {
				strCertpwd = bunde.getString("certpwd");
			}
			if(bunde.getString("isFaceAuth") != null){
				isFaceAuth = true;
			}
		}
		stylePosition = 1;
		styleColor = 1;
		styleVoice = 1;

		// The layout must be set before findViewById and before the overlay is created.
		setContentView(MResource.getIdByName(this, "layout", "activity_picture"));
		
		// The guide overlay is shown only until setGuided has stored the "faceregpicture"
		// preference.
		if(showFaceReg())
        {
        	createFloatView(); 
        }
		
		//根据屏幕信息来计算，预览框大小。图片大小就根据预览框大小来计算
        DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y/2;
        // Height is half the screen height but at least 320dp, and width is three quarters of it:
        // a 1920px-tall screen gives 960 by 720 when 320dp is under 960px.
        if (DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320)){
        	DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320);
        }
        DST_CENTER_RECT_WIDTH = DST_CENTER_RECT_HEIGHT * 3/4;
		
		// Creates the preference singleton here so that onResume can initialise it.
		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}

		mCameraBtn = (Button) findViewById(MResource.getIdByName(this, "id", "camera_btn"));
		mCameraBtn.setBackground(getBaseContext().getResources().getDrawable(
				MResource.getIdByName(this, "drawable", "photonormal")));
		mCameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_OnCameraBtnClick();
			}
		});

		mNextBtn = (Button) findViewById(MResource.getIdByName(this, "id","login_btn_next"));
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_OnNextBtnClick();
			}
		});
		// 防止休眠
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Each return to the screen resets it to capture mode and disables Next until a picture is
		// accepted.
		if (mCameraBtn != null) {
			initPhoto = true;
		}

		if (mNextBtn != null) {
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}

		// If the camera view cannot be embedded, App.ExitApp ends the app.
		if (!_CreateCameraView()) {
			App.ExitApp();
		}
		
		if (SharedPrefCfgInstance.getInstance() != null) {
			if (!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
			}
		}
	
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}

		// Enabled on resume and disabled again in onPause.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
	}

	@Override
	protected void onDestroy() {
		// The overlay was added through the WindowManager, so it must be removed here.
		// mFloatLayout is already null if the user dismissed it.
		if (mFloatLayout != null && mWindowManager != null) {
			mWindowManager.removeViewImmediate(mFloatLayout);
			mFloatLayout = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	// 重写activity的按键处理函数
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// App's handler gets the first chance; the default handling runs only when it returns
		// false.
		return App.onKeyDown(this, keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return App.dispatchKeyEvent(this, event)
				|| super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Only logs the preview surface bounds. It relies on mCameraView having been set in
		// onResume.
		SurfaceView mSurfaceView = (SurfaceView) mCameraView
				.findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		Log.i("CameraPreview", mSurfaceView.getLeft() + " "
				+ mSurfaceView.getTop() + " " + mSurfaceView.getRight() + " "
				+ mSurfaceView.getBottom());
		Log.i("CameraPreview",
				mSurfaceView.getHeight() + " " + mSurfaceView.getWidth());

	}

	@Override
	public boolean AfterTakePicture() {
		if (!_CheckSelfPhoto()) {
			// 人脸检测失败，未到上限则重新进入预览
			iCheckPhotoCount++;

			if (iCheckPhotoCount >= iTotalCheckCount) {
				Log.i("CameraPreview", "自动重拍次数到达上限");
				_IsNextOperationAbled(true);
			} else {
				Log.i("CameraPreview", "自动重拍");
				_IsNextOperationAbled(false);
			}
		} else {
			_IsNextOperationAbled(true);
		}

		return true;
	}

	private boolean _CreateCameraView() {
		// Returns false as soon as the manager, the host FrameLayout or the embedded activity is
		// missing; true only after the camera's decor view is attached.
		boolean bFlag = false;

		// 获取管理内嵌activity的对象
		LocalActivityManager Mgr = getLocalActivityManager();
		if (Mgr == null) {
			return bFlag;
		}

		// 将CameraViewActivity放到LocalActivityManager中，并生成一个视图
		Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);
		// These flags let a repeated onResume with the same key bring the existing camera activity
		// forward.
		CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);

		// 将Camera showing视图添加到layout里
		FrameLayout fLayout = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "CameraActivity_TakeInfo"));
		if (fLayout == null) {
			return bFlag;
		}

		// Clears the host first, so each resume attaches the decor view only once.
		fLayout.removeAllViews();
		mCameraView = (CameraViewActivity) Mgr.getActivity(CAMERAACTIVITYNAME);
		if (mCameraView == null) {
			return bFlag;
		}

		// Drops any earlier frame, so Next finds no picture until a new one is taken.
		mCameraView.setmCurFrame(null);

		// Registers this activity as the callback only if none is set yet.
		if (null == mCameraView.getAfterPictureCallback())
			mCameraView.setAfterPictureCallback(this);

		mGreenSurface = (DrawImageView) mCameraView.findViewById(MResource
				.getIdByName(this, "id", "GreenSurface"));
		// Passing no view centres the rectangle on the screen. On a 1080x1920 screen with 720x960,
		// this gives Rect(180, 480, 900, 1440).
		Rect mCenterRect = _createCenterScreenRect(DST_CENTER_RECT_WIDTH,
				DST_CENTER_RECT_HEIGHT, null);
		mGreenSurface.setCenterRect(mCenterRect);

		if (mGreenSurface != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGreenSurface
					.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			mGreenSurface.setLayoutParams(lp);
			mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mGreenSurface.setVisibility(View.VISIBLE);
		}

		View v = mCameraView.getWindow().getDecorView();
		fLayout.addView(v);
		bFlag = true;

		return bFlag;
	}

	private boolean _OnCameraBtnClick() {
		// The camera button is disabled until _IsNextOperationAbled re-enables it, which blocks
		// repeat taps while a shot is pending. In capture mode it takes a picture; otherwise it
		// discards the frame and restarts the preview. Returns false only when the views are
		// missing.
		boolean bFlag = false;

		if (mCameraView == null || mCameraBtn == null) {
			return bFlag;
		}

		mCameraBtn.setClickable(false);
		if (!initPhoto) {
			Log.i("CameraPreview", "预览");
			_IsNextOperationAbled(false);
		} else {
			// 拍照
			mCameraView.takeRectPicture();
			Log.i("CameraPreview", "拍照");
		}
		bFlag = true;
		return bFlag;
	}
	/**
	 * 下一步按钮
	 */
	private boolean _OnNextBtnClick() {
		// Needs a current frame from the camera view; without one it shows a toast and returns
		// false. Otherwise the frame is converted with BmpUtil.Bitmap2Bytes and handed to
		// InvokeSoLib before AuthActivity starts. Returns true also when mCameraView is null.
		boolean bFalg = false;
		if (mCameraView != null) {

			Bitmap sCurFrame = mCameraView.getCurFrame();
			if (null == sCurFrame) {
				Toast.makeText(
						this,
						getResources()
								.getString(
										MResource.getIdByName(this, "string",
												"picture_none")), 0).show();
				return bFalg;
			}
			// 将图片保存在引擎中
			if (InvokeSoLib.getInstance() != null) {
				InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
						BmpUtil.Bitmap2Bytes(sCurFrame));
			}
			showNextActivity();
		}

		bFalg = true;
		return bFalg;
	}

	// Counts consecutive failed face checks; reset to 0 whenever a picture is accepted.
	private short iCheckPhotoCount = 0;
	private short iTotalCheckCount = 20000;

	private void _IsNextOperationAbled(boolean bFlag) {
		if (mCameraView != null) {
			// On acceptance it hides the guide, enables Next, switches to preview mode and calls
			// _OnNextBtnClick directly, so the next screen opens without a tap. On rejection it
			// restarts the preview, drops the frame, shows the guide and disables Next.
			if (bFlag) {// 如果为真，直接跳转下一个界面
				iCheckPhotoCount = 0;
				mGreenSurface.setVisibility(View.INVISIBLE);
				mNextBtn.setAlpha(1.0f);
				mNextBtn.setClickable(true);
				initPhoto = false;
				// 直接跳转下一个界面
				_OnNextBtnClick();
			} else {
				mCameraView.startPreview();
				mCameraView.setmCurFrame(null);
				mGreenSurface.setVisibility(View.VISIBLE);
				mNextBtn.setAlpha(0.5f);
				mNextBtn.setClickable(false);
				initPhoto = true;
			}
			mCameraBtn.setClickable(true);
		}
	}

	// 初步检测自拍图片
	private boolean _CheckSelfPhoto() {
		// Converts the current frame to grayscale and passes it to the engine. A result of 0
		// passes, 1 to 5 each show a specific toast, and a negative result shows a general error
		// toast. Any other positive result, or no engine instance, fails with no toast.
		boolean bFlag = true;
		/**
		 * 调用引擎进行人脸检测
		 */
		if (InvokeSoLib.getInstance() != null) {
			GrayBmpUtil gray = new GrayBmpUtil();
			gray.PutImg(mCameraView.getCurFrame());
			int iReturn = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(
					gray.getGrayImg(), gray.getGrayWidth(),
					gray.getGrayHeight());

			Log.i("CameraPreview", "========" + iReturn);

			if (iReturn >= 0) {
				if (iReturn == 0) {
					// 人脸检测成功
					return bFlag;
				} else if (iReturn == 1) {
					Toast.makeText(
							this,
							getResources().getString(
									MResource.getIdByName(this, "string",
											"picture_face_size")), 0).show();
				} else if (iReturn == 2) {
					Toast.makeText(
							this,
							getResources().getString(
									MResource.getIdByName(this, "string",
											"picture_face_pose")), 0).show();
				} else if (iReturn == 3) {
					Toast.makeText(
							this,
							getResources().getString(
									MResource.getIdByName(this, "string",
											"picture_face_position")), 0)
							.show();
				} else if (iReturn == 4) {
					Toast.makeText(
							this,
							getResources().getString(
									MResource.getIdByName(this, "string",
											"picture_face_more")), 0).show();
				} else if (iReturn == 5) {
					Toast.makeText(
							this,
							getResources().getString(
									MResource.getIdByName(this, "string",
											"picture_face_none")), 0).show();
				}
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								MResource.getIdByName(this, "string",
										"picture_error")), 0).show();
			}
		}
		// 人脸检测未成功，返回假结果
		return false;
	}

	private Rect _createCenterScreenRect(int Width, int Height, View v) {
		int X1, Y1, X2, Y2;

		int w = Width;
		int h = Height;
		Log.i("CameraPreview", "目标矩形宽高 w：" + w + " h:" + h);

		// The view is null for every call in this class, so the screen-centred branch is the one
		// taken.
		if (v == null || v.getHeight() <= 0 || v.getWidth() <= 0) {
			// 以整个屏幕的中心为准
			X1 = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
			Y1 = DisplayUtil.getScreenMetrics(this).y / 2 - h / 2;
		} else {
			X1 = (v.getWidth() / 2 + v.getLeft()) - w / 2;
			Y1 = (v.getHeight() / 2 + v.getTop()) - w / 2;

		}

		X2 = X1 + w;
		Y2 = Y1 + h;
		Log.i("CameraPreview", "目标矩形：" + X1 + ":" + Y1 + ":" + X2 + ":" + Y2);

		return new Rect(X1, Y1, X2, Y2);
	}

	private boolean showFaceReg() {
        SharedPreferences preferences = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
        // With no stored key, the getInt default of -1 is returned, which means the overlay has
        // not been dismissed yet.
        int savedVersionCode = preferences.getInt("faceregpicture", -1);
        if(savedVersionCode == -1)
            return true;
        else
            return false;
    }
    private void createFloatView()
    {
        // Full-window layout parameters placed at the origin for the overlay.
        wmParams = new WindowManager.LayoutParams();
        mWindowManager = getWindowManager();
        wmParams.x = 0;
        wmParams.y = 0;
        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        LayoutInflater inflater = getLayoutInflater();
        mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(this, "layout", "face_reg_picture"), null);
        // The overlay covers the whole window. Tapping reg_btn removes it and records that it was
        // dismissed; otherwise it is removed when the activity is destroyed.
        mWindowManager.addView(mFloatLayout, wmParams);
        mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(this, "id", "reg_btn"));
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check stops a second tap from removing the overlay twice.
                if(mFloatLayout != null)
                {
                    mWindowManager.removeView(mFloatLayout);
                    mFloatLayout = null;
                    setGuided();
                }
            }
        });
    }
    private void setGuided()
    {
        SharedPreferences preferences = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
        // showFaceReg only tests for -1, so any stored value stops the overlay from appearing
        // again.
        int presentVersionCode = 1;

        try{
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("faceregpicture", presentVersionCode);
            // commit writes synchronously; any exception while saving is caught and reported with
            // a toast.
            editor.commit();
        }catch (Exception e){
            Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * 设置相机获取的图像
	 * 
	 * @param selfPhoto
	 *            图像，base64编码
	 */
	private void setSelfPhoto(String selfPhoto) {
		// Does the same hand-off as _OnNextBtnClick, but decodes the image from a Base64 string
		// with Base64ImgUtil instead of converting a Bitmap.
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(
					Base64ImgUtil.GenerateImageByte(selfPhoto));
		}
		showNextActivity();
	}

	/**
	 * 跳转到认证页面，并带上当前的选项
	 */
	private void showNextActivity() {
		// Reuses the incoming intent, so its original extras travel along. putExtras merges the
		// new options over them, and finish removes this screen so Back does not return to the
		// camera.
		Intent intent = getIntent();
		intent.setClass(this, AuthActivity.class);
		Bundle bd = new Bundle();
		bd.putInt("stylePosition", stylePosition);
		bd.putInt("styleColor", styleColor);
		bd.putInt("styleVoice", styleVoice);
		bd.putString("certtype", strCertType);
		bd.putString("validity", strValidity);
		bd.putString("certpwd", strCertpwd);
		if(isFaceAuth){
			bd.putString("isFaceAuth","dao");
		}
		intent.putExtras(bd);
		startActivity(intent);
		finish();
	}
}
