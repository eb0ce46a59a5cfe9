/*
 * Shows job postings fetched from the server as a pull-to-refresh, paged list or as store markers
 * on a Baidu map, with filters for work category, distance, time or date range, and long-term
 * versus short-term work. onCreateView wires the views and starts a location request;
 * LocationHandler stores the fix in both this fragment and MainConfig, then calls
 * getData(REFLASH). getData turns the filter fields into POST parameters and sends them
 * asynchronously, tagged with a mode, and onResponse parses the reply into work_list before
 * showView renders it. Every filter change resets cur_page to 1 before refreshing, and paging only
 * moves forward while the server reports more pages.
 */
package com.fenlaza.wfbmstaff.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.WorkAdapter;
import com.fenlaza.wfbmstaff.dialog.NotAuthDailog;
import com.fenlaza.wfbmstaff.dialog.SelectDateDialog;
import com.fenlaza.wfbmstaff.dialog.SelectTimeDialog;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;
import com.fenlaza.wfbmstaff.interf.PopCallBack;
import com.fenlaza.wfbmstaff.location.GetLocationUtil;
import com.fenlaza.wfbmstaff.model.WorkEntity;
import com.fenlaza.wfbmstaff.model.WorkTimeEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.LongShotPopWindow;
import com.fenlaza.wfbmstaff.pop.SelectPopupWindow;
import com.fenlaza.wfbmstaff.ui.EntDetailActivity;
import com.fenlaza.wfbmstaff.ui.MessageList_Sign_Activity;
import com.fenlaza.wfbmstaff.ui.ReleaseWorkPlanActivity;
import com.fenlaza.wfbmstaff.ui.SearchLocation_Activity;
import com.fenlaza.wfbmstaff.ui.Search_Activity;
import com.fenlaza.wfbmstaff.util.BitmapUtil;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.view.ReFlashListView;
import com.fenlaza.wfbmstaff.view.ReFlashListView.IReflashListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, network callback, popup callback, dialog callback and
 * list refresh listener, so network replies are told apart only by the integer mode passed to
 * postAsyn.
 */
