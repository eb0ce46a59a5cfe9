/*
 * Shows the user's withdrawal history as a paged list that can be refreshed and extended. onCreate
 * binds the adapter to record_list and asks for page 1. The IReflashListener callbacks onReflash
 * and onLoad call getData with REFLASH or GETMORE. onResponse tells the two cases apart by its
 * index argument, then either replaces or extends record_list and hands it to the adapter.
 * cur_page and more_page hold the paging state between calls: getData moves cur_page, and
 * onResponse stores the server's "more" value, which onLoad checks before it requests another
 * page.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.TXRecordAdapter;
import com.fenlaza.wfbmstaff.model.TXRecordEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;
import com.fenlaza.wfbmstaff.view.ReFlashListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现记录: the user's withdrawals, newest page first, with pull to refresh and load more.
 */
public class TXRecordActivity extends Activity implements View.OnClickListener, ResultCallback,
		ReFlashListView.IReflashListener {
	ReFlashListView listview;
	TextView nodata_tv;
	TXRecordAdapter adapter;
	ArrayList<TXRecordEntity> record_list = new ArrayList<TXRecordEntity>();
	/** Passed to postAsyn as the index: a refresh replaces the list, a load appends to it. */
	final int REFLASH = 1, GETMORE = 2;
	/**
	 * cur_page is the page last requested, not the last one received. more_page stays 0 until a
	 * successful response sets it, so a load-more before the first answer only shows the no-more
	 * toast.
	 */
	int cur_page = 1, more_page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar setup is skipped only when getSystem() returns "sys_emui". KITKAT and later get
		// a translucent status bar and navigation bar, and M and later get a light status bar
		// through the system UI flags. Older versions call the first StatusBarUtil helper and try
		// the second only when the first returns false.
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
		setContentView(R.layout.txrecord_layout);
		listview = (ReFlashListView) findViewById(R.id.txrecord_listview);
		nodata_tv = (TextView) findViewById(R.id.txrecord_nodata_tv);
		adapter = new TXRecordAdapter(this, record_list);
		listview.setAdapter(adapter);
		listview.setInterface(this);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		getData(REFLASH);
	}

	private void getData(int index) {
		// A refresh always restarts at page 1. A load asks for the page after the last one
		// requested, so after pages 1 and 2 cur_page goes from 2 to 3.
		cur_page = index == REFLASH ? 1 : cur_page + 1;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("currentPage", cur_page + "");
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "Withdrawals/withdrawalsRecord", this, index, params);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.last_step_btn)
			finish();
	}

	@Override
	public void onReflash() {
		getData(REFLASH);
	}

	@Override
	public void onLoad() {
		// Zero means the last response said there is nothing past the current page, so the footer
		// is closed at once and no request is sent.
		if (more_page == 0) {
			ApplicationContext.showToast("没有更多信息！");
			listview.loadComplete();
		} else {
			getData(GETMORE);
		}
	}

	@Override
	public void onError(Request request, Exception e, int index) {
		// The index is not checked here, so both the refresh header and the load footer are closed
		// whichever request failed.
		listview.reflashComplete();
		listview.loadComplete();
	}

	@Override
	public void onResponse(Object response, int index) {
		// The matching indicator is closed before any check, so it also stops when the body is
		// empty or cannot be parsed.
		if (index == REFLASH)
			listview.reflashComplete();
		else
			listview.loadComplete();
		// This early return leaves nodata_tv as it was.
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast("获取失败！");
			return;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject status = json.getJSONObject("status");
			if (status.getString("succeed").equals("1")) {
				JSONObject data = json.getJSONObject("data");
				// optInt gives 0 when "more" is missing or not a number, which onLoad then treats
				// as the last page.
				more_page = data.getJSONObject("pager").optInt("more", 0);
				// The list is cleared only after the status reports success, so a failed refresh
				// keeps the old rows. A load appends instead, so 10 rows plus a page of 10 give
				// 20.
				if (index == REFLASH)
					record_list.clear();
				JSONArray array = data.getJSONArray("list");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.getJSONObject(i);
					TXRecordEntity entity = new TXRecordEntity();
					// optString gives an empty string for a missing field, so the row is still
					// added.
					entity.setPrice(item.optString("price"));
					entity.setDate(item.optString("date"));
					record_list.add(entity);
				}
				adapter.changeData(record_list);
			} else {
				ApplicationContext.showToast(status.optString("error_desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast("获取失败！");
		}
		// This runs after success, after a server error and after a parse failure alike, so the
		// empty hint always matches what record_list holds now.
		nodata_tv.setVisibility(record_list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
