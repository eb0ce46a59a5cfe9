/*
 * Shows work offers that match the shift start and end times passed in the launching intent,
 * narrowed by distance, price, posting time and work category filters picked from popups. onCreate
 * reads the times and calls initView, which wires the listeners and makes the first page-1 request
 * through getData. getData sends every filter plus page_index to the server with a request type
 * that comes back as Type in onResponse or onError. That type decides whether the parsed entries
 * replace work_list or are appended to it, and whether the pull header or the load footer is
 * closed. Each filter listener stores its value, requests page 1 again and dismisses the popup
 * held in popw.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.WorkAdapter;
import com.fenlaza.wfbmstaff.model.WorkEntity;
import com.fenlaza.wfbmstaff.model.WorkTimeEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.SelectPopupWindow;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;
import com.fenlaza.wfbmstaff.view.ReFlashListView;
import com.fenlaza.wfbmstaff.view.ReFlashListView.IReflashListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, network callback (ResultCallback) and pull-down/pull-up
 * listener for the list.
 */
public class MatchingEnt_Activity extends Activity implements OnClickListener ,ResultCallback,IReflashListener {
	Button return_btn;  //返回上一步
	Button close_btn; //关闭 退出操作
	TextView distance_tv; //距离
	TextView price_tv;  //价格
	TextView time_tv; //时间
	TextView workcatgory_tv; //工作类型
	RelativeLayout progress_layout; //获取数据过程显示控件
	LinearLayout nodata_layout; // 没有数据显示控件
	ReFlashListView work_listview; //工作显示列表 
	LinearLayout laststep_layout;
	WorkAdapter adapter;
	ArrayList<WorkEntity> work_list;
	LayoutInflater inflater;
	
	/**
	 * REFLASH and GETMORE are passed to postAsyn as the request type and return as Type in the
	 * callbacks, where they select replace versus append.
	 */
	final int REFLASH=1;
	final int GETMORE=2;
	/**
	 * Reset to 1 on REFLASH and incremented on GETMORE, then sent as pageList; for example two
	 * pull-ups after a refresh request page 3.
	 */
	int page_index=1; //当前页
	/**
	 * Set from pager.more in each successful response and read by onLoad to decide whether to
	 * request another page.
	 */
	int hasmore=0; //是否有更多 0没有 1有
	
