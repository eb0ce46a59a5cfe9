/*
 * The screen where the user changes their login password. Three fields (old, new, confirm) keep
 * the submit button enabled only while all are non-empty. A click runs check(), and only if it
 * passes does submit() post the user id and both passwords asynchronously to the changePassword
 * endpoint. onResponse reads status.succeed from the JSON reply. On "1" it saves the new password
 * under the "user.pwd" preference and shows a success dialog; otherwise it toasts the server's
 * error text.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.dialog.SuccessDailog;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePsd_Activity extends Activity implements
		View.OnClickListener,ResultCallback {
	LinearLayout back_btn;
	Button submit_btn;
	EditText oldpsd_et,renewpsd_et,newpsd_et;
	/**
	 * Request index passed to postAsyn and handed back as index in the callbacks; onResponse does
	 * not branch on it because only this one request is sent.
	 */
	final int SUBMIT = 0x01;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window styling is skipped when BaseApplication.getSystem() returns "sys_emui". Otherwise
		// bars turn translucent from 4.4, and from 6.0 the light status bar flag is set. Below 6.0
		// the two StatusBarUtil helpers are tried in order, and the second only when the first
		// returns false.
		if(!BaseApplication.getSystem().equals("sys_emui")){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			}else{
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);

				}
			}
		}
		setContentView(R.layout.changpsd_layout);
		initView();
	}
	private void initView() {
		back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
		submit_btn = (Button) findViewById(R.id.next_step_btn);
		oldpsd_et=(EditText)findViewById(R.id.oldpsd_edit);
		newpsd_et=(EditText)findViewById(R.id.newpsd_edit);
		renewpsd_et=(EditText)findViewById(R.id.renewpsd_edit);
		back_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		// Starts disabled; each watcher below recomputes the state from all three fields, so
		// typing order does not matter. Example: old and new filled, confirm empty gives disabled;
		// typing one character into confirm enables it.
		submit_btn.setEnabled(false);
		oldpsd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only the empty string counts as unfilled, so a field holding just spaces enables
				// the button.
				if(!s.toString().equals("")&&!newpsd_et.getText().toString().equals("")&&!renewpsd_et.getText().toString().equals("")){
					submit_btn.setEnabled(true);
				}else{
					submit_btn.setEnabled(false);
				}
			}
		});
		newpsd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().equals("")&&!oldpsd_et.getText().toString().equals("")&&!renewpsd_et.getText().toString().equals("")){
					submit_btn.setEnabled(true);
				}else{
					submit_btn.setEnabled(false);
				}
			}
		});
		renewpsd_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().equals("")&&!newpsd_et.getText().toString().equals("")&&!oldpsd_et.getText().toString().equals("")){
					submit_btn.setEnabled(true);
				}else{
					submit_btn.setEnabled(false);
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
			// The enabled button only guarantees non-empty fields, so the full rules are still
			// checked here.
			if(check()){
				submit();
			}
			break;
		}
	}
	/**
	 * Rules are tested in a fixed order, and the first one that fails shows its single toast and
	 * returns false. Example: old "xyz", new "abc", confirm "abd" passes the non-empty and
	 * not-equal checks, then fails on length 3 < 6, so the mismatch is never reported. Lengths 6
	 * and 12 both pass.
	 */
	private boolean check() {
		boolean isok=false;
		if(oldpsd_et.getText().toString().equals("")){
			ApplicationContext.showToast("请输入原密码！");
		}else if(newpsd_et.getText().toString().equals("")){
			ApplicationContext.showToast("请输入新密码！");
		}else if(newpsd_et.getText().toString().equals(oldpsd_et.getText().toString())){
			ApplicationContext.showToast("新密码与原密码重复！");
		}else if(newpsd_et.getText().toString().length()<6||newpsd_et.getText().toString().length()>12){
			ApplicationContext.showToast("登陆密码应在6~12位之间!");
		}else if(!newpsd_et.getText().toString().equals(renewpsd_et.getText().toString())){
			ApplicationContext.showToast("请确保两次新密码一致！");
		}else{
			isok=true;
		}
		return isok;
	}
	private void submit() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The confirmation field is only compared locally and is not sent.
		params.put("id", MainConfig.USER_ID);
		params.put("oldPassword", oldpsd_et.getText().toString());
		params.put("newPassword", newpsd_et.getText().toString());
		// Returns at once; the reply arrives later through onResponse or onError with index
		// SUBMIT.
		OkHttpClientManager.postAsyn(
				MainConfig.basUrl + "UsersCenter/changePassword",
				ChangePsd_Activity.this, SUBMIT, params);
	}
	@Override
	public void onError(Request request, Exception e, int index) {
		
	}
	@Override
	public void onResponse(Object response, int index) {
		// A null response does nothing. An empty body toasts failure, and a body without "status"
		// or "succeed" throws JSONException, which also toasts failure.
		if(response!=null){
			String result=response.toString();
			Log.i("tag", "ChangePsd onresponse  result= "+result);
			if (TextUtils.isEmpty(result)) {
				ApplicationContext.showToast("发送失败！");
			}else{
				try {
					JSONObject json=new JSONObject(result);
					JSONObject status=json.getJSONObject("status");
					if(status.getString("succeed").equals("1")){
						// Reads the new-password field again at reply time rather than a value
						// captured in submit().
						ApplicationContext.instance().savePreference("user.pwd", newpsd_et.getText().toString());
						new SuccessDailog(this, R.style.mydialog, "您的登陆密码已经修改成功，请牢记").show();
					}else{
						// optString yields an empty string when error_desc is absent.
						ApplicationContext.showToast(status.optString("error_desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApplicationContext.showToast("发送失败！");
				}
				
			}
		}
	}
	
}
