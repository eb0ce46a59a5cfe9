package com.fenlaza.wfbmstaff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;

/**
 * Titleless sign dialog whose behaviour comes entirely from the caller's callback.
 */
public class SignToastDailog extends Dialog{
	
	DialogClickCallBack callback;
	
	public SignToastDailog(Context context, int theme,DialogClickCallBack callback) {
		super(context, theme);
		
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.sign_dailog_layout);
		
		initEvent();
	}

	/**
	 * Runs after setContentView, so the callback can look up this dialog's views.
	 */
	private void initEvent() {
		callback.dialogEvent(this);
	}
}
