/*
 * startDownlod shows a progress dialog that can't be cancelled and runs download on a new thread;
 * every change to the dialog is posted through handler to the main thread. download writes the
 * response to download/update.apk in the cache directory, replacing any earlier file. On success
 * install hands that file to the package installer; on failure the dialog is dismissed and a toast
 * is shown.
 */
package com.eltevo.shmh.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.util.UtilToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app, showing the progress, and then opens the installer on it.
 */
public class Downloader {

	/** The authority of the app's FileProvider (manifest), through which the installer reads the file. */
	public static final String AUTHORITY = "com.eltevo.shmh.fileprovider";

	private final Context context;
	private final String url;
	/**
	 * Bound to the main looper, so runnables posted from the download thread run on the thread
	 * that may touch the dialog.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ProgressDialog progressDialog;

	public Downloader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public void startDownlod() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				try {
					final File file = download();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							install(file);
						}
					});
				} catch (IOException e) {
					LogUtil.e("Downloader", url, e);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							UtilToast.show(context, "下载失败");
						}
					});
				}
			}
		}.start();
	}

	private File download() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		int code = connection.getResponseCode();
		// Any final status other than 200 fails the download.
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code);
		}
		File dir = new File(context.getCacheDir(), "download");
		dir.mkdirs();
		File file = new File(dir, "update.apk");
		// getContentLength gives -1 when the server sends no length, and then the dialog stays at
		// 0.
		int length = connection.getContentLength();
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				done += n;
				if (length > 0) {
					// Example: 50000 of 200000 bytes gives 25. done is a long, so done * 100 can't
					// overflow an int.
					final int percent = (int) (done * 100 / length);
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.setProgress(percent);
						}
					});
				}
			}
		} finally {
			// Runs on success and on failure alike, so the file and the connection are closed
			// before the file is returned or the IOException leaves.
			out.close();
			in.close();
			connection.disconnect();
		}
		return file;
	}

	private void install(File file) {
		Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an activity start the installer; the read grant lets
		// the installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
