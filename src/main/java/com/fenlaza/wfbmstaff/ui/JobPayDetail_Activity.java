/*
 * Loads and shows the payroll detail of one work order, and lets the user agree to or refuse it.
 * onCreate reads the order id, status and order type from the Intent. initView binds the views and
 * calls getData, which posts to payrollDetail with this activity as the callback. onResponse
 * routes each reply by request id. A detail reply is passed to showView for the header and money
 * rows, and to showRecord for one inflated row per work record. The agree and refuse buttons post
 * to agreePayroll; on success the activity returns RESULT_OK and closes. The status field is sent
 * with the detail request, may then be replaced by the server's value, and that value decides
 * which rows and buttons are visible.
 */
package com.fenlaza.wfbmstaff.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.WorkRecordEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needed because showRecord inflates each record row with a null parent.
 */
@SuppressLint("InflateParams")
public class JobPayDetail_Activity extends Activity implements OnClickListener,ResultCallback{
	
	LinearLayout work_listview;
	TextView name_tv,number_tv;//门店名，订单号
	TextView cycletime_toast_tv,cycletime_tv;//计薪周期
	ImageView head_iv;//头像
	TextView totalmoney_toast_tv,totalmoney_tv;//计时工资标题，总金额
	TextView totaltime_tv,signprice_tv;//计薪总时长，签约单价
	TextView realymoney_tv;//实发实付
	LinearLayout realymoney_layout,poundage_layout,
	receivemoney_layout,zfdate_layout, timespace_layout,totaltime_layout;
	TextView poundage_tv,receivemony_tv,signtime_tv,zfdate_tv;//手续费，实收工资，计薪时间
	LinearLayout laststep_btn;//返回
	Button agree_btn,refuse_btn;//同意，拒绝
	LinearLayout btn_layout;
	LayoutInflater inflater;
	/**
	 * ordertype must be present in the Intent, since showView and showRecord call equals on it;
	 * "0" shows a price per hour and "1" a price per day.
	 */
	String orderid,status,ordertype;
	/**
	 * AGREE and REFUSE are both the request id and the status value sent to agreePayroll, so
	 * changing them changes what the server receives; GETDATA must differ from both so onResponse
	 * can tell the replies apart.
	 */
	final int GETDATA=2,AGREE=0,REFUSE=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Translucent bars and light status-bar text are set up only when the system tag is not
		// "sys_emui".
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			// From Android 6.0 the light flag makes status-bar icons dark; on older versions the
			// MIUI helper runs only if the Flyme helper returns false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// android6.0以后可以对状态栏文字颜色和图标进行修改

