/*
 * Shows the detail of one message. onCreate sends the "msgID" extra as "id" to the messageDetail
 * endpoint. onResponse fills the title, date and content views from the returned "data" object.
 * The title is looked up in TITLES by the numeric "type" field, while the date and content are
 * shown as received.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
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
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 消息详情: one notice other than a contract offer (change, termination, invitation, attendance,
 * amount ...), loaded by the "msgID" extra.
 */
public class UnSignDetail_Activity extends Activity implements View.OnClickListener, ResultCallback {
	/** Titles by message type "1".."13". */
	static final String[] TITLES = { "", "签约提醒", "变更提醒", "解约提醒", "邀请提醒", "报名提醒", "开工提醒", "收工提醒",
			"同意签约", "拒绝签约", "考勤状态变更", "考勤时间变更", "订单金额变更", "删除提示" };
	TextView title_tv, date_tv, content_tv;
	/**
	 * This is the only request this screen makes, so onResponse ignores its index.
	 */
	final int GETDETAIL = 1;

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
		setContentView(R.layout.unsigndetail_layout);
		title_tv = (TextView) findViewById(R.id.unsigndetail_title_tv);
		date_tv = (TextView) findViewById(R.id.unsigndetail_date_tv);
		content_tv = (TextView) findViewById(R.id.unsigndetail_content_tv);
		findViewById(R.id.last_step_btn).setOnClickListener(this);

		HashMap<String, String> params = new HashMap<String, String>();
		// getStringExtra returns null when the extra is absent, and that null is what goes into
		// the map.
		params.put("id", getIntent().getStringExtra("msgID"));
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/messageDetail", this, GETDETAIL, params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.last_step_btn)
			finish();
	}

	/**
	 * A failed request does nothing here: no toast is shown and the views keep whatever the layout
	 * gave them.
	 */
	@Override
	public void onError(Request request, Exception e, int index) {
	}

	@Override
	public void onResponse(Object response, int index) {
		// An empty body shows the failure toast and leaves the views untouched.
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast("获取失败！");
			return;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject status = json.getJSONObject("status");
			// getString and getJSONObject throw when a key is missing, and the catch below turns
			// that into the same failure toast.
			if (status.getString("succeed").equals("1")) {
				JSONObject data = json.getJSONObject("data");
				// optInt gives 0 when "type" is missing or not numeric, which then takes the
				// fallback title.
				int type = data.optInt("type");
				// Type 0, negative types and anything from 14 up fall back to 消息详情. Type 3, for
				// example, shows TITLES[3], 解约提醒.
				title_tv.setText(type > 0 && type < TITLES.length ? TITLES[type] : "消息详情");
				date_tv.setText(data.optString("createtime"));
				content_tv.setText(data.optString("content"));
			} else {
				ApplicationContext.showToast(status.optString("error_desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast("获取失败！");
		}
	}
}
