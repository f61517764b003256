/*
 * Shows the app's version and download hint on an about screen, and checks the server for a newer
 * build when the button is pressed. Its layout goes into the content area that BaseActivity
 * provides. The check sends a CheckUpdateVersionRequest tagged with ABOUT_ACTIVITY and shows a
 * spinner. The reply comes back through onReceiveAsyncResponse, which compares the server's
 * version code with the installed one. It then offers a download dialog or a toast saying the app
 * is current.
 */
package com.eltevo.shmh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltevo.moudle.CheckUpdateVersionRequest;
import com.eltevo.moudle.CheckUpdateVersionResponse;
import com.eltevo.moudle.FailResponse;
import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.download.Downloader;
import com.eltevo.shmh.mode.UpdateContent;
import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.util.UtilString;
import com.eltevo.shmh.util.UtilToast;

import java.util.ArrayList;

public class AboutActivity extends BaseActivity{
	private ImageView ivBack;
	private TextView tvAppInfo;
	private TextView tvVresion;
	private Button btnCheck;
	private Context context;
	private ProgressDialog mProgressDialog;
	/**
	 * Tag that is sent with the update request and checked again in onReceiveAsyncResponse, so
	 * replies to other requests sent through the shared client are ignored.
	 */
	private int ABOUT_ACTIVITY = 101;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This goes through BaseActivity's override and adds the layout to the base content area.
		// The title and scroll setters after it only work because super.onCreate has already found
		// titleBar and slidingMenu.
		setContentView(R.layout.about_layout);
		context = this;
		setTitleVisble(false);
		setScrollEnable(false);
		// findViewById is overridden in BaseActivity to search only the center layout, which holds
		// this layout.
		tvAppInfo = (TextView)findViewById(R.id.about_app_info);
		btnCheck = (Button)findViewById(R.id.about_check_btn);
		ivBack = (ImageView)findViewById(R.id.about_back);
		tvVresion = (TextView)findViewById(R.id.tv_virsoin);
		LogUtil.i("zptest", "version:"+getAppVersionName(context));
		String ss = "微信“扫一扫”或专业二维码应用扫描下载，或手机浏览器输入http://m.district.example/app/mobile下载";
		tvAppInfo.setText(ss);
		// Shows the app label and version name joined together, for example "App" and "1.2" give
		// "App1.2".
		tvVresion.setText(getAppVersionName(context));
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				initCheckReq();
			}
		});
	}
	
	
	protected void initCheckReq() {
		CheckUpdateVersionRequest checkUpdateVersionRequest = new CheckUpdateVersionRequest();
		LogUtil.i("zptest", checkUpdateVersionRequest.toURL());
		checkUpdateVersionRequest.setDeviceId(UtilString.getIMIE(context));
		// Sends the integer versionCode as a string. It is "0" if the package lookup failed.
		checkUpdateVersionRequest.setVersion(""+getCurrentVersionCode());
		this.asyncSendRequest(checkUpdateVersionRequest, ABOUT_ACTIVITY);
		// The dialog is created after the request is sent. The reply is still handled later,
		// because it arrives as a message posted to the base handler, so mProgressDialog is set by
		// the time it is dismissed.
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage("正在检查版本号");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMax(100);
		mProgressDialog.show();
	}

	/**
	 * Reads the installed versionCode. Returns 0 if the package lookup throws.
	 */
	private int getCurrentVersionCode(){
		int currentVersionCode = 0;
		try {
			PackageManager manager = getPackageManager();
	        PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
	        currentVersionCode = info.versionCode;		
		} catch (Exception ex2) {
			
		}
        return currentVersionCode;
	}
	
	@Override
	protected void onReceiveAsyncResponse(Response resp, Request request,
			int tag) {
		// The base class shows a toast for a FailResponse; this override only closes its own
		// spinner.
		super.onReceiveAsyncResponse(resp, request, tag);
		if(resp instanceof CheckUpdateVersionResponse && tag==ABOUT_ACTIVITY){
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
			CheckUpdateVersionResponse checkUpdateVersionResponse = (CheckUpdateVersionResponse)resp;
			String newVesion = checkUpdateVersionResponse.getVersion();
			boolean isForceUpdate = checkUpdateVersionResponse.isForceUpdate();
			String downloadURL = checkUpdateVersionResponse.getDownloadURL();
			boolean isShowUpdate = false;
			// A non-numeric or null version makes parseInt throw NumberFormatException, so
			// isShowUpdate stays false and the user sees the "already latest" toast.
			try {
				isShowUpdate = this.checkVersionCode(Integer.parseInt(newVesion));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			ArrayList<UpdateContent> list = checkUpdateVersionResponse.getAppUpdateContentList();
			if(isShowUpdate){
				hintUpdate(downloadURL,isForceUpdate,list);
			}else{
				UtilToast.show(context, "当前版本是最新版本。");
			}
			
		}else if(resp instanceof FailResponse){
			// This branch does not check the tag, so a failed reply to any request closes this
			// screen's spinner.
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
			}
		}
	}


	/**
	 * 检查版本号
	 * @param newVersionCode
	 * @return
	 */
	private boolean checkVersionCode(int newVersionCode){
		boolean whetherToUpgrade =false;
		try {//获取packagemanager的实例
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
			int currentVersionCode = packInfo.versionCode;
			// The update is offered only if the server's code is strictly greater. For example, 12
			// against an installed 11 gives true, and 11 against 11 gives false. A failed lookup
			// also gives false.
			if(newVersionCode > currentVersionCode){
				whetherToUpgrade = true;
			}
		} catch (Exception e) {
		}
		return whetherToUpgrade;
	}
	
	private void hintUpdate(final String downloadURL,boolean isForceUpdate,ArrayList<UpdateContent> list){
		// Each update note is followed by "\r\n". A null list gives an empty dialog message.
		StringBuffer sbContent = new StringBuffer();
		if(list!=null){
			for(int i = 0;i<list.size();i++){
				sbContent.append(list.get(i).getContent()+"\r\n");
			}
		}
		
		new AlertDialog.Builder(this)
		.setTitle("有新版本啦！")
		.setMessage(""+sbContent)
		.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {

						// A null or whitespace-only URL shows a toast instead of starting a
						// download.
						if (downloadURL != null
								&& !("".equals(downloadURL.trim()))) {
							Downloader downloader = new Downloader(
									AboutActivity.this, downloadURL);

							downloader.startDownlod();
							
						} else {
							Toast.makeText(context, "下载地址不存在",
									Toast.LENGTH_LONG).show();
						}
						
					}
				}).setNegativeButton("以后再说",null).show();
		
	
		
	}
	
	/**
	 * Concatenates the application label and versionName with no separator. An empty or null
	 * versionName returns "". If the lookup throws, the method returns whatever was assigned
	 * before the exception, which is "" if getPackageInfo itself failed.
	 */
	public static String getAppVersionName(Context context) {
		String appName ="";	String versionName="" ;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			appName = pm.getApplicationLabel(context.getApplicationInfo()).toString();
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			LogUtil.e("VersionInfo", "Exception", e);		
		}
		return appName+versionName;
	}

	
}
