/*
 * Shows the details of one work plan whose name, id and long/short flag arrive in the launching
 * intent. onCreate reads those extras, and initView binds the views, shows or hides sections by
 * the flag, sets the title and sends one asynchronous request. The reply goes to onResponse, which
 * parses the status and hands the data object to showView. The same flag decides both which
 * sections are visible and which fields showView fills.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkDetail_Activity extends Activity implements
		ResultCallback, OnClickListener {
	LinearLayout back_btn;
	TextView title_tv;
	TextView starttime_tv;
	TextView endtime_tv;
	TextView worktype_tv;
	TextView timespace_tv;
	TextView price_tv;
	TextView cycle_tv;
	TextView des_tv;
	TextView state_tv;
	LinearLayout des_layout,cycle_layout,timespace_layout,state_layout;

	String id;
	int longorshot;
	String name;

	final int GETDETAIL=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			} else if (StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
			} else {
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.mywork_detail_layout);
		
		Intent intent=getIntent();
		name=intent.getStringExtra("name");
		id=intent.getStringExtra("id");
		// Without the extra this defaults to 0, which gives the long-term layout.
		longorshot=intent.getIntExtra("longorshot", 0);
		
		initView();
	}

	private void initView() {
		back_btn=(LinearLayout)findViewById(R.id.back_btn);
		title_tv=(TextView)findViewById(R.id.mywork_detail_title_tv);
		starttime_tv=(TextView)findViewById(R.id.mywork_detail_starttime_tv);
		endtime_tv=(TextView)findViewById(R.id.mywork_detail_endtime_tv);
		worktype_tv=(TextView)findViewById(R.id.mywork_detail_worktype_tv);
		timespace_tv=(TextView)findViewById(R.id.mywork_detail_timespace_tv);
		price_tv=(TextView)findViewById(R.id.mywork_detail_price_tv);
		cycle_tv=(TextView)findViewById(R.id.mywork_detail_cycle_tv);
		des_tv=(TextView)findViewById(R.id.mywork_detail_des_tv);
		state_tv=(TextView)findViewById(R.id.mywork_detail_state_tv);
		des_layout=(LinearLayout)findViewById(R.id.mywork_detail_des_layout);
		cycle_layout=(LinearLayout)findViewById(R.id.mywork_detail_cycle_layout);
		timespace_layout=(LinearLayout)findViewById(R.id.mywork_detail_timespace_layout);
		state_layout=(LinearLayout)findViewById(R.id.mywork_detail_state_layout);
		
		back_btn.setOnClickListener(this);
		
		// 0 shows time span, cycle and state and hides the description; 1 does the reverse; any
		// other value leaves the layout as inflated.
		if(longorshot==0){//长工
			timespace_layout.setVisibility(View.VISIBLE);
			cycle_layout.setVisibility(View.VISIBLE);
			state_layout.setVisibility(View.VISIBLE);
			des_layout.setVisibility(View.GONE);
		}else if(longorshot==1){//短工
			timespace_layout.setVisibility(View.GONE);
			cycle_layout.setVisibility(View.GONE);
			state_layout.setVisibility(View.GONE);
			des_layout.setVisibility(View.VISIBLE);
		}
		
		title_tv.setText(name);
		getData();
	}
	private void getData(){
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("Id", id);
		params.put("workType", longorshot+"");
		// The reply returns to onResponse with index GETDETAIL.
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/myWorkPlanDetails", this, GETDETAIL, params);
	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		}
	}

	/**
	 * Request failures show no message and leave every field empty.
	 */
	public void onError(Request request, Exception e, int index) {

	}

	public void onResponse(Object result, int index) {
		switch (index) {
		case GETDETAIL:
			if (result == null)
				break;
			String jsonStr = result.toString();
			Log.i("tag", "MyWorkDetail onresponse  result= " + jsonStr);
			if (TextUtils.isEmpty(jsonStr)) {
				ApplicationContext.showToast("获取失败！");
			} else {
				try {
					JSONObject json=new JSONObject(jsonStr);
					JSONObject statusJson=json.getJSONObject("status");
					// Only a succeed value of "1" fills the screen. Any other value shows
					// error_desc and leaves the fields empty. A missing data object throws
					// JSONException and shows the failure toast.
					if(statusJson.getString("succeed").equals("1")){
						showView(json.getJSONObject("data"));
					}else {
						ApplicationContext.showToast(statusJson.optString("error_desc"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ApplicationContext.showToast("获取失败！");
				}
			}
			break;
		}
	}
	private void showView(JSONObject json){
		// optInt gives 0 when workStatus is absent, so a missing status also shows the not-started
		// label. Any other value leaves state_tv unchanged.
		int state=json.optInt("workStatus");
		starttime_tv.setText(json.optString("contractstartdatetime"));
		endtime_tv.setText(json.optString("contractenddatetime"));
		worktype_tv.setText(json.optString("workcategory"));
		price_tv.setText(json.optString("price")+"元/小时");
		if(state==0){//未开工
			state_tv.setText("未开工");
		}
		// Only long-term plans fill cycle and time span, matching the sections initView made
		// visible.
		if(longorshot==0){//长工
			String cycle=json.optString("workcycle");
			String starttime=json.optString("workstarttime");
			// Cuts at the last colon, so "08:30:00" becomes "08:30". A value with no colon is left
			// unchanged.
			if(starttime.contains(":"))
				starttime=starttime.substring(0, starttime.lastIndexOf(":"));
			String endtime=json.optString("workendtime");
			if(endtime.contains(":"))
				endtime=endtime.substring(0, endtime.lastIndexOf(":"));

			cycle_tv.setText(NumToCharUtil.NumToChar(cycle));
			// Joins the trimmed times, for example "08:30~17:30".
			timespace_tv.setText(starttime+"~"+endtime);
		}
	}

}
