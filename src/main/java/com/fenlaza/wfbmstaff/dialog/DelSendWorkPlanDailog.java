package com.fenlaza.wfbmstaff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;

/**
 * Titleless dialog shown after a contract is signed, offering to publish a new work plan; the caller's callback wires cancle_btn and sure_btn.
 */
public class DelSendWorkPlanDailog extends Dialog{
	
	DialogClickCallBack callback;
	
	public DelSendWorkPlanDailog(Context context, int theme,DialogClickCallBack callback) {
		super(context, theme);
		
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.delsendworkplan_dailog_layout);
		
		callback.dialogEvent(this);
	}
}
