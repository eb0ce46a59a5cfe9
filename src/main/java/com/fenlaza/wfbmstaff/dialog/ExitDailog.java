/*
 * Title-less exit dialog that inflates its layout and then passes itself to the supplied callback
 * from onCreate, so the callback can reach the layout's views; the title feature is requested
 * before setContentView, as Android requires.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;

public class ExitDailog extends Dialog{
	
	DialogClickCallBack callback;
	
	public ExitDailog(Context context, int theme,DialogClickCallBack callback) {
		super(context, theme);
		
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.exit_dailog_layout);
		
		initEvent();
	}

	private void initEvent() {
		callback.dialogEvent(this);
	}
}
