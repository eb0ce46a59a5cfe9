package com.fenlaza.wfbmstaff.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.MyWorkAdapter;
import com.fenlaza.wfbmstaff.adapter.MyWorkPlanAdapter;
import com.fenlaza.wfbmstaff.dialog.DeleteWorkPlanDailog;
import com.fenlaza.wfbmstaff.dialog.NotAuthDailog;
import com.fenlaza.wfbmstaff.interf.ClickCallBack;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;
import com.fenlaza.wfbmstaff.interf.PopCallBack;
import com.fenlaza.wfbmstaff.model.MyworkEntity;
import com.fenlaza.wfbmstaff.model.MyworkPlanEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.LongShotPopWindow;
import com.fenlaza.wfbmstaff.ui.MatchingEnt_Activity;
import com.fenlaza.wfbmstaff.ui.MessageList_Sign_Activity;
import com.fenlaza.wfbmstaff.ui.MyWorkDetail_Activity;
import com.fenlaza.wfbmstaff.ui.ReleaseWorkPlanActivity;
import com.fenlaza.wfbmstaff.ui.Search_Activity;
import com.fenlaza.wfbmstaff.ui.WorkPlanDetailActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;
import com.fenlaza.wfbmstaff.view.MyViewFlipper;
import com.fenlaza.wfbmstaff.view.MyViewFlipper.CalendarI;
import com.fenlaza.wfbmstaff.view.ReFlashListView;
import com.fenlaza.wfbmstaff.view.ReFlashListView.IReflashListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的工作计划
 *
 */
@SuppressLint("ResourceAsColor")
public class MyWork_Fragment extends Fragment implements OnClickListener,CalendarI,ResultCallback,IReflashListener,ClickCallBack,DialogClickCallBack,PopCallBack{
	View parentView;
	
	LinearLayout title_layout,worktype_layout;
	TextView title_tv,nodata_text;
	TextView message_count_tv;
	MyViewFlipper viewFlipper;
	Button myworkplan_btn,returnmywork_btn,sendworkplan_btn,notice_btn,search_btn;	
	ReFlashListView mywork_listview,workplan_listview;
	
	ArrayList<MyworkPlanEntity> workplan_list;
	ArrayList<MyworkEntity> mywork_list;
	
	MyWorkAdapter mywork_Adapter;
	MyWorkPlanAdapter workplan_Adapter;
	LayoutInflater inflater;
	
	int view_index =0;
	int cur_page = 1;
	int btn_index = 1;
	int longorshot_index = 0;
	
	private final int DELETEMYWORKPLAN = 3;
	final int REFLASH = 1;
	final int LOADMORE = 2;
	final int MATCHING_CODE = 1;
	final int DETAIL_CODE = 2;
	final int GETMESSAGE = 4;
	int morepage = 0;
	
