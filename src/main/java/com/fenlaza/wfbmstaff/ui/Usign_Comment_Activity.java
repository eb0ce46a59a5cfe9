/*
 * Lets the worker rate a shop and send a written comment. onCreate reads the store extras, shows
 * the shop name and the logo cropped to a circle, and wires the back and send buttons. Sending
 * checks the text, turns each rating bar into whole stars and posts them with the store id. The
 * send button stays disabled until onResponse or onError re-enables it, so it cannot be tapped
 * again while a post is in flight. A success status sets RESULT_OK and closes the screen.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * 评价商家: after a contract ends the worker rates the shop (工作环境, 培训, 薪资待遇, 1 to 5 stars)
 * and writes a comment. Extras: store_id, store_name, store_logo.
 */
public class Usign_Comment_Activity extends Activity implements View.OnClickListener, ResultCallback {
	RatingBar work_bar, techn_bar, follow_bar;
	EditText content_et;
	Button send_btn;
	/**
	 * store_id is read once in onCreate and sent as "storeid" with every post.
	 */
	String store_id;
	final int COMMENT = 1;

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
		setContentView(R.layout.usign_comment_layout);
		Intent intent = getIntent();
		store_id = intent.getStringExtra("store_id");
		work_bar = (RatingBar) findViewById(R.id.usign_comment_work_bar);
		techn_bar = (RatingBar) findViewById(R.id.usign_comment_techn_bar);
		follow_bar = (RatingBar) findViewById(R.id.usign_comment_follow_bar);
		content_et = (EditText) findViewById(R.id.usign_comment_content_et);
		send_btn = (Button) findViewById(R.id.usign_comment_send_btn);
		ImageView head_iv = (ImageView) findViewById(R.id.usign_comment_head_iv);
		((TextView) findViewById(R.id.usign_comment_name_tv)).setText(intent.getStringExtra("store_name"));
		// The logo path is appended to imageUrl. Glide crops it to a circle with the bitmap pool
		// and shows defult_head_img if loading fails.
		Glide.with(this).load(MainConfig.imageUrl + intent.getStringExtra("store_logo"))
				.bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
				.error(R.drawable.defult_head_img).into(head_iv);
		findViewById(R.id.last_step_btn).setOnClickListener(this);
		send_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			finish();
			break;
		case R.id.usign_comment_send_btn:
			// Trimming means a comment made only of spaces counts as empty and is rejected by the
			// check below.
			String content = content_et.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ApplicationContext.showToast("请输入评价内容！");
				break;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("storeid", store_id);
			params.put("content", content);
			// Each bar fills exactly one field: work_bar goes to workattitude, techn_bar to
			// technicalskill and follow_bar to followtreaty.
			params.put("workattitude", stars(work_bar));
			params.put("technicalskill", stars(techn_bar));
			params.put("followtreaty", stars(follow_bar));
			// The button is disabled before the post starts, so a second tap cannot send the same
			// comment twice while the first is pending.
			send_btn.setEnabled(false);
			OkHttpClientManager.postAsyn(MainConfig.basUrl + "Comment/storeComment", this, COMMENT, params);
			break;
		}
	}

	/** Whole stars, at least 1. */
	private String stars(RatingBar bar) {
		// Math.round of the float rating rounds half up, and max keeps a result of 0 from being
		// sent. For example, 0 gives "1", 2.5 gives "3" and 4.4 gives "4".
		return Math.max(1, Math.round(bar.getRating())) + "";
	}

	@Override
	public void onError(Request request, Exception e, int index) {
		// Re-enabling the button lets the user try again after a network failure.
		send_btn.setEnabled(true);
	}

	@Override
	public void onResponse(Object response, int index) {
		// The button is re-enabled before any check, so every outcome allows another try. On
		// success the screen closes anyway.
		send_btn.setEnabled(true);
		if (response == null || TextUtils.isEmpty(response.toString())) {
			ApplicationContext.showToast("评价失败，请重试！");
			return;
		}
		try {
			JSONObject status = new JSONObject(response.toString()).getJSONObject("status");
			if (status.getString("succeed").equals("1")) {
				ApplicationContext.showToast("评价成功！");
				// RESULT_OK tells the activity that started this one that the comment was
				// accepted.
				setResult(RESULT_OK);
				finish();
			} else {
				ApplicationContext.showToast(status.optString("error_desc"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			ApplicationContext.showToast("评价失败，请重试！");
		}
	}
}
