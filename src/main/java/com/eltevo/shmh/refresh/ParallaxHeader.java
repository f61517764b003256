/*
 * A fixed-height pull-to-refresh header that switches between a pull arrow with a prompt text and
 * a frame-animated spinner. The refresh frame drives it through the PtrUIHandler callbacks.
 * Position changes flip the arrow and change the prompt as the pull crosses the refresh offset.
 * Refresh begin hides the arrow and text and starts the spinner, and reset restores them. Child
 * views are looked up once in initialize, and initView then wires the spinner drawable onto one of
 * them, so inflation must run before animation setup.
 */
package com.eltevo.shmh.refresh;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltevo.shmh.R;
import com.eltevo.shmh.refresh.indicator.PtrIndicator;
import com.eltevo.shmh.util.LogUtil;

public class ParallaxHeader extends FrameLayout implements PtrUIHandler {
	ImageView mIvIcon;
	TextView tvTitle;
	// 动画持续时间
	private int mRotateAniTime = 300;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private RotateAnimation refreshingAnimation;
	private View refreshingView;
	private View refreshStateImageView;
	private AnimationDrawable animationDrawable;

	public ParallaxHeader(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initView(context);
	}

	public ParallaxHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize();
		initView(context);
	}

	public ParallaxHeader(Context context) {
		this(context, null, 0);
		initView(context);
	}

	/**
	 * Inflates the layout straight into this frame, so the child ids can be found on this view
	 * right afterwards.
	 */
	private void initialize() {
		LayoutInflater.from(getContext()).inflate(R.layout.refresh_parallax,
				this);
		mIvIcon = (ImageView) findViewById(R.id.pull_icon);
		tvTitle = (TextView) findViewById(R.id.state_tv);
		refreshingView = findViewById(R.id.refreshing_icon);
		refreshStateImageView = findViewById(R.id.state_iv);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		final float density = getResources().getDisplayMetrics().density;
		// Converts 50dp to pixels with rounding, so at density 2.0 the value 100.5 is truncated to
		// 100 px. The height is forced EXACTLY whatever the parent offered, while the width keeps
		// the parent's spec.
		final int normalHeight = (int) (50 * density + 0.5f);
		int heightSpec = MeasureSpec
				.makeMeasureSpec(normalHeight, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightSpec);
	}

	/**
	 * 初始化界面
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void initView(Context context) {
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(mRotateAniTime);
		// Keeps the arrow at its end angle once the flip finishes; only clearAnimation returns it
		// to its drawn orientation.
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(mRotateAniTime);
		mReverseFlipAnimation.setFillAfter(true);

		refreshingAnimation = (RotateAnimation) AnimationUtils.loadAnimation(
				context, R.anim.rotating);
		LinearInterpolator lir = new LinearInterpolator();
		refreshingAnimation.setInterpolator(lir);
		animationDrawable = (AnimationDrawable) getResources().getDrawable(
				R.drawable.animation);
		// The spinner shows the frame drawable as its background, and the refresh callbacks start
		// and stop it. View.setBackground needs API 16, which matches this method's annotation.
		refreshingView.setBackground(animationDrawable);
	}

	/**
	 * When the content view has reached top and refresh has been completed,
	 * view will be reset.
	 * 
	 * 完整 的刷新过程结束，重置
	 */
	@Override
	public void onUIReset(PtrFrameLayout frame) {
		LogUtil.i("zptest", "aaaaaaaaa");
		tvTitle.setVisibility(View.VISIBLE);
		mIvIcon.setVisibility(View.VISIBLE);
		// Stops and hides the spinner, then clears the arrow's kept rotation so the next pull
		// starts from the unflipped pose.
		animationDrawable.stop();
		refreshingView.setVisibility(View.GONE);
		tvTitle.setText("下拉刷新");
		mIvIcon.clearAnimation();
	}

	/**
	 * prepare for loading 刚要下拉的时候
	 */
	@Override
	public void onUIRefreshPrepare(PtrFrameLayout frame) {
		LogUtil.i("zptest", "准备刷新");
	}

	/**
	 * perform refreshing UI 刷新执行的时候
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onUIRefreshBegin(PtrFrameLayout frame) {
		LogUtil.i("zptest", "开始刷新");
		mIvIcon.clearAnimation();
		// Stopping first makes start() begin a fresh cycle instead of being ignored while the
		// drawable is still running.
		animationDrawable.stop();
		mIvIcon.setVisibility(View.GONE);
		tvTitle.setVisibility(View.GONE);
		refreshingView.setVisibility(View.VISIBLE);
		animationDrawable.start();
	}

	/**
	 * perform UI after refresh 刷新完成以后
	 */
	@Override
	public void onUIRefreshComplete(PtrFrameLayout frame) {
		LogUtil.i("zptest", "bbbbbbbbbbbbbbbbbbbb");
		// Leaves the spinner visible and the arrow and text hidden; only onUIReset undoes that.
		animationDrawable.stop();
		mIvIcon.clearAnimation();
	}

	/**
	 * When the content view has been pulled down by the user, this method will
	 * be called continually. 滚动,直到能够刷新，能够刷新还没放手等待释放刷新
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch,
			byte status, PtrIndicator ptrIndicator) {

		final int mOffsetToRefresh = frame.getOffsetToRefresh();
		final int currentPos = ptrIndicator.getCurrentPosY();
		final int lastPos = ptrIndicator.getLastPosY();
		// status 2: pulling, not yet refreshing
		if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
			if (isUnderTouch && status == 2 && mIvIcon != null) {
				LogUtil.i("zptest", "ddddddd");
				mIvIcon.clearAnimation();
				mIvIcon.startAnimation(mReverseFlipAnimation);
				mReverseFlipAnimation.start();
			}
			tvTitle.setText("下拉刷新");

			// 能够刷新了
		} else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
			if (isUnderTouch && status == 2) {
				if (mIvIcon != null) {
					LogUtil.i("zptest", "ccccccccccccccccc");
				}
				mIvIcon.clearAnimation();
				mIvIcon.startAnimation(mFlipAnimation);
				mFlipAnimation.start();
			}
			tvTitle.setText("释放刷新");

		}
	}
}