	String cur_work_id = "";
	String curDate;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frag_mywork_layout, container, false);
		initView();
		return parentView;
	}

	private void initView() {
		title_layout = (LinearLayout)parentView.findViewById(R.id.frag_mywork_title_layout);
		title_tv = (TextView)parentView.findViewById(R.id.frag_mywork_top_title);
		viewFlipper = (MyViewFlipper)parentView.findViewById(R.id.mywork_week_flipper);
		myworkplan_btn = (Button)parentView.findViewById(R.id.mywork_bottom_btn);
		returnmywork_btn = (Button)parentView.findViewById(R.id.mywork_workplan_bottom_return_btn);
		sendworkplan_btn = (Button)parentView.findViewById(R.id.mywork_workplan_bottom_send_btn);
		nodata_text = (TextView)parentView.findViewById(R.id.frag_mywork_nodata_text);
		mywork_listview = (ReFlashListView)parentView.findViewById(R.id.frag_mywork_listview);
		workplan_listview = (ReFlashListView)parentView.findViewById(R.id.frag_myworkplan_listview);
		notice_btn = (Button) parentView.findViewById(R.id.frag_mywork_notice_btn);
		search_btn = (Button) parentView.findViewById(R.id.frag_mywork_search_btn);
		message_count_tv = (TextView) parentView.findViewById(R.id.membercenter_message_num_tv);
		
		mywork_listview.setInterface(this);
		workplan_listview.setInterface(this);
		viewFlipper.setInterface(this);
		
		myworkplan_btn.setOnClickListener(this);
		returnmywork_btn.setOnClickListener(this);
		sendworkplan_btn.setOnClickListener(this);
		title_layout.setOnClickListener(this);
		notice_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		
		inflater = LayoutInflater.from(getContext());
		worktype_layout = (LinearLayout) parentView.findViewById(R.id.frag_worktype_parent_layout);
		for(int i=0;i<ApplicationContext.instance().getWorkType().size();i++){
			View view = inflater.inflate(R.layout.frag_worktype_item_layout, null);
			Button btn = (Button) view.findViewById(R.id.worktype_item_btn);
			btn.setText(ApplicationContext.instance().getWorkType().get(i));
			btn.setTag(i);
			btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					setBtnState(index);
				}
			});
			worktype_layout.addView(view);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_mywork_notice_btn:
			Intent intent = new Intent(getActivity(),MessageList_Sign_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.frag_mywork_title_layout:
			LongShotPopWindow ls_pop = new LongShotPopWindow(getActivity(),longorshot_index,this);
			WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();  
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
			int xPos = outMetrics.widthPixels/2 - ls_pop.getWidth()/2;
			ls_pop.showAsDropDown(parentView.findViewById(R.id.frag_mywork_top_layout), 
					xPos, 0);
			break;
		case R.id.frag_mywork_search_btn:
			Intent search_intent = new Intent(getActivity(),Search_Activity.class);
			search_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(search_intent);
			break;
		case R.id.mywork_bottom_btn:	//转到我的工作计划页面
			showView(1);
			break;
		case R.id.mywork_workplan_bottom_return_btn:	//转到我的工作页面
			showView(0);
			break;
		case R.id.mywork_workplan_bottom_send_btn:	//跳转到发布工作计划
			if(MainConfig.ISPERSONALAUTH.equals("1")){
				startActivity(new Intent().setClass(getActivity(), ReleaseWorkPlanActivity.class));
			}else{
				new NotAuthDailog(getActivity(), R.style.mydialog).show();
			}
			break;
		}
	}
	/**
	 * 展示相应页面
	 * @param index 0或1
	 */
	private void showView(int index){
		view_index = index;
		switch (index) {
		case 0:
			parentView.findViewById(R.id.frag_mywork_top_layout).setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.frag_mywork_workplay_top_layout).setVisibility(View.GONE);
			parentView.findViewById(R.id.frag_mywork_workplay_bottom_layout).setVisibility(View.GONE);
			myworkplan_btn.setVisibility(View.VISIBLE);
			workplan_listview.setVisibility(View.GONE);
			mywork_listview.setVisibility(View.GONE);
			nodata_text.setText(R.string.myworknowork);
			if(viewFlipper!=null){
				viewFlipper.reset();
			}
			cur_page = 1;
			getWorkPlan(cur_page);
			break;
		case 1:
			parentView.findViewById(R.id.frag_mywork_top_layout).setVisibility(View.GONE);
			parentView.findViewById(R.id.frag_mywork_workplay_top_layout).setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.frag_mywork_workplay_bottom_layout).setVisibility(View.VISIBLE);
			myworkplan_btn.setVisibility(View.GONE);
			workplan_listview.setVisibility(View.GONE);
			mywork_listview.setVisibility(View.GONE);
			nodata_text.setText(R.string.myworknoworkplan);
			if(viewFlipper!=null){
				viewFlipper.reset();
			}
			cur_page = 1;
			setBtnState(0);
			break;
		}
	}

	/**
	 * 获取我的工作计划列表
	 * @param index 1刷新，2加载更多
	 */
	private void getWorkPlan(int index){
			HashMap<String,String> params = new HashMap<String, String>();
			if(index==REFLASH){
				cur_page = 1;
			}else if(index==LOADMORE){
				cur_page++;
			}
			params.put("pageList", cur_page+"");
		switch (view_index) {
		case 0:
			params.put("workType", longorshot_index+"");
			params.put("day", curDate);
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/myWorkPlan",this,index,params);
			break;
		case 1:
			params.put("whichDay", curDate);
			if(btn_index==0){
				params.put("workCategory", "");
			}else{
				params.put("workCategory", ApplicationContext.instance().getWorkType().get(btn_index));
			}
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/getWorkPlanListByDate",this,index,params);
			break;
		}
	}
	/**
	 * 选择按钮设置状态并刷新 数据
	 * @param index
	 */
	private void setBtnState(int index){
		int bluecolor = ContextCompat.getColor(getContext(), R.color.blue_text_color);
		int darkcolor = ContextCompat.getColor(getContext(), R.color.mywork_topbtn_color);
		btn_index = index;
		for(int i=0;i<worktype_layout.getChildCount();i++){
			Button btn = (Button) worktype_layout.getChildAt(i).findViewById(R.id.worktype_item_btn);
			if(btn_index==i){
				btn.setSelected(true);
				btn.setTextColor(bluecolor);
			}else{
				btn.setSelected(false);
				btn.setTextColor(darkcolor);
			}
		}
		
		getWorkPlan(REFLASH);
		
	}
	@Override
	public void setTime(String selectdate) {
		curDate = selectdate;
		Log.i("tag", "curData = "+curDate);
		getWorkPlan(REFLASH);
	}

	@Override
	public void onPause() {
		super.onPause();
		if(viewFlipper!=null){
			viewFlipper.reset();
		}
	}
	
	@Override
	public void onError(Request request, Exception e, int index) {
		ApplicationContext.showToast("请求失败！");
		if(index==REFLASH||index==LOADMORE){
			if(index==LOADMORE){
				cur_page--;
			}
			ReFlashListView listview = view_index==0 ? mywork_listview : workplan_listview;
			listview.reflashComplete();
			listview.loadComplete();
		}
	}
	@Override
	public void onResponse(Object response, int index) {
		switch (index) {
		case REFLASH:
		case LOADMORE:
			if(view_index==0){
				if(response!=null){
					String result = response.toString();
					Log.i("tag", "MyWork_Fragment onresponse  result= "+result);
					if(TextUtils.isEmpty(result)){
						ApplicationContext.showToast("获取数据失败，请重试！");
						return;
					}
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String succeed = status.getString("succeed");
						if(succeed.equals("1")){
							JSONObject data = json.optJSONObject("data");
							JSONObject pager = data.getJSONObject("pager");
							morepage = pager.optInt("more",0);
							if(mywork_list==null){
								mywork_list = new ArrayList<MyworkEntity>();
							}
							if(index==REFLASH){
								mywork_list.clear();
								mywork_listview.reflashComplete();
							}else{
								mywork_listview.loadComplete();
							}
							JSONArray array = data.optJSONArray("list");
							for(int i=0;i<array.length();i++){
								MyworkEntity entity = new MyworkEntity();
								JSONObject workjson = array.getJSONObject(i);
								String startTime = workjson.optString("workstarttime");
								String endTime = workjson.optString("workendtime");
								if(startTime.contains(":")){
									startTime = startTime.substring(0, startTime.lastIndexOf(":"));
								}
								if(endTime.contains(":")){
									endTime = endTime.substring(0, endTime.lastIndexOf(":"));
								}
								Log.i("tag", "MyWork item json = "+workjson);
								entity.setId(workjson.optString("id"));
								entity.setPrice(workjson.optString("price"));
								entity.setStoreId(workjson.optString("storeid"));
								entity.setStoreLogo(workjson.optString("storeLogo"));
								entity.setStoreName(workjson.optString("storeName"));
								entity.setStartTime(startTime);
								entity.setEndTime(endTime);
								entity.setWorkType(workjson.optString("worktype"));
								entity.setWorkCatogray(workjson.optString("workcategory"));
								entity.setContractstartdatetime(workjson.optString("contractstartdatetime"));
								entity.setContractenddatetime(workjson.optString("contractenddatetime"));
								mywork_list.add(entity);
							}
							showMyWork();
							
						}else{
							parentView.findViewById(R.id.frag_mywork_nodata_layout).setVisibility(View.VISIBLE);
							mywork_listview.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
						ApplicationContext.showToast("获取数据失败，请重试！");
						return;
					}
					
				}
			}else if(view_index==1){
				if(response!=null){
					String result = response.toString();
					Log.i("tag", "loginActivity onresponse  result= "+result);
					if(TextUtils.isEmpty(result)){
						Toast.makeText(getContext(), "获取数据失败，请重试！", Toast.LENGTH_LONG).show();
						return;
					}
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String succeed = status.getString("succeed");
						if(succeed.equals("1")){
							JSONObject data = json.getJSONObject("data");
							JSONObject page = data.getJSONObject("pager");
							morepage = page.optInt("more");
							JSONArray list = data.getJSONArray("list");
							
							if(workplan_list==null){
								workplan_list = new ArrayList<MyworkPlanEntity>();
							}
							if(index==REFLASH){
								workplan_list.clear();
								workplan_listview.reflashComplete();
							}else{
								workplan_listview.loadComplete();
							}
							if(list!=null && list.length()!=0){
								for(int i=0;i<list.length();i++){
									JSONObject itemjson = list.getJSONObject(i);
									MyworkPlanEntity entity = new MyworkPlanEntity();
									String cycle = NumToCharUtil.NumToChar(itemjson.optString("workcycle"));
									String starttime = itemjson.optString("workstarttime");
									String endtime = itemjson.optString("workendtime");
									if(starttime.contains(":")){
										starttime = starttime.substring(0, starttime.lastIndexOf(":"));
									}
									if(endtime.contains(":")){
										endtime = endtime.substring(0, endtime.lastIndexOf(":"));
									}
									entity.setCreatetime(itemjson.optString("createtime"));
									entity.setEndtime(endtime);
									entity.setId(itemjson.optString("id"));
									entity.setPrice(itemjson.optString("price"));
									entity.setStarttime(starttime);
									entity.setStatus(itemjson.optString("status"));
									entity.setUserID(itemjson.optString("userid"));
									entity.setWorkcycle(cycle);
									entity.setWorktype(itemjson.optString("worktype"));
									workplan_list.add(entity);
								}
							}
							showMyworkPlan(workplan_list);
						}else{
							parentView.findViewById(R.id.frag_mywork_nodata_layout).setVisibility(View.VISIBLE);
							workplan_listview.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(getContext(), "获取数据失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case DELETEMYWORKPLAN:
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "loginActivity onresponse  result= "+result);
				if(TextUtils.isEmpty(result)){
					Toast.makeText(getContext(), "操作失败，请重试！", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					JSONObject status = json.getJSONObject("status");
					String succeed = status.getString("succeed");
					if(succeed.equals("1")){
						getWorkPlan(REFLASH);
					}else{
						Toast.makeText(getContext(), status.optString("error_desc"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "操作失败，请重试！", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case GETMESSAGE:
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "MessageList onresponse  result= "+result);
				if(TextUtils.isEmpty(result)){
					ApplicationContext.showToast("获取失败！");
					return;
				}
				int count = 0;
				try {
					JSONObject json = new JSONObject(result);
					JSONObject status = json.getJSONObject("status");
					String succeed = status.getString("succeed");
					if(succeed.equals("1")){
						JSONObject data = json.optJSONObject("data");
						JSONArray array = data.optJSONArray("list");
						for(int i=0;i<array.length();i++){
							JSONObject itemjson = array.getJSONObject(i);
							String status_str = itemjson.optString("status");
							if(status_str.equals("0")){
								count++;
							}
						}
					}
					if(count!=0){
						message_count_tv.setVisibility(View.VISIBLE);
						message_count_tv.setText(count+"");
					}else{
						message_count_tv.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApplicationContext.showToast("获取失败！");
				}
			}
			break;
		}
	}
	/**
	 * 显示我的工作列表
	 */
	private void showMyWork(){
		if(mywork_list!=null&&mywork_list.size()!=0){
			parentView.findViewById(R.id.frag_mywork_nodata_layout).setVisibility(View.GONE);
			mywork_listview.setVisibility(View.VISIBLE);
		}else{
			parentView.findViewById(R.id.frag_mywork_nodata_layout).setVisibility(View.VISIBLE);
			mywork_listview.setVisibility(View.GONE);
		}
		if(mywork_Adapter==null){
			mywork_Adapter = new MyWorkAdapter(getContext(), mywork_list);
			mywork_listview.setAdapter(mywork_Adapter);
		}else{
			mywork_Adapter.setData(mywork_list);
		}
		mywork_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MyworkEntity entity = mywork_list.get(position-1);
				Intent intent = new Intent(getActivity(),MyWorkDetail_Activity.class);
				intent.putExtra("name",entity.getStoreName());
				intent.putExtra("id", entity.getId());
				intent.putExtra("longorshot",longorshot_index);
				getActivity().startActivity(intent);
			}
		});
	}
	/**
	 * 显示列表
	 * @param entity_list
	 */
	private void showMyworkPlan(ArrayList<MyworkPlanEntity> entity_list) {
		workplan_listview.loadComplete();
		workplan_listview.reflashComplete();
		if(entity_list!=null && entity_list.size()!=0){
			parentView.findViewById(R.id.frag_mywork_nodata_layout).setVisibility(View.GONE);
			workplan_listview.setVisibility(View.VISIBLE);
		}else{
			parentView.findViewById(R.id.frag_mywork_nodata_layout).setVisibility(View.VISIBLE);
			workplan_listview.setVisibility(View.GONE);
		}
		if(workplan_Adapter==null){
			workplan_Adapter = new MyWorkPlanAdapter(getContext(), entity_list,this);
			workplan_listview.setAdapter(workplan_Adapter);
		}else{
			workplan_Adapter.setData(entity_list);
		}
	}
	
	@Override
	public void onReflash() {
		getWorkPlan(REFLASH);
	}
	@Override
	public void onLoad() {
		
		if(morepage==0){
			Toast.makeText(getContext(), "没有更多信息！", Toast.LENGTH_LONG).show();
			if(view_index==0){
				mywork_listview.loadComplete();
			}else if(view_index==1){
				workplan_listview.loadComplete();
			}
			
		}else{
			getWorkPlan(LOADMORE);
		}
	}
	@Override
	public void setClickView(View v) {
		final int position = (Integer) v.getTag();
		final MyworkPlanEntity entity = workplan_list.get(position);
		cur_work_id = entity.getId();
		switch (v.getId()) {
		case R.id.workplan_delete_btn:	//删除
			new DeleteWorkPlanDailog(getContext(), R.style.mydialog,this).show();
			break;
		case R.id.workplan_detail_btn:	//查看详情
			Intent intent = new Intent(getContext(),WorkPlanDetailActivity.class);
			intent.putExtra("id", cur_work_id);
			startActivityForResult(intent, DETAIL_CODE);
			break;
		case R.id.workplan_matching_btn:	//岗位匹配
			Intent matching_intent = new Intent(getContext(),MatchingEnt_Activity.class);
			matching_intent.putExtra("workstarttime", entity.getStarttime());
			matching_intent.putExtra("workendtime", entity.getEndtime());
			startActivityForResult(matching_intent, MATCHING_CODE);
			break;
		}
		
	}
	@Override
	public void dialogEvent(final Dialog dailog) {
		dailog.findViewById(R.id.cancle_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dailog.dismiss();
			}
		});
		dailog.findViewById(R.id.sure_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dailog.dismiss();
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("workPlanId", cur_work_id);
				OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/delWorkPlanById",  MyWork_Fragment.this,DELETEMYWORKPLAN,params);
			}
		});
		
	}
	@Override
	public void selectIndex(int index) {
		longorshot_index = index;
		if(index==0){
			title_tv.setText(getActivity().getString(R.string.longpost));
		}else if(index==1){
			title_tv.setText(getActivity().getString(R.string.shortpost));
		}
		getWorkPlan(REFLASH);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==MATCHING_CODE){
			if(resultCode==Activity.RESULT_OK){
				showView(0);
			}
		}
		else if(requestCode==DETAIL_CODE){
			if(resultCode==Activity.RESULT_OK){
				cur_page = 1;
				setBtnState(0);
			}
		}
	}
	@Override
	public void setClickView(int position) {
		
	}
	@Override
	public void setClickView(View v, Object entity) {
		
	}
	
	public void reflashData(){
		
		showView(0);
		getMessageCount();
	}
	private void getMessageCount(){
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("currentPage", 1+"");
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/signMessage", this, GETMESSAGE, params);
	}
}
