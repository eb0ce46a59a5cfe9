/*
 * Reads a contract id from one of two extras, requests the contract's details and fills in the
 * store, number, work type, price and dates; the daily span and the cycle are added only for
 * worktype "0". Agreeing or refusing sends signContract with the same id and any messageId.
 * onResponse tells the detail reply from the sign reply by GETDETAIL and SIGN, and uses the
 * remembered agree to pick the toast and to decide whether RESULT_OK is set before closing.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONObject;

/**
 * 签约详情: the contract a shop offers. The worker agrees or refuses; RESULT_OK means agreed.
 * The contract id or number comes as the "contractSn" extra, or inside the push-style JSON extra
 * "cn.jpush.android.EXTRA" {contractId, workType, messageId}.
 */
public class SignDetailActivity extends Activity implements View.OnClickListener, ResultCallback {
	TextView name_tv, number_tv, worktype_tv, price_tv, starttime_tv, endtime_tv, timespace_tv, cycle_tv;
	ImageView head_iv;
	LinearLayout timespace_layout, cycle_layout, btn_layout;

	final int GETDETAIL = 1, SIGN = 2;
	/**
	 * They start as "", so a missing value is still sent as an empty field; the client leaves out
	 * only null values.
	 */
	String contractId = "", messageId = "", agree = "";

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
		setContentView(R.layout.signdetail_layout);
		Intent intent = getIntent();
		// contractSn wins when both extras are present.
		if (intent.hasExtra("contractSn")) {
			contractId = intent.getStringExtra("contractSn");
		} else if (intent.hasExtra("cn.jpush.android.EXTRA")) {
			try {
				// Malformed JSON is only logged; contractId and messageId then stay "".
				JSONObject extra = new JSONObject(intent.getStringExtra("cn.jpush.android.EXTRA"));
				// The workType key is not read.
				contractId = extra.optString("contractId");
				messageId = extra.optString("messageId");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		name_tv = (TextView) findViewById(R.id.signdetail_name_tv);
		number_tv = (TextView) findViewById(R.id.signdetail_number_tv);
		worktype_tv = (TextView) findViewById(R.id.signdetail_worktype_tv);
		price_tv = (TextView) findViewById(R.id.signdetail_price_tv);
		starttime_tv = (TextView) findViewById(R.id.signdetail_starttime_tv);
		endtime_tv = (TextView) findViewById(R.id.signdetail_endtime_tv);
		timespace_tv = (TextView) findViewById(R.id.signdetail_timespace_tv);
		cycle_tv = (TextView) findViewById(R.id.signdetail_cycle_tv);
		head_iv = (ImageView) findViewById(R.id.signdetail_head_iv);
		timespace_layout = (LinearLayout) findViewById(R.id.signdetail_timespace_layout);
		cycle_layout = (LinearLayout) findViewById(R.id.signdetail_cycle_layout);
		btn_layout = (LinearLayout) findViewById(R.id.signdetail_btn_layout);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		findViewById(R.id.signdetail_agree_btn).setOnClickListener(this);
		findViewById(R.id.signdetail_refuse_btn).setOnClickListener(this);

		HashMap<String, String> params = new HashMap<String, String>();
		// Sent even when empty; the server's reply then decides what is shown.
		params.put("contractId", contractId);
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/signDetail", this, GETDETAIL, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.signdetail_agree_btn:
			sign("1");
			break;
		case R.id.signdetail_refuse_btn:
			sign("2");
			break;
		}
	}

	/** @param agree "1" 同意签约, "2" 拒绝签约 */
	private void sign(String agree) {
		// Remembered because onResponse gets only the reply text and must know which answer was
		// sent.
		this.agree = agree;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contractId", contractId);
		params.put("agree", agree);
		// Stays "" when the screen was opened through contractSn.
		params.put("messageId", messageId);
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/signContract", this, SIGN, params);
	}

	@Override
	public void onError(Request request, Exception e, int index) {
	}

	@Override
	public void onResponse(Object response, int index) {
		String fail = index == GETDETAIL ? "获取失败！" : "请求失败！";
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast(fail);
			return;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject status = json.getJSONObject("status");
			// A failed sign keeps the screen open, so the worker can answer again.
			if (!status.getString("succeed").equals("1")) {
				ApplicationContext.showToast(status.optString("error_desc"));
			} else if (index == GETDETAIL) {
				showView(json.getJSONObject("data"));
			} else if (agree.equals("1")) {
				ApplicationContext.showToast("签约成功！");
				setResult(RESULT_OK);
				finish();
			} else {
				ApplicationContext.showToast("已拒绝签约！");
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast(fail);
		}
	}

	private void showView(JSONObject data) {
		name_tv.setText(data.optString("storename"));
		number_tv.setText(data.optString("contractsn"));
		worktype_tv.setText(data.optString("workcategory"));
		// The server's price text gets a per-hour unit appended.
		price_tv.setText(data.optString("price") + "元/小时");
		starttime_tv.setText(data.optString("contractstartdatetime"));
		endtime_tv.setText(data.optString("contractenddatetime"));
		Glide.with(this).load(MainConfig.imageUrl + data.optString("storelogo"))
				.bitmapTransform(new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), 5, 0))
				.error(R.drawable.defult_head_img).into(head_iv);
		// 长期 (worktype 0) also shows the daily time span and the weekly cycle.
		boolean longwork = data.optString("worktype").equals("0");
		timespace_layout.setVisibility(longwork ? View.VISIBLE : View.GONE);
		cycle_layout.setVisibility(longwork ? View.VISIBLE : View.GONE);
		if (longwork) {
			// Example: "08:30:00" and "17:00:00" are shown as "08:30~17:00".
			timespace_tv.setText(cutSeconds(data.optString("workstarttime")) + "~" + cutSeconds(data.optString("workendtime")));
			cycle_tv.setText(NumToCharUtil.NumToChar(data.optString("workcycle")));
		}
		// Only an offer still waiting for the answer (status "0") can be agreed or refused.
		btn_layout.setVisibility(data.optString("status").equals("0") ? View.VISIBLE : View.GONE);
	}

	/** "08:30:00" -> "08:30" */
	private String cutSeconds(String time) {
		// Cuts off only the part after the last colon, and only when there are at least three
		// parts: "08:30" stays "08:30", while "1:2:3:4" becomes "1:2:3".
		return time.split(":").length > 2 ? time.substring(0, time.lastIndexOf(":")) : time;
	}
}
