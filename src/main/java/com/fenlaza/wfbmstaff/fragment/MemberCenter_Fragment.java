/*
 * Member-centre screen driven by the global MainConfig user fields. reflashData first paints the
 * cached fields, then sends two postAsyn requests whose replies arrive in onResponse and are told
 * apart by id. A GETINFO reply writes the name, phone, head image and certification back into
 * MainConfig and repaints them; a GETMESSAGE reply counts the unread messages. Every row opens its
 * screen with REFLASH_CODE, and onActivityResult then reloads everything. The logout button
 * instead clears the session and restarts at the login screen.
 */
package com.fenlaza.wfbmstaff.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.ui.AboutUs_Activity;
import com.fenlaza.wfbmstaff.ui.ChangeAccount_Activity;
import com.fenlaza.wfbmstaff.ui.ChangePsd_Activity;
import com.fenlaza.wfbmstaff.ui.FeedBack_Activity;
import com.fenlaza.wfbmstaff.ui.InviteFriend_Activity;
import com.fenlaza.wfbmstaff.ui.JobPayManager_Activity;
import com.fenlaza.wfbmstaff.ui.LoginActivity;
import com.fenlaza.wfbmstaff.ui.MessageList_Activity;
import com.fenlaza.wfbmstaff.ui.MyInfoActivity;
import com.fenlaza.wfbmstaff.ui.MySign_Activity;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.MyPreferenceUtil;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人中心: the user's head, name, phone, certification state and unread message count, plus the
 * entries to the profile, contract, wallet, message, invite and settings screens.
 */
