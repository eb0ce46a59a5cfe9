/*
 * Loads one shop's detail by id and work type, then fills the header, photo strip, job needs and
 * reviews from the JSON reply and decides which action buttons to show. Every request reports to
 * onResponse, which tells the replies apart by GETDETAIL, APPLY or ANSWER. A successful sign-up or
 * answer reloads the detail, so the buttons follow the server's new state. The parsed detail is
 * kept in store for the map button, which does nothing until the first load succeeds.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.HorizontalScrollViewAdapter;
import com.fenlaza.wfbmstaff.adapter.JobdemandAdapter;
import com.fenlaza.wfbmstaff.adapter.UsersCommendAdapter;
import com.fenlaza.wfbmstaff.dialog.NotAuthDailog;
import com.fenlaza.wfbmstaff.model.Jobdemand;
import com.fenlaza.wfbmstaff.model.UsersCommend;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺详情: the shop's head, photos, job needs and reviews, its place on the map, and the sign-up
 * (报名) or, for an invitation, accept / refuse. Any action sets RESULT_OK so the lists reload.
 */
public class EntDetailActivity extends Activity implements View.OnClickListener, ResultCallback {
	ImageView head_iv;
	TextView name_tv, address_tv, nocommend_tv;
	RatingBar stars_bar;
	LinearLayout photo_layout, jobdemand_layout, commend_layout, invite_layout;
	Button apply_btn;

	/**
	 * Request ids passed to postAsyn and handed back in onResponse, so the three calls can be told
	 * apart.
	 */
	final int GETDETAIL = 1, APPLY = 2, ANSWER = 3;
	String id, worktype;
	/** 0 = signed up, 1 = invited (AlterPos); -1 when another screen opened this one. */
	int view_index;
	/**
	 * True when opened from a contract; then neither sign-up nor accept/refuse is shown.
	 */
	boolean fromsign;
	/**
	 * Starts as "", not null, so the equals checks in showView still work when neither the extra
	 * nor the reply sets it.
	 */
	String agree = "";
	/**
	 * Null until the first detail reply parses; the map button checks this before reading it.
	 */
	JSONObject store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On systems other than "sys_emui" the window is made translucent and gets dark status-bar
		// icons: through the platform flag on M and later, otherwise through the Flyme helper,
		// falling back to the MIUI one when that returns false.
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
		setContentView(R.layout.entdetail_layout);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		worktype = intent.getStringExtra("worktype");
		// -1 when the extra is absent, so neither view_index test in showView matches.
		view_index = intent.getIntExtra("view_index", -1);
		fromsign = intent.getBooleanExtra("fromsign", false);
		// Keeps the "" default when the extra is missing.
		if (intent.getStringExtra("agree") != null)
			agree = intent.getStringExtra("agree");

