/*
 * Shows the details of one signed work contract and lets the user either end it or go on to rate
 * the store. onCreate reads the extras hasend, sign_id, sign_sn and name; initView binds the views
 * and calls getData, which posts the contract number to one of two endpoints depending on hasend.
 * Both replies come back through onResponse and are told apart by the GETDETAIL or UNSIGN index. A
 * successful detail reply goes to showView, which fills the fields, keeps store_id and store_logo,
 * and for ended contracts builds evaluation rows through showEmployerevaluate. The rate button and
 * a successful rescind both open Usign_Comment_Activity with those store values, so those values
 * only hold data once the detail reply has been shown.
 */
package com.fenlaza.wfbmstaff.ui;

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
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.model.UsersCommend;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySignDetail_Activity extends Activity implements OnClickListener, ResultCallback{
	LinearLayout back_btn;
	TextView title_tv;
	TextView starttime_tv;
	TextView endtime_tv;
	TextView worktype_tv;
	LinearLayout des_layout;
	TextView timespace_tv;
	TextView price_tv;
	TextView cycle_tv;
	TextView des_tv;
	
	LinearLayout timespace_layout;
	LinearLayout cycle_layout;
	/**
	 * Set only by showView from the reply's "worktype", so it stays 0 until the detail reply
	 * arrives.
	 */
	int longorshort = 0;//0长期，1非长期
	/**
	 * Set from the detail reply and sent as the "worktype" extra when the store info row is
	 * tapped; it is null until then.
	 */
	String workcategory;//工作类别
	
	TextView sign_number_tv;//签约编号
	TextView sign_totalworktime_tv;//累计工作时长
	/**
	 * Sent as "contractId" when the contract is ended, while sign_sn is sent as "contractsn" when
	 * the detail is fetched.
	 */
	String sign_id = "";//签约ID
	String sign_sn = "";//签约编号
	String name = "";//标题
	
	ImageView head_iv;
	Button unsign_btn;
	Button pj_btn;
	LinearLayout nopj_layout;
	LinearLayout pj_listview;
	
	RelativeLayout info_layout;
	
	/**
	 * Request tags: getData and unsign pass these to postAsyn, and onResponse switches on them to
	 * pick the handler.
	 */
	final int GETDETAIL = 1;
	final int UNSIGN = 2;
	/**
	 * Filled from the detail reply's "storeid" and "headimg"; until then both stay empty, and the
	 * screens opened from onClick get empty values.
	 */
	String store_id = "";	//该商家的店铺id
	String store_logo = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status-bar styling is skipped entirely when the system name is "sys_emui". Because the M
		// check is separate from the KitKat check, devices below KitKat still reach the Flyme/MIUI
		// helper calls in the else branch.
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow()
						.addFlags(
								WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// 全屏并且改变状态栏字体颜色
				getWindow()
						.getDecorView()
						.setSystemUiVisibility(
								View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
										| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else {
				// android 4.4以上可以使用沉浸式
				// 魅族
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					// 小米
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
				}
			}
		}
		setContentView(R.layout.mysign_detail_layout);
		// Kept in a field because showEmployerevaluate inflates one evaluation row per entry with
		// it.
		inflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		// Read before initView, because initView calls getData, and getData uses hasend to choose
		// the endpoint.
		hasend = intent.getIntExtra("hasend", 0);
		Log.i("tag", "longorshot = "+longorshort);
		sign_id = intent.getStringExtra("sign_id");
		sign_sn = intent.getStringExtra("sign_sn");
		name = intent.getStringExtra("name");
		initView();
	}
	
	private void initView(){
		back_btn = (LinearLayout) findViewById(R.id.back_btn);
		title_tv = (TextView) findViewById(R.id.mywork_detail_title_tv);
		starttime_tv = (TextView) findViewById(R.id.mywork_detail_starttime_tv);
		endtime_tv = (TextView) findViewById(R.id.mywork_detail_endtime_tv);
		worktype_tv = (TextView) findViewById(R.id.mywork_detail_worktype_tv);
		timespace_tv = (TextView) findViewById(R.id.mywork_detail_timespace_tv);
		price_tv = (TextView) findViewById(R.id.mywork_detail_price_tv);
		cycle_tv = (TextView) findViewById(R.id.mywork_detail_cycle_tv);
		des_tv = (TextView) findViewById(R.id.mywork_detail_des_tv);
		sign_number_tv = (TextView) findViewById(R.id.mysign_number_tv);
		sign_totalworktime_tv = (TextView) findViewById(R.id.mysign_totalworktime_tv);
		head_iv = (ImageView) findViewById(R.id.mysign_detail_head_iv);
		des_layout = (LinearLayout) findViewById(R.id.mywork_detail_des_layout);
		timespace_layout = (LinearLayout) findViewById(R.id.mysign_detail_timespace_layout);
		cycle_layout = (LinearLayout) findViewById(R.id.mysign_detail_cycle_layout);
		unsign_btn = (Button) findViewById(R.id.mysign_detail_unsign_btn);
		pj_btn = (Button) findViewById(R.id.mysign_detail_pj_btn);
		
		nopj_layout = (LinearLayout) findViewById(R.id.mysign_detail_nopj_layout);
		pj_listview = (LinearLayout) findViewById(R.id.mysign_detail_pj_listview);
		
		info_layout = (RelativeLayout) findViewById(R.id.mysign_detail_info_layout);
		
		back_btn.setOnClickListener(this);
		unsign_btn.setOnClickListener(this);
		pj_btn.setOnClickListener(this);
		info_layout.setOnClickListener(this);
		
		title_tv.setText(name);
		getData();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id, because one listener is registered for the back button, the
		// store info row, the rescind button and the rate button.
		switch (v.getId()) {
		case R.id.back_btn:
			// RESULT_OK is set before finishing, so the caller is told on every exit through the
			// buttons. The system back key does not go through this path.
			MySignDetail_Activity.this.setResult(RESULT_OK);
			MySignDetail_Activity.this.finish();
			break;
		case R.id.mysign_detail_info_layout:
			Intent intent = new Intent(MySignDetail_Activity.this, EntDetailActivity.class);
			intent.putExtra("id", store_id);
			intent.putExtra("worktype", workcategory);
			intent.putExtra("fromsign", true);
			startActivity(intent);
			break;
		case R.id.mysign_detail_unsign_btn:
			unsign();
			break;
		case R.id.mysign_detail_pj_btn:
			// Does the same as a successful rescind in onResponse: it opens the comment screen
			// with the store values and then closes this screen.
			Intent commentIntent = new Intent(MySignDetail_Activity.this, Usign_Comment_Activity.class);
			commentIntent.putExtra("store_id", store_id);
			commentIntent.putExtra("store_name", name);
			commentIntent.putExtra("store_logo", store_logo);
			startActivity(commentIntent);
			MySignDetail_Activity.this.setResult(RESULT_OK);
			MySignDetail_Activity.this.finish();
			break;
		}
	}
	/**
	 * 0 means the contract is still running. Any other value selects the termination endpoint,
	 * hides the rescind button and enables the evaluation section in showView.
	 */
	int hasend = 0;//该签约是否已结束的标记
	
	private void getData(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contractsn", sign_sn);
		// An ongoing contract is fetched from userExerciseInfo and an ended one from
		// userTerminationInfo. Both replies carry the GETDETAIL tag, so showView handles both
		// shapes.
		if(hasend == 0){
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UsersCenter/userExerciseInfo", MySignDetail_Activity.this, GETDETAIL, params);
		}else{
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UsersCenter/userTerminationInfo", MySignDetail_Activity.this, GETDETAIL, params);
		}
		
	}
	
	private void unsign(){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contractId", sign_id);
		// The result arrives asynchronously in onResponse under the UNSIGN tag. No confirmation is
		// asked before the request is sent.
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"UsersCenter/rescindContract", MySignDetail_Activity.this, UNSIGN, params);
	}

	@Override
	public void onError(Request request, Exception e, int index) {
		
	}

	@Override
	public void onResponse(Object response, int index) {
		JSONObject json;
		JSONObject status;
		switch (index) {
		case GETDETAIL:
			// A null response does nothing and shows no toast. A missing "status" or "succeed" key,
			// or a missing "data" object, throws JSONException and shows the failure toast.
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "MyWorkDetail onresponse  result= "+result);
				// A reply that arrives after the screen was left is dropped, since showView would
				// start an image load on a destroyed activity.
				if(isFinishing()){
					break;
				}
				if(!TextUtils.isEmpty(result)){
					try {
						json = new JSONObject(result);
						status = json.getJSONObject("status");
						if(status.getString("succeed").equals("1")){
							showView(json.getJSONObject("data"));
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ApplicationContext.showToast("获取失败！");
					}
				}else{
					ApplicationContext.showToast("获取失败！");
				}
			}
			break;
		case UNSIGN:
			// A null response does nothing here either. This branch has no isFinishing check, so a
			// late success still starts the comment screen.
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "MyWorkDetail onresponse  result= "+result);
				if(!TextUtils.isEmpty(result)){
					try {
						json = new JSONObject(result);
						status = json.getJSONObject("status");
						// "succeed" is compared as the string "1". Any other value shows the
						// server's error_desc, which becomes an empty toast when that key is
						// absent.
						if(status.getString("succeed").equals("1")){
							Intent commentIntent = new Intent(MySignDetail_Activity.this, Usign_Comment_Activity.class);
							commentIntent.putExtra("store_id", store_id);
							commentIntent.putExtra("store_name", name);
							commentIntent.putExtra("store_logo", store_logo);
							startActivity(commentIntent);
							MySignDetail_Activity.this.setResult(RESULT_OK);
							MySignDetail_Activity.this.finish();
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ApplicationContext.showToast("请求失败！");
					}
				}else{
					ApplicationContext.showToast("请求失败！");
				}
			}
			break;
		default:
			break;
		}
	}
	LayoutInflater inflater;
	/**
	 * 显示签约详情
	 * @param json 接口返回的data
	 */
	private void showView(JSONObject json){
		// Missing keys give empty strings through optString and 0 through optInt. A reply without
		// "worktype" is therefore treated as long-term.
		workcategory = json.optString("workcategory");
		longorshort = json.optInt("worktype");
		store_id = json.optString("storeid");
		store_logo = json.optString("headimg");
		starttime_tv.setText(json.optString("contractstartdatetime"));
		endtime_tv.setText(json.optString("contractenddatetime"));
		worktype_tv.setText(workcategory);
		// The price is shown as a per-hour figure, for example "25" becomes "25元/小时". A missing
		// price leaves only the unit.
		price_tv.setText(json.optString("price")+"元/小时");
		sign_number_tv.setText(json.optString("contractsn"));
		sign_totalworktime_tv.setText(json.optString("totalworktime"));
		// The logo path is appended to the image base URL. A failed load, including an empty path,
		// falls back to the default head image.
		Glide.with(this)
						.load(MainConfig.imageUrl + store_logo)
						.bitmapTransform(new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), 5, 0))
						.error(R.drawable.defult_head_img)
						.into(head_iv);
		
		// A worktype of 0 shows the daily time range and work cycle and hides the description
		// block. A worktype of 1 does the reverse. Any other value leaves the layout's default
		// visibility untouched.
		if(longorshort == 0){//长期
			timespace_layout.setVisibility(View.VISIBLE);
			timespace_tv.setVisibility(View.VISIBLE);
			cycle_layout.setVisibility(View.VISIBLE);
			cycle_tv.setVisibility(View.VISIBLE);
			des_layout.setVisibility(View.GONE);
			String cycle = json.optString("workcycle");
			String starttime = json.optString("workstarttime");
			// Drops everything from the last colon on, so "08:30:00" becomes "08:30". A value that
			// is already "08:30" would become "08", and a value with no colon is kept as it is.
			if(starttime.contains(":")){
				starttime = starttime.substring(0, starttime.lastIndexOf(":"));
			}
			String endtime = json.optString("workendtime");
			if(endtime.contains(":")){
				endtime = endtime.substring(0, endtime.lastIndexOf(":"));
			}
			// The raw "workcycle" string is converted by NumToCharUtil before it is shown.
			cycle_tv.setText(NumToCharUtil.NumToChar(cycle));
			timespace_tv.setText(starttime + "~"+endtime);
		}else if(longorshort == 1){//非长期
			timespace_layout.setVisibility(View.GONE);
			timespace_tv.setVisibility(View.GONE);
			cycle_layout.setVisibility(View.GONE);
			cycle_tv.setVisibility(View.GONE);
			des_layout.setVisibility(View.VISIBLE);

		}
		// For ended contracts, the evaluation section is handled only when the reply contains
		// "flag". Without that key, nopj_layout and pj_listview keep their layout defaults.
		if(hasend == 0){//未终止的显示“退工”按钮
			unsign_btn.setVisibility(View.VISIBLE);
			nopj_layout.setVisibility(View.GONE);
		}else{//已终止的
			unsign_btn.setVisibility(View.GONE);
			if(json.has("flag")){
				String flag = json.optString("flag");
				// Whatever flag does to nopj_layout here is overridden just below, because the
				// evaluation-list check sets nopj_layout again in both of its branches.
				if(flag.equals("0")){
					nopj_layout.setVisibility(View.GONE);
				}else if(flag.equals("1")){
					nopj_layout.setVisibility(View.VISIBLE);
					unsign_btn.setVisibility(View.GONE);
				}
				JSONArray pj_array = json.optJSONArray("evaluateList");
				// A missing or empty "evaluateList" shows the no-evaluation block instead of the
				// list.
				if(pj_array == null || pj_array.length() == 0){
					nopj_layout.setVisibility(View.VISIBLE);
					pj_listview.setVisibility(View.GONE);
				}else{
					nopj_layout.setVisibility(View.GONE);
					pj_listview.setVisibility(View.VISIBLE);
					showEmployerevaluate(pj_array);
				}
			}
		}
	}
	
	/**
	 * Turns each evaluation object into a UsersCommend, then inflates one row per entry and
	 * appends it to pj_listview. Rows are only added, never cleared, so each call adds to whatever
	 * rows are already there.
	 */
	private void showEmployerevaluate(JSONArray array){
		ArrayList<UsersCommend> commend_list = new ArrayList<UsersCommend>();
		JSONObject json;
		UsersCommend commend;
		for(int i=0; i<array.length(); i++){
			json = array.optJSONObject(i);
			commend = new UsersCommend();
			commend.setContent(json.optString("content"));
			commend.setCreatetime(json.optString("createtime"));
			// The server keys are mapped to the rating fields as follows: "pay" fills
			// followtreaty, "train" fills technicalskill, and "workenvironment" fills
			// workattitude. Each of these then drives one RatingBar below.
			commend.setFollowtreaty(json.optString("pay"));
			commend.setStorelogo(json.optString("headImg"));
			commend.setStorename(json.optString("name"));
			commend.setTechnicalskill(json.optString("train"));
			commend.setWorkattitude(json.optString("workenvironment"));
			commend_list.add(commend);
		}
		View itemview;
		for(int i=0; i<commend_list.size(); i++){
			commend = commend_list.get(i);
			itemview = inflater.inflate(R.layout.entdetail_commend_item_layout, null);
			TextView content_tv = (TextView) itemview.findViewById(R.id.personaldetail_commend_item_content_tv);
			TextView name_tv = (TextView) itemview.findViewById(R.id.personaldetail_commend_item_name_tv);
			TextView time_tv = (TextView) itemview.findViewById(R.id.personaldetail_commend_item_time_tv);
			RatingBar work_bar = (RatingBar) itemview.findViewById(R.id.personaldetail_commend_item_work_bar);
			RatingBar techn_bar = (RatingBar) itemview.findViewById(R.id.personaldetail_commend_item_techn_bar);
			RatingBar follow_bar = (RatingBar) itemview.findViewById(R.id.personaldetail_commend_item_follow_bar);
			ImageView head_iv = (ImageView) itemview.findViewById(R.id.personaldetail_commend_item_head_iv);
			
			name_tv.setText(commend.getStorename());
			name_tv.setVisibility(View.VISIBLE);
			head_iv.setVisibility(View.VISIBLE);
			time_tv.setText("于"+commend.getCreatetime()+"评价");
			content_tv.setText(commend.getContent());
			// Evaluator avatars are cropped to circles. The contract header image above uses
			// rounded corners instead.
			Glide.with(getBaseContext())
							.load(MainConfig.imageUrl+commend.getStorelogo())
							.bitmapTransform(new CropCircleTransformation(Glide.get(getBaseContext()).getBitmapPool()))
							.error(R.drawable.mydefult_head_img)
							.into(head_iv);
			// Scores are rounded up to whole stars: 0.5 gives 1, 3.2 gives 4 and 5.0 gives 5. A
			// value above 5 matches no branch, so the bar keeps its layout default. Empty or
			// unparseable text gives 5 stars.
			if(commend.getWorkattitude() != null && !commend.getWorkattitude().equals("")){
				try {
					double atti = Double.parseDouble(commend.getWorkattitude());
					if(atti<=1){
						work_bar.setRating(1);
					}else if(atti<=2){
						work_bar.setRating(2);
					}else if(atti<=3){
						work_bar.setRating(3);
					}else if(atti<=4){
						work_bar.setRating(4);
					}else if(atti<=5){
						work_bar.setRating(5);
					}
				} catch (Exception e) {
					work_bar.setRating(5);
				}
			}else{
				work_bar.setRating(5);
			}
			
			// Uses the same round-up mapping as the work bar, applied to the "train" score.
			if(commend.getTechnicalskill() != null && !commend.getTechnicalskill().equals("")){
				try {
					double tech = Double.parseDouble(commend.getTechnicalskill());
					if(tech<=1){
						techn_bar.setRating(1);
					}else if(tech<=2){
						techn_bar.setRating(2);
					}else if(tech<=3){
						techn_bar.setRating(3);
					}else if(tech<=4){
						techn_bar.setRating(4);
					}else if(tech<=5){
						techn_bar.setRating(5);
					}
				} catch (Exception e) {
					techn_bar.setRating(5);
				}
			}else{
				techn_bar.setRating(5);
			}
			
			// Uses the same round-up mapping, applied to the "pay" score.
			if(commend.getFollowtreaty() != null && !commend.getFollowtreaty().equals("")){
				try {
					double follow = Double.parseDouble(commend.getFollowtreaty());
					if(follow<=1){
						follow_bar.setRating(1);
					}else if(follow<=2){
						follow_bar.setRating(2);
					}else if(follow<=3){
						follow_bar.setRating(3);
					}else if(follow<=4){
						follow_bar.setRating(4);
					}else if(follow<=5){
						follow_bar.setRating(5);
					}
				} catch (Exception e) {
					follow_bar.setRating(5);
				}
			}else{
				follow_bar.setRating(5);
			}
			
			// Rows are added in array order, so the list shows the evaluations in the order the
			// server sent them.
			pj_listview.addView(itemview);
		}
	}
}
