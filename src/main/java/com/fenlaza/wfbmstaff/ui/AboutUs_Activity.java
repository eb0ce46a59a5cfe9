/*
 * An about screen with a back button, a fixed version label and a row that opens WebViewActivity
 * with the extra "index" set to 11. onCreate sets up the system bars before inflating the layout.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

public class AboutUs_Activity extends Activity implements View.OnClickListener{
	LinearLayout back_btn,secret_layout;
	TextView version_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Unless the reported system is "sys_emui", the status and navigation bars become
		// translucent on KitKat and later. Dark status-bar icons are requested with the standard
		// flag on M and later; below M the Flyme helper is tried first, and the MIUI helper only
		// if that returns false.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}else{
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}
		setContentView(R.layout.aboutus_layout);
		initView();
	}
	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
		version_tv = (TextView) findViewById(R.id.aboutus_cur_version_tv);
		secret_layout = (LinearLayout) findViewById(R.id.aboutus_secret_layout);
		back_btn.setOnClickListener(this);
		secret_layout.setOnClickListener(this);
		// The version text is a fixed string, not read from the installed package.
		version_tv.setText("八面微风 1.0.0");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.last_step_btn:
				finish();
				break;
			case R.id.aboutus_secret_layout:
				// Extras set here are read by WebViewActivity to decide what to show.
				Intent intent = new Intent(AboutUs_Activity.this,WebViewActivity.class);
				intent.putExtra("index", 11);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

}
