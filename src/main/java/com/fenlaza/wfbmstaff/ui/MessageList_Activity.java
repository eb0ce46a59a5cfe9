/*
 * Shows the user's message list from the server and can mark all messages as read. onCreate styles
 * the status bar, wires the back button and requests the message list. If the launching intent
 * carries "num", it also posts a mark-all-read request. Both requests report to onResponse with
 * their type, but only GETMESSAGE responses are parsed, into message_list, which showView then
 * displays. Tapping a row whose message has a contract number opens the signing detail screen.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.MessageListAdapter;
import com.fenlaza.wfbmstaff.model.MessageEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表
 *
 */
public class MessageList_Activity extends Activity implements OnClickListener,ResultCallback{
	LinearLayout back_btn;
	ListView listview;
	ArrayList<MessageEntity> message_list;
	MessageListAdapter adapter;
	LinearLayout nodata_layout;
	
	/**
	 * Request types echoed back as Type; onResponse handles only GETMESSAGE, so the SETSTATUS
	 * reply is ignored.
	 */
	final int GETMESSAGE=1;
	final int SETSTATUS=2;
	
	/**
	 * Sent as currentPage with each message request.
	 */
	int currentpage=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//华为机型特殊不需要改变状态栏颜色
		if(!BaseApplication.getSystem().equals("sys_emui")){
			//改变状态栏颜色
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
			}  
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if(!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true) ){
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.messagelist_layout);
		Intent intent=getIntent();
		initView();
		// The list request goes out before the mark-all-read request, but both are asynchronous.
		getdata();
		if(intent.hasExtra("num")){ //带有num时 更改消息为全部已读
			setStatus();
		}
	}
	
	/**
	 *	 读取控件
	 */
	private void initView() {
		back_btn=(LinearLayout)this.findViewById(R.id.last_step_btn);
		listview=(ListView)this.findViewById(R.id.messagelist_listview);
		nodata_layout=(LinearLayout)this.findViewById(R.id.messagelist_nodata_layout);
		back_btn.setOnClickListener(this);
	}
	
	/**
	 * 获取消息列表数据
	 */
	private void getdata() {
		HashMap<String,String> params=new HashMap<String, String>();
		// The page number is the only parameter of the message request.
		params.put("currentPage", currentpage+"");
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UsersCenter/message", this, GETMESSAGE, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Failures are ignored: no toast is shown and the views stay as they were.
	 */
	@Override
	public void onError(Request request, Exception e, int Type) {
		
	}

	@Override
	public void onResponse(Object response, int Type) {
		switch (Type) {
		case GETMESSAGE: //获取消息列表
			if(response!=null){
				String result=response.toString();
				Log.i("tag", "MessageList onresponse  result= "+result);
				if(TextUtils.isEmpty(result)){
					ApplicationContext.showToast("获取失败！");
				}else{
					try {
						JSONObject json=new JSONObject(result);
						JSONObject status=json.getJSONObject("status");
						String succeed=status.getString("succeed");
						if(succeed.equals("1")){
							JSONObject data=json.optJSONObject("data");
							// A missing data object or list is taken as no messages.
							JSONArray array=data==null?null:data.optJSONArray("list");
							// Parsed entries are appended to any existing entries; nothing clears
							// the list first.
							if(message_list==null){
								message_list=new ArrayList<MessageEntity>();
							}
							for(int i=0;array!=null&&i<array.length();i++){
								JSONObject itemjson=array.getJSONObject(i);
								MessageEntity entity=new MessageEntity();
								entity.setId(itemjson.optString("id"));
								entity.setContent(itemjson.optString("content"));
								entity.setDate(itemjson.optString("createtime"));
								entity.setType(itemjson.optString("type"));
								// setParams runs once per parameter entry, so each call overwrites
								// the last; with two entries the second one's contractsn is kept.
								if(itemjson.optJSONArray("parameters")!=null){
									for(int j=0;j<itemjson.optJSONArray("parameters").length();j++){
										entity.setParams(itemjson.optJSONArray("parameters").getJSONObject(j).optString("contractsn"));
									}
								}
								message_list.add(entity);
							}
							showView();
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
							listview.setVisibility(View.GONE);
							nodata_layout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ApplicationContext.showToast("获取失败！");
					}
				}
			}
			break;

		}
	}

	private void showView() {
		// With no messages the list is hidden and the empty view is shown.
		if(message_list==null||message_list.size()==0){
			listview.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		}else{
			listview.setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
			// The adapter is created on the first display; after that it receives the same list
			// again through setData.
			if(adapter==null){
				adapter=new MessageListAdapter(MessageList_Activity.this, message_list);
				listview.setAdapter(adapter);
			}else{
				adapter.setData(message_list);
			}
			
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// List row 1 maps to message_list index 0; the top row opens nothing.
					if(position==0) return;
					MessageEntity entity=message_list.get(position-1);
					// Only messages with a non-empty contract number open SignDetailActivity,
					// which receives it as contractSn; other rows do nothing.
					if(entity.getParams()!=null&&!entity.getParams().equals("")){
						Intent i =new Intent(MessageList_Activity.this,SignDetailActivity.class);
						i.putExtra("contractSn",entity.getParams());
						startActivity(i);
					}
					
				}
			});
		}
	}
	
	/**
	 * 更改通知为查看过
	 */
	private void setStatus(){
		// Sent with no parameters; the reply arrives with type SETSTATUS.
		HashMap<String, String> params=new HashMap<String, String>();
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UsersCenter/allreadMessageState", this, SETSTATUS, params);
	}
}
