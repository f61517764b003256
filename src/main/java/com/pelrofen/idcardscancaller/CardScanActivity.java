/*
 * Reads login, certificate and OCR settings from the launching intent, starts the ID-card scanner
 * for a result, and passes the scanned name, ID number and avatar to the authentication screen.
 * onCreate, onClick and onCardScan each build the same scanner intent. onActivityResult receives
 * the outcome and calls faceReg on a front-side success, on a cancel that carries data, and on any
 * other unexpected result. faceReg then forwards the stored extras and finishes this activity. The
 * avatar travels in the static bmHeadPhoto field rather than as an intent extra.
 */
package com.pelrofen.idcardscancaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pelrofen.idcardscan.sdk.ISCardScanActivity;
import com.pelrofen.idcardscan.sdk.ResultData;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.UniTrust;

import java.io.ByteArrayOutputStream;

/**
 * 调用身份证移动采集SDK模块
 */
public class CardScanActivity extends Activity {
	/** 请求扫描的请求码 */
	private final static int REQ_CODE_CAPTURE = 100;
	/** 默认匹配提示边框颜色（蓝色） */
	private final static int DEF_COLOR_MATCH = Color.BLUE;
	/** 默认正常边框颜色（蓝色） */
	private final static int DEF_COLOR_NORMAL = Color.BLUE;
	
	private String strAppKey = "";					//appkey
	private String strImageFolder = "";				//保存临时文件的文件夹全路径
	private String strColorMatch = "";				//匹配时边框颜色
	private String strColorNormal = "";				//正常时边框颜色
	private String strTips = "请将身份证正面放在框内识别";	//提示语
	private String strOCRFlag = "";					//ocr标志
	private String strOCRKey = "";					//ocr授权码

	private String strAuthFlag = "";					//认证标志
	
	/** 证件类型 */
	private String strCertType = "";
	/** 证书有效期 */
	private String strValidity = "";
	/** 证书密码 */
	private String strCertpwd = "";
	/** 登录账号 */
	private String strLoginAccount = "";
	/** 登录身份证号码 */
	private String strLoginId = "";
	/** 是否是人脸认证 */
	private boolean isFaceAuth = false;
	
	/** 最终匹配边框颜色 */
	private int colorMatch = 0;
	/** 最终正常边框颜色 */
	private int colorNormal = 0;
	
