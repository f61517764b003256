/*
 * Draws a four-character code in random colours over five random lines on a light grey background.
 * The code is made at construction and on refresh, which also asks for a redraw.
 */
package com.eltevo.shmh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A picture captcha: four random letters and digits over noise lines; refresh() draws a new code.
 */
public class VerifyCode extends View {
	/**
	 * The pool leaves out 0, 1, I, O, i, l and o.
	 */
	private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz";
	private final Random random = new Random();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String code;

	public VerifyCode(Context context) {
		this(context, null);
	}

	public VerifyCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		code = newCode();
	}

	public void refresh() {
		code = newCode();
		invalidate();
	}

	private String newCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			// Each character is drawn uniformly from the pool's 55 characters.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth(), h = getHeight();
		canvas.drawColor(Color.LTGRAY);
		paint.setStrokeWidth(2);
		// Lines and colours are re-randomised on every draw, so the noise changes on each redraw
		// while the code stays the same.
		for (int i = 0; i < 5; i++) {
			paint.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			// The + 1 lets endpoints reach the right and bottom edges, and keeps nextInt's bound
			// positive when the view has zero size.
			canvas.drawLine(random.nextInt(w + 1), random.nextInt(h + 1), random.nextInt(w + 1), random.nextInt(h + 1), paint);
		}
		paint.setTextSize(h * 0.6f);
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150)));
			// Each character sits in its own quarter of the width, 0.3 of the way in: a width of
			// 200 puts x at 15, 65, 115 and 165. The baseline sits at 70% of the height.
			canvas.drawText(String.valueOf(code.charAt(i)), w * (i + 0.3f) / code.length(), h * 0.7f, paint);
		}
	}
}