	/**
	 * An empty string is sent as the category when no work type is chosen; the chosen value is
	 * also passed on to the detail screen.
	 */
	String worktype=""; //职位
	/**
	 * Taken from the intent extras in onCreate; getStringExtra gives null when the extra is
	 * absent, and that value is put into the request unchanged.
	 */
	String workStartTime=""; //上班时间
	String workEndTime="";//离班时间
	/**
	 * The filter fields start empty and are sent as they are until the user picks an option in a
	 * popup.
	 */
	private String distance=""; //距离
	private String price=""; //价格
	private String time="";//发布的时间
	private String star="";
	/**
	 * Filled from string-array resources just before a popup opens, so the item listeners can read
	 * the label at the clicked position.
	 */
	private String[] distances;
	private String[] prices;
	private String[] times;
	private String[] stars;
	/**
	 * Holds the popup most recently opened by selectCondition; every item listener dismisses it
	 * after applying its choice.
	 */
	private SelectPopupWindow popw;
	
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
		// The layout has to be set before initView looks up its views.
		setContentView(R.layout.matchingent_layout);
		Intent intent=getIntent();
		// The extras are read before initView because initView immediately sends a request that
		// includes them.
		workStartTime=intent.getStringExtra("workstarttime");
		workEndTime=intent.getStringExtra("workendtime");
		initView();
	}
	
	private void initView() {
		return_btn=(Button)findViewById(R.id.mathcingent_return_btn);
		close_btn=(Button)findViewById(R.id.matchingent_close_btn);
		distance_tv=(TextView)findViewById(R.id.work_select_distance_tv);
		price_tv=(TextView)findViewById(R.id.work_select_mode_tv);
		time_tv=(TextView)findViewById(R.id.work_select_time_tv);
		workcatgory_tv=(TextView)findViewById(R.id.work_select_worktype_tv);
		progress_layout=(RelativeLayout)this.findViewById(R.id.matchingent_getdataprogress_layout);
		nodata_layout=(LinearLayout)this.findViewById(R.id.matchingent_nodata_layout);
		work_listview=(ReFlashListView)this.findViewById(R.id.matchingent_work_listview);
		laststep_layout=(LinearLayout)this.findViewById(R.id.back_btn);
		// Registers this activity for the list's onReflash and onLoad callbacks.
		work_listview.setInterface(this);
		
		return_btn.setOnClickListener(this);
		close_btn.setOnClickListener(this);
		distance_tv.setOnClickListener(this);
		price_tv.setOnClickListener(this);
		time_tv.setOnClickListener(this);
		workcatgory_tv.setOnClickListener(this);
		laststep_layout.setOnClickListener(this);
		inflater=LayoutInflater.from(this);
		// First load, page 1.
		getData(REFLASH);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.work_select_time_tv:  //时间筛选
			times=getResources().getStringArray(R.array.times);
			selectCondition(timeItemsOnClick, times,"时间选择");
			break;
		case R.id.work_select_distance_tv: //距离筛选
			distances=getResources().getStringArray(R.array.distance);
			selectCondition(distanceItemsOnClick, distances,"距离选择");
			break;
		case R.id.work_select_mode_tv: //价格筛选
			prices=getResources().getStringArray(R.array.pricemode);
			selectCondition(priceItemsOnClick, prices,"价格选择");
			break;
		case R.id.work_select_worktype_tv://工种筛选
		    // Copies the shared work-type list into an array for the popup; categoryItemsOnClick
		    // rebuilds the same array, so popup position i maps to getWorkType().get(i).
		    String[] arrays = new String[ApplicationContext.instance().getWorkType().size()];
		    for (int i = 0; i < ApplicationContext.instance().getWorkType().size(); i++) {
		    	arrays[i] = ApplicationContext.instance().getWorkType().get(i);
			}
			selectCondition(categoryItemsOnClick, arrays,"工种筛选");
			break;
		case R.id.back_btn://返回上一布填写信息
			finish();
			break;
		case R.id.mathcingent_return_btn: //回退1
			// Only this button sets RESULT_OK, so the caller can tell it apart from back_btn and
			// close, which just finish.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.matchingent_close_btn://关闭退出操作
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取数据
	 */
	private void getData(int getType) {
		// Any other type leaves page_index unchanged.
		if(getType==REFLASH){ //刷新
			page_index=1;
		}else if(getType==GETMORE){ //获取更多
			page_index++;
		}
		
		//创建请求参数信息
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("workCategory", worktype);
		params.put("score", star);
		params.put("createTime", time);
		params.put("price",price);
		params.put("pageList", page_index+"");
		params.put("distance", distance);	
		params.put("ulngx",MainConfig.longitude+"");
		params.put("ulaty",MainConfig.latitude+"");
		params.put("workStartTime", workStartTime);
		params.put("workEndTime", workEndTime);
		// Passing this and getType routes the answer to onResponse or onError with the same type.
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserWorkPlan/MatchingWork", this,getType, params);
		// The list and the empty view stay hidden behind the progress view until a callback swaps
		// them.
		progress_layout.setVisibility(View.VISIBLE);
		nodata_layout.setVisibility(View.GONE);
		work_listview.setVisibility(View.GONE);
	}

	@Override
	public void onError(Request request, Exception e, int Type) {
		// Same as the server's failure answer: the spinner gives way to the empty view, and the
		// pull or the footer is closed.
		ApplicationContext.showToast("请求失败！");
		progress_layout.setVisibility(View.GONE);
		nodata_layout.setVisibility(View.VISIBLE);
		if(Type==REFLASH){
			work_listview.reflashComplete();
		}else{
			work_listview.loadComplete();
		}
	}

	@Override
	public void onResponse(Object response, int Type) {
		// A null response changes nothing on screen.
		if(response!=null){
			String result=response.toString();
			Log.i("tag", "loginActivity onresponse  result= "+result);
			if(TextUtils.isEmpty(result)){
				ApplicationContext.showToast("请求失败！");
			}else{
				try {
					JSONObject json=new JSONObject(result);
					JSONObject status=json.getJSONObject("status");
					String succeed=status.getString("succeed");
					// Only succeed "1" is parsed; any other value shows the server's error_desc
					// and the empty view.
					if(succeed.equals("1")){ //成功
						JSONObject data=json.optJSONObject("data");//data
						JSONObject pager=data.getJSONObject("pager");//pager
						
						// A missing "more" counts as 0, so onLoad will not request another page.
						hasmore=pager.optInt("more",0);//是否有更多数据
						
						if(work_list==null){
							work_list=new ArrayList<WorkEntity>();
						}
						// On refresh the old entries are cleared before parsing, so page 1
						// replaces the list; GETMORE keeps them and appends.
						if(Type==REFLASH){
							work_list.clear();
							work_listview.reflashComplete();
						}else{
							work_listview.loadComplete();
						}
						
						JSONArray array=data.optJSONArray("list");
						for(int i=0;i<array.length();i++){ //解析list列表数据
							WorkEntity entity=new WorkEntity();
						
							JSONObject workjson=array.getJSONObject(i);
							
							entity.setPrice(workjson.optString("price"));
							entity.setStars(workjson.optInt("stars"));
							entity.setStoreid(workjson.optString("storeid"));
							entity.setStorelogo(workjson.optString("storelogo"));
							entity.setStorename(workjson.optString("storename"));
							entity.setDistance(workjson.optString("distance"));
							JSONArray worktime_array=workjson.optJSONArray("time");
							ArrayList<WorkTimeEntity> time_list=new ArrayList<WorkTimeEntity>();
							for(int j=0;j<worktime_array.length();j++){
								JSONObject worktimejson=worktime_array.getJSONObject(j);
								WorkTimeEntity timeEntity=new WorkTimeEntity();
								String startTime = worktimejson.optString("workstarttime");
								String endTime = worktimejson.optString("workendtime");
								// Cuts each time at its last colon to drop the final field, so
								// "09:00:00" becomes "09:00", while "09:00" would become "09".
								if(startTime.contains(":")){
									startTime=startTime.substring(0, startTime.lastIndexOf(":"));
								}
								if(endTime.contains(":")){
									endTime=endTime.substring(0, endTime.lastIndexOf(":"));
								}
								timeEntity.setStartTime(startTime);
								timeEntity.setEndTime(endTime);
								time_list.add(timeEntity);
							}
							entity.setTime_list(time_list);
							work_list.add(entity);
						}
						// showView runs once, after all entries from this page have been added.
						showView();
					}else{
						ApplicationContext.showToast(status.optString("error_desc"));
						progress_layout.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApplicationContext.showToast("请求失败！");
				}
			}
		}
	}
	
	//显示列表信息
	private void showView() {
		// With no entries the progress view gives way to the empty view, and the list stays
		// hidden.
		if(work_list==null||work_list.size()==0){
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		}else{
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
			work_listview.setVisibility(View.VISIBLE);
			// The adapter is created once over work_list; later calls hand it the same list again
			// through setData.
			if(adapter==null){
				adapter=new WorkAdapter(this, work_list);
				work_listview.setAdapter(adapter);
			}else{
				adapter.setData(work_list);
			}
			
			// The click listener is set again on every show. List row 1 maps to work_list index 0,
			// and the item's store id and the current worktype go to EntDetailActivity.
			work_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					WorkEntity info=work_list.get(position-1);
					Intent intent=new Intent(MatchingEnt_Activity.this,EntDetailActivity.class);
					intent.putExtra("id", info.getStoreid());
					intent.putExtra("worktype", worktype);
					startActivity(intent);
				}
			});
		}	
	}

	//下拉刷新
	@Override
	public void onReflash() {
		getData(REFLASH);
	}
	
	//上拉 获取更多
	@Override
	public void onLoad() {
		// When the last response said there is no more, the footer is closed without sending a
		// request.
		if(hasmore==0){
			ApplicationContext.showToast("没有更多信息！");
			work_listview.loadComplete();
		}else{
			getData(GETMORE);
		}
	}
	
	/**
	 * 时间筛选条件
	 */
	private AdapterView.OnItemClickListener timeItemsOnClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 clears the filter and resets the label; positions 1, 2 and 3 send "0",
			// "3" and "7". Any other position updates the label but keeps the previous time value.
			if(position==0){
				time="";
				time_tv.setText("时间选择");
			}else{
				if(position==1){
					time="0";
				}else if(position==2){
					time="3";
				}else if(position==3){
					time="7";
				}
				time_tv.setText(times[position]);
			}
			getData(REFLASH);
			popw.dismiss();
		}
	};
	
	/**
	 * 距离
	 */
	private AdapterView.OnItemClickListener distanceItemsOnClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 sends "0" and restores the label from the string resource; positions 1 to
			// 5 send 1, 3, 5, 10 or 15, the kilometre values in the case comments.
			if(position==0){
				distance="0";
				distance_tv.setText(getString(R.string.work_select_distance));
			}else{
				switch (position) {
				case 1://1千米
					distance="1";
					break;
				case 2://3千米
					distance="3";
					break;
				case 3://5千米
					distance="5";
					break;
				case 4://10千米
					distance="10";
					break;
				case 5://15千米
					distance="15";
					break;

				default:
					break;
				}
				distance_tv.setText(distances[position]);
			}
			getData(REFLASH);
			popw.dismiss();
		}
	};
	
	/**
	 * 价格
	 */
	private AdapterView.OnItemClickListener priceItemsOnClick=new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Sends the clicked position itself, so position 2 sends "2" and the first entry sends
			// "0".
			price=position+"";
			price_tv.setText(prices[position]);
			getData(REFLASH);
			popw.dismiss();
		}
	};
	
	/**
	 * 工作
	 */
	private AdapterView.OnItemClickListener categoryItemsOnClick=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 clears the category; any other position picks the work-type name at that
			// same index.
			if(position==0){
				worktype="";
				workcatgory_tv.setText("选择工种");
			}else{
			    String[] arrays = new String[ApplicationContext.instance().getWorkType().size()];
			    for (int i = 0; i < ApplicationContext.instance().getWorkType().size(); i++) {
			    	arrays[i] = ApplicationContext.instance().getWorkType().get(i);
				}
				worktype=arrays[position];
				workcatgory_tv.setText(worktype);
			}
			// Each filter change restarts from page 1 before closing the popup.
			getData(REFLASH);
			popw.dismiss();
		}
	};

	/**
	 * 筛选弹窗弹出
	 */
	private void selectCondition(OnItemClickListener itemsOnClick,String[] arrays,String title) {
		// Each call replaces popw with a new popup, shown at the bottom centre of the activity's
		// root layout.
		popw = new SelectPopupWindow(MatchingEnt_Activity.this, itemsOnClick,arrays,title);
       //显示窗口
       popw.showAtLocation((View) MatchingEnt_Activity.this.findViewById(R.id.mathingent_layout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
	}
}