	/**
	 * Static, so the bitmap is still reachable after finish(); faceReg overwrites it on every
	 * call, with null on the failure paths.
	 */
	public static Bitmap bmHeadPhoto = null;			//头像图片
	public static String strCopyIDPhoto = "";			//证件图像
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this,"layout","alderel_launch_activity"));
		
		// Each extra is copied only when present, so an absent key keeps the default above; for
		// example, a missing "ocrKey" leaves strOCRKey as "" and the scanner gets the built-in
		// key.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			if (bundle.getString("ocrFlag") != null)
				strOCRFlag = bundle.getString("ocrFlag");
			if (bundle.getString("ocrKey") != null)
				strOCRKey = bundle.getString("ocrKey");
			if (bundle.getString("certtype") != null)
				strCertType = bundle.getString("certtype");
			if (bundle.getString("validity") != null)
				strValidity = bundle.getString("validity");
			if (bundle.getString("certpwd") != null)
				strCertpwd = bundle.getString("certpwd");

			// The value is not read: any non-null string, even "false", turns face authentication
			// on.
			if (bundle.getString("isFaceAuth") != null)
				isFaceAuth = true;
			if (bundle.getString("loginAccount") != null)
				strLoginAccount = bundle.getString("loginAccount");
			if (bundle.getString("loginId") != null)
				strLoginId = bundle.getString("loginId");

			if (bundle.getString("authFlag") != null)
				strAuthFlag = bundle.getString("authFlag");
		}

		// The scanner is launched only on a fresh start; after recreation the earlier request is
		// still pending, and launching again would start a second scan.
		if (savedInstanceState == null) {
			// Key choice: if ocrFlag is "false" or no ocrKey was passed, the built-in key is sent;
			// otherwise the caller's key is sent.
			Intent intent = new Intent(this, ISCardScanActivity.class);
			//设置临时文件保存的文件夹路径
			intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
			//设置在匹配时边框颜色
			intent.putExtra("EXTRA_KEY_COLOR_MATCH", DEF_COLOR_MATCH);
			//设置正常边框颜色
			intent.putExtra("EXTRA_KEY_COLOR_NORMAL", DEF_COLOR_NORMAL);
			//设置授权appkey
			if ("false".equals(strOCRFlag))
				intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
			else if ("".equals(strOCRKey))
				intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
			else
				intent.putExtra("EXTRA_KEY_APP_KEY", strOCRKey);

			//设置提示文字
			intent.putExtra("EXTRA_KEY_TIPS", "请将身份证正面放在框内识别");
			//启动身份证移动采集SDK模块，等待成功或失败的结果返回
			startActivityForResult(intent, REQ_CODE_CAPTURE);
		}
	}

	/**
	 * Builds the same intent as onCreate for a view click; any change to the scanner extras has to
	 * be repeated in all three launch paths.
	 */
	public void onClick(View paramView) {

		Intent intent = new Intent(this, ISCardScanActivity.class);
		//设置临时文件保存的文件夹路径
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
		//设置在匹配时边框颜色
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", DEF_COLOR_MATCH);
		//设置正常边框颜色
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", DEF_COLOR_NORMAL);
		
		//设置授权appkey
		if ("false".equals(strOCRFlag))
			intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
		else if ("".equals(strOCRKey))
			intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
		else
			intent.putExtra("EXTRA_KEY_APP_KEY", strOCRKey);

		//设置提示文字
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证正面放在框内识别");
		//启动身份证移动采集SDK模块，等待成功或失败的结果返回
		startActivityForResult(intent, REQ_CODE_CAPTURE);
	}

	/**
	 * A third copy of the launch code that can be called without a view.
	 */
	public void onCardScan() {

		Intent intent = new Intent(this, ISCardScanActivity.class);
		//设置临时文件保存的文件夹路径
		intent.putExtra("EXTRA_KEY_IMAGE_FOLDER", "/sdcard/idcardscan/");
		//设置在匹配时边框颜色
		intent.putExtra("EXTRA_KEY_COLOR_MATCH", DEF_COLOR_MATCH);
		//设置正常边框颜色
		intent.putExtra("EXTRA_KEY_COLOR_NORMAL", DEF_COLOR_NORMAL);
		
		//设置授权appkey
		if ("false".equals(strOCRFlag))
			intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
		else if ("".equals(strOCRKey))
			intent.putExtra("EXTRA_KEY_APP_KEY", "YOUR_APP_KEY");
		else
			intent.putExtra("EXTRA_KEY_APP_KEY", strOCRKey);

		//设置提示文字
		intent.putExtra("EXTRA_KEY_TIPS", "请将身份证正面放在框内识别");
		//启动身份证移动采集SDK模块，等待成功或失败的结果返回
		startActivityForResult(intent, REQ_CODE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both branches also test the request code, so a result for any other request code falls
		// to the final else and still moves on to authentication with empty values.
		if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_CAPTURE){
			
			//获取身份证识别结果对象
			ResultData result = (ResultData) data.getSerializableExtra("EXTRA_KEY_RESULT");

			Bitmap bm = null;
			// Only a front-side result moves on; a back-side result shows a toast and leaves this
			// activity open so the scan can be retried through onClick or onCardScan.
			if (result.isFront()) {//扫描身份证正面结果成功
				//获取头像文件路径并加载至Bitmap
				String path = data.getStringExtra("EXTRA_KEY_RESULT_AVATAR");
				// A missing avatar path leaves bm null, so the authentication screen gets the name
				// and number without a photo.
				if (!TextUtils.isEmpty(path)){
					bm = loadBitmap(path);
				}
				//将姓名、身份证号及头像传入认证页面
				faceReg(result.getName(), result.getId(), bm);
			}
			else//如果扫描为反面，则予以提示
			{
				Toast.makeText(this, "请扫描身份证正面", Toast.LENGTH_SHORT).show();
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED && requestCode == REQ_CODE_CAPTURE) {
			
			// A cancel with data maps the SDK error code to a message and then continues to
			// authentication with an empty name and ID; a cancel without data only shows a toast
			// and stays here.
			if (data != null){
				//获取失败错误编码
				int errcode = data.getIntExtra("EXTRA_KEY_RESULT_ERROR_CODE", 0);
				Toast.makeText(this, parseErrcode(errcode), Toast.LENGTH_SHORT).show();
				faceReg("","",null);
			}
			else{
				Toast.makeText(this, "用户登录失败", Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(this, "调用ocr组件错误", Toast.LENGTH_SHORT).show();
			faceReg("","",null);
		}
	}

	private void faceReg(String name, String userId, Bitmap photo)
	{
		bmHeadPhoto = photo;
		Intent intent = new Intent();
		intent.setClass(CardScanActivity.this, AuthMainActivity.class);
		intent.putExtra("loginAccount", name);
		intent.putExtra("loginId",userId);
		intent.putExtra("certtype", strCertType);
		intent.putExtra("validity", strValidity);
		intent.putExtra("certpwd", strCertpwd);
		intent.putExtra("authFlag", strAuthFlag);
		// The "isFaceAuth" extra is forwarded only when face authentication was requested;
		// otherwise it is left out entirely.
		if (isFaceAuth)
		{
			intent.putExtra("isFaceAuth", "dao");
			// On the failure paths name and userId are "", so the login account and ID from the
			// launching intent replace them; for example, loginId "X" with userId "" sends "X".
			// Both stored values must be non-empty for the replacement to happen.
			if (!"".equals(strLoginAccount) && !"".equals(strLoginId) && "".equals(name) && "".equals(userId))
			{
				intent.putExtra("loginAccount", strLoginAccount);
				intent.putExtra("loginId",strLoginId);
			}
		}
		startActivity(intent);
		// Finishing removes this activity from the back stack, so leaving the authentication
		// screen does not return to the scan flow.
		finish();
	}
	
    /**
     * Decodes as RGB_565, which uses two bytes per pixel instead of four, halving memory; an
     * exception or out-of-memory error is caught and yields null, as does a file BitmapFactory
     * cannot decode.
     */
    public static Bitmap loadBitmap(String imagePath){
        Bitmap bmp = null;  
        try {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeFile(imagePath,opt);
        } catch (Exception e) {
        	e.printStackTrace();
        } catch (OutOfMemoryError e) {
        	e.printStackTrace();
        }
        return bmp;
    }
    
	/**
	 * 解析错误码
	 */
	private String parseErrcode(final int errcode) {
		String strMsg = "";
		// Codes 101–104 and 201–205 get fixed messages; 0, which getIntExtra returns when no code
		// was sent, and any other value get the default message.
		switch (errcode) {
		case 101:
			strMsg = "包名错误, 授权APP_KEY与绑定的APP包名不匹配";
			break;
		case 102:
			strMsg = "appKey错误，传递的APP_KEY填写错误";
			break;
		case 103:
			strMsg = "超过时间限制，授权的APP_KEY超出使用时间限制";
			break;
		case 104:
			strMsg = "达到设备上限，授权的APP_KEY使用设备数量达到限制";
			break;
		case 201:
			strMsg = "签名错误，授权的APP_KEY与绑定的APP签名不匹配";
			break;
		case 202:
			strMsg = "其他错误，其他未知错误，比如初始化有问题";
			break;
		case 203:
			strMsg = "服务器错误，第一次联网验证时，因服务器问题，没有验证通过";
			break;
		case 204:
			strMsg = "网络错误，第一次联网验证时，没有网络连接，导致没有验证通过";
			break;
		case 205:
			strMsg = "包名/签名错误，授权的APP_KEY与绑定的APP包名和签名都不匹配";
			break;
		default:
			strMsg = "调用ocr组件错误";
			break;
		}
		
		return strMsg;
	}
	
	/**
	 * Wakes one thread waiting on UniTrust.sLock and then closes this activity; notify requires
	 * holding that lock, which is why it sits in the synchronized block.
	 */
	private void DoResultActivity(){
		synchronized (UniTrust.sLock)
		{
			try
			{
				UniTrust.sLock.notify();
			}
			catch (Exception e){}
		}
		
		this.finish();
	}
	
	/**
	 * PNG is lossless, so the quality value 100 does not change the output; the whole encoded
	 * image is held in memory as one byte array.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
