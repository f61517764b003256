/*
 * Shows AppContext.overUrl in an X5 web view inside a pull-to-refresh frame, with a progress bar
 * and an error layout that holds a retry image. A load error stores the failing web view, and one
 * second later swaps it for the error layout. Tapping the retry image reloads the page, hides the
 * layout and shows the stored view after one more second. A pull sets isRefresh, reloads the page
 * and also sends a weather request through the host activity. The progress callback completes the
 * pull when the page reaches 100 and, until then, keeps the bar hidden during a pull. onDestroy
 * detaches and tears down the web view.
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
import com.eltevo.shmh.x5webview.X5WebView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class OverView extends MainBaseView {
    private X5WebView x5WebView;
    private LinearLayout llempty;
    private PtrFrameLayout mPtrFrameLayout;
    private ImageView ivRefresh;
    private View view;
    private BaseActivity activity;
    private ProgressBar pb;
    /**
     * Read only once, by the loadUrl call in initHomeView.
     */
    public String url = AppContext.overUrl;
    /**
     * True from the start of a pull until page progress reaches 100.
     */
    private boolean isRefresh = false;
 
    public OverView(Context context) {
        super(context);
        // Throws ClassCastException unless the context is a BaseActivity; the field is later used
        // to send the weather request.
        activity = (BaseActivity) context;
        // Must run before initHomeView so that findViewById can find the tab's views.
        inflate(R.layout.home_tab);
        initHomeView();
    }
    @SuppressLint("NewApi")
    private void initHomeView() {
        x5WebView = (X5WebView) findViewById(R.id.webView);
        pb = (ProgressBar) findViewById(R.id.home_webview_pb);
        mPtrFrameLayout = (PtrFrameLayout) findViewById(R.id.ptrFrameLayout);
        // Set before any pull can happen, so the frame always has a handler to check and start
        // refreshes.
        mPtrFrameLayout.setPtrHandler(mPtrHandler);
        llempty = (LinearLayout) findViewById(R.id.layout_empty);
        ivRefresh = (ImageView) findViewById(R.id.iv_refresh);
        ivRefresh.setOnClickListener(new OnClickListener() {
 
            @Override
            public void onClick(View arg0) {
                x5WebView.reload();
                llempty.setVisibility(View.GONE);
                // The web view saved by onReceivedError is shown one second after the reload
                // starts.
                postDelayed(new Runnable() {
                    public void run() {
                        view.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
        });
        x5WebView.loadUrl(url);
 
        x5WebView.setSaasWebviewListener(new X5WebView.SaasWebviewListener() {
 
            @Override
            public void onReceivedError(WebView arg0, int arg1) {
                // Stores the failing view for the retry handler to show again.
                setView(arg0);
                // The error layout replaces the web view after one second.
                postDelayed(new Runnable() {
                    public void run() {
                        arg0.setVisibility(View.GONE);
                        llempty.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }
 
            @Override
            public void onPageStarted(WebView arg0, String arg1, Bitmap arg2) {
 
            }
 
            @Override
            public void onPageFinished(WebView arg0, String arg1) {
            }
        });
 
        // loading bar change
        x5WebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                // For a pull with progress 40 and then 100, the bar is never shown and the header
                // is closed at 100. For a normal load, the bar shows 40 and hides at 100.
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
     
    
    private PtrHandler mPtrHandler = new PtrDefaultHandler() {
        @Override
        public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
            // The frame may start a pull only while X5WebView.isClampedY() returns true.
            return x5WebView.isClampedY();
        }
 
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // Set before reload so this reload's progress leaves the bar hidden.
            isRefresh = true;
            x5WebView.reload();
            //重新请求天气
            GetTodayWeatherRequest getCurrentDayWeatherRequest = new GetTodayWeatherRequest();
			// Sent through the host activity with tag 102 at the same time as the page reload.
			// Closing the pull header depends only on page progress, not on this request.
			activity.asyncSendRequest(getCurrentDayWeatherRequest, 102);
        }
    };
     
    @Override
    public void onDestroy() {
        if (x5WebView != null) {
            // Detached from its parent first, so the view hierarchy no longer holds it during
            // teardown.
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
                // Any Throwable from destroy is swallowed so the caller's teardown continues.
                x5WebView.destroy();
            } catch (Throwable ex) {
            }
        }
    }

}
