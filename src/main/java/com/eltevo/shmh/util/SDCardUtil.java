/*
 * Downloads one URL into a file under "minhang/mobile" on external storage and reports the outcome
 * through a listener. The constructor fixes the file name from the type and the URL. startLoad
 * then runs an HTTP GET on a new thread, writes the body to that file and posts message 1
 * (success) or 2 (failure with a text). The handler turns that message into a listener call, so a
 * listener that is still null when the message arrives drops the result.
 */
package com.eltevo.shmh.util;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SDCardUtil {
	private File file;
	private String url, name;
	private DownloadListener downloadListener;

	public SDCardUtil(String url, String imgType) {

		Log.i("zptest", "SDCardUtil: " + imgType);
		this.url = url;
		URI uri;
		// Starts empty so that if URI parsing fails the "=" check below fails and the name is
		// taken from the last slash.
		String names="";
		try {
			uri = new URI(this.url);
			names= uri.getQuery();
		} catch (URISyntaxException e) {
			e.printStackTrace();			
		}
		


		if (imgType.equalsIgnoreCase("pdf")) {
			// PDFs get a name from the current time, so each download writes a new file.
			name = System.currentTimeMillis() + ".pdf";
		} else {			
			// With a query holding "=", the name is the text between the first "=" and the next "&" (or the
			// end) plus the type: "a?id=12&t=x" with "jpg" gives "12.jpg".
			if (names != null && names.indexOf("=") >= 0) {
				int start = this.url.indexOf("=") + 1;
				int end = this.url.indexOf("&", start);
				name = this.url.substring(start,
						end < 0 ? this.url.length() : end)
						+ "." + imgType;
			} else {
				name = this.url.substring(this.url.lastIndexOf("/"));
			}
		}
		LogUtil.i("zptest", "aaname: " + name);

	}

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	// 判断sd卡是否准备好
	private boolean isHasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Throws a plain Exception when storage is not mounted; startLoad's final catch passes its
	 * message to the listener as the failure text.
	 */
	private File getDownloadFile(String name) throws Exception {
		// 先判断手机是否有sd卡
		if (!isHasSDCard()) {
			throw new Exception("无sdcard?");
		}
		// 获取sd卡路径
		File path = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/minhang/mobile");
		// 判断文件夹时候存在,不在创建
		if (!path.exists()) {
			// The mkdirs result is not checked; if the folder can't be made, opening the output
			// stream fails and is reported as a file-save failure.
			path.mkdirs();
		}
		return new File(path, name);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (downloadListener != null) {
					downloadListener.onSuccess(file);
				}
			} else if (msg.what == 2) {
				if (downloadListener != null) {
					downloadListener.onfailue((String) msg.obj);
				}
			}
		};
	};

	public void startLoad(final String cookiesStr) {
		new Thread() {

			public void run() {
				FileOutputStream fileOutput = null;
				InputStream inputStream = null;
				DefaultHttpClient client = null;
				// One Message is used for each run, and each path through the try/catch sends it
				// exactly once.
				Message message = Message.obtain();
				try {
					// Written on the worker thread and read later by the handler when it reports
					// success.
					file = getDownloadFile(name);
					/* 取得Stream */
					client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					// The caller's cookie string goes out unchanged as the Cookie header.
					get.setHeader("Cookie", cookiesStr);
					HttpResponse response = client.execute(get);
					LogUtil.i("zptest",
							"code:" + response.getStatusLine().getStatusCode());
					HttpEntity entity = response.getEntity();

					inputStream = entity.getContent();

					LogUtil.i("zptest", "code:11111");
					/* 写到本地 */
					fileOutput = new FileOutputStream(file);
					byte[] buffer = new byte[1024];
					int ch;
					// Copies in 1024-byte chunks and flushes after each chunk.
					while ((ch = inputStream.read(buffer)) != -1) {
						LogUtil.i("xlftest", "code:222222");
						fileOutput.write(buffer, 0, ch);
						fileOutput.flush();
					}
					int status = response.getStatusLine().getStatusCode();
					// The body is saved whatever the status; only then is the status checked:
					// 200–299 counts as success, while 404 gives 404/100 = 4 and becomes a failure
					// with the network text, leaving the file on disk.
					message.what = status / 100 == 2 ? 1 : 2;
					message.obj = "网络异常";
					handler.sendMessage(message);
				} catch (MalformedURLException e) {
					message.what = 2;
					message.obj = "地址格式错误";
					handler.sendMessage(message);
					e.printStackTrace();
					LogUtil.e("xlftest", "",e);
				} catch (ProtocolException e) {
					message.what = 2;
					message.obj = "网络异常";
					handler.sendMessage(message);
					e.printStackTrace();
					LogUtil.e("xlftest", "",e);
				} catch (FileNotFoundException e) {
					message.what = 2;
					message.obj = "文件无法保存";
					handler.sendMessage(message);
					e.printStackTrace();
					LogUtil.e("xlftest", "",e);
				} catch (IOException e) {
					message.what = 2;
					message.obj = "网络异常";
					handler.sendMessage(message);
					LogUtil.i("zptest", "exception: " + e.toString());
					e.printStackTrace();
					LogUtil.e("xlftest", "",e);
				} catch (Exception e) {
					message.what = 2;
					message.obj = e.getMessage();
					handler.sendMessage(message);
					e.printStackTrace();
					LogUtil.e("xlftest", "",e);
				} finally {
					if (fileOutput != null) {
						try {
							fileOutput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
			};
		}.start();
	}

	/**
	 * Callbacks arrive on the handler's thread. onSuccess receives the saved file, and onfailue
	 * receives a text.
	 */
	public interface DownloadListener {

		public void onSuccess(File file);

		public void onfailue(String message);
	}
}
