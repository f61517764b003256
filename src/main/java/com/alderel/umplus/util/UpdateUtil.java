/*
 * Downloads a fixed APK over HTTP on a worker thread into external storage and then offers to
 * install it. showProgressBar builds a spinner dialog and calls downAppFile, which shows it,
 * creates a main-looper handler and starts the thread; a finished download goes to haveDownLoad,
 * whose install button calls installNewApk. UniTrust.sLock is notified on download failure, on the
 * cancel button and after the install intent is sent, waking a thread waiting on it.
 */
package com.alderel.umplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import com.alderel.umplus.dao.UniTrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {
	
	/**
	 * Each read fills at most this many bytes (100 KB) before being written out.
	 */
	private static final int BYTE_LENGTH = 1024 * 100;			//下载文件字节缓存数组大小
	private static final String APP_DOWNLOAD_PATH = "http://downloads.example/download/";		//文件下载路径
	private static final String APP_NAME = "UniTrust.apk";				//下载文件名称
	private Activity activity = null;					//activity对象
	private Handler handler = null;						//Handler对象
	private ProgressDialog pBar;

	public UpdateUtil(Activity context){
		try{
			this.activity = context;
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 显示正在下载相关的进度条
	 */
	public void showProgressBar() {
		try{
			pBar = new ProgressDialog(activity);
	        pBar.setTitle("正在下载");
	        pBar.setMessage("请稍后...");
	        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pBar.setCancelable(false);
	        this.downAppFile(APP_DOWNLOAD_PATH +  APP_NAME);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void downAppFile(final String url) throws Exception {
		pBar.show();
		// Created before the thread starts because the worker posts every dialog update through
		// it; binding to the main looper keeps those updates on the UI thread.
		handler = new Handler(activity.getMainLooper());
		if (Build.VERSION.SDK_INT > 9) {
			// Both policies use only penaltyLog, so violations on this thread are logged and
			// nothing is blocked.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().build());
		}
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// May be negative when the server sends no length, which turns off the
					// progress messages below.
					final long length = entity.getContentLength();
					InputStream is = entity.getContent();
					if (is != null) {
						try {
						// Overwrites any earlier file of the same name; installNewApk opens the
						// same path.
						File file = new File(Environment.getExternalStorageDirectory(), APP_NAME);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						try {
						byte[] buf = new byte[BYTE_LENGTH];
						int ch;
						int count = 0 ;
						while (true) { 
							ch = is.read(buf);
							// A read of zero or -1 both end the loop.
							if (ch <= 0) {
								break;
							}
							count += ch;
							final int progress = count;
							if (length > 0) {
								handler.post(new Runnable() {
									public void run() {
										// Example: with length 2,048,000 and 1,024,000 bytes read
										// so far the message shows 50%.
										pBar.setMessage("当前进度 :" + (int) ((float) progress / length * 100) + "%  ");
									}
								});
							}
							fileOutputStream.write(buf, 0, ch);
						}
						} finally {
							fileOutputStream.close();
						}
						} finally {
							is.close();
						}
						haveDownLoad();
					} else {
						throw new RuntimeException("isStream is null");
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Cancels the dialog on the main thread so the UI does not stay blocked after
					// a failure.
					handler.post(new Runnable() {
						public void run() {
							pBar.cancel();
						}
					});
					synchronized (UniTrust.sLock) {
						try{
							UniTrust.sLock.notify();
						}catch(Exception ex){
						}
					}
				}
			};
		}.start();
	}

	protected void haveDownLoad() throws Exception {
		handler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				// The button labelled 确定 is set as the negative button and starts the install, and
				// the one labelled 取消 is the positive button and only releases the lock.
				Dialog installDialog = new AlertDialog.Builder(activity)
						.setTitle("下载完成").setMessage("请安装移证通。")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								installNewApk();
								activity.finish();
							}
						})
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								synchronized (UniTrust.sLock) {
									try{
										UniTrust.sLock.notify();
									}catch(Exception e){
									}
								}
								dialog.dismiss();
							}
						})
						.create();
				installDialog.show();
			}
		});
	}

	protected void installNewApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory(), APP_NAME);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
		synchronized (UniTrust.sLock) {
			try{
				UniTrust.sLock.notify();
			}catch(Exception e){
			}
		}
	}
	
}