		head_iv = (ImageView) findViewById(R.id.entdetail_head_iv);
		name_tv = (TextView) findViewById(R.id.entdetail_name_tv);
		address_tv = (TextView) findViewById(R.id.entdetail_address_tv);
		nocommend_tv = (TextView) findViewById(R.id.entdetail_nocommend_tv);
		stars_bar = (RatingBar) findViewById(R.id.entdetail_stars_bar);
		photo_layout = (LinearLayout) findViewById(R.id.entdetail_photo_layout);
		jobdemand_layout = (LinearLayout) findViewById(R.id.entdetail_jobdemand_layout);
		commend_layout = (LinearLayout) findViewById(R.id.entdetail_commend_layout);
		invite_layout = (LinearLayout) findViewById(R.id.entdetail_invite_layout);
		apply_btn = (Button) findViewById(R.id.entdetail_apply_btn);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		findViewById(R.id.entdetail_address_layout).setOnClickListener(this);
		findViewById(R.id.entdetail_accept_btn).setOnClickListener(this);
		findViewById(R.id.entdetail_refuse_btn).setOnClickListener(this);
		apply_btn.setOnClickListener(this);
		// Only starts the request; the views are filled later, in onResponse on the main thread.
		getData();
	}

	private void getData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("worktype", worktype);
		// id and worktype may be null when their extras are missing; the client then leaves them
		// out of the form.
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserLogin/storeDetail", this, GETDETAIL, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.entdetail_address_layout:
			if (store == null)
				break;
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("store_name", store.optString("storename"));
			// Missing coordinates are sent as 0.
			intent.putExtra("lngx", store.optDouble("lngx", 0));
			intent.putExtra("laty", store.optDouble("laty", 0));
			intent.putExtra("store_logo", store.optString("storelogo"));
			intent.putExtra("address", store.optString("address"));
			startActivity(intent);
			break;
		case R.id.entdetail_apply_btn:
			// Sign-up and accept both need the personal check to pass first; refusing is allowed
			// without it.
			if (checkAuth()) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("storeid", id);
				OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserAlternate/apply", this, APPLY, params);
			}
			break;
		case R.id.entdetail_accept_btn:
			if (checkAuth())
				answer("1");
			break;
		case R.id.entdetail_refuse_btn:
			answer("2");
			break;
		}
	}

	/** 未实名认证时提示认证 */
	private boolean checkAuth() {
		// Passes only when the stored flag is exactly "1"; otherwise it shows the dialog and
		// returns false, so the caller sends nothing.
		if ("1".equals(MainConfig.ISPERSONALAUTH))
			return true;
		new NotAuthDailog(this, R.style.mydialog).show();
		return false;
	}

	private void answer(String agree) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("storeid", id);
		// "1" accepts and "2" refuses; showView reads the same codes back from agree.
		params.put("agree", agree);
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserAlternate/answerInvitation", this, ANSWER, params);
	}

	/**
	 * Transport failures stop here with nothing shown on screen.
	 */
	@Override
	public void onError(Request request, Exception e, int index) {
	}

	@Override
	public void onResponse(Object response, int index) {
		// The toast wording depends on which request failed.
		String fail = index == GETDETAIL ? "获取失败！" : "请求失败！";
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast(fail);
			return;
		}
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject status = json.getJSONObject("status");
			// A reply whose succeed is not "1" shows the server's error_desc, whichever request it
			// answers.
			if (!status.getString("succeed").equals("1")) {
				ApplicationContext.showToast(status.optString("error_desc"));
			} else if (index == GETDETAIL) {
				showView(json.getJSONObject("data"));
			} else {
				ApplicationContext.showToast(index == APPLY ? "报名成功！" : "操作成功！");
				// Marks that something changed, then reloads so showView resets the buttons from
				// the new reply.
				setResult(RESULT_OK);
				getData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast(fail);
		}
	}

	private void showView(JSONObject data) throws Exception {
		store = data;
		name_tv.setText(data.optString("storename"));
		address_tv.setText(data.optString("address"));
		// A missing stars value gives 0, an empty bar.
		stars_bar.setRating(data.optInt("stars"));
		Glide.with(this).load(MainConfig.imageUrl + data.optString("storelogo"))
				.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
				.error(R.drawable.defult_head_img).into(head_iv);

		// 店铺照片: a tap shows the photo full screen.
		JSONArray photos = data.optJSONArray("photos");
		// With no photos array the length is zero, so the loop below adds nothing.
		final String[] paths = new String[photos == null ? 0 : photos.length()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = photos.getString(i);
		HorizontalScrollViewAdapter photo_adapter = new HorizontalScrollViewAdapter(this, paths);
		photo_layout.removeAllViews();
		for (int i = 0; i < paths.length; i++) {
			// Copied into a final local per item, so each click listener opens its own photo.
			final String url = paths[i];
			// The adapter only builds the item views, which are added straight into the
			// LinearLayout rather than through a list view.
			View item = photo_adapter.getView(i, null, photo_layout);
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(EntDetailActivity.this, ImageView_Activity.class).putExtra("url", url));
				}
			});
			photo_layout.addView(item);
		}

		// 用工需求
		ArrayList<Jobdemand> job_list = new ArrayList<Jobdemand>();
		JSONArray jobs = data.optJSONArray("jobdemand");
		// A missing jobdemand array leaves the list empty and the layout cleared.
		for (int i = 0; jobs != null && i < jobs.length(); i++) {
			JSONObject item = jobs.getJSONObject(i);
			Jobdemand job = new Jobdemand();
			job.setWorktype(item.optString("worktype"));
			job.setWorkstarttime(item.optString("workstarttime"));
			job.setWorkendtime(item.optString("workendtime"));
			job.setPrice(item.optString("price"));
			job.setWorkcycle(item.optString("workcycle"));
			job.setWorktimetype(item.optString("worktimetype"));
			job.setNeednum(item.optString("neednum"));
			job_list.add(job);
		}
		JobdemandAdapter job_adapter = new JobdemandAdapter(this, job_list);
		jobdemand_layout.removeAllViews();
		for (int i = 0; i < job_list.size(); i++)
			jobdemand_layout.addView(job_adapter.getView(i, null, jobdemand_layout));

		// 员工评价
		ArrayList<UsersCommend> commend_list = new ArrayList<UsersCommend>();
		JSONArray comments = data.optJSONArray("comments");
		for (int i = 0; comments != null && i < comments.length(); i++) {
			JSONObject item = comments.getJSONObject(i);
			UsersCommend commend = new UsersCommend();
			commend.setPjtype(item.optString("pjtype"));
			commend.setContent(item.optString("content"));
			commend.setWorkattitude(item.optString("workattitude"));
			commend.setTechnicalskill(item.optString("technicalskill"));
			commend.setFollowtreaty(item.optString("followtreaty"));
			commend.setCreatetime(item.optString("createtime"));
			// The reviewer's name and headImg are stored in the storename and storelogo fields.
			commend.setStorename(item.optString("name"));
			commend.setStorelogo(item.optString("headImg"));
			commend_list.add(commend);
		}
		UsersCommendAdapter commend_adapter = new UsersCommendAdapter(this, commend_list);
		commend_layout.removeAllViews();
		for (int i = 0; i < commend_list.size(); i++)
			commend_layout.addView(commend_adapter.getView(i, null, commend_layout));
		// The placeholder shows only when there are no reviews.
		nocommend_tv.setVisibility(commend_list.isEmpty() ? View.VISIBLE : View.GONE);

		// An invitation not yet answered offers accept / refuse; otherwise the sign-up button
		// shows, disabled once this user has applied. Opened from a contract, neither shows.
		if (data.has("agree"))
			agree = data.optString("agree");
		// Example: view_index 1, agree "" and fromsign false show accept/refuse and hide sign-up;
		// once agree reads "1" or "2", both are hidden.
		boolean invited = view_index == 1 || data.optInt("isinvite") == 1;
		boolean answered = agree.equals("1") || agree.equals("2");
		invite_layout.setVisibility(!fromsign && invited && !answered ? View.VISIBLE : View.GONE);
		apply_btn.setVisibility(!fromsign && !invited ? View.VISIBLE : View.GONE);
		// The sign-up button is disabled and relabelled when the server reports isapply 1 or the
		// screen was opened from the signed-up list.
		boolean applied = data.optInt("isapply") == 1 || view_index == 0;
		apply_btn.setEnabled(!applied);
		apply_btn.setText(applied ? "已报名" : "报名");
	}
}
