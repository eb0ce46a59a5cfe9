/*
 * A two-step change of the account phone number. In step 1 the user requests a code for the
 * current number, and in step 2 for the new number. Each code request starts a 60 s countdown on
 * that step's button. The server returns a hash of each code, which is stored per step, and the
 * typed code is MD5-hashed and compared with it locally. Once step 2 passes, modifyPhone is posted
 * with the new number and user id; on success the number is saved, RESULT_OK is set and the
 * activity finishes. Back in step 2 returns to step 1.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager.Param;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MD5Util;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccount_Activity extends Activity implements View.OnClickListener ,ResultCallback{
	LinearLayout back_btn,newphone_layout,oldphone_layout;
	Button yz_btn,nyz_btn,send_btn;
	EditText phone_et,code_et,ncode_et;
	/**
	 * Request tags passed to postAsyn come back as the index in onResponse to pick the branch.
	 */
	private final int GETCODE = 1;
	private final int CHANGE = 2;
	/**
	 * 1 means verifying the current number and 2 means entering the new one. Button, field and
	 * stored hash all depend on this value.
	 */
	int view_index = 1;
	/**
	 * phoneCode and old_phoneCode hold the code hashes returned for steps 2 and 1. code_phone is
	 * the number that step 2's code was requested for.
	 */
	String phoneCode,old_phoneCode,code_phone;
	CountDownTimer mCountDownTimer;
	TextView oldphone_tv;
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
			}else{
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}
		setContentView(R.layout.changaccount_layout);
		initView();
	}
	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
		yz_btn = (Button) findViewById(R.id.getcode_btn);
		nyz_btn = (Button) findViewById(R.id.getcode_nbtn);
		send_btn = (Button) findViewById(R.id.changeaccount_change_btn);
		
		phone_et = (EditText) findViewById(R.id.phone_newnumber_et);
		code_et = (EditText) findViewById(R.id.phone_code_et);
		ncode_et = (EditText) findViewById(R.id.phone_ncode_et);
		oldphone_layout = (LinearLayout) findViewById(R.id.changeaccount_oldphone_layout);
		newphone_layout = (LinearLayout) findViewById(R.id.changeaccount_newphone_layout);
		oldphone_tv = (TextView) findViewById(R.id.changaccount_oldphone_tv);
		back_btn.setOnClickListener(this);
		yz_btn.setOnClickListener(this);
		nyz_btn.setOnClickListener(this);
		send_btn.setOnClickListener(this);
		oldphone_tv.setText(MainConfig.USER_PHONE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			// The running timer is cancelled and yz_btn reset here, because the timer's callbacks
			// choose a button by view_index and would otherwise leave the old button disabled.
			if (view_index==2) {
				view_index = 1;
				mCountDownTimer.cancel();
				yz_btn.setText("获取验证码");
				yz_btn.setEnabled(true);
				oldphone_layout.setVisibility(View.VISIBLE);
				newphone_layout.setVisibility(View.GONE);
			}else{
				finish();
			}
			break;

		case R.id.getcode_btn:
			getCode();
			break;
		case R.id.getcode_nbtn:
			getCode();
			break;
		case R.id.changeaccount_change_btn:
			if (view_index==1) {
				if (checkOld()) {
					// The timer is cancelled before view_index becomes 2. Otherwise its onTick
					// would start writing step 1's countdown onto nyz_btn.
					mCountDownTimer.cancel();
					nyz_btn.setText("获取验证码");
					nyz_btn.setEnabled(true);
					view_index = 2;
					oldphone_layout.setVisibility(View.GONE);
					newphone_layout.setVisibility(View.VISIBLE);
				}
			}else{
				if (check()) {
					changeAccount();
				}
			}
			break;
		default:
			break;
		}
	}
	private boolean check() {
		boolean isok = false;
		String phone = phone_et.getText().toString();
		String lphonecode = ncode_et.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ApplicationContext.showToast("手机号不能为空!");
		}else if (TextUtils.isEmpty(lphonecode)) {
			ApplicationContext.showToast("手机验证码不能为空!");
		}else{
			String md5code = MD5Util.Md5(lphonecode);
			// Both the hash and the number must match. If a code was requested for number A and
			// the field now holds B, the check fails even with the right code. While phoneCode is
			// null, from a new request until its answer arrives, the check also fails.
			if (!md5code.equals(phoneCode) || !phone.equals(code_phone)) {
				ApplicationContext.showToast("手机验证码不正确!");
			}else{
				isok = true;
			}
		}
		return isok;
	}
	private boolean checkOld() {
		boolean isok = false;
		String phone = oldphone_tv.getText().toString();
		String lphonecode = code_et.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ApplicationContext.showToast("手机号不能为空!");
		}else if (TextUtils.isEmpty(lphonecode)) {
			ApplicationContext.showToast("手机验证码不能为空!");
		}else{
			String md5code = MD5Util.Md5(lphonecode);
			// old_phoneCode stays null until step 1's code response arrives, so any code typed
			// before then is rejected.
			if (!md5code.equals(old_phoneCode)) {
				ApplicationContext.showToast("手机验证码不正确!");
			}else{
				isok = true;
			}
		}
		return isok;
	}
	private void getCode() {
		Param[] params = new Param[1];
		if (view_index==1) {
			String phone = oldphone_tv.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ApplicationContext.showToast("手机号不能为空!");
				return;
			}
			params[0] = new Param("phone", phone);
		}else{
			String phone = phone_et.getText().toString();
			if (TextUtils.isEmpty(phone)) {
				ApplicationContext.showToast("手机号不能为空!");
				return;
			}
			// the code entered counts only for this number, checked against this request's answer
			code_phone = phone;
			phoneCode = null;
			params[0] = new Param("phone", phone);
		}

		// The countdown starts before the answer arrives, so the button stays disabled for 60 s
		// even if the request fails.
		runCountDownTimer();
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserLogin/getPhoneCode", this, GETCODE, params);
	}
	private void runCountDownTimer() {
		if (view_index==1) {
			yz_btn.setEnabled(false);
		}else{
			nyz_btn.setEnabled(false);
		}
		// The timer runs 60 s and ticks every second. A tick at 59000 ms left gives 59000 / 1000 =
		// 59, which formats as "59S".
		mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (view_index==1) {
					yz_btn.setText(String.format(mSendAgainTip, (int) (millisUntilFinished / 1000)));
				}else{
					nyz_btn.setText(String.format(mSendAgainTip, (int) (millisUntilFinished / 1000)));
				}
			}

			@Override
			public void onFinish() {
				if (view_index==1) {
					yz_btn.setText("获取验证码");
					yz_btn.setEnabled(true);
				}else{
					nyz_btn.setText("获取验证码");
					nyz_btn.setEnabled(true);
				}

			}
		}.start();

	}

	private void changeAccount(){
		// Only the new number and the user id are posted, because the code was already checked
		// locally in check().
		HashMap<String, String > params = new HashMap<>();
		params.put("phone",phone_et.getText().toString());
		params.put("id",MainConfig.USER_ID);
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UsersCenter/modifyPhone",this,CHANGE,params);
	}
	@Override
	public void onError(Request request, Exception e, int index) {
		
	}

	@Override
	public void onResponse(Object response, int index) {
		switch (index) {
		case GETCODE:
			// A null response leaves the stored hash unchanged and shows nothing.
			if (response != null) {
				String result = response.toString();
				// the response carries the verification code hash, so it is not logged
				Log.i("tag", "loginActivity onresponse");
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// The response needs a "status" object with "succeed" and, on success, a
					// "data" object with "phoneCode". If either is missing, getJSONObject or
					// getString throws JSONException, which the catch below reports.
					String status = json.getJSONObject("status").getString("succeed");
					if (status.equals("1")) {
						JSONObject data = json.getJSONObject("data");
						// The field is chosen by view_index when the answer arrives, not when the
						// request was sent.
						if (view_index==2) {
							phoneCode = data.getString("phoneCode");
						}else{
							old_phoneCode = data.getString("phoneCode");
						}
					} else {
						Toast.makeText(this, json.getJSONObject("status").optString("error_desc"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case CHANGE:
			if (response!=null) {
				String result = response.toString();
				Log.i("tag","loginActivity onresponse  result= "+result);
				if(TextUtils.isEmpty(result)){
					Toast.makeText(ChangeAccount_Activity.this,"请求失败，请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getJSONObject("status").getString("succeed");
					if(status.equals("1")){
						// The new number is stored under the "user.account" preference before
						// RESULT_OK tells the caller the change went through.
						ApplicationContext.instance().savePreference("user.account", phone_et.getText().toString());
						setResult(RESULT_OK);
						finish();
					}else{
						Toast.makeText(ChangeAccount_Activity.this,json.getJSONObject("status").optString("error_desc"), Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ChangeAccount_Activity.this,"请求失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}
	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In step 2 the back key mirrors the on-screen back button and skips super.onKeyDown. In
		// step 1 the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK&&view_index==2) {
			view_index = 1;
			mCountDownTimer.cancel();
			yz_btn.setText("获取验证码");
			yz_btn.setEnabled(true);
			oldphone_layout.setVisibility(View.VISIBLE);
			newphone_layout.setVisibility(View.GONE);
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}


   /**
    * This format string for the countdown label takes the remaining seconds.
    */
   String mSendAgainTip = "%sS";
}
