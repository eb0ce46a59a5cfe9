/*
 * Runs a registration screen where the user enters a phone number, a password and an SMS code.
 * getCode posts the number and starts a 60-second resend countdown. Its reply reaches onResponse
 * under the GETCODE id and stores the hashed code in phoneCode. On submit, check() compares the
 * MD5 of the typed code, and the number, against the stored values; regist() then posts the
 * credentials under the LOGIN id. A successful LOGIN reply fills MainConfig's static user fields,
 * saves the reply with the phone and password to preferences, and opens the main screen.
 */
package com.fenlaza.wfbmstaff.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager.Param;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MD5Util;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.MyPreferenceUtil;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as the ResultCallback for both network requests, telling the
 * replies apart by the integer id passed to postAsyn.
 */
public class RegistActivity extends Activity implements OnClickListener,ResultCallback {
	EditText userName, userPass, userCode;
	
	/**
	 * Request id for the registration post; onError and onResponse branch on it.
	 */
	private final int LOGIN=2;
	LinearLayout back_layout;
	Button login_btn;
	TextView getcode_tv,agree_role_tv;
	/**
	 * Holds the MD5 string from the latest successful code reply. getCode resets it before each
	 * request, so an earlier reply's code stops counting once a new request goes out.
	 */
	String phoneCode = "";
	String codePhone;
	private CountDownTimer mCountDownTimer;
	/**
	 * Format for the countdown label; onTick fills in whole seconds left, so 45000 ms becomes 45S.
	 */
	String mSendAgainTip = "%sS";
	private final int GETCODE = 1;
	CheckBox agree_checkbox;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On systems other than the one reported as sys_emui, the window is made translucent and
		// the status bar set to light mode. Below Android M this falls back to the Flyme helper
		// and, if that returns false, to the MIUI one.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else {
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}
		setContentView(R.layout.regist_layout);
		userName = (EditText) findViewById(R.id.username_edit);
		userPass = (EditText) findViewById(R.id.password_edit);
		userCode = (EditText) findViewById(R.id.phonecode_edit);
		back_layout = (LinearLayout) findViewById(R.id.last_step_btn);
		login_btn = (Button) findViewById(R.id.next_step_btn);
		getcode_tv=(TextView) findViewById(R.id.regist_sendcode_tv);
		agree_role_tv = (TextView) findViewById(R.id.login_haveread_role_tv);
		agree_checkbox = (CheckBox) findViewById(R.id.login_haveread_checkbox);
		// The button starts disabled. The three watchers below enable it only while all three
		// fields are non-empty, each checking its own new text plus the other two fields.
		login_btn.setEnabled(false);
		login_btn.setOnClickListener(this);
		getcode_tv.setOnClickListener(this);
		agree_role_tv.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		userName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("") || userPass.getText().toString().equals("")|| userCode.getText().toString().equals("")) {
					login_btn.setEnabled(false);
				} else {
					login_btn.setEnabled(true);
				}
			}
		});

		userPass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("") || userName.getText().toString().equals("")
					||userCode.getText().toString().equals("")) {
					login_btn.setEnabled(false);
				} else {
					login_btn.setEnabled(true);
				}
			}
		});
		userCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.toString().equals("") || userName.getText().toString().equals("")
					|| userPass.getText().toString().equals("")) {
					login_btn.setEnabled(false);
				} else {
					login_btn.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.last_step_btn:
				finish();
				break;
			case R.id.next_step_btn:
				if (check()) {
					// The button is disabled and relabelled before the request so it can't be
					// submitted twice; onError or a failed LOGIN reply restores it.
					login_btn.setText("登陆中。。。");
					login_btn.setEnabled(false);
					regist();
				}
				break;
			case R.id.regist_sendcode_tv:
				getCode();
				break;
			case R.id.login_haveread_role_tv:
				startActivity(new Intent(RegistActivity.this, WebViewActivity.class));
				break;
			default:
				break;
		}
	}
	private void getCode() {
		String phone = userName.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ApplicationContext.showToast("手机号不能为空!");
		} else {
			
			// The countdown starts before the request goes out, so the send link is disabled at
			// once; onError does not re-enable it for GETCODE.
			runCountDownTimer();
			// the code entered counts only for this number, checked against this request's answer
			codePhone = phone;
			phoneCode = "";

			Param[] params = new Param[1];
			params[0] = new Param("phone", phone);

			OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserLogin/getPhoneCode", this, GETCODE, params);
		}
	}
	@SuppressLint("ResourceAsColor") 
	private void runCountDownTimer() {
		getcode_tv.setEnabled(false);
		getcode_tv.setTextColor(R.color.divider);
		// Runs for 60 seconds in 1-second ticks; onFinish restores the link's colour, text and
		// enabled state so another code can be requested.
		mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				getcode_tv.setText(String.format(mSendAgainTip, (int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				getcode_tv.setTextColor(R.color.blue_text_color);
				getcode_tv.setText("发送验证码");
				getcode_tv.setEnabled(true);
			}
		}.start();
	}
	/**
	 * Validates in a fixed order and shows only the first failing message: empty phone, empty
	 * password, unchecked agreement, empty code, code mismatch, then length. The code passes only
	 * if its MD5 equals phoneCode and the phone field still holds codePhone, so editing the number
	 * after requesting a code fails here.
	 */
	private boolean check() {
		String phone = userName.getText().toString();
		String password = userPass.getText().toString();
		String lphonecode = userCode.getText().toString();

		if (TextUtils.isEmpty(phone)) {
			ApplicationContext.showToast("手机号不能为空!");
		} else if (TextUtils.isEmpty(password)) {
			ApplicationContext.showToast("手机密码不能为空!");
		} else if (!agree_checkbox.isChecked()) {
			ApplicationContext.showToast("请同意用户协议!");
		} else if (TextUtils.isEmpty(lphonecode)) {
			ApplicationContext.showToast("手机验证码不能为空!");
		}  else {
			// the server sends the verification code as an MD5 hash
			String md5code = MD5Util.Md5(lphonecode);
			if (!md5code.equals(phoneCode) || !phone.equals(codePhone)) {
				ApplicationContext.showToast("手机验证码不正确!");
			} else if (password.length() < 6||password.length()>12){
				ApplicationContext.showToast("登陆密码应在6~12位之间!");
			}else {
				return true;
			}
		}
		return false;
	}
	private void regist() {
		String phone = userName.getText().toString();
		String password = userPass.getText().toString();

		Param[] params = new Param[3];
		params[0] = new Param("phone", phone);
		params[1] = new Param("password", password);
		// The reply to this post is handled in the LOGIN branch of onResponse.
		params[2]=new Param("type","1");
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserLogin/Login", this, LOGIN, params);
	}
	@Override
	public void onError(Request request, Exception e, int id) {
		ApplicationContext.showToast("请求失败！");
		// Only the LOGIN request needs its button restored; a failed GETCODE leaves the countdown
		// running.
		if (id == LOGIN) {
			login_btn.setText("注册");
			login_btn.setEnabled(true);
		}
	}
	@Override
	public void onResponse(Object response, int id) {
		switch (id) {
		case GETCODE:
			if (response != null) {
				String result = response.toString();
				Log.i("tag", "loginActivity onresponse");
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject json = new JSONObject(result);
						// Only a status.succeed of "1" stores the code. On any other outcome
						// phoneCode keeps the value getCode reset it to, so check() reports the
						// code as wrong until a later request succeeds.
						if (json.getJSONObject("status").getString("succeed").equals("1")) {
							phoneCode = json.getJSONObject("data").getString("phoneCode");
						} else {
							Toast.makeText(this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case LOGIN:
			if (response != null) {
				String result = response.toString();
				Log.i("tag", "loginActivity onresponse");
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "登陆失败，请重试！", Toast.LENGTH_LONG).show();
					login_btn.setText("注册");
					login_btn.setEnabled(true);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						if (status.getString("succeed").equals("1")) {
							JSONObject data = json.getJSONObject("data");
							MainConfig.USER_ID = data.optString("id");
							MainConfig.USER_TOCKEN = data.optString("token");
							MainConfig.SHOW_INFO = data.optString("Verification");
							MainConfig.STATE = data.optString("state");

							MainConfig.USER_NAME = data.optString("name");
							// A JSON null can come back from optString as the text null, which is
							// mapped here to an empty name.
							if(MainConfig.USER_NAME.equals("null")){
								MainConfig.USER_NAME ="";
							}
							MainConfig.USER_IMG = data.optString("headImg");
							MainConfig.ISPERSONALAUTH = data.optString("isPersionalAuthon");

							// The form's phone and password are added to the reply object before
							// it is serialized, so the saved login_info entry holds them together
							// with the id and token.
							MainConfig.USER_PHONE = userName.getText().toString();
							data.put("phone", userName.getText().toString());
							data.put("password", userPass.getText().toString());
							MyPreferenceUtil mpu = new MyPreferenceUtil(this);
							mpu.saveStringVlue(MainConfig.login_info, data.toString());
							Log.i("tag", "LoginActivity saveValue");
							// All the static MainConfig fields are set before openMain and
							// bindPush are called.
							ApplicationContext.openMain(this, userName.getText().toString(), userPass.getText().toString());
							ApplicationContext.bindPush();
						} else {
							// A rejected registration shows the server's error_desc and resets the
							// button's label and enabled state.
							Toast.makeText(this, status.optString("error_desc"), Toast.LENGTH_LONG).show();
							login_btn.setText("注册");
							login_btn.setEnabled(true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "登陆失败，请重试！", Toast.LENGTH_LONG).show();
						login_btn.setText("注册");
						login_btn.setEnabled(true);
					}
					
				}
			}
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// These paired calls report the activity's resume and pause to the JPush SDK.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
