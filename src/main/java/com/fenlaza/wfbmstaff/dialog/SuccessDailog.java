/*
 * Shows a caller-supplied message followed by a seconds countdown. When four seconds have passed,
 * it closes itself, reports RESULT_OK to the host activity and finishes that activity. It has no
 * tap handler and swallows the back key, so back does not end it early.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;

public class SuccessDailog extends Dialog{

	Activity context;
	TextView content_tv;
	String content;
	
	CountDownTimer mCountDownTimer;
	String mSendAgainTip = "(%sS)";
	
	public SuccessDailog(Activity context, int theme,String content) {
		super(context, theme);
		
		this.content = content;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.success_dailog_layout);
		
		initView();
	}

	private void initView() {
		content_tv = (TextView)findViewById(R.id.success_dialog_content_tv);
		
		runCountDownTimer();
	}
	
	private void runCountDownTimer() {
		mCountDownTimer = new CountDownTimer(4 * 1000, 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				int seccond = (int) (millisUntilFinished / 1000);
				
				// The message and the count share one string, and spans color the message red and
				// the bracketed count grey. For example, content "OK" with 3 seconds gives
				// "OK(3)", red over 0..2 and grey over 2..5.
				String remained = content + "(" +seccond + ")";
				SpannableStringBuilder style=new SpannableStringBuilder(remained);
				style.setSpan(new ForegroundColorSpan(Color.RED),0,content.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				style.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")),content.length(),remained.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
				content_tv.setText(style);
			}

			@Override
			public void onFinish() {
				dismiss();
				// The result is set before finish so the activity that started the host receives
				// RESULT_OK.
				context.setResult(Activity.RESULT_OK);
				context.finish();
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
