/*
 * Collects a feedback category and free-text content, then posts them asynchronously to the
 * server's Comment/feedback endpoint. onCreate styles the window, inflates the layout and calls
 * initView. initView wires this activity as the click listener for send, back and the category
 * header, and gives each child of the hidden category list a listener that copies its text into
 * type_tv. send validates both fields before posting, and the reply comes back through onResponse
 * or onError.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack_Activity extends Activity implements OnClickListener,ResultCallback{
	
	LinearLayout type_layout;
	LinearLayout typehide_layout;
	TextView type_tv;
	EditText input_et;
	Button send_btn;
	LinearLayout  back_btn;
	/**
	 * Request id passed to postAsyn and handed back as whichRequest; only one request kind exists
	 * here, so the callbacks never check it.
	 */
	final int FEEDBACK =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window styling is skipped when getSystem() returns "sys_emui". Otherwise the bars become
		// translucent on KitKat+, and the light status bar is set by the platform flag on M+, or
		// else by the Flyme helper, falling back to the MIUI helper when the Flyme one returns
		// false.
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
		setContentView(R.layout.feedback_layout);
		// initView must follow setContentView, because findViewById returns null before the layout
		// is inflated.
		initView();
	}
	
	private void initView() {
		type_layout = (LinearLayout) findViewById(R.id.feedback_type_layout);
		typehide_layout = (LinearLayout) findViewById(R.id.feedback_typehide_layout);
		type_tv = (TextView) findViewById(R.id.feedback_type_tv);
		input_et = (EditText) findViewById(R.id.feedback_input_et);
		send_btn = (Button) findViewById(R.id.feedback_send_btn);
		back_btn = (LinearLayout) findViewById(R.id.last_step_btn);

		send_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		type_layout.setOnClickListener(this);
		
		int count = typehide_layout.getChildCount();
		// Every child of typehide_layout is treated as an option, and the cast in its listener
		// throws ClassCastException on tap unless that child is a TextView.
		for(int i=0;i<count;i++){
			View view = typehide_layout.getChildAt(i);
			view.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TextView tv = (TextView)v;
					// Picking an option fills type_tv, which send() uses both as the "chosen"
					// check and as the feedbackType value, then collapses the list.
					type_tv.setText(tv.getText().toString());
					typehide_layout.setVisibility(View.GONE);
				}
			});
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.feedback_type_layout:
			if(typehide_layout.getVisibility()==View.VISIBLE){
				typehide_layout.setVisibility(View.GONE);
			}else{
				typehide_layout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.feedback_send_btn:
			send();
			break;
		default:
			break;
		}
	}
	
	private void send(){
		// Checks run in order, so an empty category is reported before empty content;
		// whitespace-only content is not empty and passes.
		if(type_tv.getText().toString().equals("")){
			ApplicationContext.showToast("请选择反馈问题类型！");
		}else if(input_et.getText().toString().equals("")){
			ApplicationContext.showToast("请输入反馈内容！");
		}else{
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("type", "1");
			// type is always "1", and typeId carries the logged-in user's id.
			params.put("typeId", MainConfig.USER_ID);
			params.put("feedbackType", type_tv.getText().toString());
			params.put("content", input_et.getText().toString());
			String url = MainConfig.basUrl+"Comment/feedback";
			OkHttpClientManager.postAsyn(url, this,FEEDBACK,params);
			
		}
	}
	
	@Override
	public void onError(Request request, Exception e,int whichRequest) {
		ApplicationContext.showToast("发送失败！");
	}

	@Override
	public void onResponse(Object response, int whichRequest) {
		// A null response shows nothing. An empty body, a missing status or succeed field, or
		// malformed JSON shows the failure toast. Only succeed equal to the string "1" counts as
		// success; any other value shows error_desc, which optString yields as "" when absent. The
		// activity stays open either way.
		if(response !=null){
			String result = response.toString();
			Log.i("tag", "MessageList onresponse  result= "+result);
			if(TextUtils.isEmpty(result)){
				ApplicationContext.showToast("发送失败！");
			}else{
				
				try {
					JSONObject json = new JSONObject(result);
					JSONObject status = json.getJSONObject("status");
					if (status.getString("succeed").equals("1")) {
						ApplicationContext.showToast("发送成功！");
					}else{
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
