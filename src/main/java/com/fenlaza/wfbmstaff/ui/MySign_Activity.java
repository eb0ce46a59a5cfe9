/*
 * Shows the user's contracts as a paged list, either the ongoing ones or the stopped ones,
 * filtered by work category and by long or short term. Tab switches, filter picks,
 * pull-to-refresh, the first start and an OK result from the detail screen all call
 * getData(REFLUSH), which restarts at page 1. onLoad calls getData(GETMORE) only while the last
 * pager said more pages exist. The request index comes back in onResponse or onError, so the reply
 * knows whether to replace or append sign_list. Success ends in showView and failure ends in
 * showFail.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.MySignAdapter;
import com.fenlaza.wfbmstaff.model.MySignEntity;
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
import org.json.JSONObject;

//我的签约
public class MySign_Activity extends Activity implements OnClickListener,
		ResultCallback, IReflashListener {
	LinearLayout back_btn;
	TextView going_tv;
	ImageView going_iv;
	TextView hasstop_tv;
	ImageView hasstop_iv;
	TextView worktype_tv;// 工种
	TextView longorshort_tv;// 长短工
	LinearLayout worktype_layout;
	LinearLayout longorshort_layout;
	ReFlashListView listview;
	RelativeLayout progress_layout;
	LinearLayout nodata_layout;
	/**
	 * Chooses which endpoint getData posts to, and is passed to the detail screen as "hasend".
	 */
	int view_index = 0;// 当前视图索引 0正在签约 1已停约

	String worktype = "";// 查询工种
	/**
	 * Holds the position picked in the signlongorshort array. It is sent as workType and also
	 * given to the adapter.
	 */
	int longorshort = 0;// 查询长短工 0长工 1短工

	/**
	 * Sent as currentPage. getData resets it to 1 on refresh and raises it before a load-more
	 * request, and showFail lowers it again when that request fails.
	 */
	int cur_page = 1;
	ArrayList<MySignEntity> sign_list;
	MySignAdapter adapter;
	private SelectPopupWindow popw;

	/**
	 * These values are passed as the request index to postAsyn and return unchanged in the
	 * callbacks, where they decide clear versus append.
	 */
	final int REFLUSH = 1;
	final int GETMORE = 2;
	final int DETAIL_CODE = 1;// 签约详情标志
	/**
	 * Overwritten from pager.more on each successful reply and read by onLoad to decide whether to
	 * request another page.
	 */
	int more_page = 0;// 是否有更多页 0 表示没有

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status-bar styling is skipped when getSystem() returns "sys_emui". Otherwise KitKat and
		// later get translucent bars, and M and later get a light status bar. Earlier versions try
		// the Flyme helper first and fall back to the MIUI helper only when the Flyme helper
		// returns false.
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
		setContentView(R.layout.mysign_layout);

		initView();
		getData(REFLUSH);
	}

	private void initView() {
		listview = (ReFlashListView) findViewById(R.id.mysign_listview);
		progress_layout = (RelativeLayout) findViewById(R.id.mysign_getdataprogress_layout);
		nodata_layout = (LinearLayout) findViewById(R.id.mysign_nodata_layout);
		back_btn = (LinearLayout) findViewById(R.id.mysign_close_btn);
		going_tv = (TextView) findViewById(R.id.mysign_going_tv);
		hasstop_tv = (TextView) findViewById(R.id.mysign_hasstop_tv);
		worktype_tv = (TextView) findViewById(R.id.mysign_worktye_tv);
		longorshort_tv = (TextView) findViewById(R.id.mysign_longorshort_tv);
		worktype_layout = (LinearLayout) findViewById(R.id.mysign_worktype_layout);
		longorshort_layout = (LinearLayout) findViewById(R.id.mysign_longorshort_layout);
		going_iv = (ImageView) findViewById(R.id.mysign_going_img);
		hasstop_iv = (ImageView) findViewById(R.id.mysign_hasstop_img);

		back_btn.setOnClickListener(this);
		going_tv.setOnClickListener(this);
		hasstop_tv.setOnClickListener(this);
		worktype_layout.setOnClickListener(this);
		longorshort_layout.setOnClickListener(this);
		listview.setInterface(this);

		// Starts on the ongoing tab so the highlight matches view_index 0.
		going_tv.setSelected(true);
		hasstop_tv.setSelected(false);
		going_iv.setVisibility(View.VISIBLE);
		hasstop_iv.setVisibility(View.INVISIBLE);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mysign_close_btn:
			finish();
			break;
		case R.id.mysign_going_tv:
			view_index = 0;
			going_tv.setSelected(true);
			hasstop_tv.setSelected(false);
			going_iv.setVisibility(View.VISIBLE);
			hasstop_iv.setVisibility(View.INVISIBLE);
			// Switching tabs keeps the current filters and reloads from page 1.
			getData(REFLUSH);
			break;
		case R.id.mysign_hasstop_tv:
			view_index = 1;
			going_tv.setSelected(false);
			hasstop_tv.setSelected(true);
			going_iv.setVisibility(View.INVISIBLE);
			hasstop_iv.setVisibility(View.VISIBLE);
			getData(REFLUSH);
			break;
		case R.id.mysign_worktype_layout:
			// The work types are copied in list order so that a popup position maps straight back
			// to getWorkType().get(position) in categoryItemsOnClick.
			String[] arrays = new String[ApplicationContext.instance()
					.getWorkType().size()];
			for (int i = 0; i < ApplicationContext.instance().getWorkType()
					.size(); i++) {
				arrays[i] = ApplicationContext.instance().getWorkType().get(i);
			}
			selectCondition(categoryItemsOnClick, arrays);
			break;
		case R.id.mysign_longorshort_layout:
			selectCondition(longorshortItemsOnClick, getResources()
					.getStringArray(R.array.signlongorshort));
			break;
		}

	}

	private void getData(int index) {
		if (index == REFLUSH) {
			cur_page = 1;
		} else if (index == GETMORE) {
			cur_page++;
		}

		// Both branches send the same parameters; only the endpoint differs by tab.
		if (view_index == 0) {// 正在签约
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("workCategory", worktype);
			params.put("workType", longorshort + "");
			params.put("currentPage", cur_page + "");
			OkHttpClientManager.postAsyn(MainConfig.basUrl
					+ "UsersCenter/UserExercise", this, index, params);
		} else if (view_index == 1) {// 已停约
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("workCategory", worktype);
			params.put("workType", longorshort + "");
			params.put("currentPage", cur_page + "");
			OkHttpClientManager.postAsyn(MainConfig.basUrl
					+ "UsersCenter/userTermination", this, index, params);
		}

		// While a request is in flight only the progress view shows. showView or showFail restores
		// the others when the reply arrives.
		nodata_layout.setVisibility(View.GONE);
		listview.setVisibility(View.GONE);
		progress_layout.setVisibility(View.VISIBLE);
	}

	public void onError(Request request, Exception e, int index) {
		ApplicationContext.showToast("请求失败！");
		showFail(index);
	}

	public void onResponse(Object result, int index) {
		// A null result returns at once and changes no view.
		if (result == null)
			return;
		String jsonStr = result.toString();
		Log.i("tag", "AlterPos_Fragment onresponse  result= " + jsonStr);
		if (TextUtils.isEmpty(jsonStr)) {
			ApplicationContext.showToast("获取失败！");
			showFail(index);
		} else {
			try {
				JSONObject json = new JSONObject(jsonStr);
				JSONObject jsonStatus = json.getJSONObject("status");
				if (jsonStatus.getString("succeed").equals("1")) {
					// If data, pager or list is absent, the resulting exception lands in the catch
					// below, which ends the request as a failure.
					JSONObject jsonData = json.optJSONObject("data");
					JSONObject jsonPage = jsonData.getJSONObject("pager");
					// When "more" is absent it defaults to 0, which makes onLoad stop paging.
					more_page = jsonPage.optInt("more", 0);

					if (sign_list == null)
						sign_list = new ArrayList<MySignEntity>();

					// A refresh empties the list before adding page 1, and a load-more appends.
					// For example, a refresh returning 10 items gives 10 rows, and a following
					// load-more with 10 items gives 20.
					if (index == REFLUSH) {
						sign_list.clear();
						listview.reflashComplete();
					} else {
						listview.loadComplete();
					}

					// optJSONArray gives null when "list" is absent. The length() call then
					// throws, and the catch below treats that as a failure.
					JSONArray jsonArray = jsonData.optJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject itemjson = jsonArray.optJSONObject(i);
						MySignEntity entity = new MySignEntity();
						// optString gives an empty string for any missing key, so a partial item
						// still produces a row.
						entity.setId(itemjson.optString("contractid"));
						entity.setSign_number(itemjson.optString("contractsn"));
						entity.setStoreName(itemjson.optString("storename"));
						entity.setStoreLogo(itemjson.optString("storelogo"));
						entity.setPrice(itemjson.optString("price"));
						entity.setStartTime(itemjson
								.optString("contractstartdatetime"));
						entity.setEndTime(itemjson
								.optString("contractenddatetime"));
						sign_list.add(entity);
					}
					// adapt
					showView();
				} else {
					ApplicationContext.showToast(jsonStatus
							.optString("error_desc"));
					showFail(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ApplicationContext.showToast("获取失败！");
				showFail(index);
			}
		}
	}

	/**
	 * Ends a failed request. A failed page load steps the page back, so the next load asks for it
	 * again, and shows the rows already loaded; a failed refresh shows the no-data view.
	 */
	private void showFail(int index) {
		if (index == GETMORE) {
			cur_page--;
			listview.loadComplete();
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.reflashComplete();
			nodata_layout.setVisibility(View.VISIBLE);
		}
		progress_layout.setVisibility(View.GONE);
	}

	/**
	 * An empty list shows the no-data view and leaves the list hidden. Otherwise the adapter is
	 * built once and later refreshed through setData, passing the current longorshort each time.
	 */
	private void showView() {
		if (sign_list == null || sign_list.size() == 0) {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		} else {
			progress_layout.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			if (adapter == null) {
				adapter = new MySignAdapter(this, sign_list, longorshort);
				listview.setAdapter(adapter);
			} else {
				adapter.setData(sign_list, longorshort);
			}

			// Setting the listener on each call replaces the previous one, which reads the shared
			// sign_list and view_index when tapped.
			listview.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The code treats list position 1 as the first entry of sign_list, so position
					// 1 maps to index 0.
					MySignEntity entity = sign_list.get(position - 1);
					Intent intent = new Intent(MySign_Activity.this,
							MySignDetail_Activity.class);
					intent.putExtra("hasend", view_index);
					Log.i("tag", "MySign_Activity longorshort = "
							+ longorshort);
					intent.putExtra("sign_id", entity.getId());
					intent.putExtra("sign_sn", entity.getSign_number());
					intent.putExtra("name", entity.getStoreName());
					// The result comes back in onActivityResult, where RESULT_OK triggers a
					// refresh.
					startActivityForResult(intent, DETAIL_CODE);
				}
			});
		}
	}

	public void onReflash() {
		getData(REFLUSH);
	}

	public void onLoad() {
		// With no more pages, only the loading indicator is ended and no request is sent.
		if (more_page == 0) {
			ApplicationContext.showToast("没有更多信息！");
			listview.loadComplete();
		} else {
			getData(GETMORE);
		}
	}

	private void selectCondition(OnItemClickListener itemsOnClick,
			String[] arrays) {
		// Each call builds a new popup and keeps it in popw so the item listeners can dismiss it.
		popw = new SelectPopupWindow(this, itemsOnClick, arrays, 0);
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Centers the popup horizontally under the top button bar. For example, a 1080-pixel
		// screen and a 600-pixel popup give 540 - 300 = 240.
		int xPos = (outMetrics.widthPixels / 2 - popw.getWidth() / 2);
		popw.showAsDropDown(findViewById(R.id.mysign_topbtn_layout), xPos, 0);
	}

	private OnItemClickListener categoryItemsOnClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 0 clears the category filter and restores the default label. Any other
			// position uses the work type at the same index.
			if (position == 0) {
				worktype = "";
				worktype_tv.setText(getResources().getString(
						R.string.mysign_worktype));
			} else {
				worktype = ApplicationContext.instance().getWorkType()
						.get(position);
				worktype_tv.setText(worktype);
			}
			getData(REFLUSH);
			popw.dismiss();
		}
	};

	private OnItemClickListener longorshortItemsOnClick = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String[] categorys = getResources().getStringArray(
					R.array.signlongorshort);
			// The picked position is stored directly as the workType value. For example, picking
			// position 1 sends "1".
			longorshort = position;
			longorshort_tv.setText(categorys[position]);
			getData(REFLUSH);
			popw.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case DETAIL_CODE:
			// Only an OK result from the detail screen reloads the list, from page 1.
			if (resultCode == RESULT_OK) {
				getData(REFLUSH);
			}
			break;
		}
	}
}
