/*
 * Image view that draws a 5-pixel green outline around a rectangle the caller sets; with no
 * rectangle it draws only the image.
 */
package com.dalvavex.szt.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 预览画面上的取景框（绿色矩形）
 */
public class DrawImageView extends ImageView {
	private final Paint mPaint = new Paint();
	private Rect mCenterRect = null;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(5f);
	}

	public void setCenterRect(Rect r) {
		mCenterRect = r;
		// postInvalidate can be called from any thread, so the rectangle may be set off the UI
		// thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCenterRect != null) {
			canvas.drawRect(mCenterRect, mPaint);
		}
	}
}
