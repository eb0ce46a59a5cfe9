/*
 * Searches shops on the server live as the user types and opens the chosen shop's detail screen.
 * Every text change, history tap or Enter press calls getData, which posts the current text to
 * UsersCenter/searchShop tagged with a new value of the searches counter. onResponse ignores any
 * reply whose tag is no longer the latest, parses the shop list into search_list and calls
 * showSearch. When there is no search text, stored history from DbDao is shown instead, and
 * tapping a history entry refills the input. Tapping a result opens EntDetailActivity with that
 * shop's id and closes this screen.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.SearchAdapter;
import com.fenlaza.wfbmstaff.adapter.SearchHistoryAdapter;
import com.fenlaza.wfbmstaff.model.SearchEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.DbDao;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索指定店铺
 * 
 */
public class Search_Activity extends Activity implements OnClickListener, OnKeyListener, TextWatcher, ResultCallback {
	EditText input_et;
	TextView back_tv;// 返回
	TextView clearhistory_tv;// 清空搜索历史记录
	ImageView clear_input_img;
	ListView history_listview;
	ListView show_listview;
	LinearLayout nodata_layout;
	LinearLayout history_layout;
	SearchHistoryAdapter adapter;
	ArrayList<SearchEntity> history_list;
	DbDao dbDao;
	final int SEARCH = 1;
	SearchAdapter searchAdapter;
	/**
	 * Created on the first successful reply and then cleared and refilled on each one; the result
	 * click listener reads it at tap time.
	 */
	ArrayList<SearchEntity> search_list;
	int searches; // request index of the latest search; a reply with an older one is outdated

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Same window styling as in the location search: skipped on "sys_emui", translucent bars
		// from KitKat on, light status bar by system flag from M on and otherwise by helpers.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			int currentapiVersion = Build.VERSION.SDK_INT;
			if (currentapiVersion >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (currentapiVersion >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				boolean isFlyme = StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true);
				if (!isFlyme) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}

