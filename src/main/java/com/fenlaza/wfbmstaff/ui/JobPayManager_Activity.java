/*
 * Shows a two-tab screen and fills it from two server endpoints. Tab 1 (view_index 1) asks
 * UsersCenter/getUserBalanceOfMonth for one month and lists paid and delayed orders under the zhye
 * layout. Tab 2 asks UsersCenter/estimate for one month or one Monday-to-Sunday week and lists
 * per-store rows under the gzsr layout. Clicks change the view_index, type and cur_* period
 * fields, update the labels, and then call getData. The OkHttpClientManager callback routes each
 * result to onResponse by request id, which builds a list and sets a new adapter. All date helpers
 * share one Calendar, so each helper resets it before use.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.GZSRAdapter;
import com.fenlaza.wfbmstaff.adapter.ZHYEAdapter;
import com.fenlaza.wfbmstaff.model.JobPayGZSREntity;
import com.fenlaza.wfbmstaff.model.SZDetailEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobPayManager_Activity extends Activity implements View.OnClickListener, ResultCallback
{

	/**
	 * View references are filled once in initView; they stay null until then, so onClick and
	 * setViewState must not run before it.
	 */
	TextView zhye_tv;
	TextView gzsr_tv;
	ImageView zhye_img;
	ImageView gzsr_img;
	TextView title_tv;
	TextView money_tv;
	TextView date_tv;
	Button left_btn;
	Button right_btn;
	Button tx_btn;

	LinearLayout back_btn;
	Button changetype_btn;

	LinearLayout zhye_layout;
	LinearLayout gzsr_layout;

	ListView zhye_listview;
	ListView gzsr_listview;

	/**
	 * Selects the tab: 1 shows the zhye layout and the balance request, and 2 shows the gzsr
	 * layout and the estimate request. Other values make getData send nothing.
	 */
	int view_index = 1;
	int type = 0;// 0 月 1 周
	TextView lastmontye_tv;

	/**
	 * Request ids passed to postAsyn and returned to onResponse so it can tell the two responses
	 * apart.
	 */
	final int GETZHYE = 1;
	final int GETGZSR = 2;

	/**
	 * Scratch calendar reused by every date helper. Each helper overwrites it, so the helpers do
	 * not depend on one another's leftovers except in the failure path.
	 */
	Calendar calendar;
	/**
	 * Request code for the withdrawal screen; onActivityResult reloads data when it returns
	 * RESULT_OK.
	 */
	final int TX_CODE = 1;

	/**
	 * Period state sent by getData: cur_month is "yyyy-MM"; cur_firstday and cur_lastday are the
	 * "yyyy-MM-dd" Monday and Sunday of the selected week.
	 */
	String cur_month;// 当前月
	String cur_firstday;
	String cur_lastday;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The window flags and light status bar are skipped when BaseApplication reports
		// "sys_emui". Below API 23, the Flyme helper is tried first, and the MIUI helper is used
		// only if Flyme returns false.
		if (!BaseApplication.getSystem().equals("sys_emui"))
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true))
			{
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		
		setContentView(R.layout.jobpaymanager_layout);
		// The calendar must exist before the date helpers run, and the period fields must be set
		// before initView, because setViewState reads them to fill date_tv.
		calendar = Calendar.getInstance();
		cur_month = getCurrentMonth();
		cur_firstday = getFirstDay();
		cur_lastday = getLastDay();
		initView();
		getData();
	}

	private void initView()
	{
		zhye_tv = (TextView) findViewById(R.id.jobpaymanager_zhye_tv);
		gzsr_tv = (TextView) findViewById(R.id.jobpaymanager_gzsr_tv);
		zhye_img = (ImageView) findViewById(R.id.jobpaymanager_zhye_img);
		gzsr_img = (ImageView) findViewById(R.id.jobpaymanager_gzsr_img);
		title_tv = (TextView) findViewById(R.id.jobpaymanager_title_tv);
		money_tv = (TextView) findViewById(R.id.jobpaymanager_money_tv);
		date_tv = (TextView) findViewById(R.id.jobpaymanager_date_tv);
		left_btn = (Button) findViewById(R.id.jobpaymanager_left_btn);
		right_btn = (Button) findViewById(R.id.jobpaymanager_right_btn);

		changetype_btn = (Button) findViewById(R.id.jobpaymanager_gzsrtype_btn);

		back_btn = (LinearLayout) findViewById(R.id.mysign_close_btn);
		zhye_layout = (LinearLayout) findViewById(R.id.jobpaymanager_zhye_layout);
		gzsr_layout = (LinearLayout) findViewById(R.id.jobpaymanager_gzsr_layout);
		zhye_listview = (ListView) findViewById(R.id.jobpaymanager_zhye_listview);
		gzsr_listview = (ListView) findViewById(R.id.jobpaymanager_gzsr_listview);

		lastmontye_tv = (TextView) findViewById(R.id.jobpaymanager_lastmonth_money_tv);
		tx_btn = (Button) findViewById(R.id.jobpaymanager_tx_btn);

		zhye_tv.setOnClickListener(this);
		gzsr_tv.setOnClickListener(this);
		left_btn.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		changetype_btn.setOnClickListener(this);
		tx_btn.setOnClickListener(this);
		// Applies the default tab (view_index 1) so the first layout and labels match the first
		// request.
		setViewState(view_index);
		getData();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.mysign_close_btn:
				finish();
				break;
			// Switching tabs resets the period to the current month and week, so a tab always
			// opens on "now", whatever the other tab had browsed to.
			case R.id.jobpaymanager_zhye_tv:
				view_index = 1;
				cur_month = getCurrentMonth();
				cur_firstday = getFirstDay();
				cur_lastday = getLastDay();
				setViewState(view_index);
				getData();
				break;
			case R.id.jobpaymanager_gzsr_tv:
				view_index = 2;
				cur_month = getCurrentMonth();
				cur_firstday = getFirstDay();
				cur_lastday = getLastDay();
				setViewState(view_index);
				getData();
				break;
			// Steps the period back. Tab 1 and monthly tab 2 move cur_month. Weekly tab 2 moves
			// both week ends by seven days, so the Monday-to-Sunday span is kept.
			case R.id.jobpaymanager_left_btn:
				if (view_index == 1)
				{
					cur_month = getLastMonth();
					date_tv.setText(cur_month);
				}
				else if (view_index == 2)
				{
					if (type == 0)
					{
						cur_month = getLastMonth();
						// getMonthLastDay reads the cur_month just assigned, so this line must
						// follow the assignment.
						date_tv.setText(cur_month + "-01~" + getMonthLastDay());
					}
					else if (type == 1)
					{
						cur_firstday = getLastFirstDay();
						cur_lastday = getLastLastDay();
						date_tv.setText(cur_firstday + "~" + cur_lastday);
					}
				}
				getData();
				break;
			// Mirror of the left button: steps forward by one month or one week. There is no upper
			// limit, so future periods can be requested.
			case R.id.jobpaymanager_right_btn:
				if (view_index == 1)
				{
					cur_month = getNextMonth();
					date_tv.setText(cur_month);
				}
				else if (view_index == 2)
				{
					if (type == 0)
					{
						cur_month = getNextMonth();
						date_tv.setText(cur_month + "-01~" + getMonthLastDay());
					}
					else if (type == 1)
					{
						cur_firstday = getNextFirstDay();
						cur_lastday = getNextLastDay();
						date_tv.setText(cur_firstday + "~" + cur_lastday);
					}
				}
				getData();
				break;
			// Toggles between month (0) and week (1) without changing the stored period. Switching
			// to week shows whatever week cur_firstday and cur_lastday already hold.
			case R.id.jobpaymanager_gzsrtype_btn:
				if (type == 0)
				{
					type = 1;
					title_tv.setText(getResources().getString(R.string.jobpay_manger_dzsr));
					date_tv.setText(cur_firstday + "~" + cur_lastday);
					changetype_btn.setText("切换到月");
				}
				else if (type == 1)
				{
					type = 0;
					title_tv.setText(getResources().getString(R.string.jobpay_manger_dysr));
					date_tv.setText(cur_month + "-01~" + getMonthLastDay());
					changetype_btn.setText("切换到周");
				}
				getData();
				break;
			case R.id.jobpaymanager_tx_btn:
			{
				Intent intent = new Intent(this, JobPayManagerTXActivity.class);
				// Passes the text before the first "元". For "120.5元" this sends "120.5"; text
				// without "元" is sent whole.
				intent.putExtra("money", money_tv.getText().toString().split("元")[0]);
				startActivityForResult(intent, TX_CODE);
				break;
			}
		}
	}

	/**
	 * Resets cur_month to the current month on either tab but leaves the week fields untouched.
	 * The weekly label therefore shows the week last computed.
	 */
	private void setViewState(int index)
	{

		if (index == 1)
		{
			cur_month = getCurrentMonth();
			zhye_tv.setSelected(true);
			gzsr_tv.setSelected(false);
			zhye_img.setVisibility(View.VISIBLE);
			gzsr_img.setVisibility(View.INVISIBLE);
			zhye_layout.setVisibility(View.VISIBLE);
			gzsr_layout.setVisibility(View.GONE);
			changetype_btn.setVisibility(View.GONE);
			title_tv.setText(getResources().getString(R.string.jobpay_manger_dqye));
			date_tv.setText(getCurrentMonth());
		}
		else if (index == 2)
		{
			cur_month = getCurrentMonth();
			zhye_tv.setSelected(false);
			gzsr_tv.setSelected(true);
			zhye_img.setVisibility(View.INVISIBLE);
			gzsr_img.setVisibility(View.VISIBLE);
			zhye_layout.setVisibility(View.GONE);
			gzsr_layout.setVisibility(View.VISIBLE);
			changetype_btn.setVisibility(View.VISIBLE);
			if (type == 0)
			{
				title_tv.setText(getResources().getString(R.string.jobpay_manger_dysr));
				date_tv.setText(cur_month + "-01~" + getMonthLastDay());
			}
			else if (type == 1)
			{
				title_tv.setText(getResources().getString(R.string.jobpay_manger_dzsr));
				date_tv.setText(cur_firstday + "~" + cur_lastday);
			}
		}
	}

	/**
	 * Builds the POST parameters from the current tab and period. The reply arrives asynchronously
	 * in onResponse under GETZHYE or GETGZSR. The estimate call always sends type as "0" or "1",
	 * plus either the week bounds or the month.
	 */
	private void getData()
	{
		HashMap<String, String> params = new HashMap<String, String>();
		if (view_index == 1)
		{
			params.put("whichMonth", cur_month);
			OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/getUserBalanceOfMonth", this, GETZHYE,
					params);

		}
		else if (view_index == 2)
		{
			params.put("type", type + "");
			if (type == 1)
			{
				params.put("beginWeek", cur_firstday);
				params.put("lastWeek", cur_lastday);
			}
			else
			{
				params.put("date", cur_month);
			}
			OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/estimate", this, GETGZSR, params);
		}
	}

	/**
	 * Walks back one day at a time from today to Monday. On a Wednesday this takes two steps; on a
	 * Monday it returns today.
	 */
	private String getFirstDay()
	{
		calendar.setTime(new Date());
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY)
		{
			calendar.add(Calendar.DATE, -1);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(df.format(calendar.getTime()));
		return df.format(calendar.getTime());
	}

	/**
	 * Parses the stored Monday and subtracts one week. If parsing fails, the stack trace is
	 * printed and the result is whatever date the calendar last held.
	 */
	private String getLastFirstDay()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			calendar.setTime(df.parse(cur_firstday));
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			System.out.println(df.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return df.format(calendar.getTime());
	}

	/**
	 * Same as getLastFirstDay, applied to the Sunday end of the week.
	 */
	private String getLastLastDay()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			calendar.setTime(df.parse(cur_lastday));
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
			System.out.println(df.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return df.format(calendar.getTime());
	}

	/**
	 * Adds one week to the stored Monday; a week that crosses a year end rolls into the next year
	 * through Calendar.add.
	 */
	private String getNextFirstDay()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			calendar.setTime(df.parse(cur_firstday));
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			System.out.println(df.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return df.format(calendar.getTime());
	}

	/**
	 * Adds one week to the stored Sunday, keeping it six days after the Monday that
	 * getNextFirstDay gives.
	 */
	private String getNextLastDay()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			calendar.setTime(df.parse(cur_lastday));
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
			System.out.println(df.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return df.format(calendar.getTime());
	}

	/**
	 * Walks forward from today to Sunday, so the week runs Monday to Sunday. On a Sunday it
	 * returns today.
	 */
	private String getLastDay()
	{
		calendar.setTime(new Date());
		while (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
		{
			calendar.add(Calendar.DATE, 1);
		}
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(df.format(calendar.getTime()));
		return df.format(calendar.getTime());
	}

	private String getCurrentDay()
	{
		calendar.setTime(new Date());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		System.out.println(df.format(calendar.getTime()));
		return df.format(calendar.getTime());
	}

	/**
	 * Returns today's "yyyy-MM", for example "2019-03"-style text, which getData sends as
	 * whichMonth or date.
	 */
	private String getCurrentMonth()
	{
		calendar.setTime(new Date());
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");

		System.out.println(df.format(calendar.getTime()));
		return df.format(calendar.getTime());
	}

	/**
	 * Takes the first of cur_month, adds one month, then subtracts one day. For a February this
	 * lands on the last day of February, 28 or 29 by year.
	 */
	private String getMonthLastDay()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			calendar.setTime(df.parse(cur_month + "-01"));
			calendar.add(Calendar.MONTH, 1);
			calendar.add(Calendar.DATE, -1);
			SimpleDateFormat df2 = new SimpleDateFormat("yyyy-MM-dd");
			System.out.println(df2.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return df.format(calendar.getTime());
	}

	/**
	 * Parses cur_month to its first day and subtracts a month; January rolls back to December of
	 * the previous year.
	 */
	private String getLastMonth()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try
		{
			calendar.setTime(df.parse(cur_month));
			calendar.add(Calendar.MONTH, -1);
			System.out.println(df.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return df.format(calendar.getTime());
	}

	/**
	 * Adds one month to cur_month; December rolls forward to January of the next year.
	 */
	private String getNextMonth()
	{
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM");
		try
		{
			calendar.setTime(df.parse(cur_month));
			calendar.add(Calendar.MONTH, 1);
			System.out.println(df.format(calendar.getTime()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return df.format(calendar.getTime());
	}

	@Override
	public void onError(Request request, Exception e, int id)
	{

	}

	/**
	 * Dispatches on the request id given to postAsyn. Each branch treats an empty body, or a
	 * status.succeed other than "1", as a failure shown by toast, and a JSON parse error also
	 * shows a toast.
	 */
	@Override
	public void onResponse(Object response, int id)
	{
		switch (id)
		{
		case GETZHYE:
			if (response != null)
			{
				String result = response.toString();
				Log.i("tag", "JobPayManagerActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result))
				{
					ApplicationContext.showToast("请求失败！");
				}
				else
				{
					try
					{
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String succeed = status.getString("succeed");
						if (succeed.equals("1"))
						{
							JSONObject data = json.optJSONObject("data");
							String currentBalance = data.optString("currentBalance");
							String beforeMonthBalance = data.optString("beforeMonthBalance");
							// The server may send an absent value or the literal text "null"; both
							// are shown as 0 so the label never reads "null元".
							if (currentBalance.equals("") || currentBalance.equals("null"))
								currentBalance = "0";
							if (beforeMonthBalance.equals("") || beforeMonthBalance.equals("null"))
								beforeMonthBalance = "0";
							money_tv.setText(currentBalance + "元");
							lastmontye_tv.setText(beforeMonthBalance + "元");
							ArrayList<SZDetailEntity> ye_list = new ArrayList<SZDetailEntity>();
							// Each list (paid, then delayed orders) starts with one entry that has only its
							// type set, so the list is never empty.
							for (String name : new String[] { "paidOrders", "delayPayOrders" })
							{
								JSONArray orders = data.optJSONArray(name);
								SZDetailEntity header = new SZDetailEntity();
								header.setType(name);
								ye_list.add(header);
								for (int i = 0; i < orders.length(); i++)
								{
									JSONObject itemjson = orders.optJSONObject(i);
									SZDetailEntity entity = new SZDetailEntity();
									entity.setType(name);
									entity.setContent(itemjson.optString("content"));
									entity.setDate(itemjson.optString("date"));
									entity.setId(itemjson.optString("id"));
									entity.setMoney(itemjson.optString("money"));
									entity.setMsgtype(itemjson.optString("type"));
									ye_list.add(entity);
								}
							}
							showZHYE(ye_list);
						}
						else
						{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						ApplicationContext.showToast("请求失败！");
					}
				}
			}
			break;
		case GETGZSR:
			if (response != null)
			{
				String result = response.toString();
				Log.i("tag", "JobPayManagerActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result))
				{
					ApplicationContext.showToast("请求失败！");
				}
				else
				{
					try
					{
						JSONObject json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String succeed = status.getString("succeed");
						if (succeed.equals("1"))
						{
							JSONObject data = json.optJSONObject("data");
							// In tab 2, money_tv holds the period's total; the withdrawal button
							// still reads money_tv, so it sends this total when tab 2 is showing.
							String money = data.optString("totalMoney");
							money_tv.setText(money + "元");
							JSONObject statistics = data.optJSONObject("statisticsList");
							ArrayList<JobPayGZSREntity> jobpay_list = new ArrayList<JobPayGZSREntity>();
							// When statisticsList is missing, an empty list is still shown, which
							// clears any rows from the previous period.
							if (statistics != null)
							{
								// Every key of statisticsList maps to an array, and all arrays are
								// flattened into one list in the key order given by the
								// JSONObject. The keys themselves are not stored in the entities.
								Iterator<String> it = statistics.keys();
								while (it.hasNext())
								{
									String key = it.next();
									JSONArray array = statistics.optJSONArray(key);
									for (int i = 0; i < array.length(); i++)
									{
										JSONObject itemjson = array.optJSONObject(i);
										JobPayGZSREntity entity = new JobPayGZSREntity();
										entity.setContractSn(itemjson.optString("contractSn"));
										entity.setPaidTotalMoney(itemjson.optString("paidTotalMoney"));
										entity.setStatisticsDate(itemjson.optString("statisticsDate"));
										entity.setUnPaidTotalMoney(itemjson.optString("unPaidTotalMoney"));
										entity.setContractId(itemjson.optString("contractId"));
										entity.setStoreName(itemjson.optString("storeName"));
										jobpay_list.add(entity);
									}
								}
							}
							showGZSR(jobpay_list);
						}
						else
						{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						ApplicationContext.showToast("请求失败！");
					}
				}
			}
			break;
		}
	}

	/**
	 * A new adapter is created on each response instead of updating the old one, so the list
	 * always shows exactly the latest result.
	 */
	private void showGZSR(ArrayList<JobPayGZSREntity> gzsr_list)
	{
		GZSRAdapter adapter = new GZSRAdapter(this, gzsr_list);
		gzsr_listview.setAdapter(adapter);
	}

	private void showZHYE(ArrayList<SZDetailEntity> ye_list)
	{
		ZHYEAdapter adapter = new ZHYEAdapter(this, ye_list);
		zhye_listview.setAdapter(adapter);
	}

	/**
	 * On RESULT_OK from the TX_CODE screen, getData reloads the current tab and period so the
	 * balance reflects the withdrawal; a cancelled return leaves the screen as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case TX_CODE:
			if (resultCode == RESULT_OK)
			{
				getData();
			}
			break;

		default:
			break;
		}
	}
}
