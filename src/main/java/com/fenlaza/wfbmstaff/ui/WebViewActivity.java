/*
 * Opens one server page in a WebView and titles the screen after that page. The back button closes
 * the screen.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.ApiHelper;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

/**
 * Shows one of the server's static pages, chosen by the "index" extra: 11 the privacy page, any
 * other value the user agreement. The page path is taken from ApiHelper's URL_* constants and
 * put on MainConfig.basUrl, so it comes from the configured server.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
	/**
	 * This value is compared with the int "index" extra, and any other value, including a missing
	 * extra read as 0, opens the user agreement.
	 */
	public static final int PRIVACY = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.webview_layout);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		TextView title_tv = (TextView) findViewById(R.id.webview_title_tv);
		String url;
		if (getIntent().getIntExtra("index", 0) == PRIVACY) {
			title_tv.setText("隐私保护");
			url = ApiHelper.URL_PRIVACY_PROTECTION;
		} else {
			title_tv.setText("用户协议");
			url = ApiHelper.URL_USER_PROTOCOL;
		}
		WebView webview = (WebView) findViewById(R.id.webview_wv);
		// With a WebViewClient set, links tapped in the page load inside this WebView instead of
		// being handed to another app.
		webview.setWebViewClient(new WebViewClient());
		// substring drops as many characters as BASE_URL has, without checking the prefix. So each
		// URL_* constant must begin with BASE_URL, and only the rest is put on basUrl.
		webview.loadUrl(MainConfig.basUrl + url.substring(ApiHelper.BASE_URL.length()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.last_step_btn)
			finish();
	}
}
