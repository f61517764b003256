/*
 * Shows AppContext.mainUrl in an X5 web view with the same pull-to-refresh frame, progress bar and
 * error layout. Instead of keeping the failing view, it tracks errors with the loadError flag.
 * onReceivedError sets the flag and shows the error layout after one second. onPageStarted hides
 * that layout, hides the web view if the last load failed, and clears the flag. onPageFinished
 * shows the web view only when no error was recorded since the page started. The retry image
 * reloads and hides both views until a clean finish. onDestroy tears down the web view and nulls
 * the field.
 */
package com.eltevo.shmh.mainview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.eltevo.context.AppContext;
import com.eltevo.moudle.GetTodayWeatherRequest;
import com.eltevo.shmh.BaseActivity;
import com.eltevo.shmh.R;
import com.eltevo.shmh.refresh.PtrDefaultHandler;
import com.eltevo.shmh.refresh.PtrFrameLayout;
import com.eltevo.shmh.refresh.PtrHandler;
import com.eltevo.shmh.util.LogUtil;
import com.eltevo.shmh.x5webview.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class HomeView extends MainBaseView {
	private X5WebView x5WebView;
	private LinearLayout llempty;
	private PtrFrameLayout mPtrFrameLayout;
	private ImageView ivRefresh;
	private View view;
	private BaseActivity activity;
	private ProgressBar pb;
	public String url = AppContext.mainUrl;
	/**
	 * Set by onReceivedError and cleared by each onPageStarted; onPageFinished reads it to decide
	 * whether the web view is shown again.
	 */
	private boolean loadError = false;
	/**
	 * True from the start of a pull until progress reaches 100; while true, the progress bar is
	 * not shown.
	 */
	private boolean isRefresh = false;
	
	public HomeView(Context context) {
		super(context);
		// Throws ClassCastException unless the context is a BaseActivity.
		activity = (BaseActivity) context;
		inflate(R.layout.home_tab);
		initHomeView();
	}
	@SuppressLint("NewApi")
	private void initHomeView() {
		x5WebView = (X5WebView) findViewById(R.id.webView);
		pb = (ProgressBar) findViewById(R.id.home_webview_pb);
		mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
		mPtrFrameLayout.setPtrHandler(mPtrHandler);
		llempty = (LinearLayout) findViewById(R.id.layout_empty);
		ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
		ivRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				x5WebView.reload();
				// The web view stays hidden until the reload finishes without error, so old or
				// failed content is not shown while the page loads.
				x5WebView.setVisibility(GONE);
				llempty.setVisibility(View.GONE);
			}
		});
		x5WebView.loadUrl(url);
		
		x5WebView.setSaasWebviewListener(new X5WebView.SaasWebviewListener() {
			
			@Override
			public void onReceivedError(WebView arg0, int arg1) {
				loadError = true;
				if (loadError)
				{
					LogUtil.i("zptest", "loadError");
					// The error layout appears one second after the error, and only then.
					postDelayed(new Runnable() {
						public void run() {
							llempty.setVisibility(View.VISIBLE);
						}
					}, 1000);
				} else
				{
					llempty.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
				LogUtil.i("zptest", "onPageStarted");
				llempty.setVisibility(View.GONE);
				// Example of an error followed by a retry: loadError is true, so the web view is
				// hidden, the flag drops to false, and onPageFinished shows the view only if no
				// new error arrives.
				if (loadError)
				{
					x5WebView.setVisibility(GONE);
				} 
				loadError=false;
			}
			
			@Override
			public void onPageFinished(WebView arg0, String arg1) {
				LogUtil.i("zptest", "onPageFinished");
				LogUtil.i("zptest", "loadError:"+loadError);
				// Any error during this load leaves the web view hidden behind the error layout.
				if (!loadError)
				{
					x5WebView.setVisibility(VISIBLE);
				} 
			}
		});

		// loading bar change
		x5WebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar hides and a pending pull is completed; below 100 the bar is
				// updated only when the load was not started by a pull.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
					if (isRefresh) {
						mPtrFrameLayout.refreshComplete();
						isRefresh = false;
					}
				} else {
					if (!isRefresh) {
						pb.setVisibility(View.VISIBLE);
						pb.setProgress(newProgress);
					}
				}
			}
		});
	}
	private void setView(View view) {
		this.view = view;
	}
	
	/*PtrHandler*/
	
	private PtrHandler mPtrHandler = new PtrDefaultHandler() {
		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// The frame may start a pull only while X5WebView.isClampedY() returns true.
			return x5WebView.isClampedY();
		}
		
		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// Set before reload so the progress callbacks of this reload keep the bar hidden.
			isRefresh = true;
			x5WebView.reload();
			GetTodayWeatherRequest getCurrentDayWeatherRequest = new GetTodayWeatherRequest();
		}
	};
	
	@Override
	public void onDestroy() {
		if (x5WebView != null) {
            // Removed from its parent first, so the view hierarchy no longer holds it while it is
            // torn down.
            ViewParent parent = x5WebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(x5WebView);
            }
            x5WebView.stopLoading();
            x5WebView.getSettings().setJavaScriptEnabled(false);
            
            x5WebView.clearHistory();
            x5WebView.clearView();
            x5WebView.removeAllViews();
            try {
                x5WebView.destroy();
                // Nulling the field makes a later onDestroy skip the teardown. If destroy throws,
                // the field stays set and the stack trace is printed.
                x5WebView = null;
            } catch (Throwable ex) {
            	ex.printStackTrace();
            }
        }
	}

}
