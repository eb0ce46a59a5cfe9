/*
 * onCreate drops the title bar, inflates the layout and calls initView, which registers the tap
 * handler and then starts the timer. Ticks rewrite the label every second, and the tap handler
 * cancels the timer before closing the dialog.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.R;

/**
 * Confirmation that counts down for 4 seconds and then closes itself. Tapping the text stops the
 * countdown, closes the dialog and finishes the host activity.
 */
public class ForgetPSDSuccessDailog extends Dialog{

	Activity context;
	TextView content_tv;
	
	CountDownTimer mCountDownTimer;
	String mSendAgainTip = "(%sS)";
	
	public ForgetPSDSuccessDailog(Activity context, int theme) {
		super(context, theme);
		
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.getpsd_success_dailog_layout);
		
		initView();
	}

	private void initView() {
		content_tv = (TextView)findViewById(R.id.success_dialog_content_tv);
		
		content_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The timer field is set by runCountDownTimer at the end of initView, before any
				// tap can arrive.
				mCountDownTimer.cancel();
				dismiss();
				context.finish();
			}
		});
		
		runCountDownTimer();
	}
	
	private void runCountDownTimer() {
		mCountDownTimer = new CountDownTimer(4 * 1000, 1000L) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 3999 ms left shows 3.
				int seccond = (int) (millisUntilFinished / 1000);
				
				String remained = "确定" + "(" +seccond + ")";
				
				content_tv.setText(remained);
			}

			@Override
			public void onFinish() {
				// Unlike a tap, expiry closes only the dialog and leaves the host activity
				// running.
				dismiss();
				content_tv.setText("确定");
			}
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Returning false without passing the back key on keeps it from closing the dialog.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
