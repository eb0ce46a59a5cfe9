/*
 * Hosts five tab fragments declared in the layout and switches between them by hiding all five and
 * showing the chosen one, after marking its button and label selected and calling its reflashData.
 * onCreate styles the window, looks up views and fragments, opens tab 0, registers a broadcast
 * receiver for pushed messages, opens MyInfoActivity when MainConfig.SHOW_INFO is "1", and
 * connects to the RongIM server with MainConfig.USER_TOCKEN set at login. The back key opens an
 * exit dialog whose buttons are wired in dialogEvent, and activity results go to whichever
 * fragment is visible. The receiver is unregistered in onDestroy.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.dialog.ExitDailog;
import com.fenlaza.wfbmstaff.fragment.AlterPos_Fragment;
import com.fenlaza.wfbmstaff.fragment.Jobroll_Fragment;
import com.fenlaza.wfbmstaff.fragment.MemberCenter_Fragment;
import com.fenlaza.wfbmstaff.fragment.MyWork_Fragment;
import com.fenlaza.wfbmstaff.fragment.Work_Fragment;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;
import com.fenlaza.wfmstaff.rongy.ConnectionStatus;

import io.rong.imlib.RongIMClient;

public class MainActivity extends FragmentActivity implements View.OnClickListener, DialogClickCallBack {

	LinearLayout work_layout, mywork_layout, alterpos_layout, jobroll_layout, membercenter_layout;
	Button work_img, mywork_img, alterpos_img, jobroll_img, membercenter_img;
	TextView work_text, mywork_text, alterpos_text, jobroll_text, membercenter_text;

	private FragmentManager fragmentManager;

	/**
	 * Indexed by tab number 0–4 in the order work, mywork, alterpos, jobroll, membercenter; filled
	 * by setFragmentIndicator and read by setTabSelection and onActivityResult.
	 */
	Fragment fragments[];
	private MessageReceiver mMessageReceiver;

	/**
	 * Action the receiver listens for; the KEY_ constants are the extra names it reads.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.fenlaza.wfbmstaff.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	boolean haslogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String sys = BaseApplication.getSystem();
		Log.i("tag", "MainActivity --------sys = " + sys);
		// Same window styling as the login screen: skipped on "sys_emui", translucent bars on
		// 4.4+, dark status text via platform flag or Flyme/MIUI helpers.
		if (!sys.equals("sys_emui")) {
			// android 4.4以上版本，设置标题栏透明、底部虚拟按钮栏透明
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			// android 6.0以上设置状态栏深色字体
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				this.getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		setContentView(R.layout.activity_main);
		fragmentManager = getSupportFragmentManager();

		// Order matters: setTabSelection needs the buttons from initView and the array from
		// setFragmentIndicator, or it fails on null references.
		initView();
		setFragmentIndicator();
		setTabSelection(0);
		// 极光消息推送注册
		registerMessageReceiver();
		checkLogin();
		// Uses the token stored in MainConfig by the login response.
		connect(MainConfig.USER_TOCKEN);
	}

	/**
	 * 检测用户是否需要需要填写信息
	 */
	private void checkLogin() {
		// The value comes from the login data's Verification field; SINGLE_TOP keeps a repeat
		// launch from stacking a second copy when the screen is already on top.
		if (MainConfig.SHOW_INFO.equals("1")) {
			Intent intent = new Intent(MainActivity.this, MyInfoActivity.class);
			intent.putExtra("flag", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	private void initView() {
		work_layout = (LinearLayout) findViewById(R.id.main_work_layout);
		mywork_layout = (LinearLayout) findViewById(R.id.main_mywork_layout);
		alterpos_layout = (LinearLayout) findViewById(R.id.main_alterpos_layout);
		jobroll_layout = (LinearLayout) findViewById(R.id.main_jobroll_layout);
		membercenter_layout = (LinearLayout) findViewById(R.id.main_membercenter_layout);

		work_img = (Button) findViewById(R.id.main_work_image);
		mywork_img = (Button) findViewById(R.id.main_mywork_image);
		alterpos_img = (Button) findViewById(R.id.main_alterpos_image);
		jobroll_img = (Button) findViewById(R.id.main_jobroll_image);
		membercenter_img = (Button) findViewById(R.id.main_membercenter_image);

		work_text = (TextView) findViewById(R.id.main_work_text);
		mywork_text = (TextView) findViewById(R.id.main_mywork_text);
		alterpos_text = (TextView) findViewById(R.id.main_alterpos_text);
		jobroll_text = (TextView) findViewById(R.id.main_jobroll_text);
		membercenter_text = (TextView) findViewById(R.id.main_membercenter_text);

		work_layout.setOnClickListener(this);
		mywork_layout.setOnClickListener(this);
		alterpos_layout.setOnClickListener(this);
		jobroll_layout.setOnClickListener(this);
		membercenter_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tab layout maps to its fixed index in fragments.
		switch (v.getId()) {
		case R.id.main_work_layout:
			setTabSelection(0);
			break;
		case R.id.main_mywork_layout:
			setTabSelection(1);

			break;
		case R.id.main_alterpos_layout:

			setTabSelection(2);

			break;
		case R.id.main_jobroll_layout:
			setTabSelection(3);
			break;
		case R.id.main_membercenter_layout:

			setTabSelection(4);
			break;
		}
	}

	public void setFragmentIndicator() {
		fragments = new Fragment[5];
		// Looks up fragments declared in the layout XML; setTabSelection needs all five non-null,
		// since it casts, refreshes and hides each slot directly.
		fragments[0] = fragmentManager.findFragmentById(R.id.work_fragment);
		fragments[1] = fragmentManager.findFragmentById(R.id.mywork_fragment);
		fragments[2] = fragmentManager.findFragmentById(R.id.alterpos_fragment);
		fragments[3] = fragmentManager.findFragmentById(R.id.jobroll_fragment);
		fragments[4] = fragmentManager.findFragmentById(R.id.membercenter_fragment);
	}

	/**
	 * Clears every tab's selected state, marks the chosen button and text, refreshes that
	 * fragment, then in one transaction hides all five and shows fragments[index]; for example
	 * index 2 selects the alterpos views, refreshes AlterPos_Fragment and shows it. The index must
	 * be 0–4, because fragments[index] is read after the switch.
	 */
	private void setTabSelection(int index) {
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (index) {
		case 0:
			work_img.setSelected(true);
			work_text.setSelected(true);
			((Work_Fragment) fragments[index]).reflashData();

			break;
		case 1:
			mywork_img.setSelected(true);
			mywork_text.setSelected(true);
			((MyWork_Fragment) fragments[index]).reflashData();

			break;
		case 2:
			alterpos_img.setSelected(true);
			alterpos_text.setSelected(true);
			((AlterPos_Fragment) fragments[index]).reflashData();
			break;
		case 3:
			jobroll_img.setSelected(true);
			jobroll_text.setSelected(true);
			((Jobroll_Fragment) fragments[index]).reflashData();
			break;
		case 4:
			membercenter_img.setSelected(true);
			membercenter_text.setSelected(true);
			((MemberCenter_Fragment) fragments[index]).reflashData();
			break;
		default:
			break;
		}
		// Hiding all five and then showing one in a single commit leaves exactly one tab visible,
		// even when it was already shown.
		transaction.hide(fragments[0]).hide(fragments[1]).hide(fragments[2]).hide(fragments[3]).hide(fragments[4]).show(fragments[index]).commit();
	}

	private void clearSelection() {
		work_img.setSelected(false);
		work_text.setSelected(false);
		mywork_img.setSelected(false);
		mywork_text.setSelected(false);
		alterpos_img.setSelected(false);
		alterpos_text.setSelected(false);
		jobroll_img.setSelected(false);
		jobroll_text.setSelected(false);
		membercenter_img.setSelected(false);
		membercenter_text.setSelected(false);
	}

	/**
	 * Registered at runtime for this activity's lifetime only; priority 1000 puts it ahead of
	 * lower-priority receivers for ordered broadcasts of this action.
	 */
	public void registerMessageReceiver() {
		// 注册极光推送
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a "message : ... / extras : ..." text, adding extras only when non-empty, and
			// only logs it.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + messge + "\n");
				if (!ApplicationContext.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}

				Log.i("tag", "messge =" + messge);
				Log.i("tag", "showMsg =" + showMsg.toString());
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销极光消息接受接口
		unregisterReceiver(mMessageReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(MainActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(MainActivity.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only to visible fragments; null slots and hidden tabs are skipped.
		for (int i = 0; i < fragments.length; i++) {
			Fragment f = fragments[i];
			if (f != null) {
				if (f.isVisible()) {
					f.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true: it shows the exit dialog instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			new ExitDailog(this, R.style.mydialog, this).show();

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void dialogEvent(final Dialog dailog) {

		dailog.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MainActivity.this.finish();
				dailog.dismiss();
			}
		});

		dailog.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dailog.dismiss();
			}
		});

	}

	// ========================================================================================================
	// ========================== 融云
	/**
	 * 建立与融云服务器的连接
	 */

	private void connect(String token) {
		// Connects only when the current process name equals the package name, i.e. in the app's
		// main process.
		if (getApplicationInfo().packageName.equals(BaseApplication.getCurProcessName(getApplicationContext()))) {
			// 连接时的状态监听
			RongIMClient.setConnectionStatusListener(new ConnectionStatus(MainActivity.this));
			// All three callbacks only log the outcome under the tag "LoginActivity"; nothing
			// retries or updates the UI.
			RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
				// 连不上token错误
				@Override
				public void onTokenIncorrect() {
					Log.d("LoginActivity", "--onTokenIncorrect");
				}

				/**
				 * 连接成功时回调
				 * 
				 * @param userid
				 * 
				 */
				@Override
				public void onSuccess(String userid) {
					Log.d("LoginActivity", "--onSuccess" + "---" + userid);

				}

				/**
				 * 连接失败时回调
				 * 
				 * @param errorCode
				 */
				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					Log.d("LoginActivity", "--onError" + errorCode);
				}
			});
		}
	}

}
