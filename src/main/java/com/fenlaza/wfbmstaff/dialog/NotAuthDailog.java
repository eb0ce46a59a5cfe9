/*
 * Titleless two-button dialog. Cancel only dismisses it. Confirm dismisses it, then starts
 * MyInfoEditActivity with flg 5, a blank name and ID card, and ispersionalauthon "0", so the edit
 * screen opens with no saved identity data.
 */
package com.fenlaza.wfbmstaff.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.ui.MyInfoEditActivity;

/**
 * 提示实名认证
 * Shown when an uncertified worker tries to publish a work plan. "去认证" opens the real-name
 * screen (MyInfoEditActivity, flg 5) with empty fields.
 */
public class NotAuthDailog extends Dialog {

	public NotAuthDailog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the framework rejects it
		// once content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.notauth_dailog_layout);

		findViewById(R.id.notauth_cancle_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.notauth_sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed first so it is not left open behind the edit screen.
				dismiss();
				Intent intent = new Intent(getContext(), MyInfoEditActivity.class);
				intent.putExtra("flg", 5);
				intent.putExtra("name_again", "");
				intent.putExtra("ID_card", "");
				intent.putExtra("ispersionalauthon", "0");
				getContext().startActivity(intent);
			}
		});
	}
}
