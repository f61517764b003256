/*
 * Base LinearLayout for the main screen's tab views. It records its context, inflates a layout
 * that fills it, starts activities through that context, and turns a change to visible into a call
 * to onViewVisible. Its lifecycle and response hooks are empty, so subclasses override only the
 * ones they need, as the web views do with onDestroy.
 */
package com.eltevo.shmh.mainview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eltevo.moudle.Request;
import com.eltevo.moudle.Response;
import com.eltevo.shmh.BaseActivity;

public class MainBaseView extends LinearLayout implements ViewLifecycleLinstenter {

	/**
	 * Set only when the context is not a BaseActivity, and mainActivity only when it is, so a
	 * non-null context fills exactly one of the two.
	 */
	protected Context commonContext;

	protected BaseActivity mainActivity;

	public MainBaseView(Context context, AttributeSet attrs, int defStyleAttr) {
		// Calls the two-argument constructor, which already runs init; init then runs again and
		// sets the same field. defStyleAttr is not passed on.
		this(context, attrs);
		init(context);
	}

	public MainBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MainBaseView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		if (context instanceof BaseActivity) {
			this.mainActivity = (BaseActivity) context;
		} else {
			commonContext = context;
		}
	}

	protected View inflate(int layoutId) {
		// Inflated without a parent, then added with MATCH_PARENT on both axes so it fills this
		// view; the inflated root is returned.
		View layout = View.inflate(getContext(), layoutId, null);
		addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return layout;
	}

	protected void startActivity(Intent intent){
		Context context = getContext();
		// When the context is not an Activity, nothing is started and no error is raised.
		if(context instanceof Activity){
			((Activity) context).startActivity(intent);
		}
	}

	@Override
	public void onViewClickListener() {

	}

	@Override
	protected void onVisibilityChanged(View changedView
			, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Only a change to VISIBLE calls the hook; GONE and INVISIBLE do not. changedView may be
		// this view or one of its ancestors.
		if (visibility == View.VISIBLE) { // 显示时
			onViewVisible();
		}
	}

	/**
	 * 每次显示的时候
	 */
	protected void onViewVisible() {

	}


	/**
	 * 获取正常返回数据时的响应方法
	 * @param response
	 * @param request
	 */
	public void onReceiveResponse(Response response, Request request, int tag){

	}

	public void onActivityResumeListener(){

	}

	public void onBackPressClick(){
	}

	public void onActivityPausedListener(){

	}

	public void onFinishActivity(){

	}

	public void onDestroy() {

	}
}
