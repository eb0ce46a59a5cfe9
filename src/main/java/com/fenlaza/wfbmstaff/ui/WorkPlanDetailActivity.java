/*
 * Fetches one work plan by its id and shows it. The parsed "data" object is kept in plan; it fills
 * the six views in onResponse and also supplies the extras when the edit screen opens. getData is
 * the only request, sent from onCreate and again after an edit returns RESULT_OK. Until the first
 * good response plan is null, so tapping edit does nothing. Times are cut to hours and minutes by
 * cutSeconds, both on screen and in the edit extras.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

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

import org.json.JSONObject;

/**
 * 工作计划详情 for the "id" extra. 修改 opens ReleaseWorkPlanActivity in edit mode; after a
 * change the detail reloads and RESULT_OK tells the plan list to reload too.
 */
public class WorkPlanDetailActivity extends Activity implements View.OnClickListener, ResultCallback {
	TextView worktype_tv, timespace_tv, cycle_tv, price_tv, startdate_tv, enddate_tv;
	/**
	 * Both constants are 1 without a clash. GETDETAIL is a postAsyn index, while MODIFY_CODE is a
	 * startActivityForResult request code, and each is only compared in its own callback.
	 */
	final int GETDETAIL = 1, MODIFY_CODE = 1;
	String id;
	/**
	 * plan is null until the first successful response and is replaced by each later one.
	 */
	JSONObject plan;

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
		setContentView(R.layout.workplandetail_layout);
		id = getIntent().getStringExtra("id");
		worktype_tv = (TextView) findViewById(R.id.workplandetail_worktype_tv);
		timespace_tv = (TextView) findViewById(R.id.workplandetail_timespace_tv);
		cycle_tv = (TextView) findViewById(R.id.workplandetail_cycle_tv);
		price_tv = (TextView) findViewById(R.id.workplandetail_price_tv);
		startdate_tv = (TextView) findViewById(R.id.workplandetail_startdate_tv);
		enddate_tv = (TextView) findViewById(R.id.workplandetail_enddate_tv);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		findViewById(R.id.workplandetail_modify_tv).setOnClickListener(this);
		getData();
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workPlanId", id);
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserWorkPlan/workPlanDetail", this, GETDETAIL, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.workplandetail_modify_tv:
			// Nothing can be edited before the detail has loaded.
			if (plan == null)
				break;
			// The edit mode of ReleaseWorkPlanActivity needs the raw cycle digits ("1,2,7").
			Intent intent = new Intent(this, ReleaseWorkPlanActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("worktype", plan.optString("workcategory"));
			// The edit screen gets the times already cut to hours and minutes by cutSeconds.
			intent.putExtra("starttime", cutSeconds(plan.optString("workstarttime")));
			intent.putExtra("endtime", cutSeconds(plan.optString("workendtime")));
			intent.putExtra("cycle", plan.optString("workcycle"));
			intent.putExtra("price", plan.optString("price"));
			intent.putExtra("startdate", plan.optString("startdate"));
			intent.putExtra("enddate", plan.optString("enddate"));
			startActivityForResult(intent, MODIFY_CODE);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MODIFY_CODE && resultCode == RESULT_OK) {
			// The result is set before the reload, so the caller is told to refresh even if the
			// new fetch fails.
			setResult(RESULT_OK);
			getData();
		}
	}

	/**
	 * A failed fetch is silent, and plan keeps its previous value, so editing stays possible after
	 * a failed reload.
	 */
	@Override
	public void onError(Request request, Exception e, int index) {
	}

	@Override
	public void onResponse(Object response, int index) {
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast("获取失败！");
			return;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject status = json.getJSONObject("status");
			if (status.getString("succeed").equals("1")) {
				plan = json.getJSONObject("data");
				worktype_tv.setText(plan.optString("workcategory"));
				// "08:30:00" and "17:00:00" give "08:30~17:00".
				timespace_tv.setText(cutSeconds(plan.optString("workstarttime")) + "~" + cutSeconds(plan.optString("workendtime")));
				cycle_tv.setText("每周" + NumToCharUtil.NumToChar(plan.optString("workcycle")));
				// The price is shown as received, followed by the unit 元/小时.
				price_tv.setText(plan.optString("price") + "元/小时");
				startdate_tv.setText(plan.optString("startdate"));
				enddate_tv.setText(plan.optString("enddate"));
			} else {
				ApplicationContext.showToast(status.optString("error_desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast("获取失败！");
		}
	}

	/** "08:30:00" -> "08:30", the form the time pickers of ReleaseWorkPlanActivity use. */
	private String cutSeconds(String time) {
		// The string is cut at the last colon only when it has at least three colon-separated
		// parts. So "08:30:00" becomes "08:30", while "08:30" and the empty string from a missing
		// field come back unchanged.
		return time.split(":").length > 2 ? time.substring(0, time.lastIndexOf(":")) : time;
	}
}
