/*
 * Shows the shops a user has signed up with (tab 0) or been invited by (tab 1), filtered by work
 * category, as a paged list with pull-to-refresh, load-more and a multi-select delete mode. Tab
 * and category clicks go through setViewStat to getData. getData posts to the tab's endpoint with
 * this fragment as callback and REFLASH, GETMORE or DELETE as the request index, and onResponse
 * and onError branch on that index. view_index, btn_state, page_index, more_page and work_list
 * keep the current tab, category, page, more flag and rows across these calls. initView fetches
 * nothing: the first load comes from a tab, a category, reflashData or a list gesture.
 */
package com.fenlaza.wfbmstaff.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.AlterPosWorkAdapter;
import com.fenlaza.wfbmstaff.model.WorkEntity;
import com.fenlaza.wfbmstaff.model.WorkTimeEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.ui.EntDetailActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报名Fragment
 */
public class AlterPos_Fragment extends Fragment implements View.OnClickListener, ResultCallback,
		ReFlashListView.IReflashListener {

	TextView registered_tv, invited_tv;
	private int view_index = 0;// 0代表已报名 ，1代表被邀请

	View parentView;
	ArrayList<WorkEntity> work_list;
	AlterPosWorkAdapter adapter;
	RelativeLayout progress_layout;
	LinearLayout nodata_layout, worktype_layout, edit_layout;

	ReFlashListView listview;

	/**
	 * Request codes passed to postAsyn and handed back as the callback index. REFLASH is also the
	 * request code for the detail screen.
	 */
	final int REFLASH = 1;
	final int GETMORE = 2;
	final int DELETE = 3;
	/**
	 * One-based page sent as pageList. It is set to 1 on refresh, raised on load-more, and lowered
	 * again when that load fails.
	 */
	private int page_index = 1;
	/**
	 * The pager's "more" value from the last list response; 0 makes onLoad skip the request.
	 */
	int more_page = 0;
	final int detail_code = 1;
	/**
	 * Index of the selected category button, reused by refresh, load-more, delete and detail
	 * results; 0 sends an empty category.
	 */
	int btn_state;

	LayoutInflater inflater;
	TextView cancle_tv, selectall_tv;
	Button del_btn;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentView = inflater.inflate(R.layout.frag_alterpos_layout, container, false);
		initView();
		return parentView;
	}

	private void initView() {
		registered_tv = (TextView) parentView
				.findViewById(R.id.frag_alterpos_registered_tv);
		invited_tv = (TextView) parentView
				.findViewById(R.id.frag_alterpos_invited_tv);
		listview = (ReFlashListView) parentView
				.findViewById(R.id.frag_work_listview);
		listview.setInterface(this);
		progress_layout = (RelativeLayout) parentView
				.findViewById(R.id.frag_work_getdataprogress_layout);
		nodata_layout = (LinearLayout) parentView
				.findViewById(R.id.frag_work_nodata_layout);
		edit_layout = (LinearLayout) parentView
				.findViewById(R.id.frag_hxr_edit_layout);
		cancle_tv = (TextView) parentView.findViewById(R.id.frag_hxr_cancle_btn);
		selectall_tv = (TextView) parentView.findViewById(R.id.frag_hxr_selectall_tv);
		del_btn = (Button) parentView.findViewById(R.id.frag_hxr_suredel_btn);
		
		cancle_tv.setOnClickListener(this);
		del_btn.setOnClickListener(this);
		selectall_tv.setOnClickListener(this);
		registered_tv.setOnClickListener(this);
		invited_tv.setOnClickListener(this);
		registered_tv.setSelected(true);
		invited_tv.setSelected(false);

		inflater = LayoutInflater.from(getContext());
		worktype_layout = (LinearLayout) parentView
				.findViewById(R.id.frag_worktype_parent_layout);
		// One button per work type, tagged with its index. The children of worktype_layout thus
		// keep the order of getWorkType, which setViewStat relies on.
		for (int i = 0; i < ApplicationContext.instance().getWorkType().size(); i++) {
			View view = inflater
					.inflate(R.layout.frag_worktype_item_layout, null);
			Button btn = (Button) view.findViewById(R.id.worktype_item_btn);
			Log.i("tag",
					"worktype = "
							+ ApplicationContext.instance().getWorkType().get(i));
			btn.setText(ApplicationContext.instance().getWorkType().get(i));
			btn.setTag(i);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = (Integer) v.getTag();
					setViewStat(index);
				}
			});
			worktype_layout.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frag_alterpos_registered_tv:
			registered_tv.setSelected(true);
			invited_tv.setSelected(false);
			parentView.findViewById(R.id.frag_alterpos_registered_img).setVisibility(View.VISIBLE);
			parentView.findViewById(R.id.frag_alterpos_invited_img).setVisibility(View.INVISIBLE);
			view_index = 0;
			// Switching tab goes back to category 0 and reloads page 1 from the other endpoint.
			setViewStat(0);
			break;
		case R.id.frag_alterpos_invited_tv:
			registered_tv.setSelected(false);
			invited_tv.setSelected(true);
			parentView.findViewById(R.id.frag_alterpos_registered_img).setVisibility(View.INVISIBLE);
			parentView.findViewById(R.id.frag_alterpos_invited_img).setVisibility(View.VISIBLE);
			view_index = 1;
			setViewStat(0);
			break;
		// Leaving edit mode redraws the rows with false, the flag that a long press sets to true
		// to show selection.
		case R.id.frag_hxr_cancle_btn:
			cancle_tv.setVisibility(View.GONE);
			edit_layout.setVisibility(View.GONE);
			if (adapter != null) {
				adapter.setData(work_list, false);
			}
			break;
		case R.id.frag_hxr_selectall_tv:
			// The label doubles as the toggle state: "全选" means this tap checks every row.
			if (selectall_tv.getText().toString().equals("全选")) {
				selectall_tv.setText("取消全选");
				if (work_list != null && work_list.size() != 0) {
					for (int i = 0; i < work_list.size(); i++) {
						work_list.get(i).setChecked(true);
					}
				}
			} else {
				selectall_tv.setText("全选");
				if (work_list != null && work_list.size() != 0) {
					for (int i = 0; i < work_list.size(); i++) {
						work_list.get(i).setChecked(false);
					}
				}
			}
			// true keeps the adapter in edit mode so the new checks show.
			adapter.setData(work_list, true);
			break;
		case R.id.frag_hxr_suredel_btn:
			deleteData();
			break;
		default:
			break;
		}
	}

	/**
	 * getdataflag sets the page: REFLASH restarts at 1 and GETMORE moves one on, so page 2 becomes
	 * 3. It is also passed to the callback as its index, so the response knows whether to clear or
	 * append.
	 */
	private void getData(int btn_index, int getdataflag) {
		if (getdataflag == GETMORE) {
			page_index++;
		} else if (getdataflag == REFLASH) {
			page_index = 1;
		}

		// 判断工作类型
		HashMap<String, String> params = new HashMap<String, String>();
		// Category 0 sends an empty workCategory and any other index sends that work type's name,
		// so the first name in getWorkType is never sent.
		if (btn_index == 0) {
			params.put("workCategory", "");
		} else {
			params.put("workCategory", ApplicationContext.instance().getWorkType()
					.get(btn_index));
		}
		params.put("pageList", page_index + "");
		params.put("ulngx", MainConfig.longitude + "");
		params.put("ulaty", MainConfig.latitude + "");

		// view_index picks the endpoint: 0 for the sign-up list, 1 for the invitation list.
		if (view_index == 0) {
			OkHttpClientManager.postAsyn(MainConfig.basUrl
					+ "UserAlternate/Alternate", this, getdataflag, params);
		} else if (view_index == 1) {
			OkHttpClientManager.postAsyn(MainConfig.basUrl
					+ "UserAlternate/Invitation", this, getdataflag, params);
		}
		// The list stays hidden behind the progress view until a response or a failure arrives.
		progress_layout.setVisibility(View.VISIBLE);
		nodata_layout.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
	}

	/**
	 * Joins the dispositionids of checked rows with commas. With rows 4 and 9 checked, the loop
	 * builds ",4,9" and the trim gives "4,9". With no row checked it shows a toast and sends
	 * nothing.
	 */
	private void deleteData() {
		String ids = "";
		for (int i = 0; i < work_list.size(); i++) {
			if (work_list.get(i).isChecked()) {
				ids += "," + work_list.get(i).getDispositionid();
			}
		}
		if (ids.startsWith(","))
			ids = ids.substring(1, ids.length());
		if (ids.equals("")) {
			ApplicationContext.showToast("请选择人员！");
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("dispositionIds", ids);
			OkHttpClientManager.postAsyn(MainConfig.basUrl
					+ "Common/choiceDelOptionals", this, DELETE, params);
		}
	}

	private void setViewStat(int btn_index) {
		btn_state = btn_index;
		// Selects only the button whose child index equals btn_index, then reloads page 1 for it.
		for (int i = 0; i < worktype_layout.getChildCount(); i++) {
			View view = worktype_layout.getChildAt(i);
			Button btn = (Button) view.findViewById(R.id.worktype_item_btn);
			if (btn_state == i) {
				btn.setSelected(true);
			} else {
				btn.setSelected(false);
			}
		}
		getData(btn_index, REFLASH);
	}

	@Override
	public void onError(Request ruquest, Exception e, int index) {
		// Failures of every request come here with their index, and showFail decides what to undo.
		ApplicationContext.showToast("请求失败！");
		showFail(index);
	}

	/**
	 * Ends a failed list request: the no-data view replaces the progress view, refresh and load are
	 * completed, and a failed page is asked for again by the next load. A failed delete changes nothing.
	 */
	private void showFail(int index) {
		if (index != DELETE) {
			if (index == GETMORE)
				page_index--;
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
			listview.reflashComplete();
			listview.loadComplete();
		}
	}

	@Override
	public void onResponse(Object response, int index) {
		if (response != null) {
			String result = response.toString();
			Log.i("tag", "AlterPos_Fragment onresponse  result= " + result);
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(getContext(), "获取数据失败，请重试！", Toast.LENGTH_LONG)
						.show();
			} else {
				JSONObject json;
				try {
					json = new JSONObject(result);
					JSONObject status = json.getJSONObject("status");
					String succeed = status.getString("succeed");
					// status.succeed must be "1"; any other value is treated as no data.
					if (succeed.equals("1")) {

						// A successful delete leaves edit mode and reloads page 1 of the current
						// category and tab. The return skips list parsing.
						if (index == DELETE) {
							cancle_tv.setVisibility(View.GONE);
							edit_layout.setVisibility(View.GONE);
							getData(btn_state, REFLASH);
							return;
						}

						JSONObject dataobj = json.optJSONObject("data");
						JSONObject pager = dataobj.getJSONObject("pager");
						// Stored for onLoad; a missing "more" counts as 0, meaning no more pages.
						more_page = pager.optInt("more", 0);
						if (work_list == null)
							work_list = new ArrayList<WorkEntity>();
						// A refresh replaces the rows and a load-more appends to them. Each also
						// ends the list's matching progress state.
						if (index == REFLASH) {
							work_list.clear();
							listview.reflashComplete();
						} else {
							listview.loadComplete();
						}
						JSONArray array = dataobj.optJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							WorkEntity entity = new WorkEntity();
							JSONObject tempjson = array.getJSONObject(i);
							entity.setDispositionid(tempjson
									.optString("dispositionid"));
							entity.setPrice(tempjson.optString("price"));
							entity.setStars(tempjson.optInt("stars"));

							entity.setStoreid(tempjson.optString("storeid"));
							entity.setStorelogo(tempjson
									.optString("storelogo"));
							entity.setStorename(tempjson
									.optString("storename"));
							entity.setAgree(tempjson.optString("agree"));
							entity.setHaveget(tempjson.optString("haveget"));
							entity.setUserid(tempjson.optString("userid"));
							entity.setWorkstaus(tempjson.optString("workstaus"));
							entity.setDistance(tempjson.optString("distance"));
							JSONArray timearray = tempjson.optJSONArray("time");
							ArrayList<WorkTimeEntity> list = new ArrayList<WorkTimeEntity>();
							for (int j = 0; j < timearray.length(); j++) {
								JSONObject tmejson = timearray.getJSONObject(j);
								WorkTimeEntity timeentity = new WorkTimeEntity();
								//固定时间
								if (entity.getWorkstaus().equals("1")) {
									String st = tmejson.optString("workstartdatetime");
									String end = tmejson.optString("workenddatetime");
									
									if(st.contains(" ")){
										st = st.split(" ")[0];
									}
									
									if(end.contains(" ")){
										end = end.split(" ")[0];
									}
									
									timeentity.setStartTime(st);
                                    timeentity.setEndTime(end);
								} else {
									String st = tmejson.optString("workstarttime");
									String end = tmejson.optString("workendtime");
									
									if(st.contains(":")){
										st = st.substring(0, st.lastIndexOf(":"));
									}
									if(end.contains(":")){
										end = end.substring(0, end.lastIndexOf(":"));
									}
									
									timeentity.setStartTime(st);
									timeentity.setEndTime(end);
								}
								list.add(timeentity);
							}
							entity.setTime_list(list);
							// Rows with haveget "1" are parsed but not listed, so a page may add
							// fewer rows than the server returned.
							if (!entity.getHaveget().equals("1")) {
								work_list.add(entity);
							}
						}
						showView();
					} else {
						// An unsuccessful status shows the no-data view. For a delete it also
						// leaves edit mode and reloads, as a successful delete does.
						progress_layout.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
						if (index == DELETE) {
							cancle_tv.setVisibility(View.GONE);
							edit_layout.setVisibility(View.GONE);
							getData(btn_state, REFLASH);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getContext(), "获取数据失败，请重试！", Toast.LENGTH_LONG)
							.show();
					// Malformed JSON ends like a network failure, including the page rollback for
					// load-more.
					showFail(index);
				}
			}
		} else {
			Log.i("tag", "response is NULL");
		}
	}

	private void showView() {
		Log.i("tag", "Alterpos showView  work_list = " + work_list);
		Log.i("tag", "Alterpos showView  work_list size = " + work_list.size());
		if (work_list == null || work_list.size() == 0) {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
			TextView nodata_tv = (TextView) parentView.findViewById(R.id.frag_rck_nodata_text);
			// The empty-list text depends on the tab.
			if(view_index == 0){
				nodata_tv.setText("您暂时还没有报名的店铺哦，去工作列表报名工作吧！");
			}else if(view_index == 1){
				nodata_tv.setText("您暂时还没有被店铺邀请哦，多发点工作计划吧，这样可以增加被邀请几率");
			}
		} else {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			// The adapter is made once and bound to work_list; later results are pushed through
			// setData.
			if (adapter == null) {
				adapter = new AlterPosWorkAdapter(getActivity(), work_list,
						false);
				listview.setAdapter(adapter);
			} else {
				adapter.setData(work_list, false);
			}

			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position - 1 steps over the one row the list puts before the data.
					WorkEntity info = work_list.get(position - 1);
					Intent intent = new Intent(getActivity(),
							EntDetailActivity.class);
					intent.putExtra("id", info.getStoreid());
					intent.putExtra("view_index", view_index);
					intent.putExtra("agree", info.getAgree());
					intent.putExtra("haveget", info.getHaveget());
					// Started from the host activity with REFLASH as request code, the code that
					// onActivityResult checks.
					getActivity().startActivityForResult(intent, REFLASH);
				}
			});

			// A long press on any row enters edit mode, and returning true consumes it so no item
			// click follows.
			listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					cancle_tv.setVisibility(View.VISIBLE);
					edit_layout.setVisibility(View.VISIBLE);
					adapter.setData(work_list, true);
					return true;
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REFLASH:
			if (resultCode == Activity.RESULT_OK) {
				// An OK result reloads page 1 of the current tab and category.
				getData(btn_state, REFLASH);
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onReflash() {
		getData(btn_state, REFLASH);
	}

	@Override
	public void onLoad() {
		// With no more pages, the load indicator is closed without a request.
		if (more_page == 0) {
			ApplicationContext.showToast("没有更多信息！");
			listview.loadComplete();
		} else {
			getData(btn_state, GETMORE);
		}
	}

	public void reflashData() {
		// Resets to category 0 and reloads the current tab.
		setViewStat(0);
	}

}
