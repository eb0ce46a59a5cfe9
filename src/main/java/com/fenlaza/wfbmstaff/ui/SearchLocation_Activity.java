/*
 * Lets the user look up a place by keyword within one city and hands the chosen place back to the
 * calling screen. onCreate reads the starting city from the intent, creates the POI search object
 * and wires the views, which first shows stored search history from LDbDao. Pressing Enter, or
 * tapping a history entry, runs a city-limited search. Its results arrive asynchronously in
 * piolistener, which stores them in poi_list and calls showView to swap the history panel for the
 * result list. Tapping a result sets RESULT_OK with address, latitude, longitude and city and
 * closes the screen, while the city label opens SelectCityActivity to change the city used by
 * later searches.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiAddrInfo;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.SearchHistoryAdapter;
import com.fenlaza.wfbmstaff.adapter.SearchLocationAdapter;
import com.fenlaza.wfbmstaff.model.SearchEntity;
import com.fenlaza.wfbmstaff.util.LDbDao;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索位置
 * 
 */
public class SearchLocation_Activity extends Activity implements
		OnClickListener, OnKeyListener, TextWatcher {
	EditText input_et;
	TextView cancle_tv;
	ListView search_listview;
	TextView city_tv;
	SearchLocationAdapter adapter;
	/**
	 * Replaced in onCreate by the "city" intent extra (null if the caller put none) and later by
	 * the city picker's result; every search is limited to this value.
	 */
	String city = "";
	/**
	 * Request code for the city picker, matched again in onActivityResult.
	 */
	final int SELECTCITY = 1;
	private PoiSearch pioSearch;
	/**
	 * Latest search results, shared by showView and its item listener; null is treated as "nothing
	 * found".
	 */
	List<PoiInfo> poi_list;
	TextView clearhistory_tv;
	LDbDao dbDao;
	/**
	 * Reloaded on every showHistory call; the history item listener reads it at tap time, so taps
	 * map to the list last shown.
	 */
	ArrayList<SearchEntity> history_list;
	SearchHistoryAdapter historyadapter;
	LinearLayout history_layout;
	ListView history_listview;
	LinearLayout nodata_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On systems other than "sys_emui", bars are made translucent from KitKat on, and the
		// status bar is made light: via the system flag from M on, otherwise by two helpers where
		// the second runs only if the first returns false.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			int currentapiVersion = Build.VERSION.SDK_INT;
			if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (currentapiVersion >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				boolean isFlyme = StatusBarUtil.FlymeSetStatusBarLightMode(
						getWindow(), true);
				if (!isFlyme) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}

		setContentView(R.layout.searchlocation_layout);
		// Must exist before initView, which registers the result listener on it.
		pioSearch = PoiSearch.newInstance();
		city = getIntent().getStringExtra("city");
		dbDao = new LDbDao(this);
		initView();
		// Placed after initView because city_tv is only looked up there.
		city_tv.setText(city);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search object, which holds the result listener and so this activity.
		pioSearch.destroy();
	}

	private void initView() {
		input_et = (EditText) findViewById(R.id.search_input_et);
		cancle_tv = (TextView) findViewById(R.id.search_back_tv);
		city_tv = (TextView) findViewById(R.id.search_city_tv);
		search_listview = (ListView) findViewById(R.id.searchlocation_listview);
		clearhistory_tv = (TextView) findViewById(R.id.search_history_clear_tv);
		history_listview = (ListView) findViewById(R.id.search_history_listview);
		history_layout = (LinearLayout) findViewById(R.id.search_history_layout);
		nodata_layout = (LinearLayout) findViewById(R.id.search_nodata_layout);
		cancle_tv.setOnClickListener(this);
		city_tv.setOnClickListener(this);
		input_et.setOnKeyListener(this);
		input_et.addTextChangedListener(this);
		clearhistory_tv.setOnClickListener(this);

		// Without this listener, search results would never reach poi_list or the screen.
		pioSearch.setOnGetPoiSearchResultListener(piolistener);
		showHistory();
	}

	private void showView() {
		history_layout.setVisibility(View.GONE);
		// A null list shows a toast and the no-data panel instead of the result list.
		if (poi_list == null) {
			ApplicationContext.showToast("无法搜索到该地址！");
			search_listview.setVisibility(View.GONE);
			nodata_layout.setVisibility(View.VISIBLE);
		} else {
			search_listview.setVisibility(View.VISIBLE);
			// The adapter is built once on the first successful search; later results are pushed
			// into it with setData.
			if (adapter == null) {
				adapter = new SearchLocationAdapter(this, poi_list);
				search_listview.setAdapter(adapter);
			} else {
				adapter.setData(poi_list);
			}
			// The listener is set again on each call and reads poi_list when tapped, so it always
			// matches the list currently shown.
			search_listview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					PoiInfo info = poi_list.get(position);
					Intent intent = new Intent();
					intent.putExtra("address", info.address);
					intent.putExtra("latitude", info.location.latitude);
					intent.putExtra("longitude", info.location.longitude);
					intent.putExtra("city", info.city);
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_tv:
			finish();
			break;
		case R.id.search_history_clear_tv:
			// Deletes the stored history and redraws, which also hides the clear button once the
			// list is empty.
			dbDao.deleteData();
			showHistory();
			break;
		case R.id.search_city_tv: // 选择城市
			Intent intent = new Intent(this, SelectCityActivity.class);
			startActivityForResult(intent, SELECTCITY);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SELECTCITY:
			// Any other result code, such as the user backing out, keeps the current city.
			if (resultCode == Activity.RESULT_OK) { // 更新所选城市
				city = data.getStringExtra("city");
				city_tv.setText(city);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		Log.i("tag", "keyCode = " + keyCode);
		Log.i("tag", "event.getAction() = " + event.getAction());
		// Only the press (ACTION_DOWN) of Enter acts, so the release of the same key does not
		// search a second time.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 隐藏输入法
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			// 插入搜索历史记录
			dbDao.insertData(input_et.getText().toString().trim());
			// The test uses the untrimmed text: "" shows history, while "  " is still searched
			// even though its trimmed form was stored.
			if (input_et.getText().toString().length() == 0) {
				showHistory();
			} else {
				Log.i("tag", "input_et.getText()= " + input_et.getText().toString());
				Log.i("tag", "city= " + city);
				pioSearch.searchInCity((new PoiCitySearchOption()).city(city)
					.keyword(input_et.getText().toString()).pageNum(1).pageCapacity(20));
			}
			// Returning true consumes Enter so the EditText does not also process it.
			handled = true;
		}
		return handled;
	}

	/**
	 * The TextWatcher callbacks are empty, so typing alone never searches here; only Enter or a
	 * history tap does.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	/**
	 * Receives the results of the searchInCity calls in this class; only the plain POI callback
	 * updates the screen.
	 */
	OnGetPoiSearchResultListener piolistener = new OnGetPoiSearchResultListener() {

		@Override
		public void onGetPoiResult(PoiResult result) {
			Log.i("tag",
					" onGetPoiResult result=" + result.getCurrentPageNum());
			poi_list = result.getAllPoi();
			List<PoiAddrInfo> address_list = result.getAllAddr();
			Log.i("tag", " onGetPoiResult address_list=" + address_list);
			Log.i("tag", " onGetPoiResult poi_list=" + poi_list);
			showView();
		}

		// Indoor and detail results are only logged; this screen does not request them.
		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {
			Log.i("tag",
					" onGetPoiIndoorResult result=" + result.getPageNum());
		}

		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			Log.i("tag",
					" onGetPoiDetailResult result=" + result.getAddress());
		}
	};

	/**
	 * Resets the panels to history mode, reloads entries from the database and shows the clear
	 * button only when there is at least one entry.
	 */
	private void showHistory() {
		history_layout.setVisibility(View.VISIBLE);
		search_listview.setVisibility(View.GONE);
		nodata_layout.setVisibility(View.GONE);
		history_list = dbDao.queryData();
		Log.i("tag", "history_list size = " + history_list.size());
		if (history_list == null || history_list.size() == 0) {
			clearhistory_tv.setVisibility(View.GONE);
		} else {
			clearhistory_tv.setVisibility(View.VISIBLE);
		}
		if (historyadapter == null) {
			historyadapter = new SearchHistoryAdapter(this, history_list);
			history_listview.setAdapter(historyadapter);
		} else {
			historyadapter.dataChange(history_list);
		}
		// Tapping an entry fills the input and searches with it directly, without storing it in
		// history again.
		history_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String name = history_list.get(position).getName();
				input_et.setText(name);
				Log.i("tag", "SearchLocation city = " + city);
				Log.i("tag", "SearchLocation name = " + name);
				pioSearch.searchInCity((new PoiCitySearchOption()).city(city)
						.keyword(input_et.getText().toString()).pageNum(1)
						.pageCapacity(20));
			}
		});
	}
}
