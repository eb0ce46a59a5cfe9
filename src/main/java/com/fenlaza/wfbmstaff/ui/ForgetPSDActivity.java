/*
 * Runs a two-step password reset by phone. Step one (phone_layout) requests a verification code
 * from UserLogin/getPhoneCode and checks the typed code locally against the MD5 value the server
 * returned. Step two (psd_layout) takes the new password twice and posts it with the phone to
 * UserLogin/getPassword. view_index records which step is showing and is changed by the next, back
 * and hardware-back handlers, while hasok flips once the reset succeeds. Both replies arrive in
 * onResponse and are told apart by the GETCODE and GETPSD ids.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.dialog.ForgetPSDSuccessDailog;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MD5Util;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPSDActivity extends Activity implements OnClickListener,ResultCallback{
	LinearLayout back_layout, phone_layout, psd_layout;
	TextView  getcode_tv;
	Button nextstep_btn, sure_btn;
	EditText userName, userPass, userRePass, userCode;
	private CountDownTimer mCountDownTimer;
	private final int GETPSD = 2;
	/**
	 * Value from the last successful getPhoneCode reply; it is reset to empty on each new request
	 * and set again only by a GETCODE reply whose succeed is "1".
	 */
	String phoneCode="";
	/**
	 * Phone number the latest code was requested for; check() requires the number currently typed
	 * to equal it.
	 */
	String codePhone;
	/**
	 * Countdown label format; %s receives whole seconds left, so 59 becomes "59S".
	 */
	String mSendAgainTip="%sS";
	private final int GETCODE = 1;

	int view_index=1;//当前view的编号
	boolean hasok=false;//密码是否已重置成功
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!BaseApplication.getSystem().equals("sys_emui")){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(),
					true)) {
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.forgetpsd_layout);
		userName = (EditText) findViewById(R.id.username_edit);
		userPass = (EditText) findViewById(R.id.newpsd_edit);
		userRePass = (EditText) findViewById(R.id.renewpsd_edit);
		userCode = (EditText) findViewById(R.id.phonecode_edit);
		back_layout = (LinearLayout) findViewById(R.id.last_step_btn);
		phone_layout = (LinearLayout) findViewById(R.id.forgetpsd_phoneinfo_layout);
		psd_layout = (LinearLayout) findViewById(R.id.forgetpsd_psdinfo_layout);
		getcode_tv = (TextView) findViewById(R.id.regist_sendcode_tv);
		nextstep_btn = (Button) findViewById(R.id.next_step_btn);
		sure_btn = (Button) findViewById(R.id.sureget_btn);

		getcode_tv.setOnClickListener(this);
		back_layout.setOnClickListener(this);
		nextstep_btn.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		
		// Both buttons start disabled. The watchers below enable next only while phone and code
		// are both non-empty, and sure only while both password fields are.
		sure_btn.setEnabled(false);
		nextstep_btn.setEnabled(false);
		userName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Each watcher tests its own new text plus its partner field, so the button state
				// is right whichever of the two was edited last.
				if(s.toString().equals("")||userCode.getText().toString().equals("")){
					nextstep_btn.setEnabled(false);
				}else{
					nextstep_btn.setEnabled(true);
				}
				
			}
		});
		
		userCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")||userName.getText().toString().equals("")){
					nextstep_btn.setEnabled(false);
				}else{
					nextstep_btn.setEnabled(true);
				}
				
			}
		});
		
		userPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")||userRePass.getText().toString().equals("")){
					sure_btn.setEnabled(false);
				}else{
					sure_btn.setEnabled(true);
				}
				
			}
		});
		
		userRePass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.toString().equals("")||userPass.getText().toString().equals("")){
					sure_btn.setEnabled(false);
				}else{
					sure_btn.setEnabled(true);
				}
				
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			// After a successful reset, back finishes the activity. Before that, back from step
			// two returns to step one, and back from step one finishes.
			if(hasok){
				finish();
			}
			if(view_index==1){
				finish();
			}else if(view_index==2){
				view_index=1;
				phone_layout.setVisibility(View.VISIBLE);
				psd_layout.setVisibility(View.GONE);
			}
			break;
		case R.id.next_step_btn:
			// Step two is shown only after check() accepts the phone and the code.
			if(check()){
				view_index=2;
				phone_layout.setVisibility(View.GONE);
				psd_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_sendcode_tv:
			getCode();
			break;
			
		case R.id.sureget_btn:
			// The reset request is sent only after checkPSD() passes; the phone is not re-checked
			// here, because leaving step one required check() to pass.
			if(checkPSD()){
				getpsd();
			}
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
			//设置获取验证码60秒间隔
			runCountDownTimer();
			// the code entered counts only for this number, checked against this request's answer
			codePhone = phone;
			phoneCode = "";
			String url = MainConfig.basUrl + "UserLogin/getPhoneCode";
			OkHttpClientManager.postAsyn(url, this, GETCODE,
					new OkHttpClientManager.Param[] {
							new OkHttpClientManager.Param("phone", phone) });
		}
	}
	private  void runCountDownTimer(){
    	getcode_tv.setEnabled(false);
    	getcode_tv.setTextColor(getResources().getColor(R.color.divider));
        // 60000 ms total with a tick every 1000 ms; each request starts a new timer and reassigns
        // mCountDownTimer.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are truncated, so 59400 ms left shows "59S".
                getcode_tv.setText(String.format(mSendAgainTip,(int)(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
            	getcode_tv.setTextColor(getResources().getColor(R.color.blue_text_color));
            	getcode_tv.setText("发送验证码");
                // Re-enabling the label here is what allows another code request after the
                // countdown.
                getcode_tv.setEnabled(true);
            }
        }.start();
    }

	/**
	 * Returns true only when both fields are non-empty, the MD5 of the typed code equals
	 * phoneCode, and the phone still matches codePhone. Changing the number after requesting a
	 * code makes it fail until a new code is requested.
	 */
	private boolean check() {
		boolean valid = false;
		String phone = userName.getText().toString();
		String lphonecode = userCode.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			ApplicationContext.showToast("手机号不能为空!");
		} else if (TextUtils.isEmpty(lphonecode)) {
			ApplicationContext.showToast("手机验证码不能为空!");
		} else {
			String md5code = MD5Util.Md5(lphonecode);
			if(!md5code.equals(phoneCode)||!phone.equals(codePhone)){
				ApplicationContext.showToast("手机验证码不正确!");
			}else{
				valid = true;
			}
		}
		return valid;
	}
	
	private boolean checkPSD() {
		boolean valid = false;
		String psd = userPass.getText().toString();
		String repsd = userRePass.getText().toString();
		if(TextUtils.isEmpty(psd)){
			ApplicationContext.showToast("请输入新密码!");
		}else if(TextUtils.isEmpty(repsd)){
			ApplicationContext.showToast("请再次输入新密码!");
		}else if(psd.length()<6||psd.length()>12){
			ApplicationContext.showToast("登陆密码应在6~12位之间!");
		} else if(!repsd.equals(psd)){
			ApplicationContext.showToast("请确保两次密码一致!");
		}else {
			valid = true;
		}
		return valid;
	}
	
	private void getpsd() {
		// The phone field is hidden on step two but still holds the value check() validated.
		String phone = userName.getText().toString();
		String password = userPass.getText().toString();
		String url = MainConfig.basUrl + "UserLogin/getPassword";
		OkHttpClientManager.postAsyn(url, this, GETPSD,
				new OkHttpClientManager.Param[] {
						new OkHttpClientManager.Param("phone", phone),
						new OkHttpClientManager.Param("newPassword", password) });
	}
	@Override
	public void onError(Request request, Exception e,int whichRequest) {
		ApplicationContext.showToast("请求失败！");
	}

	@Override
	public void onResponse(Object response,int whichRequest) {
		// whichRequest routes the reply; for both ids a null response is ignored without a toast.
		switch (whichRequest) {
		case GETCODE:
			if(response !=null){
				String result = response.toString();
				// the response carries the verification code hash, so it is not logged
				Log.i("tag", "loginActivity onresponse");
				if(TextUtils.isEmpty(result)){
					Toast.makeText(ForgetPSDActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						if (status.getString("succeed").equals("1")) {
							// Stores data.phoneCode for check() to compare with the MD5 of the
							// typed code. A missing data object or phoneCode throws JSONException
							// and shows the failure toast.
							phoneCode = json.getJSONObject("data").getString("phoneCode");
						}else{
							Toast.makeText(ForgetPSDActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ForgetPSDActivity.this, "获取验证码失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case GETPSD:
			if(response !=null){
				String result = response.toString();
				Log.i("tag", "loginActivity onresponse  result= "+result);
				if(TextUtils.isEmpty(result)){
					Toast.makeText(ForgetPSDActivity.this, "登陆失败，请重试！", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						if (status.getString("succeed").equals("1")) {
							// hasok is set before the dialog opens, so back then finishes instead
							// of returning to step one.
							hasok = true;
							new ForgetPSDSuccessDailog(this, R.style.mydialog).show();
						}else{
							Toast.makeText(ForgetPSDActivity.this, status.optString("error_desc"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ForgetPSDActivity.this, "登陆失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// JPushInterface.onResume and onPause are called from the matching lifecycle callbacks.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=false;
		// Hardware back on step two, before a successful reset, returns to step one and consumes
		// nothing (returns false without passing the key on). In every other case the default
		// handling runs.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&view_index==2&&!hasok){
			view_index=1;
			phone_layout.setVisibility(View.VISIBLE);
			psd_layout.setVisibility(View.GONE);
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