		setContentView(R.layout.search_layout);
		// Must be created before initView, whose showHistory queries it.
		dbDao = new DbDao(this);
		initView();
	}

	private void initView() {
		back_tv = (TextView) findViewById(R.id.search_back_tv);
		clearhistory_tv = (TextView) findViewById(R.id.search_history_clear_tv);
		clear_input_img = (ImageView) findViewById(R.id.search_clear_img);
		history_listview = (ListView) findViewById(R.id.search_history_listview);
		show_listview = (ListView) findViewById(R.id.search_show_listview);
		history_layout = (LinearLayout) findViewById(R.id.search_history_layout);
		input_et = (EditText) findViewById(R.id.search_input_et);
		nodata_layout = (LinearLayout) findViewById(R.id.search_nodata_layout);
		back_tv.setOnClickListener(this);
		clear_input_img.setOnClickListener(this);
		clearhistory_tv.setOnClickListener(this);
		input_et.setOnKeyListener(this);
		input_et.addTextChangedListener(this);
		showHistory();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_clear_img:
			// setText("") also fires afterTextChanged, which posts a request with the empty text; its
			// reply is made outdated so that history stays shown.
			input_et.setText("");
			searches++;
			showHistory();
			break;
		case R.id.search_back_tv:
			finish();
			break;
		case R.id.search_history_clear_tv:
			dbDao.deleteData();
			showHistory();
			break;

		default:
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear icon is shown only while there is text to clear.
		if (s.toString().length() == 0) {
			clear_input_img.setVisibility(View.GONE);
		} else {
			clear_input_img.setVisibility(View.VISIBLE);
		}

		// Every change, including setText from code, posts a request; for example, typing "ab"
		// sends two requests tagged 1 and 2, and only the reply to 2 is used.
		getData();
	}

	@Override
	public boolean onKey(View v, int keycode, KeyEvent event) {
		Log.i("tag", "keycode = " + keycode);
		// On the Enter press the keyboard is hidden and the trimmed text is stored, then either
		// history is shown or a search is posted.
		if (keycode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 隐藏输入法
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// 插入搜索历史记录
			dbDao.insertData(input_et.getText().toString().trim());
			if (input_et.getText().toString().length() == 0) {
				showHistory();
			} else {
				getData();
			}
		}
		// Always returns false, so the key event is never consumed here and still reaches the
		// EditText.
		return false;
	}

	/**
	 * Switches to history mode, reloads entries from the database and shows the clear button only
	 * when there are entries.
	 */
	private void showHistory() {
		history_layout.setVisibility(View.VISIBLE);
		show_listview.setVisibility(View.GONE);
		nodata_layout.setVisibility(View.GONE);
		history_list = dbDao.queryData();
		if (history_list == null || history_list.size() == 0) {
			clearhistory_tv.setVisibility(View.GONE);
		} else {
			clearhistory_tv.setVisibility(View.VISIBLE);
		}

		if (adapter == null) {
			adapter = new SearchHistoryAdapter(this, history_list);
			history_listview.setAdapter(adapter);
		} else {
			adapter.dataChange(history_list);
		}

		history_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// setText itself fires afterTextChanged, which posts a request, and the getData
				// call below posts another; with searches at 4, these are tagged 5 and 6, and the
				// reply to 5 is dropped.
				String name = history_list.get(position).getName();
				input_et.setText(name);
				getData();
			}
		});
	}

	private void showSearch() {
		history_layout.setVisibility(View.GONE);
		// A null or empty list shows the no-data panel.
		if (search_list == null || search_list.size() == 0) {
			nodata_layout.setVisibility(View.VISIBLE);
			show_listview.setVisibility(View.GONE);
		} else {
			nodata_layout.setVisibility(View.GONE);
			show_listview.setVisibility(View.VISIBLE);
			if (searchAdapter == null) {
				searchAdapter = new SearchAdapter(this, search_list);
				show_listview.setAdapter(searchAdapter);
			} else {
				searchAdapter.dataChange(search_list);
			}

			// Opens the detail screen with the shop's storeid and closes the search, so pressing
			// back from the detail screen does not return here.
			show_listview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					SearchEntity entity = search_list.get(position);
					Intent intent = new Intent(Search_Activity.this, EntDetailActivity.class);
					intent.putExtra("id", entity.getId());

					startActivity(intent);
					finish();
				}
			});
		}
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("text", input_et.getText().toString());
		// Pre-increment makes the request's tag equal to the counter's new value, which onResponse
		// compares against.
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/searchShop", this, ++searches, params);
	}

	@Override
	public void onError(Request request, Exception e, int index) {
	}

	@Override
	public void onResponse(Object response, int flag) {
		Log.i("tag", "Search_Activity onresponse  response= " + response);
		// A null response is ignored without any message.
		if (response != null) {
			String result = response.toString();
			Log.i("tag", "Search_Activity onresponse  result= " + result);
			// A reply to an earlier search than the latest is for outdated text and is dropped.
			if (flag != searches) {
				return;
			}
			// An empty body is reported as a failed request.
			if (TextUtils.isEmpty(result)) {
				ApplicationContext.showToast("请求失败！");
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				JSONObject status = json.getJSONObject("status");
				// Expects {"status":{"succeed":"1"},"data":[{"storeid","storename"}]}; no data array
				// counts as no match. For any other succeed value, the server's error_desc is shown.
				if (status.getString("succeed").equals("1")) {
					JSONArray data = json.optJSONArray("data");
					if (search_list == null) {
						search_list = new ArrayList<SearchEntity>();
					}
					// Cleared so that each reply replaces the earlier results instead of adding to
					// them; optString gives "" for a missing storeid or storename.
					search_list.clear();
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject itemjson = data.getJSONObject(i);
						SearchEntity entity = new SearchEntity();
						entity.setId(itemjson.optString("storeid"));
						entity.setName(itemjson.optString("storename"));
						search_list.add(entity);
					}
					showSearch();
				} else {
					ApplicationContext.showToast(status.optString("error_desc"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ApplicationContext.showToast("请求失败！");
			}
		}
	}

}