				getWindow().getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

			} else {

				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}
		setContentView(R.layout.jobpaydetail_layout);
		// Kept for showRecord, which inflates one row per work record.
		inflater=LayoutInflater.from(this);
		Intent intent=getIntent();
		orderid=intent.getStringExtra("id");
		status=intent.getStringExtra("status");
		ordertype=intent.getStringExtra("ordertype");
		// initView ends by calling getData, so the detail request starts as soon as the activity
		// is created.
		initView();
	}
	
	private void initView() {
		head_iv=(ImageView) findViewById(R.id.payrolldetail_head_iv);
		name_tv=(TextView) findViewById(R.id.payrolldetail_name_tv);
		number_tv=(TextView) findViewById(R.id.payrolldetail_number_tv);
		cycletime_toast_tv=(TextView) findViewById(R.id.payrolldetail_cycletime_toast_tv);
		cycletime_tv=(TextView) findViewById(R.id.payrolldetail_cycletime_tv);
		totalmoney_tv=(TextView) findViewById(R.id.payrolldetail_totalmoney_tv);
		totaltime_tv=(TextView) findViewById(R.id.payrolldetail_totaltime_tv);
		signprice_tv=(TextView) findViewById(R.id.payrolldetail_signprice_tv);
		realymoney_tv=(TextView) findViewById(R.id.payrolldetail_realymoney_tv);
		totaltime_layout=(LinearLayout) findViewById(R.id.payrolldetail_totaltime_layout);
		realymoney_layout=(LinearLayout) findViewById(R.id.payrolldetail_realymoney_layout);
		agree_btn=(Button) findViewById(R.id.payrolldetail_agree_btn);
		refuse_btn=(Button) findViewById(R.id.payrolldetail_notagree_btn);
		agree_btn.setOnClickListener(this);
		refuse_btn.setOnClickListener(this);
		btn_layout=(LinearLayout) findViewById(R.id.payrolldetail_btn_layout);
		work_listview=(LinearLayout) findViewById(R.id.payrolldetail_record_listview);
		laststep_btn=(LinearLayout) findViewById(R.id.last_step_btn);
		poundage_layout=(LinearLayout) findViewById(R.id.payrolldetail_poundage_layout);
		receivemoney_layout=(LinearLayout) findViewById(R.id.payrolldetail_receivemoney_layout);
		zfdate_layout=(LinearLayout) findViewById(R.id.payrolldetail_zfdate_layout);
		poundage_tv=(TextView) findViewById(R.id.payrolldetail_poundage_tv);
		receivemony_tv=(TextView) findViewById(R.id.payrolldetail_receivemoney_tv);
		totalmoney_toast_tv=(TextView) findViewById(R.id.payrolldetail_totalmoney_toast_tv);
		signtime_tv=(TextView) findViewById(R.id.payrolldetail_signtime_tv);
		zfdate_tv=(TextView) findViewById(R.id.payrolldetail_zfdate_tv);
		timespace_layout=(LinearLayout) findViewById(R.id.jobpaydetail_signtimespace_layout);
		// Runs after every view is bound, because the reply handler writes into these fields.
		getData();
	}
	
	private void getData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderid);
		params.put("status", status);
		// The reply comes back through onResponse with requestId GETDATA.
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/payrollDetail", this, GETDATA, params);
	}
	
	private void agreeorrefuse(int type){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderid);
		// Sends "0" for agree or "1" for refuse, and the same number is used as the request id.
		params.put("status", type+"");
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/agreePayroll", this, type, params);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.payrolldetail_agree_btn:
				agreeorrefuse(AGREE);
				break;
			case R.id.payrolldetail_notagree_btn:
				agreeorrefuse(REFUSE);
				break;
			case R.id.last_step_btn:
				finish();
				break;
		}
	}

	@Override
	public void onError(Request request, Exception e, int requestId) {
	}

	@Override
	public void onResponse(Object response, int requestId) {
		String result;
		switch (requestId) {
		case AGREE:
		case REFUSE:
			if (response != null) {
				result = response.toString();
				Log.i("tag", "JobPayDetailActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					ApplicationContext.showToast("请求失败！");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					// This local JSONObject hides the status field; the field is not changed here.
					JSONObject status = json.getJSONObject("status");
					if (status.getString("succeed").equals("1")) {
						ApplicationContext.showToast("保存成功");
						// RESULT_OK tells the calling screen that the payroll was agreed or
						// refused.
						this.setResult(RESULT_OK);
						finish();
						return;
					} else {
						ApplicationContext.showToast(status.optString("error_desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApplicationContext.showToast("请求失败！");
				}
			}
			break;
		case GETDATA:
			if (response != null) {
				result = response.toString();
				Log.i("tag", "JobPayDetailActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					ApplicationContext.showToast("请求失败！");
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					JSONObject status = json.getJSONObject("status");
					if (status.getString("succeed").equals("1")) {
						JSONObject data = json.getJSONObject("data");
						// optJSONArray gives null when workRecord is missing or not an array;
						// showRecord returns early on null.
						JSONArray record_array=data.optJSONArray("workRecord");
						showView(data);
						showRecord(record_array);
					} else {
						ApplicationContext.showToast(status.optString("error_desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ApplicationContext.showToast("请求失败！");
				}
			}
			break;
		}
	}
	
	private void showView(JSONObject data){
		String ordersn=data.optString("ordersn");//订单号
		String storeid=data.optString("storeid");//门店id
		// The field is replaced only when the reply has a status key; otherwise the value from the
		// Intent still controls the visibility checks below.
		if (data.has("status")) {//0-未开工，1-未收工，2-已收工，3-已对账，4-已佣金对账，5-已完工待付款 6-完工拒绝，7-已完工
			status=data.optString("status");
		}
		String billtime=data.optString("billtime");//打款日期
		String totalmoney=data.optString("totalmoney");//总金额
		String storename=data.optString("storename");//门店名
		String storelogo=data.optString("storelogo");//门店logo
		String total_time=data.optString("total_time");//总时长
		String qianyue_price=data.optString("qianyue_price");//签约单价
		String startdatetime=data.optString("workStartDate");//工作开始日期
		String enddatetime=data.optString("workEndDate");//工作结束日期
		String cyclestarttime=data.optString("cyclestarttime");//计薪周期开始日期
		String cycleenddatetime=data.optString("predictbilldate");//计薪周期结束日期
		String salary=data.optString("factmoney");//实发实付可能为空
		String isReturn=data.optString("isReturn");//是否已退还手续费
		String receivedMoney=data.optString("receivedMoney");//实收工资
		String poundage=data.optString("poundage");//手续费
		String starttime=data.optString("workStartTime");//工作时间
		String endtime=data.optString("workendtime");
		String contractstartdatetime=data.optString("contractstartdatetime");//签约开始日期
		String contractenddatetime=data.optString("contractenddatetime");//签约结束日期
		// Drops the part after the last colon, for example "08:30:00" becomes "08:30"; a value
		// with one colon such as "08:30" would become "08".
		if (starttime.contains(":")) {
			starttime=starttime.substring(0, starttime.lastIndexOf(":"));
		}
		if (endtime.contains(":")) {
			endtime=endtime.substring(0, endtime.lastIndexOf(":"));
		}
		name_tv.setText(storename);
		Glide.with(getBaseContext())
		.load(MainConfig.imageUrl +storelogo)
		.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
		.error(R.drawable.defult_head_img)
		.into(head_iv);
		number_tv.setText(ordersn);
		// Other ordertype values leave the label, the price and the row visibility as the layout
		// defines them.
		if (ordertype.equals("0")) {
			cycletime_toast_tv.setText("账单周期");
			totaltime_layout.setVisibility(View.VISIBLE);
			timespace_layout.setVisibility(View.VISIBLE);
			cycletime_tv.setText(cyclestarttime+"~"+cycleenddatetime);
			signprice_tv.setText(qianyue_price+"元/小时");
		}else if(ordertype.equals("1")){
			cycletime_toast_tv.setText("签约日期");
			totaltime_layout.setVisibility(View.GONE);
			timespace_layout.setVisibility(View.GONE);
			cycletime_tv.setText(contractstartdatetime+"~"+contractenddatetime);
			signprice_tv.setText(qianyue_price+"元/天");
		}
		// Statuses "0" and "1" hide the actual-pay row; any other status shows it with factmoney.
		if (status.equals("0")||status.equals("1")) {
			realymoney_layout.setVisibility(View.GONE);
		}else{
			realymoney_layout.setVisibility(View.VISIBLE);
			realymoney_tv.setText(salary);
		}
		signtime_tv.setText(starttime+"~"+endtime);
		totalmoney_tv.setText(totalmoney+"元");
		totaltime_tv.setText(total_time+"小时");
		// This block runs after the one above and sets the final visibility. Every status other
		// than "0" and "1" shows actual pay, and only "5" also shows the fee, the received amount
		// and the payment date.
		if (status.equals("0")||status.equals("1")) {
			totalmoney_toast_tv.setText("计时工资");
			realymoney_layout.setVisibility(View.GONE);
			poundage_layout.setVisibility(View.GONE);
			receivemoney_layout.setVisibility(View.GONE);
			zfdate_layout.setVisibility(View.GONE);
		}else{
			totalmoney_toast_tv.setText("计时工资");
			realymoney_layout.setVisibility(View.VISIBLE);
			realymoney_tv.setText(salary);
			poundage_layout.setVisibility(View.GONE);
			receivemoney_layout.setVisibility(View.GONE);
			zfdate_layout.setVisibility(View.GONE);
			if (status.equals("5")) {
				poundage_layout.setVisibility(View.VISIBLE);
				receivemoney_layout.setVisibility(View.VISIBLE);
				zfdate_layout.setVisibility(View.VISIBLE);
				// An empty fee is shown as "0"; isReturn "1" marks the fee as returned, and any
				// other value marks it as not returned.
				if (ApplicationContext.isEmpty(poundage)) {
					poundage="0";
				}
				if (isReturn.equals("1")) {
					poundage_tv.setText(poundage+"元  已返还");
				}else{
					poundage_tv.setText(poundage+"元  未返还");
				}
				receivemony_tv.setText(receivedMoney+"元");
				// Keeps only the text before the first space, so "A B" shows as "A"; a value
				// without a space is shown whole.
				if (billtime.contains(" ")) {
					zfdate_tv.setText(billtime.split(" ")[0]);
				}else{
					zfdate_tv.setText(billtime);
				}
				
			}
		}
		// The agree and refuse buttons appear only for status "7".
		if (status.equals("7")) {
			btn_layout.setVisibility(View.VISIBLE);
		}else{
			btn_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the record list: one inflated row per JSON entry, added in array order to the
	 * work_listview container.
	 */
	private void showRecord(JSONArray record_array){
		if (record_array==null) {
			return;
		}
		// Clears rows from an earlier call so that a second reply does not duplicate the list.
		if (work_listview!=null&&work_listview.getChildCount()!=0) {
			work_listview.removeAllViews();
		}
		ArrayList<WorkRecordEntity> record_list;
		record_list=new ArrayList<>();
		for(int i=0;i<record_array.length();i++){
			WorkRecordEntity entity=new WorkRecordEntity();
			JSONObject itemjson=record_array.optJSONObject(i);
			entity.setRemarks(itemjson.optString("remarks"));//备注
			entity.setTimeIncreaseOrDecrease(itemjson.optString("timeIncreaseOrDecrease"));//加减时
			Log.i("tag", "type = "+itemjson.optString("type"));
			entity.setType(itemjson.optString("type"));//工作类型，0工作，1旷工，2休息
			entity.setWorkDate(itemjson.optString("workDate"));//工作日期
			entity.setWorkTime(itemjson.optString("workTime"));//工作实时
			entity.setTotalMoney(itemjson.optString("totalMoney"));//总金额
			String workStartTime=itemjson.optString("workStartTime");//工作开始时间
			entity.setBelate(itemjson.optString("belate"));//belate、beleaveearly、havemar、other 1是
			// optInt falls back to 0 when the key is missing or not numeric, so other becomes "0"
			// in that case.
			entity.setOther(itemjson.optInt("other", 0)+"");
			entity.setBeleaveearly(itemjson.optString("beleaveearly"));
			entity.setHavemar(itemjson.optString("havemar"));
			entity.setStatus(itemjson.optString("status"));
			if (workStartTime.contains(":")) {
				workStartTime=workStartTime.substring(0, workStartTime.lastIndexOf(":"));
			}
			String workendtime=itemjson.optString("workendtime");
			if (workendtime.contains(":")) {
				workendtime=workendtime.substring(0, workendtime.lastIndexOf(":"));
			}
			entity.setWorkStartTime(workStartTime);//工作开始时间
			entity.setWorkEndTime(workendtime);//工作结束时间
			record_list.add(entity);
			// With a null parent the row's root layout params are ignored, so width and margin are
			// set at addView below.
			View itemview=inflater.inflate(R.layout.payrollrecord_item_layout, null);
			TextView worktime_tv,payroll_tv,addtime_tv,workstatus_tv,desc_tv,date_tv,timespace_tv,nodata_tv,shottime_tv;
			worktime_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_realyworktime_tv);
			payroll_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_realypayroll_tv);
			addtime_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_addworktime_tv);
			workstatus_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_workstatus_tv);
			desc_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_workdes_tv);
			date_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_worktime_tv);
			timespace_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_timespace_tv);
			nodata_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_notwork_tv);
			LinearLayout detail_layout,timespace_layout,addworktime_layout,realywork_layout,shottime_layout;
			detail_layout=(LinearLayout) itemview.findViewById(R.id.payrollrecord_item_detail_layout);
			timespace_layout=(LinearLayout) itemview.findViewById(R.id.payroll_record_timespace_layout);
			addworktime_layout=(LinearLayout) itemview.findViewById(R.id.payrollrecord_addworktime_layout);
			realywork_layout=(LinearLayout) itemview.findViewById(R.id.payrollrecord_realyworktime_layout);
			shottime_layout=(LinearLayout) itemview.findViewById(R.id.payroll_record_shottime_layout);
			shottime_tv=(TextView) itemview.findViewById(R.id.payrollrecord_item_shottime_tv);
			// A per-day order hides the time-span, extra-time and actual-work rows and shows the
			// work date in the shot-time row; a per-hour order does the opposite.
			if (ordertype.equals("1")) {
				timespace_layout.setVisibility(View.GONE);
				addworktime_layout.setVisibility(View.GONE);
				realywork_layout.setVisibility(View.GONE);
				shottime_layout.setVisibility(View.VISIBLE);
				shottime_tv.setText(entity.getWorkDate());
			}else if (ordertype.equals("0")) {
				timespace_layout.setVisibility(View.VISIBLE);
				addworktime_layout.setVisibility(View.VISIBLE);
				realywork_layout.setVisibility(View.VISIBLE);
				shottime_layout.setVisibility(View.GONE);
			}
			Log.i("tag", "type = "+itemjson.optString("type"));
			// Full detail is shown only for a work day (type "0") whose status is "2"; every other
			// record shows a one-line notice.
			if (entity.getType().equals("0")&&entity.getStatus().equals("2")) {
				date_tv.setText(entity.getWorkDate());
				payroll_tv.setText(entity.getTotalMoney()+"元");
				desc_tv.setText(entity.getRemarks());
				worktime_tv.setText(entity.getWorkTime());
				addtime_tv.setText(entity.getTimeIncreaseOrDecrease());
				String late=entity.getBelate();
				String early=entity.getBeleaveearly();
				String mark=entity.getHavemar();
				String other=entity.getOther();
				String strstatus="";
				// Each flag equal to "1" adds a label. For example, late "1" and havemar "1" build
				// "迟到，有损毁，", and the trailing comma is removed to give "迟到，有损毁". The other label
				// has no comma, so nothing is cut when it is last, and no flags at all gives "正常".
				if (late.equals("1")) {
					strstatus="迟到，";
				}
				if (early.equals("1")) {
					strstatus+="早退，";
				}
				if (mark.equals("1")) {
					strstatus+="有损毁，";
				}
				if (other.equals("1")) {
					strstatus+="其它";
				}
				if (strstatus.equals("")) {
					strstatus="正常";
				}else if (strstatus.endsWith("，")) {
					strstatus=strstatus.substring(0, strstatus.length()-1);
				}
				workstatus_tv.setText(strstatus);
				timespace_tv.setText(entity.getWorkStartTime()+"~"+entity.getWorkEndTime());
			}else {
				date_tv.setText(entity.getWorkDate());
				timespace_tv.setText(entity.getWorkStartTime()+"~"+entity.getWorkEndTime());
				detail_layout.setVisibility(View.GONE);
				nodata_tv.setVisibility(View.VISIBLE);
				if (entity.getType().equals("1")) {
					nodata_tv.setText("今日旷工");
				}else if (entity.getType().equals("2")) {
					nodata_tv.setText("今日休息");
				}else if (entity.getType().equals("0")&&entity.getStatus().equals("0")) {
					nodata_tv.setText("今日未开工");
				}else if (entity.getType().equals("0")&&entity.getStatus().equals("1")) {
					nodata_tv.setText("今日未收工");
				}
			}
			// Each row fills the width, and a top margin from the dimension resource separates it
			// from the row above.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin=getResources().getDimensionPixelSize(R.dimen.frag_payroll_item_topmargin_height);
			work_listview.addView(itemview,params);
		}
	}
}
