/*
 * Asks the server for the trading areas of MainConfig.CITYNAME and marks those whose ids came in
 * the "ids" extra, then shows all areas in one grid and the chosen ones in a second. The selected
 * flag on each area object is the only record of the choice. Taps in the first grid and delete
 * taps in the second flip that flag, and showSelected rebuilds the chosen list from it and
 * refreshes both adapters. The back button closes without a result.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.TradingAreaAdapter;
import com.fenlaza.wfbmstaff.adapter.TradingAreaSelectedAdapter;
import com.fenlaza.wfbmstaff.interf.ClickCallBack;
import com.fenlaza.wfbmstaff.model.TradingAreaEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择商圈: the trading areas of the user's city; a tap toggles one, the delete icon of a chosen
 * one removes it. 确定 returns RESULT_OK with "ids", the chosen ids joined by commas ("" for none).
 */
public class SelectTradingAreaActivity extends Activity implements View.OnClickListener, ResultCallback, ClickCallBack {
	/**
	 * Filled by onResponse; its order is the server's and sets the order in both grids.
	 */
	ArrayList<TradingAreaEntity> area_list = new ArrayList<TradingAreaEntity>();
	/**
	 * Built from area_list by showSelected and holding the same objects, so a flag cleared through
	 * this list also changes area_list.
	 */
	ArrayList<TradingAreaEntity> selected_list = new ArrayList<TradingAreaEntity>();
	TradingAreaAdapter adapter;
	TradingAreaSelectedAdapter selected_adapter;
	/** The ids chosen before, from the "ids" extra. */
	List<String> ids;
	/**
	 * Request id for the one request this screen sends.
	 */
	final int GETAREA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.selecttradingarea_layout);
		String extra = getIntent().getStringExtra("ids");
		// A missing extra gives an empty list; for example "3,7" gives ["3","7"]. The list is
		// fixed-size and is only read through contains.
		ids = Arrays.asList(extra == null ? new String[0] : extra.split(","));
		GridView area_gv = (GridView) findViewById(R.id.selecttradingarea_gridview);
		GridView selected_gv = (GridView) findViewById(R.id.selecttradingarea_selected_gridview);
		adapter = new TradingAreaAdapter(this, area_list);
		// This activity acts as the ClickCallBack, so the delete icon's tap arrives in
		// setClickView(int).
		selected_adapter = new TradingAreaSelectedAdapter(this, selected_list, this);
		area_gv.setAdapter(adapter);
		selected_gv.setAdapter(selected_adapter);
		area_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TradingAreaEntity entity = area_list.get(position);
				// Flips the area in place; showSelected then rebuilds the chosen list, so a second
				// tap removes it again.
				entity.setSelected(!entity.isSelected());
				showSelected();
			}
		});
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		findViewById(R.id.selecttradingarea_sure_tv).setOnClickListener(this);

		HashMap<String, String> params = new HashMap<String, String>();
		// Areas are chosen by the city's name, not an id; if the name is null, the client leaves
		// addr out of the form.
		params.put("addr", MainConfig.CITYNAME);
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/businessDistrict", this, GETAREA, params);
	}

	/**
	 * Clears selected_list and refills it in area_list order, then hands both lists to their
	 * adapters; it runs after every change.
	 */
	private void showSelected() {
		selected_list.clear();
		for (TradingAreaEntity entity : area_list) {
			if (entity.isSelected())
				selected_list.add(entity);
		}
		adapter.setData(area_list);
		selected_adapter.setData(selected_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.selecttradingarea_sure_tv:
			StringBuilder sb = new StringBuilder();
			// Joins the ids in selected_list order with a comma only between items: ids "3" and
			// "7" give "3,7".
			for (TradingAreaEntity entity : selected_list) {
				if (sb.length() > 0)
					sb.append(",");
				sb.append(entity.getId());
			}
			setResult(RESULT_OK, new Intent().putExtra("ids", sb.toString()));
			finish();
			break;
		}
	}

	/** The delete icon of a chosen area. */
	@Override
	public void setClickView(int index) {
		// index is a position in selected_list; clearing the flag on that shared object drops it
		// from the next rebuild.
		selected_list.get(index).setSelected(false);
		showSelected();
	}

	@Override
	public void setClickView(View view) {
	}

	@Override
	public void setClickView(View view, Object obj) {
	}

	/**
	 * Transport failures end here with no toast.
	 */
	@Override
	public void onError(Request request, Exception e, int index) {
	}

	@Override
	public void onResponse(Object response, int index) {
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast("获取失败！");
			return;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject status = json.getJSONObject("status");
			if (status.getString("succeed").equals("1")) {
				JSONArray array = json.getJSONObject("data").getJSONArray("list");
				// Cleared before refilling, so a second reply replaces the list instead of adding
				// to it.
				area_list.clear();
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					TradingAreaEntity entity = new TradingAreaEntity();
					entity.setId(item.optString("id"));
					entity.setName(item.optString("name"));
					// Preselects the areas whose id was in the extra; ids the server no longer
					// lists do not come back in the result.
					entity.setSelected(ids.contains(entity.getId()));
					area_list.add(entity);
				}
				showSelected();
			} else {
				ApplicationContext.showToast(status.optString("error_desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast("获取失败！");
		}
	}
}