public class MemberCenter_Fragment extends Fragment implements View.OnClickListener, ResultCallback {
	View view;
	ImageView head_iv;
	TextView name_tv, phone_tv, auth_tv, message_num_tv;
	/**
	 * Set by the last GETMESSAGE reply, 0 until one arrives; it is passed to the message list only
	 * when positive.
	 */
	int unread = 0;
	/**
	 * Request ids for postAsyn, and the request code of every screen opened here: whatever it
	 * returns, the header and the unread count are reloaded.
	 */
	final int GETINFO = 1, GETMESSAGE = 2, REFLASH_CODE = 1;
	/**
	 * Every id must exist in membercenter_layout, because onCreateView calls setOnClickListener on
	 * each lookup without a null check.
	 */
	final int[] item_ids = { R.id.membercenter_info_layout, R.id.membercenter_sign_layout,
			R.id.membercenter_pay_layout, R.id.membercenter_message_layout, R.id.membercenter_invite_layout,
			R.id.membercenter_feedback_layout, R.id.membercenter_aboutus_layout,
			R.id.membercenter_changepsd_layout, R.id.membercenter_changeaccount_layout,
			R.id.membercenter_logout_btn };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.membercenter_layout, container, false);
		head_iv = (ImageView) view.findViewById(R.id.membercenter_head_iv);
		name_tv = (TextView) view.findViewById(R.id.membercenter_name_tv);
		phone_tv = (TextView) view.findViewById(R.id.membercenter_phone_tv);
		auth_tv = (TextView) view.findViewById(R.id.membercenter_auth_tv);
		message_num_tv = (TextView) view.findViewById(R.id.membercenter_message_num_tv);
		for (int id : item_ids) {
			view.findViewById(id).setOnClickListener(this);
		}
		return view;
	}

	/**
	 * 刷新页面: shows what MainConfig holds, then reloads the user info and the messages.
	 */
	public void reflashData() {
		// Cached values appear at once, and the replies repaint them later. Callers must wait
		// until onCreateView has run, since showUser writes to the views.
		showUser();
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/getUserInfo", this, GETINFO, new HashMap<String, String>());
		HashMap<String, String> params = new HashMap<String, String>();
		// Only page 1 is asked for, so unread counts unread messages on that page alone.
		params.put("currentPage", "1");
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UsersCenter/message", this, GETMESSAGE, params);
	}

	private void showUser() {
		name_tv.setText(MainConfig.USER_NAME);
		phone_tv.setText(MainConfig.USER_PHONE);
		// Only the exact string "1" shows the certified label; null, empty or any other value
		// shows not certified.
		auth_tv.setText("1".equals(MainConfig.ISPERSONALAUTH) ? "已认证" : "未认证");
		Glide.with(this).load(MainConfig.imageUrl + MainConfig.USER_IMG)
				.bitmapTransform(new CropCircleTransformation(Glide.get(getContext()).getBitmapPool()))
				.error(R.drawable.mydefult_head_img).into(head_iv);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.membercenter_info_layout:
			intent = new Intent(getActivity(), MyInfoActivity.class);
			intent.putExtra("flag", 1);
			break;
		case R.id.membercenter_sign_layout:
			intent = new Intent(getActivity(), MySign_Activity.class);
			break;
		case R.id.membercenter_pay_layout:
			intent = new Intent(getActivity(), JobPayManager_Activity.class);
			break;
		case R.id.membercenter_message_layout:
			intent = new Intent(getActivity(), MessageList_Activity.class);
			// num makes the message list mark every message read.
			if (unread > 0)
				intent.putExtra("num", unread);
			break;
		case R.id.membercenter_invite_layout:
			intent = new Intent(getActivity(), InviteFriend_Activity.class);
			break;
		case R.id.membercenter_feedback_layout:
			intent = new Intent(getActivity(), FeedBack_Activity.class);
			break;
		case R.id.membercenter_aboutus_layout:
			intent = new Intent(getActivity(), AboutUs_Activity.class);
			break;
		case R.id.membercenter_changepsd_layout:
			intent = new Intent(getActivity(), ChangePsd_Activity.class);
			break;
		case R.id.membercenter_changeaccount_layout:
			intent = new Intent(getActivity(), ChangeAccount_Activity.class);
			break;
		case R.id.membercenter_logout_btn:
			logout();
			return;
		}
		// The logout case has already returned, so intent is null only for an id the switch does
		// not handle.
		if (intent != null)
			startActivityForResult(intent, REFLASH_CODE);
	}

	/**
	 * 退出登录: forgets the saved login and the session, then shows the login screen alone.
	 */
	private void logout() {
		ApplicationContext.logout();
		// After ApplicationContext.logout(), the stored login_info, the user id and the token are
		// all blanked.
		new MyPreferenceUtil(getActivity()).saveStringVlue(MainConfig.login_info, "");
		MainConfig.USER_ID = "";
		MainConfig.USER_TOCKEN = "";
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK removes every activity in the task, so Back from the
		// login screen cannot return here; finish() also ends the host activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		getActivity().finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// MainActivity also forwards results with the raw request code; only the code of this
		// fragment's own request matches here.
		if (requestCode == REFLASH_CODE)
			reflashData();
	}

	/**
	 * A failed request leaves the screen as it was last shown.
	 */
	@Override
	public void onError(Request request, Exception e, int id) {
	}

	@Override
	public void onResponse(Object response, int id) {
		// A reply that arrives after the fragment has detached is dropped, because the views and
		// Glide calls need an attached activity.
		if (response == null || TextUtils.isEmpty(response.toString()) || getActivity() == null)
			return;
		try {
			JSONObject json = new JSONObject(response.toString());
			// Any succeed value other than "1" leaves the screen unchanged. A missing status or
			// succeed key throws a JSONException, which the catch below swallows.
			if (!json.getJSONObject("status").getString("succeed").equals("1"))
				return;
			// data may be null. The optString or optJSONArray call on it then throws a
			// NullPointerException, which the catch below also absorbs.
			JSONObject data = json.optJSONObject("data");
			if (id == GETINFO) {
				String name = data.optString("name");
				// org.json's optString returns the text "null" for a JSON null, so that text is
				// mapped to an empty name.
				MainConfig.USER_NAME = name.equals("null") ? "" : name;
				// An empty phone keeps the previous number. headimg and the certification flag are
				// overwritten even when they are empty.
				if (!TextUtils.isEmpty(data.optString("phone")))
					MainConfig.USER_PHONE = data.optString("phone");
				MainConfig.USER_IMG = data.optString("headimg");
				MainConfig.ISPERSONALAUTH = data.optString("ispersionalauthon");
				showUser();
			} else if (id == GETMESSAGE) {
				// Messages whose status is "0" are unread.
				JSONArray array = data.optJSONArray("list");
				unread = 0;
				// A missing list leaves unread at 0. For example, statuses "0", "1", "0" give a
				// count of 2.
				for (int i = 0; array != null && i < array.length(); i++) {
					if ("0".equals(array.getJSONObject(i).optString("status")))
						unread++;
				}
				message_num_tv.setText(unread + "");
				// The badge text is always updated, but the badge is visible only above zero.
				message_num_tv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
