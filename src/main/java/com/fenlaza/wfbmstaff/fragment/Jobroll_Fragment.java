/*
 * Lists payroll records fetched page by page from the UsersCenter/payroll endpoint, under two tabs
 * (unpaid and paid), where the unpaid tab also has four filter buttons. Every tab or filter change
 * ends in getData, which posts currentPage and a type code and passes REFLASH or GETMORE as the
 * callback index. onResponse and onError get that index back and use it to decide whether to
 * replace or append to pay_list and which list view to finish. Both tabs share one pay_list and
 * one cur_page, so only the visible tab's rows are held at a time. The first load starts from
 * onCreateView, because initView ends with setBtnState, which always calls getData(REFLASH).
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.PayRollAdapter;
import com.fenlaza.wfbmstaff.model.PayRollEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.ui.JobPayDetail_Activity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Jobroll_Fragment extends Fragment implements View.OnClickListener,
		ResultCallback, ReFlashListView.IReflashListener {
	Button waitsure_btn, waitpay_btn, all_btn, notout_btn;
	ReFlashListView notpay_listview, haspay_listview;
	PayRollAdapter notpay_adapter, haspay_adapter;
	TextView hasnotpay_tv, haspay_tv;
	ImageView hasnotpay_img,haspay_img;
	RelativeLayout progress_layout;
	LinearLayout nodata_layout, hasnotpay_layout;
	View view;
	/**
	 * REFLASH and GETDETAIL_CODE share the value 1 but are used apart: the first tags network
	 * callbacks, and the second is the activity request code.
	 */
	final int REFLASH = 1, GETMORE = 2, GETDETAIL_CODE = 1;
	/**
	 * btn_index holds the selected filter button (1 to 4) and matters only on the unpaid tab.
	 * hasmore is the pager's more flag from the last successful response, and 0 means no further
	 * page. cur_page is the page last requested.
	 */
	int btn_index = 1, view_index = 1,// 1代表未发工资页面，2代表已发工资页面
			hasmore = 0, cur_page = 1;
	/**
	 * Created on the first successful response. A refresh clears it and a load-more appends to it,
	 * and both adapters and both item click handlers index into it.
	 */
	ArrayList<PayRollEntity> pay_list;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_jobroll_layout, container, false);
		initView();
		return view;
	}

	/**
	 * Binds the views and registers this fragment as the click and pull/load listener. The final
	 * setBtnState(btn_index), which is 1 by default, marks the unpaid tab and first filter as
	 * selected and starts the first request.
	 */
	private void initView() {
		hasnotpay_tv = (TextView) view.findViewById(R.id.frag_hasnotpay_tv);
		haspay_tv = (TextView) view.findViewById(R.id.frag_haspay_tv);
		hasnotpay_img=(ImageView) view.findViewById(R.id.frag_hasnotpay_img);
		haspay_img = (ImageView) view.findViewById(R.id.frag_haspay_img);

		all_btn = (Button) view.findViewById(R.id.frag_jobroll_hasout_btn);
		notout_btn = (Button) view.findViewById(R.id.frag_jobroll_notout_btn);
		waitsure_btn = (Button) view
				.findViewById(R.id.frag_jobroll_waitsure_btn);
		waitpay_btn = (Button) view.findViewById(R.id.frag_jobroll_waitpay_btn);

		// listview
		notpay_listview = (ReFlashListView) view
				.findViewById(R.id.frag_hasnotpayjobroll_listview);
		haspay_listview = (ReFlashListView) view
				.findViewById(R.id.frag_haspayjobroll_listview);
		notpay_listview.setInterface(this);
		haspay_listview.setInterface(this);

		progress_layout = (RelativeLayout) view
				.findViewById(R.id.frag_jobroll_getdataprogress_layout);
		nodata_layout = (LinearLayout) view
				.findViewById(R.id.frag_jobroll_nodata_layout);
		hasnotpay_layout = (LinearLayout) view.findViewById(R.id.frag_hasnotpay_layout);
		hasnotpay_tv.setOnClickListener(this);
		haspay_tv.setOnClickListener(this);

		all_btn.setOnClickListener(this);
		notout_btn.setOnClickListener(this);
		waitsure_btn.setOnClickListener(this);
		waitpay_btn.setOnClickListener(this);

		hasnotpay_tv.setSelected(true);
		haspay_tv.setSelected(false);
		hasnotpay_img.setVisibility(View.VISIBLE);
		haspay_img.setVisibility(View.INVISIBLE);
		setBtnState(btn_index);
	}

	/**
	 * index 1 resets to page 1 and index 2 moves to the next page; any other value resends the
	 * current page. Except on a load-more, both lists are hidden behind the progress panel until
	 * showView or the failure branch of onResponse changes them.
	 */
	private void getData(final int index) {
		Log.i("tag", "Jobroll btnstate = "+btn_index);
		if (index == REFLASH) {
			cur_page = 1;
		} else if (index == GETMORE) {
			cur_page = cur_page + 1;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", cur_page + "");
		// The paid tab always sends type 3, whatever btn_index holds. On the unpaid tab the
		// buttons map 1 to 0, 2 to 4, 3 to 1 and 4 to 2, and a btn_index outside 1 to 4 sends no
		// type at all.
		if (view_index == 2) {
			params.put("type", "3");
		} else if (btn_index == 1) {
			params.put("type", "0");
		} else if (btn_index == 2) {
			params.put("type", "4");
		} else if (btn_index == 3) {
			params.put("type", "1");
		} else if (btn_index == 4) {
			params.put("type", "2");
		}
		if (index != GETMORE) {
			notpay_listview.setVisibility(View.GONE);
			haspay_listview.setVisibility(View.GONE);
			progress_layout.setVisibility(View.VISIBLE);
			nodata_layout.setVisibility(View.GONE);
		}
		// The index travels with the request and comes back unchanged in onResponse or onError,
		// which is how those callbacks tell a refresh from a load-more.
		OkHttpClientManager.postAsyn(
				MainConfig.basUrl + "UsersCenter/payroll", this, index, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Going back to the unpaid tab resets the filter to the first button, whatever was chosen
		// before, and reloads through setBtnState.
		case R.id.frag_hasnotpay_tv:
			view_index = 1;
			hasnotpay_tv.setSelected(true);
			haspay_tv.setSelected(false);
			hasnotpay_img.setVisibility(View.VISIBLE);
			haspay_img.setVisibility(View.INVISIBLE);
			hasnotpay_layout.setVisibility(View.VISIBLE);
			setBtnState(1);
			break;
		// The paid tab has no filters, so its bar is hidden and btn_index is left untouched;
		// getData ignores it while view_index is 2.
		case R.id.frag_haspay_tv:
			view_index = 2;
			hasnotpay_tv.setSelected(false);
			haspay_tv.setSelected(true);
			hasnotpay_img.setVisibility(View.INVISIBLE);
			haspay_img.setVisibility(View.VISIBLE);
			hasnotpay_layout.setVisibility(View.GONE);
			getData(REFLASH);
			break;
		case R.id.frag_jobroll_notout_btn:
			setBtnState(1);
			break;
		// all_btn carries the hasout id and maps to index 2, while notout maps to index 1,
		// matching the labels in setBtnState.
		case R.id.frag_jobroll_hasout_btn:
			setBtnState(2);
			break;
		case R.id.frag_jobroll_waitsure_btn:
			setBtnState(3);
			break;
		case R.id.frag_jobroll_waitpay_btn:
			setBtnState(4);
			break;
		default:
			break;
		}

	}

	@Override
	public void onError(Request request, Exception e, int index) {
		ApplicationContext.showToast("请求失败！");
		// A failed load-more leaves the list as it was and asks for the same page next time.
		if (index == GETMORE) {
			cur_page--;
		} else {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		}
		// Both complete calls run on the visible tab's list whatever the request was, so neither
		// the pull header nor the load footer keeps spinning.
		ReFlashListView listview = view_index == 1 ? notpay_listview : haspay_listview;
		listview.reflashComplete();
		listview.loadComplete();
	}

	@Override
	public void onResponse(Object response, int index) {
		if (response != null) {
			String result = response.toString();
			Log.i("tag", "Jobroll_Fragment onresponse  result= " + result);
			if (TextUtils.isEmpty(result)) {
				ApplicationContext.showToast("获取数据失败，请重试！");
			} else {
				try {
					JSONObject json = new JSONObject(result);
					JSONObject status_json = json.getJSONObject("status");
					String succeed = status_json.getString("succeed");
					// succeed is compared as a string. Any other value shows the no-data panel and
					// leaves pay_list as it was.
					if (succeed.equals("1")) {
						// A missing data, pager or list object makes a later call on null throw;
						// the catch below only logs it and shows a toast.
						JSONObject data_json = json.optJSONObject("data");
						// page_json
						JSONObject page_json = data_json
								.optJSONObject("pager");
						// hasmore is overwritten on every successful page, so onLoad decides from
						// the latest response only.
						hasmore = page_json.optInt("more");
						if (pay_list == null) {
							pay_list = new ArrayList<PayRollEntity>();
						}
						// 如果只是刷新操作
						if (index == REFLASH) {
							// A refresh replaces the list, while a load-more appends to it.
							// Example: page 1 returns 10 rows, a load-more for page 2 returns 10
							// more, and pay_list then holds 20.
							pay_list.clear();
							if (view_index == 1) {
								notpay_listview.reflashComplete();
							} else if (view_index == 2) {
								haspay_listview.reflashComplete();
							}
						} else if (index == GETMORE) { // 当中是加载操作
							if (view_index == 1) {
								notpay_listview.loadComplete();
							} else if (view_index == 2) {
								haspay_listview.loadComplete();
							}
						}
						JSONArray list_array = data_json.optJSONArray("list");
						for (int i = 0; i < list_array.length(); i++) {
							PayRollEntity entity = new PayRollEntity();
							JSONObject pay_json = list_array.getJSONObject(i);
							entity.setBilltime(pay_json.optString("billtime"));
							entity.setOrderid(pay_json.optString("orderid"));
							entity.setOrdersn(pay_json.optString("ordersn"));
							entity.setStatus(pay_json.optString("status"));
							entity.setStoreid(pay_json.optString("storeid"));
							entity.setStorelogo(pay_json
									.optString("storelogo"));
							entity.setStorename(pay_json
									.optString("storename"));
							entity.setTotalmoney(pay_json
									.optString("totalmoney"));
							// workmoney is read from the workrecordstotalmoney key, not a
							// workmoney key.
							entity.setWorkmoney(pay_json
									.optString("workrecordstotalmoney"));
							entity.setOrderType(pay_json.optString("ordertype"));
							entity.setCyclestarttime(pay_json
									.optString("cyclestarttime"));
							entity.setPredictbilldate(pay_json
									.optString("predictbilldate"));
							entity.setContractstartdatetime(pay_json.optString("contractstartdatetime"));
							entity.setContractenddatetime(pay_json.optString("contractenddatetime"));
							pay_list.add(entity);

						}
						// showView runs even when the page added nothing, so a refresh that
						// returns no rows shows the no-data panel.
						showView();
					} else {
						progress_layout.setVisibility(View.GONE);
						nodata_layout.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ApplicationContext.showToast("获取数据失败，请重试！");
				}
			}
		} else {
			ApplicationContext.showToast("获取数据失败，请重试！");
		}
	}

	private void showView() {
		if (pay_list == null || pay_list.size() == 0) {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		} else {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
			switch (view_index) {
			case 1:
				haspay_listview.setVisibility(View.GONE);
				notpay_listview.setVisibility(View.VISIBLE);
				// Each tab creates its adapter once and then refreshes it through changeData. Both
				// adapters are built on the same pay_list.
				if (notpay_adapter == null) {
					notpay_adapter = new PayRollAdapter(getActivity(), pay_list);
					notpay_listview.setAdapter(notpay_adapter);
				}else {
					notpay_adapter.changeData(pay_list);
				}
				// The click listener is set again on every showView call. It reads pay_list at
				// click time, so it sees the latest rows.
				notpay_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// position runs one ahead of the list index, so the row at position 1
						// opens pay_list.get(0).
						PayRollEntity entity = pay_list.get(position - 1);
						Intent intent = new Intent(getActivity(),
								JobPayDetail_Activity.class);
						intent.putExtra("id", entity.getOrderid());
						intent.putExtra("ordertype", entity.getOrderType());
						intent.putExtra("status", entity.getStatus());
						// The detail screen is started through the host activity with
						// GETDETAIL_CODE. onActivityResult below reloads page 1 when that request
						// comes back with RESULT_OK.
						getActivity().startActivityForResult(intent,
								GETDETAIL_CODE);
					}
				});
				break;
			case 2:
				haspay_listview.setVisibility(View.VISIBLE);
				notpay_listview.setVisibility(View.GONE);
				if (haspay_adapter == null) {
					haspay_adapter = new PayRollAdapter(getActivity(), pay_list);
					haspay_listview.setAdapter(haspay_adapter);
				}else {
					haspay_adapter.changeData(pay_list);
				}
				haspay_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						PayRollEntity entity = pay_list.get(position - 1);
						Intent intent = new Intent(getActivity(),
								JobPayDetail_Activity.class);
						intent.putExtra("id", entity.getOrderid());
						intent.putExtra("status", entity.getStatus());
						intent.putExtra("ordertype", entity.getOrderType());
						getActivity().startActivityForResult(intent,
								GETDETAIL_CODE);
					}
				});

				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onReflash() {
		getData(REFLASH);
	}

	@Override
	public void onLoad() {
		// With hasmore 0, no request is sent and the footer is closed at once. hasmore starts at
		// 0, so a load before the first successful response also stops here.
		if (hasmore == 0) {
			ApplicationContext.showToast("没有更多内容！");
			if (view_index == 1) {
				notpay_listview.loadComplete();
			}
			if (view_index == 2) {
				haspay_listview.loadComplete();
			}

		} else {
			getData(GETMORE);
		}

	}

	/**
	 * For indexes 1 to 4 this marks exactly one of the four buttons as selected, and other values
	 * change no button. It then always reloads from page 1, even when the same button was already
	 * selected.
	 */
	private void setBtnState(int index) {
		btn_index = index;
		switch (index) {
		case 1: // 未发工资
			notout_btn.setSelected(true);

			all_btn.setSelected(false);
			waitsure_btn.setSelected(false);
			waitpay_btn.setSelected(false);
			break;
		case 2: // 全部工资
			notout_btn.setSelected(false);

			all_btn.setSelected(true);
			waitsure_btn.setSelected(false);
			waitpay_btn.setSelected(false);
			break;
		case 3: // 待确定
			all_btn.setSelected(false);
			notout_btn.setSelected(false);

			waitsure_btn.setSelected(true);
			waitpay_btn.setSelected(false);
			break;
		case 4: // 待发放
			all_btn.setSelected(false);
			notout_btn.setSelected(false);

			waitsure_btn.setSelected(false);
			waitpay_btn.setSelected(true);
			break;

		default:
			break;
		}
		getData(REFLASH);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GETDETAIL_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				getData(REFLASH);
			}
		}
	}

	/**
	 * Resets the filter to the first button and reloads page 1. view_index is not changed, so on
	 * the paid tab the request still sends type 3.
	 */
	public void reflashData() {
		btn_index = 1;
		setBtnState(btn_index);
	}
}