public class Work_Fragment extends Fragment implements OnClickListener,
		ResultCallback, PopCallBack, DialogClickCallBack,
		IReflashListener {
	private RelativeLayout position_layout;
	private TextView position_tv;
	/**
	 * Filled by LocationHandler or by the location picker result. getData trims these in place, so
	 * a value sent once stays trimmed on later requests.
	 */
	String city = "", province = "";
	private TextView select_category_tv, select_distance_tv, select_time_tv,
			message_count_tv, select_longorshort_tv, select_mode_tv;
	private LinearLayout select_category_layout, select_distance_layout,
			select_time_layout, select_longorshort_layout, select_mode_layout;
	private SelectPopupWindow popw;
	private Button release_work_plan_bt, notice_btn, search_btn;
	ReFlashListView listview;
	/**
	 * Request mode tags that come back to onResponse and onError: REFLASH replaces work_list with
	 * page 1, and GETDATE appends the next page.
	 */
	private final int REFLASH = 1;
	private final int GETDATE = 2;
	WorkAdapter adapter;
	RelativeLayout progress_layout;
	LinearLayout nodata_layout;
	LinearLayout select_nodata_layout;
	/**
	 * Also sent as the workType parameter, and it chooses which time dialog opens and which time
	 * fields are parsed from the reply.
	 */
	private int view_index = 0; // 0-长工, 1-短工
	/**
	 * Each filter change resets this to 1. onLoad increments it before asking for the next page,
	 * and onError takes it back for a failed GETDATE, so a retry asks for the same page.
	 */
	private int cur_page = 1; // 从第一页开始
	/**
	 * Copied from pager.more in each successful list reply; when it is 0, onLoad stops asking for
	 * pages.
	 */
	private int more_page = 0;
	View view;
	/**
	 * Set directly from the row position chosen in the mode popup, so any row other than 0 shows
	 * the map.
	 */
	private int view_mode = 0; // 显示模式 0 列表 1-地图
	private BaiduMap mBaiduMap;
	MapView mapview;
	LayoutInflater inflater;
	final int GETMESSAGE = 4;
	/**
	 * These label arrays are kept in fields so the popup listeners can map a clicked row position
	 * back to its label.
	 */
	private String[] distances;
	private String[] modes;
	private String[] categorys;
	GetLocationUtil getlocation;
	/**
	 * Local copy of the last fix or the picked location, used only to center the map; requests
	 * read the MainConfig copies. Both stay 0.0 until a fix arrives.
	 */
	double latitude, longitude;
	/**
	 * Created on the first successful list reply and shared with the adapter and with the row and
	 * marker click handlers, which index into it.
	 */
	ArrayList<WorkEntity> work_list;

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public Work_Fragment() {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so showStoreInMap can inflate a marker view for each store later.
		this.inflater = inflater;
		view = inflater.inflate(R.layout.frag_work_layout, container, false);
		// Must run before the location request starts, because the handler's callback writes to
		// position_tv and getData toggles progress_layout.
		initView();
		LocationHandler handler = new LocationHandler();
		getlocation = new GetLocationUtil(getActivity(), handler, 1);
		getlocation.startLoc();
		return view;
	}

	private void initView() {
		position_layout = (RelativeLayout) view
				.findViewById(R.id.frag_work_getposition_layout);
		position_tv = (TextView) view
				.findViewById(R.id.frag_work_position_text);
		listview = (ReFlashListView) view
				.findViewById(R.id.frag_work_listview);
		// Routes pull-down refresh to onReflash and scroll-to-bottom loading to onLoad.
		listview.setInterface(this);
		mapview = (MapView) view.findViewById(R.id.frag_work_map_view);
		mBaiduMap = mapview.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		progress_layout = (RelativeLayout) view
				.findViewById(R.id.frag_work_getdataprogress_layout);
		nodata_layout = (LinearLayout) view
				.findViewById(R.id.frag_work_nodata_layout);
		select_category_layout = (LinearLayout) view
				.findViewById(R.id.work_select_worktype);
		select_distance_layout = (LinearLayout) view
				.findViewById(R.id.work_select_distance);
		select_time_layout = (LinearLayout) view
				.findViewById(R.id.work_select_time);
		select_longorshort_layout = (LinearLayout) view
				.findViewById(R.id.frag_work_longshot_layout);
		select_mode_layout = (LinearLayout) view
				.findViewById(R.id.work_select_mode);
		release_work_plan_bt = (Button) view
				.findViewById(R.id.work_release_work_plan);
		select_category_tv = (TextView) view
				.findViewById(R.id.work_select_worktype_tv);
		select_distance_tv = (TextView) view
				.findViewById(R.id.work_select_distance_tv);
		select_time_tv = (TextView) view.findViewById(R.id.work_select_time_tv);
		select_longorshort_tv = (TextView) view
				.findViewById(R.id.frag_work_longshot_tv);
		select_mode_tv = (TextView) view
				.findViewById(R.id.work_select_mode_tv);
		message_count_tv = (TextView) view
				.findViewById(R.id.membercenter_message_num_tv);
		notice_btn = (Button) view.findViewById(R.id.rcktop_notice_btn);
		search_btn = (Button) view.findViewById(R.id.rcktop_search_btn);
		select_nodata_layout = (LinearLayout) view.findViewById(R.id.frag_work_selectnodata_layout);
		select_category_layout.setOnClickListener(this);
		select_distance_layout.setOnClickListener(this);
		select_time_layout.setOnClickListener(this);
		select_longorshort_layout.setOnClickListener(this);
		release_work_plan_bt.setOnClickListener(this);
		select_mode_layout.setOnClickListener(this);
		position_layout.setOnClickListener(this);
		notice_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param mode
	 *            网络请求模式
	 */
	private int select_index = 1 ;//1 -默认 2-筛选
	/**
	 * Filters left as empty strings are not sent at all. Any non-empty filter sets select_index to
	 * 2, so showView chooses the filtered no-result panel. For example, category "X" with the
	 * other filters empty still gives has_filter true. The mode is passed as the request tag, and
	 * the progress panel stays up until onResponse or onError hides it.
	 */
	private void getData(int mode) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workType", view_index + ""); // 工作类型
		boolean has_filter = false ;
		if (!startTime.equals("")) {
			params.put("workStartTime", startTime);
			has_filter = true ;
		}
		if (!endTime.equals("")) {
			params.put("workEndTime", endTime);
			has_filter = true ;
		}
		if (!category.equals("")) {
			params.put("workCategory", category);
			has_filter = true ;
		}
		if (!distance.equals("")) {
			params.put("distance", distance);
			has_filter = true ;
		}
		if(has_filter)
		{
			select_index = 2 ;
		}else{
			select_index = 1 ;
		}
		// Coordinates come from MainConfig. After a failed fix LocationHandler sets them to -1,
		// and those values are sent as they are.
		params.put("ulngx", MainConfig.longitude + "");
		params.put("ulaty", MainConfig.latitude + "");
		// Whenever the marker character appears anywhere in the string, the last character is
		// removed. For example, a three-character province ending in the marker becomes its first
		// two characters.
		if (province.contains("省")|| province.contains("市")) {
			province = province.substring(0, province.length() - 1);
		}
		params.put("provval", province);
		if (city.contains("市"))
			city = city.substring(0, city.length() - 1);
		params.put("cityval", city);
		// The server is asked for the page number held in cur_page, which is 1 for REFLASH and the
		// incremented value for GETDATE.
		params.put("pageList", cur_page + "");
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserLogin/showWork",
				this, mode, params);
		progress_layout.setVisibility(View.VISIBLE);
		nodata_layout.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// Dispatches on the clicked view's id. The filter popups and dialogs report back through
		// listeners or dialogEvent, which run the refresh.
		switch (v.getId()) {
		case R.id.rcktop_notice_btn:
			intent = new Intent(getActivity(), MessageList_Sign_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.rcktop_search_btn:
			intent = new Intent(getActivity(), Search_Activity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		case R.id.frag_work_longshot_layout:
			LongShotPopWindow ls_pop = new LongShotPopWindow(getActivity(),
					view_index, this);
			WindowManager windowManager = (WindowManager) getActivity()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(outMetrics);
			// Centers the popup: half the screen width minus half the popup width, used as an
			// offset from the anchor's left edge. For example, 1080 px and a 600 px popup give 540
			// - 300 = 240.
			int xPos = outMetrics.widthPixels / 2 - ls_pop.getWidth() / 2;
			ls_pop.showAsDropDown(
					view.findViewById(R.id.frag_work_top_layout), xPos, 0);
			break;
		case R.id.work_select_worktype:
			// Rebuilt on each click from the application-wide work type list, so categorys lines
			// up index for index with the popup rows; row 0 is treated as no filter.
			String[] arrays = new String[ApplicationContext.instance().getWorkType().size()];
			for(int i=0;i<ApplicationContext.instance().getWorkType().size();i++)
			{
				arrays[i] = ApplicationContext.instance().getWorkType().get(i);
			}
			categorys = arrays;
			selectCondition(categoryItemsOnClick, categorys);
			break;
		case R.id.work_select_time:
			// Long-term work uses the time-of-day dialog and short-term work uses the date dialog.
			// dialogEvent casts the dialog based on the current view_index.
			if (view_index == 0) {
				SelectTimeDialog dialog = new SelectTimeDialog(getActivity(),
						R.style.mydialog, this);
				dialog.show();
			} else {
				SelectDateDialog dialog = new SelectDateDialog(getActivity(),
						R.style.mydialog, this);
				dialog.show();
			}
			break;
		case R.id.work_select_distance:
			distances = getResources().getStringArray(R.array.distance);
			selectCondition(distanceItemsOnClick, distances);
			break;
		case R.id.work_select_mode:
			modes = getResources().getStringArray(R.array.mode);
			selectCondition(modeItemsOnClick, modes);
			break;
		case R.id.work_release_work_plan:
			//判断是否需要认证
			if(MainConfig.ISPERSONALAUTH.equals("1"))
			{
				// Only the value "1" opens the release screen; any other value shows the
				// authentication prompt.
				startActivity(new Intent().setClass(getActivity(), ReleaseWorkPlanActivity.class));
			}else{
				//提示认证
				NotAuthDailog authdialog = new NotAuthDailog(getActivity() , R.style.mydialog);
				authdialog.show();
			}
			break;
		case R.id.frag_work_getposition_layout:
			Intent it_location = new Intent(getActivity() , SearchLocation_Activity.class);
			it_location.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The tag holds the current city, set by LocationHandler or by a previous pick.
			it_location.putExtra("city", (String) position_layout.getTag());
			// Launched through the host activity with request code 2. onActivityResult case 2
			// reads the latitude, longitude, address and city extras.
			getActivity().startActivityForResult(it_location, 2);
			break;
		default:
			break;
		}
	}

	/**
	 * 类目选择筛选框
	 */
	private void selectCondition(OnItemClickListener listener, String[] arrays) {
		// Stored in popw so the item listener can dismiss it after a choice; the listener's row
		// position indexes the same array passed here.
		popw = new SelectPopupWindow(getActivity(), listener, arrays, 0);
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		int xPos = outMetrics.widthPixels / 2 - popw.getWidth() / 2;
		popw.showAsDropDown(view.findViewById(R.id.work_select_layout), xPos, 0);
	}

	@Override
	public void onError(Request request, Exception e, int method) {
		// Every failed request shows the toast. Only the list modes also reset the panels, and the
		// list itself stays hidden because getData hid it.
		ApplicationContext.showToast("请求失败！");
		if (method == REFLASH || method == GETDATE) {
			if (method == GETDATE)
				cur_page--;
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
			// Both indicators are stopped because the failed request may have come from either a
			// pull-down or a load-more.
			listview.reflashComplete();
			listview.loadComplete();
		}
	}

	@Override
	public void onResponse(Object response, int method) {
		// A null response is ignored without changing any panel.
		if (response != null) {
			String result = response.toString();

			switch (method) {
			case REFLASH:
			case GETDATE:
				Log.i("tag", "loginActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(getContext(), "获取数据失败，请重试！",
							Toast.LENGTH_LONG).show();
					progress_layout.setVisibility(View.GONE);
					nodata_layout.setVisibility(View.VISIBLE);
				} else {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String succeed = status.getString("succeed");
						// Only the string "1" counts as success. A missing status, data or pager
						// object throws JSONException, which falls back to the no-data panel.
						if (succeed.equals("1")) {
							// 请求成功
							JSONObject data = json.optJSONObject("data");
							JSONObject pager = data.getJSONObject("pager");
							// Defaults to 0 when "more" is absent, which stops further paging.
							more_page = pager.optInt("more", 0);
							if (work_list == null)
								work_list = new ArrayList<WorkEntity>();
							// REFLASH clears the list so page 1 replaces the old rows. GETDATE
							// keeps them and appends, so page order depends on cur_page advancing
							// one step at a time.
							if (method == REFLASH){
								work_list.clear();
								listview.reflashComplete();
							}else{
								listview.loadComplete();
							}
							JSONArray array = data.optJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								WorkEntity entity = new WorkEntity();
								JSONObject workjson = array.getJSONObject(i);
								entity.setPrice(workjson.optString("price"));
								entity.setStars(workjson.optInt("stars"));
								entity.setStoreid(workjson.optString("storeid"));
								entity.setStorelogo(workjson.optString("storelogo"));
								entity.setStorename(workjson.optString("storename"));
								entity.setWorktype(workjson.optString("worktype"));
								entity.setLaty(workjson.optDouble("laty"));
								entity.setLngx(workjson.optDouble("lngx"));
								String distance = workjson.optString("distance");
								Log.i("tag", "Work_Fragment  distance = "+distance);
								entity.setDistance(distance);
								entity.setAddress(workjson.optString("storeaddress"));
								JSONArray worktime_array = workjson.optJSONArray("time");
								ArrayList<WorkTimeEntity> time_list = new ArrayList<WorkTimeEntity>();
								for (int j = 0; j < worktime_array.length(); j++) {
									JSONObject worktimejson = worktime_array.getJSONObject(j);
									WorkTimeEntity timeEntity = new WorkTimeEntity();
									// Long-term rows keep everything before the last colon, so
									// "08:30:00" becomes "08:30". Short-term rows keep everything
									// before the last space of their date-time fields.
									if (view_index == 0){
										String startTime = worktimejson.optString("workstarttime");
										String endTime = worktimejson.optString("workendtime");
										if(startTime.contains(":"))
										{
											startTime = startTime.substring(0, startTime.lastIndexOf(":"));
										}
										if(endTime.contains(":"))
										{
											endTime = endTime.substring(0, endTime.lastIndexOf(":"));
										}
										timeEntity.setStartTime(startTime);
										timeEntity.setEndTime(endTime);
									}else if (view_index == 1) {
										String startTime = worktimejson.optString("workstartdatetime");
										String endTime = worktimejson.optString("workenddatetime");
										if(startTime.contains(" "))
										{
											startTime = startTime.substring(0, startTime.lastIndexOf(" "));
										}
										if(endTime.contains(" "))
										{
											endTime = endTime.substring(0, endTime.lastIndexOf(" "));
										}
										timeEntity.setStartTime(startTime);
										timeEntity.setEndTime(endTime);
									}
									time_list.add(timeEntity);
								}
								entity.setTime_list(time_list);
								work_list.add(entity);
							}
							// Rendered even when the map mode is active; the map markers are only
							// rebuilt when the mode popup is used.
							showView();
						} else {
							progress_layout.setVisibility(View.GONE);
							nodata_layout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progress_layout.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
					}
				}
				break;
			case GETMESSAGE:
				// The unread count is the number of list items whose status is "0" on the single
				// requested page. A failed status leaves the count at 0, which hides the badge.
				Log.i("tag", "MessageList onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					ApplicationContext.showToast("获取失败！");
				} else {
					try {
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						int message_count = 0;
						String succeed = status.getString("succeed");
						if (succeed.equals("1")) {
							JSONObject data = json.optJSONObject("data");
							JSONArray array = data.optJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								JSONObject itemjson = array.getJSONObject(i);
								String status_str = itemjson
										.optString("status");
								if (status_str.equals("0"))
									message_count++;
							}
						}
						if (message_count != 0) {
							message_count_tv.setVisibility(View.VISIBLE);
							message_count_tv.setText(message_count + "");
						} else {
							message_count_tv.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}

	// 设置listview适配器
	private void showView() {
		// With no rows, select_index chooses which panel appears: the filtered-empty panel after a
		// filtered request, otherwise the general no-data panel with text matched to view_index.
		// With rows, the adapter is created once and then only given new data.
		if (work_list == null || work_list.size() == 0) {
			progress_layout.setVisibility(View.GONE);
			if(select_index==2)
			{
				select_nodata_layout.setVisibility(View.VISIBLE);
			}else{
				TextView nodata_tv = (TextView) view.findViewById(R.id.frag_rck_nodata_text);
				nodata_layout.setVisibility(View.VISIBLE);
				if (view_index == 0)
					nodata_tv.setText("目前还没有店铺发布长期工作，去短期工作看看吧~");
				else if (view_index == 1)
					nodata_tv.setText("目前还没有店铺发布短期工作，去长期工作看看吧~");
			}
		} else {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
			select_nodata_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new WorkAdapter(getActivity(), work_list);
				listview.setAdapter(adapter);
			} else {
				adapter.setData(work_list);
			}
			// The listener is set again on each render; it reads work_list when a row is clicked,
			// so it sees rows appended later.
			listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The clicked position is shifted down by one before indexing, so row position
					// 1 maps to work_list index 0.
					WorkEntity info = work_list.get(position - 1);
					Intent intent = new Intent(getActivity(),
							EntDetailActivity.class);
					intent.putExtra("id", info.getStoreid());
					intent.putExtra("worktype", view_index + "");
					// A RESULT_OK answer to DETAIL_CODE makes onActivityResult call onReflash.
					getActivity().startActivityForResult(intent, DETAIL_CODE);
				}
			});
		}
	}

	/**
	 * Maps the row to a distance code: row 0 gives "0" and restores the default label, and rows 1
	 * to 5 give "1", "3", "5", "10" and "15". For example, row 3 sends "5". Because "0" is
	 * non-empty, choosing row 0 still counts as a filter in getData. A row above 5 keeps the
	 * previous code but shows that row's label.
	 */
	private OnItemClickListener distanceItemsOnClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			String distance = Work_Fragment.this.distance ;
			if (position == 0){
				distance = "0" ;
				select_distance_tv.setText(getString(R.string.work_select_distance));
			}else {
				switch (position) {
				case 1:
					distance = "1" ;
					break;
				case 2:
					distance = "3" ;
					break;
				case 3:
					distance = "5" ;
					break;
				case 4:
					distance = "10" ;
					break;
				case 5:
					distance = "15" ;
					break;
				default:
					break;
				}
				select_distance_tv.setText(distances[position]);
			}
			Work_Fragment.this.distance = distance ;
			// The page is reset before the refresh so the new filter is queried from page 1.
			cur_page = 1;
			getData(REFLASH);
			popw.dismiss();
		}
	};

	private OnItemClickListener modeItemsOnClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// Row 0 re-renders the list and hides the map; any other row draws markers and shows
			// the map over the list.
			view_mode = position;
			select_mode_tv.setText(modes[position]);
			if (view_mode == 0) {
				showView();
				mapview.setVisibility(View.GONE);
			} else {
				showStoreInMap();
				mapview.setVisibility(View.VISIBLE);
			}
			popw.dismiss();
		}
	};
	/**
	 * 点击工作类别刷新页面
	 */
	private String category = "" ;
	/**
	 * Row 0 clears the category so getData omits it; any other row sends that row's label as the
	 * category.
	 */
	private OnItemClickListener categoryItemsOnClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			category = categorys[position];
			if(position==0)
			{
				category = "";
				select_category_tv.setText("选择工种");
			}else{
				category = categorys[position];
				select_category_tv.setText(category);
			}
			cur_page = 1;
			getData(REFLASH);
			popw.dismiss();
		}
	};

	/**
	 * 地图界展示功能区
	 */
	private void showStoreInMap() {

		// Centers the map on this fragment's own coordinates at zoom 15, then builds one custom
		// marker per store. Markers are added only inside the image callback, so they appear as
		// each logo finishes loading, in no set order.
		LatLng ll = new LatLng(latitude, longitude);
		MapStatus mMapStatus = new MapStatus.Builder().target(ll).zoom(15)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		if (work_list != null) {

			for (int i = 0 ; i < work_list.size(); i++) {
				WorkEntity entity = work_list.get(i);
				final LatLng point = new LatLng(entity.getLaty(), entity.getLngx());
				final View view = inflater.inflate(
						R.layout.storeinfo_mapview_layout, null);
				TextView storename_tv = (TextView) view
						.findViewById(R.id.storeinfo_storename_tv);
				TextView storeaddress_tv = (TextView) view
						.findViewById(R.id.storeinfo_storeaddress_tv);
				TextView storedistance_tv = (TextView) view
						.findViewById(R.id.storeinfo_storedistace_tv);
				final ImageView head_iv = (ImageView) view
						.findViewById(R.id.storeinfo_head_iv);
				// The row index is stored in the marker's extra bundle so the marker click handler
				// can find the entity again.
				final int index = i;
				storename_tv.setText(entity.getStorename());
				storeaddress_tv.setText(entity.getAddress());
				storedistance_tv.setText("距您"+entity.getDistance()+"km");
				Glide.with(getActivity().getBaseContext())
						.load(MainConfig.imageUrl + entity.getStorelogo())
						.asBitmap().into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(Bitmap bitmap,
									GlideAnimation glideAnimation) {
								if (bitmap == null)
									head_iv.setImageResource(R.drawable.defult_kfhead_img);
								else
									head_iv.setImageBitmap(BitmapUtil
											.toRoundBitmap(bitmap));
								// The whole inflated info view, with its texts and rounded logo,
								// is drawn into a bitmap that becomes the marker icon.
								BitmapDescriptor descriptor = BitmapDescriptorFactory
										.fromBitmap(BitmapUtil
												.getViewBitmap(view));
								MarkerOptions option = new MarkerOptions()
										.position(point).icon(descriptor);
								Bundle bd = new Bundle();
								bd.putInt("index", index);
								option.extraInfo(bd);
								mBaiduMap.addOverlay(option);
							}
						});
			}

		}
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {

				// The stored index is read from the current work_list, so it refers to whatever
				// row holds that index when the marker is clicked.
				int index = marker.getExtraInfo().getInt("index");
				WorkEntity info = work_list.get(index);
				Intent intent = new Intent(getActivity(),EntDetailActivity.class);
				intent.putExtra("id", info.getStoreid());
				intent.putExtra("worktype", view_index+ "");
				getActivity().startActivityForResult(intent, DETAIL_CODE);

				return false;
			}
		});
	}

	/**
	 * @param index
	 *            tab. 0-长单　１－短单
	 */
	@Override
	public void selectIndex(int index) {
		// Called by LongShotPopWindow through PopCallBack. It updates the type and time labels,
		// then refreshes only if both MainConfig coordinates are non-zero; the -1 values set after
		// a failed fix still pass this check.
		view_index = index;
		Log.i("tag", "Work_Fragment selectIndex index = " + index);
		if (view_index == 0) {
			select_longorshort_tv.setText(getActivity().getString(
					R.string.longpost));
			select_time_tv.setText(getString(R.string.work_select_time));
		} else if (view_index == 1) {
			select_longorshort_tv.setText(getActivity().getString(
					R.string.shortpost));
			select_time_tv.setText(getString(R.string.work_select_date));
		}
		cur_page = 1;
		if (MainConfig.latitude != 0.0 && MainConfig.longitude != 0.0)
			getData(REFLASH);
	}

	/**
	 * An empty string means the filter is not set, so getData leaves it out of the request.
	 */
	private String startTime = "";
	private String endTime = "";
	private String distance = "";
	@Override
	public void dialogEvent(Dialog dailog) {

		// For long-term work, index 0 on either wheel means no limit, and any other index looks up
		// the label in the starttime or endtime array. For example, start 0 and end 3 send only
		// endTime, taken from endtime[3]. For short-term work, the dialog's date strings are used
		// directly.
		if (view_index == 0) {
			// Both fields are cleared first, so choosing index 0 drops a limit set earlier.
			startTime = endTime = "";
			int starttime_index = ((SelectTimeDialog) dailog).getCur_starttime();
			int endtime_index = ((SelectTimeDialog) dailog).getCur_endtime();
			String[] times = null;
			if (starttime_index != 0) {
				times = getResources().getStringArray(R.array.starttime);
				startTime = times[starttime_index];
			}
			if (endtime_index != 0) {
				times = getResources().getStringArray(R.array.endtime);
				endTime = times[endtime_index];
			}
		} else {
			startTime = ((SelectDateDialog) dailog).getCur_starttime();
			endTime = ((SelectDateDialog) dailog).getCur_endtime();
		}
		cur_page = 1;
		getData(REFLASH);
	}
	@Override
	public void onReflash() {
		cur_page = 1 ;
		getData(REFLASH);
	}
	@Override
	public void onLoad() {
		// While the last reply reported no more pages, only the loading footer is closed.
		// Otherwise the page number is advanced before the request, and onError takes it back if
		// the request fails.
		if (more_page == 0) {
			ApplicationContext.showToast("没有更多信息！");
			listview.loadComplete();
		}else{
			cur_page ++ ;
			getData(GETDATE);
		}
	}


	/**
	 * Created in onCreateView, so its messages run on the main thread. A bundle flag of 0 means
	 * the fix failed. Both branches end in getData(REFLASH), so a request goes out even after a
	 * failure, with -1 coordinates.
	 */
	class LocationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			int flag = bundle.getInt("flag");
			Log.i("tag", "flag = " + flag);
			if (flag == 0) {
				ApplicationContext.showToast("定位失败！");
				MainConfig.latitude = -1;
				MainConfig.longitude = -1;
			} else {
				latitude = bundle.getDouble("latitude");
				longitude = bundle.getDouble("longitude");
				MainConfig.latitude = latitude;
				MainConfig.longitude = longitude;
				String location_str = bundle.getString("location_str");
				city = bundle.getString("city");
				province = bundle.getString("province");
				MainConfig.CITYNAME = city ;
				// The city is stored as the layout tag so the location picker can be opened with
				// it.
				position_layout.setTag(city);
				position_tv.setText(location_str);
			}
			getData(REFLASH);
		}
	}

	/**
	 * Request code for the store detail screen, used by both list row clicks and marker clicks.
	 */
	private final int DETAIL_CODE = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case DETAIL_CODE:
			if (resultCode == Activity.RESULT_OK)
				onReflash();
			break;
		case 2: // 选择位置
			if (resultCode == Activity.RESULT_OK) {
				// Missing extras default to 0, and the picked point replaces both the local and
				// the MainConfig coordinates.
				MainConfig.latitude = latitude = data.getDoubleExtra("latitude", 0);
				MainConfig.longitude = longitude = data.getDoubleExtra("longitude", 0);
				position_tv.setText(data.getStringExtra("address"));
				MainConfig.CITYNAME = city = data.getStringExtra("city");
				position_layout.setTag(city);
				// The province is cleared so the next request sends only the picked city.
				province = "";
				onReflash();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 刷新页面
	 */
	public void reflashData() {
		// Public entry that reloads page 1 of the list and also refreshes the unread message
		// badge.
		cur_page = 1;
		getData(REFLASH);
		getMessageCount();
	}
	/**
	 * 获取未读消息数量
	 */
	private void getMessageCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only page 1 of the sign-up messages is requested, so the badge counts unread items on
		// that page only.
		params.put("currentPage", 1 + "");
		OkHttpClientManager.postAsyn(MainConfig.basUrl
				+ "UserWorkPlan/signMessage", this, GETMESSAGE, params);
	}
}
