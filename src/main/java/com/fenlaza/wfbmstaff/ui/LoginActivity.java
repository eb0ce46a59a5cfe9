/*
 * Shows a phone-and-password login form, posts the credentials to the server's login endpoint and,
 * on success, copies the returned user fields into static MainConfig values, saves them to
 * preferences and opens the main screen. Two text watchers show each field's clear icon once it
 * has text, and enable the login button once both icons are visible. The button path runs check()
 * before login(), while onCreate calls login() directly when ApplicationContext reports a saved
 * login. The asynchronous reply comes back through onResponse or onError, matched by the LOGIN
 * tag.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.User;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.MyPreferenceUtil;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录界面
 */
public class LoginActivity extends Activity implements View.OnClickListener, ResultCallback {

	EditText userName, userPass;
	/**
	 * The clear icons also hold state: the text watchers test their visibility to decide whether
	 * both fields have text.
	 */
	ImageView login_phone_img, login_password_img;
	Button login_btn;
	TextView regist_tv, forgetpsd_tv, agree_role_tv;
	CheckBox agree_checkbox;

	/**
	 * Request tag passed to postAsyn and switched on in onResponse, so a reply is matched to the
	 * login call.
	 */
	private final int LOGIN = 2;

	String phoneCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window styling is skipped when the system is reported as "sys_emui"; otherwise bars are
		// translucent on 4.4+ and status-bar text is dark, through the platform flag on 6.0+ or
		// the Flyme and then MIUI helpers below that.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			// android 4.4以上版本，设置标题栏透明、底部虚拟按钮栏透明
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			// android 6.0以上设置状态栏深色字体
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
				// The MIUI helper is tried only when the Flyme helper returns false.
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.login_layout1);
		userName = (EditText) findViewById(R.id.username_edit);
		userPass = (EditText) findViewById(R.id.password_edit);

		login_phone_img = (ImageView) findViewById(R.id.login_input_phone_img);
		login_password_img = (ImageView) findViewById(R.id.login_input_password_img);

		login_btn = (Button) findViewById(R.id.next_step_btn);
		regist_tv = (TextView) findViewById(R.id.login_regist_btn);
		forgetpsd_tv = (TextView) findViewById(R.id.login_forgetpsd_btn);
		agree_role_tv = (TextView) findViewById(R.id.login_haveread_role_tv);

		agree_checkbox = (CheckBox) findViewById(R.id.login_haveread_checkbox);
		// Starts disabled; the watchers below enable it once both fields have text.
		login_btn.setEnabled(false);
		login_btn.setOnClickListener(this);
		regist_tv.setOnClickListener(this);
		forgetpsd_tv.setOnClickListener(this);
		agree_role_tv.setOnClickListener(this);
		login_phone_img.setOnClickListener(this);
		login_password_img.setOnClickListener(this);

		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text hides this field's clear icon; non-empty text shows it and enables
				// login only if the password icon is already visible, meaning that field has text
				// too.
				if (s.toString().equals("")) {
					login_phone_img.setVisibility(View.GONE);
				} else {
					login_phone_img.setVisibility(View.VISIBLE);
					if (login_password_img.getVisibility() == View.VISIBLE) {
						login_btn.setEnabled(true);
					}
				}
			}
		});

		userPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirror of the account watcher: login is enabled only if the account icon is
				// already visible.
				if (s.toString().equals("")) {
					login_password_img.setVisibility(View.GONE);
				} else {
					login_password_img.setVisibility(View.VISIBLE);
					if (login_phone_img.getVisibility() == View.VISIBLE) {
						login_btn.setEnabled(true);
					}
				}
			}
		});
		// 已登录过：用保存的账号密码重新登录
		if (ApplicationContext.isLogin()) {
			// The fields are filled first because login() reads the credentials from the
			// EditTexts, not from the User object; this path skips check(), so the terms checkbox
			// is not required here.
			User user = ApplicationContext.instance().getLoginInfo();
			userName.setText(user.getAccount());
			userPass.setText(user.getPassword());
			login();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next_step_btn:// 登陆
			// Validation runs first; login() only sends the request.
			if (check())
				login();
			break;

		case R.id.login_input_phone_img:// 清除账号

			userName.setText("");

			break;

		case R.id.login_input_password_img:// 清除密码输入

			userPass.setText("");
			break;

		case R.id.login_regist_btn:// 注册

			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;

		case R.id.login_forgetpsd_btn:// 忘记密码

			Intent intent1 = new Intent(LoginActivity.this, ForgetPSDActivity.class);
			startActivity(intent1);
			break;

		case R.id.login_haveread_role_tv:// 服务条款

			startActivity(new Intent(LoginActivity.this, WebViewActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * Returns true only when phone and password are non-empty and the terms box is ticked;
	 * otherwise it toasts the first failing rule in that order, so an empty phone with the box
	 * unticked shows only the phone message.
	 */
	private boolean check() {
		boolean judge = false;
		String phone = userName.getText().toString();
		String password = userPass.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ApplicationContext.showToast("手机号不能为空!");
		} else if (TextUtils.isEmpty(password)) {
			ApplicationContext.showToast("手机密码不能为空!");
		} else if (!agree_checkbox.isChecked()) {
			ApplicationContext.showToast("请同意服务条款!");
		} else {
			judge = true;
		}

		return judge;
	}

	private void login() {// 登陆
		// Sends phone, password and a fixed type of "2" as params to MainConfig.basUrl +
		// "UserLogin/Login"; the reply arrives later in onResponse with tag LOGIN.
		String phone = userName.getText().toString();
		String password = userPass.getText().toString();

		OkHttpClientManager.Param param1 = new OkHttpClientManager.Param("phone", phone);
		OkHttpClientManager.Param param2 = new OkHttpClientManager.Param("password", password);
		OkHttpClientManager.Param param3 = new OkHttpClientManager.Param("type", "2");
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserLogin/Login", this, LOGIN, param1, param2, param3);
	}

	@Override
	public void onError(Request request, Exception e, int tag) {
		// Any request failure shows one generic toast, whatever the tag.
		ApplicationContext.showToast("请求失败！");
	}

	@Override
	public void onResponse(Object response, int tag) {
		JSONObject json;
		switch (tag) {
		case LOGIN:
			// A null response is ignored without any message, while an empty string shows the
			// retry toast.
			if (response != null) {
				String result = response.toString();
				Log.i("tag", "loginActivity onresponse");
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "登陆失败，请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					json = new JSONObject(result);

					JSONObject status = json.getJSONObject("status");
					// Expects {"status":{"succeed":"1",...},"data":{...}}; a missing status,
					// succeed or data throws JSONException, which lands in the catch below.
					if (status.getString("succeed").equals("1")) {

						JSONObject data = json.getJSONObject("data");
						// optString returns "" for missing keys, so absent fields become empty
						// strings in MainConfig.
						MainConfig.USER_ID = data.optString("id");
						MainConfig.USER_TOCKEN = data.optString("token");
						MainConfig.SHOW_INFO = data.optString("Verification");
						MainConfig.STATE = data.optString("state");
						MainConfig.USER_NAME = data.optString("name");
						// optString turns a JSON null into the text "null", so that text is mapped
						// back to an empty name.
						if (MainConfig.USER_NAME.equals("null"))
							MainConfig.USER_NAME = "";
						MainConfig.USER_IMG = data.optString("headImg");
						MainConfig.ISPERSONALAUTH = data.optString("isPersionalAuthon");

						MainConfig.USER_PHONE = userName.getText().toString();
						// 把账号密码加入登录信息
						data.put("phone", userName.getText().toString());
						data.put("password", userPass.getText().toString());
						// 记住本次登录的状态
						MyPreferenceUtil myPreferenceUtil = new MyPreferenceUtil(LoginActivity.this);
						// The saved JSON is the server's data object plus the phone and password
						// added above.
						myPreferenceUtil.saveStringVlue(MainConfig.login_info, data.toString());
						Log.i("tag", "LoginActivity saveValue");
						// The static MainConfig fields are all set before this call and bindPush,
						// so code they start reads this login's values.
						ApplicationContext.openMain(this, userName.getText().toString(), userPass.getText().toString());
						// 绑定推送
						ApplicationContext.bindPush();
					} else {
						// On failure the server's error_desc is shown; optString gives an empty
						// toast text if it is absent.
						Toast.makeText(LoginActivity.this, status.optString("error_desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(this, "登陆失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}

			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// JPush lifecycle hooks, paired with the onPause call below.
		JPushInterface.onResume(LoginActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		JPushInterface.onPause(LoginActivity.this);
	}

}
