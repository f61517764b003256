/*
 * Drives a countdown label on a TextView: every tick blocks clicks and shows the remaining whole
 * seconds in grey, and when the timer ends the label returns to the send text, clickable and
 * black.
 */
package com.eltevo.shmh.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.widget.TextView;

import com.eltevo.shmh.R;

public class CountDownTimerUtils extends CountDownTimer
{

	private TextView mTextView;
	private  Context context;
	public CountDownTimerUtils(Context context, TextView textView,
			long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		this.mTextView=textView;
		this.context=context;
	}

	@Override
	public void onTick(long millisUntilFinished)
	{
		mTextView.setClickable(false);
		// Integer division truncates, so 59,800 ms left shows as 59s.
		mTextView.setText("重发验证码("+millisUntilFinished/1000+"s)");
		mTextView.setTextColor(context.getResources().getColor(R.color.ccc));
		// Rewrapping the just-set text as a SpannableString leaves the shown characters unchanged.
		SpannableString spannableString=new SpannableString(mTextView.getText().toString());
		mTextView.setText(spannableString);
	}

	@Override
	public void onFinish()
	{
		mTextView.setText("发送验证码");
		mTextView.setClickable(true);
		mTextView.setTextColor(context.getResources().getColor(R.color.black));
	}

}
