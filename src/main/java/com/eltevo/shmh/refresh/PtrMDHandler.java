/*
 * A 60dp text-only refresh header that records which phase the frame last reported and uses that
 * phase to pick its status text. The phase callbacks only set mState, and the text changes only in
 * onUIPositionChange. A new phase's text therefore appears on the next position update, not when
 * the phase callback arrives.
 */
package com.eltevo.shmh.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eltevo.shmh.R;
import com.eltevo.shmh.refresh.indicator.PtrIndicator;
import com.eltevo.shmh.util.LogUtil;

public class PtrMDHandler extends FrameLayout implements PtrUIHandler {

	private LayoutInflater inflater;
	private ViewGroup headView;
	private TextView tvTitle;
	public static final int STATE_RESET = -1;
	public static final int STATE_PREPARE = 0;
	public static final int STATE_BEGIN = 1;
	public static final int STATE_FINISH = 2;
	/**
	 * Holds one of the STATE_ constants. Its default of 0 equals STATE_PREPARE before any callback
	 * runs.
	 */
	private int mState;
	
	public PtrMDHandler(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public PtrMDHandler(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PtrMDHandler(Context context) {
		super(context);
		init();
	}
	private void init() {
		// Inflates without attaching so the layout's root params are resolved against this frame,
		// then adds the view explicitly as its child.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.refresh_head,this,false);
		tvTitle = (TextView) view.findViewById(R.id.state_tv);
		 addView(view);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final float density = getResources().getDisplayMetrics().density;
		// Converts 60dp to pixels with rounding, so at density 3.0 the value 180.5 becomes 180 px.
		final int normalHeight = (int) (60 * density + 0.5f);

		int heightSpec = MeasureSpec.makeMeasureSpec(normalHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}
	@Override
	public void onUIReset(PtrFrameLayout frame) {
		mState = STATE_RESET;
	}

	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		mState = STATE_PREPARE;
	}

	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		mState = STATE_BEGIN;
	}

	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		mState = STATE_FINISH;
	}

	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
		LogUtil.i("zptest", "   "+mState+"           "+ptrIndicator.getCurrentPercent());
		// STATE_RESET has no case, so after a reset the text keeps its last value until another
		// phase is recorded.
		switch (mState) {
		case STATE_PREPARE:
			// A value below 1.0, such as 0.8, shows the pull prompt; 1.0 or more shows the release
			// prompt.
			if (ptrIndicator.getCurrentPercent() < 1.0f) {
				tvTitle.setText("下拉刷新");
			} else {
				tvTitle.setText("松开立即刷新");
			}
			break;
		case STATE_BEGIN:
			tvTitle.setText("正在刷新...");
			break;
		case STATE_FINISH:
			tvTitle.setText("加载完成...");
		}
	}

}
