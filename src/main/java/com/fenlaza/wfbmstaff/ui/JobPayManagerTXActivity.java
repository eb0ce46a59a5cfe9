/*
 * Withdrawal screen. It shows the balance passed in through the Intent and pre-fills the name from
 * MainConfig. When the user taps next, it checks the amount, name and card number, then posts them
 * to the server asynchronously. The next button stays disabled while the request is in flight. A
 * successful reply returns RESULT_OK and closes the screen. Validation failures, network errors
 * and rejected replies re-enable the button so the user can retry.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class JobPayManagerTXActivity extends Activity implements View.OnClickListener,ResultCallback{
	LinearLayout laststep_layout;//上一步
	TextView money_tv;//余额
	Button nextstep_btn;//下一步
	EditText money_et;//提现金额输入
	EditText name_et;//姓名输入
	EditText cardnum_et;//银行卡输入
	TextView record_tv;//提现记录
	String money = "";//余额
	/**
	 * Request id passed to postAsyn and matched in onResponse to route the reply to the withdrawal
	 * handling.
	 */
	private final int TX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobpaymanager_tx_layout);
		// The balance arrives as a string extra and is parsed as a number in check().
		money = getIntent().getStringExtra("money");
		initView();
	}
	
	private void initView(){
		laststep_layout = (LinearLayout) findViewById(R.id.last_step_btn);
		money_tv = (TextView) findViewById(R.id.jobpaymanager_money_tv);
		record_tv = (TextView) findViewById(R.id.tx_layout_record_tv);
		
		money_et = (EditText) findViewById(R.id.tx_layout_tx_et);
		name_et = (EditText) findViewById(R.id.tx_layout_name_et);
		cardnum_et = (EditText) findViewById(R.id.tx_layout_cardnum_et);
		nextstep_btn = (Button) findViewById(R.id.next_step_btn);
		money_tv.setText(money + "元");
		// Only a starting value; the user can edit the name before submitting.
		name_et.setText(MainConfig.USER_NAME);
		laststep_layout.setOnClickListener(this);
		nextstep_btn.setOnClickListener(this);
		record_tv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.next_step_btn:
			// Disabled before the request so repeated taps cannot submit the same withdrawal
			// twice. It is re-enabled on validation failure, on onError, and on each failed or
			// successful branch of the reply.
			nextstep_btn.setEnabled(false);
			getData();
			break;
		case R.id.tx_layout_record_tv:
			intent = new Intent(this, TXRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	private void getData(){
		if (check()) {
			HashMap<String, String> params = new HashMap<String, String>();
			// The amount is sent as the raw text typed, not as the parsed double. For example,
			// "120.50" goes out unchanged.
			params.put("price",money_et.getText().toString());
			params.put("name",name_et.getText().toString());
			params.put("bank",cardnum_et.getText().toString());
			// Returns at once. The outcome arrives later through onResponse or onError with id TX.
			OkHttpClientManager.postAsyn(MainConfig.basUrl +"Withdrawals/withdrawalsPost",
					this,TX, params);
		} else {
			// Validation failed and check() has already shown its toast. Re-enabling lets the user
			// correct the input and try again.
			nextstep_btn.setEnabled(true);
		}
	}
	
	/**
	 * Rules are checked in order, and the first that fails shows its toast and returns false. The
	 * amount must be a number no larger than the balance from the Intent, and at least 100.
	 * Then name and card number must be non-empty. With a balance of "150", 120 passes while 200
	 * and 80 fail. An amount that is not a number, such as ".", gets the same toast as an empty one.
	 */
	private boolean check(){
		boolean flag = false;
		try {
			if(ApplicationContext.isEmpty(money_et.getText().toString())){
				ApplicationContext.showToast("请输入提现金额！");
			} else if(Double.parseDouble(money_et.getText().toString())>Double.parseDouble(money)){
				ApplicationContext.showToast("提现金额不能大于账户余额！");
			} else if(Double.parseDouble(money_et.getText().toString())<100){
				ApplicationContext.showToast("提现金额不能低于100元！");
			} else if(ApplicationContext.isEmpty(name_et.getText().toString())){
				ApplicationContext.showToast("请输入姓名！");
			} else if(ApplicationContext.isEmpty(cardnum_et.getText().toString())){
				ApplicationContext.showToast("请输入银行卡号！");
			} else {
				flag = true;
			}
		} catch (NumberFormatException e) {
			ApplicationContext.showToast("请输入提现金额！");
		}
		return flag;
	}

	@Override
	public void onError(Request request, Exception e, int id) {
		// Network or transport failure: the button is re-enabled with no toast.
		nextstep_btn.setEnabled(true);
	}

	@Override
	public void onResponse(Object response, int id) {
		switch (id) {
		case TX:
			if (response != null) {
				String result = response.toString();
				Log.i("tag", "MessageList onresponse  result= " + result);
				// An empty body is treated as a failed request rather than parsed as JSON.
				if (TextUtils.isEmpty(result)) {
					ApplicationContext.showToast("请求失败！");
					nextstep_btn.setEnabled(true);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						// The reply is expected as {"status":{"succeed":"1"}} on success. Any
						// other succeed value shows the server's error_desc, which is an empty
						// string if that key is absent.
						if(status.getString("succeed").equals("1")){
							nextstep_btn.setEnabled(true);
							ApplicationContext.showToast("请求成功！");
							// Tells the activity that started this screen that the withdrawal was
							// accepted, before closing.
							setResult(RESULT_OK);
							finish();
						} else {
							ApplicationContext.showToast(status.optString("error_desc"));
							nextstep_btn.setEnabled(true);
						}
						
					} catch (JSONException e) {
						// Reached when the body is not JSON or lacks the status object or succeed
						// key.
						e.printStackTrace();
						ApplicationContext.showToast("请求失败！");
						nextstep_btn.setEnabled(true);
					}
				}
			}
			break;
		default:
			break;
		}

	}

}
