/*
 * Shows and edits the signed-in staff member's profile. initView reads the launch extra into flag
 * and, depending on it and MainConfig, requests the server profile. The USERDETAIL reply fills the
 * views and the fields ids, ID_card, images, audio and vcr. Clicks either open a bottom popup,
 * whose choice is posted at once through updateInfo, or start a child editor, whose result
 * onActivityResult copies back into the views. The head image comes from the camera or gallery, is
 * shown as a circle and uploaded on its own, and a successful upload triggers a reload that only
 * refreshes the head. Every network call reports to onResponse, told apart by the int tag passed
 * to postAsyn.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.SelectPicPopupWindow;
import com.fenlaza.wfbmstaff.pop.SelectPopupWindow;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResultCallback so every postAsyn call in this class answers through onResponse or
 * onError, with the tag constants below picking the branch.
 */
public class MyInfoActivity extends Activity implements View.OnClickListener,ResultCallback{
		
	Button sure_btn,cancle_btn;
	LinearLayout back_btn;
	LinearLayout select_file_bt,height_layout,weight_layout,gender_layout,auth_layout,healthauth_layout,photo_layout,voice_layout,video_layout,tradingarea_layout;
	LinearLayout name_layout;
	ImageView head_iv;
	TextView phone_tv,auth_tv,healthauth_tv,height_tv,weight_tv,name_tv,sex_tv,birth_tv,tradingarea_tv;
	SelectPicPopupWindow menuWindow;
	/**
	 * Static, so it is not tied to one instance. takePicture sets it before the camera starts and
	 * gallery picks replace it. uploadImage reads it, and submitInfo requires it to be non-empty.
	 */
	private static String picFileFullName;//头像图片文件路径
	/**
	 * Request tags passed to postAsyn. USERINFO is the full submit, USERDETAIL is getData, UPDATE
	 * is a single-field save, and HEAD_IMG is the head upload. onResponse has no case for UPDATE,
	 * so its replies are ignored.
	 */
	private final int USERINFO=1;
	private final int USERDETAIL=2;
	private final int UPDATE = 3;
	private final int HEAD_IMG = 4;
	private SelectPopupWindow popw;
	/**
	 * Launch mode from the "flag" extra, default 0. Mode 1 hides the sure and cancel buttons,
	 * saves the trading area at once and reloads after any successful child result. The value is
	 * also passed to editors as "index".
	 */
	int flag = 0;
	/**
	 * Trading-area ids as one string. It stays empty until the server or SelectTradingAreaActivity
	 * supplies a value, and submitInfo will not post while it is empty.
	 */
	String ids = "";
	/**
	 * 0 means a getData response fills every profile field. 1 means it only reloads the head
	 * image; it is set after a successful head upload, until the next child result.
	 */
	int date_index = 0;
	/**
	 * 首次点击头像按钮时， 提示用户从相机获取还是从相册获取
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:// 拍照
				takePicture();
				break;
			case R.id.btn_pick_photo:// 选 择相册图片
				openAlbum();
				break;
			}
		}
	};
	/**
	 * Shows the chosen array entry and posts only the gender at once through updateInfo(1), in
	 * either mode.
	 */
	private AdapterView.OnItemClickListener sexItemsOnClick = 
			 new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position, long id) {
			String [] sex = getResources().getStringArray(R.array.infosex);
			sex_tv.setText(sex[position]);
			popw.dismiss();
			updateInfo(1);
		}
	};
	/**
	 * Same pattern as the gender list: the chosen label is shown and updateInfo(0) posts it,
	 * mapped to Y or N.
	 */
	private AdapterView.OnItemClickListener healthItemsOnClick = 
			 new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view,
				int position, long id) {
			String [] health = getResources().getStringArray(R.array.hashealth_card);
			healthauth_tv.setText(health[position]);
			popw.dismiss();
			updateInfo(0);
		}
	};
	/**
	 * Server values kept between the load and the child editors. name, ID_card and
	 * ispersionalauthon go to the auth editor, and images, audio and vcr go to the media editors.
	 * The auth flag counts as verified only when it is "1".
	 */
	private String name = "";
	private String ID_card = "";
	private String ispersionalauthon= "0";
	private String ishealthauthon = "0";
 	String images = "";
 	String vcr = "";
 	String audio= "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All status-bar changes are skipped when BaseApplication.getSystem() returns "sys_emui".
		if(!BaseApplication.getSystem().equals("sys_emui")){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)// 透明状态栏
		    {
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		    }		    
			//android6.0、Flyme与MIUI设置状态栏浅色模式
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //    6.0以上 
				// On API 23 and up, the light status bar flag draws dark icons, and
				// LAYOUT_FULLSCREEN lets content draw behind the bar. Below that, the Flyme helper
				// is tried first and the MIUI helper runs only if it returns false.
				getWindow().getDecorView()
						.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			}else{
				if(!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(),true))
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(),true);
			}
		}
		setContentView(R.layout.myinfo_layout);
		// Must be read before initView, which branches on it.
		flag = getIntent().getIntExtra("flag", 0);
		initView();
	}
	
	/**
	 * 初始控件
	 */
	private void initView(){
		name_tv =  (TextView)findViewById(R.id.myinfo_name);
		phone_tv = (TextView)findViewById(R.id.myinfo_phone);
		auth_tv =  (TextView)findViewById(R.id.myinfo_auth);
		healthauth_tv = (TextView)findViewById(R.id.myinfo_healthauth_tv);
		height_tv = (TextView)findViewById(R.id.myinfo_height);
		weight_tv = (TextView)findViewById(R.id.myinfo_weight);
		sex_tv = (TextView)findViewById(R.id.myinfo_gender);
		birth_tv = (TextView)findViewById(R.id.myinfo_birth);
		select_file_bt = (LinearLayout)findViewById(R.id.myinfo_select_img_btn);
		head_iv = (ImageView)findViewById(R.id.myinfo_head_iv);
		sure_btn = (Button)findViewById(R.id.myinfo_sure_btn);
		back_btn = (LinearLayout)findViewById(R.id.back_btn);
		cancle_btn = (Button)findViewById(R.id.myinfo_cancle_btn);
		name_layout = (LinearLayout) findViewById(R.id.myinfo_name_layout);
		auth_layout = (LinearLayout) findViewById(R.id.myinfo_auth_layout);
		healthauth_layout = (LinearLayout) findViewById(R.id.myinfo_healthauth_layout);
		height_layout = (LinearLayout) findViewById(R.id.myinfo_height_layout);
		weight_layout = (LinearLayout) findViewById(R.id.myinfo_weight_layout);
		gender_layout = (LinearLayout) findViewById(R.id.myinfo_gender_layout);
		photo_layout = (LinearLayout) findViewById(R.id.myinfo_photo_layout);
		voice_layout = (LinearLayout) findViewById(R.id.myinfo_voice_layout);
		video_layout = (LinearLayout) findViewById(R.id.myinfo_video_layout);
		tradingarea_layout = (LinearLayout) findViewById(R.id.myinfo_tradingarea_layout);
		tradingarea_tv = (TextView)findViewById(R.id.myinfo_tradingarea_tv);
		select_file_bt.setOnClickListener(this);		
		height_layout.setOnClickListener(this);
		weight_layout.setOnClickListener(this);
		gender_layout.setOnClickListener(this);
		photo_layout.setOnClickListener(this);
		voice_layout.setOnClickListener(this);
		video_layout.setOnClickListener(this);
		tradingarea_layout.setOnClickListener(this);
		sure_btn.setOnClickListener(this);
		cancle_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		auth_layout.setOnClickListener(this);
		healthauth_layout.setOnClickListener(this);
		// In mode 1 the submit buttons are hidden and the profile is loaded. Otherwise the profile
		// loads only when MainConfig shows a verified user whose STATE is "0". Other users start
		// with empty fields.
		if(flag == 1){
			sure_btn.setVisibility(View.GONE);
			cancle_btn.setVisibility(View.GONE);
			getData();
		}else if(MainConfig.ISPERSONALAUTH.equals("1") && MainConfig.STATE.equals("0")){
			getData();
		}	
		// Phone and auth label come from MainConfig first, so they show before any reply. A
		// USERDETAIL reply overwrites both.
		phone_tv.setText(MainConfig.USER_PHONE);
		if(MainConfig.ISPERSONALAUTH.equals("1")){
			auth_tv.setText("\u5df2\u8ba4\u8bc1");
		}
	}
	
	/**
	 * Sends no parameters. The reply arrives in onResponse under USERDETAIL, and what it fills
	 * depends on date_index at that moment.
	 */
	private void getData(){
		HashMap<String, String> params = new HashMap<String, String>();
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/getUserInfo",
				MyInfoActivity.this, USERDETAIL, params);
	}
	
	@Override
	public void onClick(View v) {
		// Shared editor intent. Each branch sets "flg" to the editor's mode and uses the same
		// number as its request code (3, 5, 6 or 7), and onActivityResult matches on that code.
		Intent intent = new Intent();
		intent.setClass(this, MyInfoEditActivity.class);
		intent.putExtra("index", flag);
		switch (v.getId()) {
		case R.id.back_btn://返回
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.myinfo_name_layout:
			intent.putExtra("flg", 3);
			intent.putExtra("name", name_tv.getText().toString());
			startActivityForResult(intent, 3);
			break;
		case R.id.myinfo_select_img_btn://头像编辑
			uploadHead();
			break;
		case R.id.myinfo_auth_layout:
			intent.putExtra("flg", 5);
			intent.putExtra("name_again", name);
			intent.putExtra("ID_card", ID_card);
			intent.putExtra("ispersionalauthon", ispersionalauthon);
			startActivityForResult(intent,5);
			break;
		case R.id.myinfo_healthauth_layout:
			String [] arrays = getResources().getStringArray(R.array.hashealth_card);
			selectCondition(healthItemsOnClick, arrays, "\u9009\u62e9\u5065\u5eb7\u8bc1");
			break;
		case R.id.myinfo_gender_layout:
			String [] arrays2 = getResources().getStringArray(R.array.infosex);
			selectCondition(sexItemsOnClick, arrays2, "\u9009\u62e9\u6027\u522b");
			break;
		case R.id.myinfo_tradingarea_layout:
			Log.i("tag", "onclick  ================intent4");
			Intent intent4 = new Intent(this, SelectTradingAreaActivity.class);
			// Passes the current ids so the picker gets them, and leaves the extra out when ids is
			// empty. The picker answers as request 15.
			if(!ApplicationContext.isEmpty(ids)){
				intent4.putExtra("ids", ids);
			}
			startActivityForResult(intent4,15);
			break;
		case R.id.myinfo_height_layout:
			intent.putExtra("flg", 6);
			String height = "";
			// Strips the unit before editing: shown text "175cm" is cut at the first 'c' and sends
			// "175". Text without 'c' is sent whole, and empty text sends "".
			if(!height_tv.getText().toString().equals("")){
				if(height_tv.getText().toString() != null && height_tv.getText().toString().contains("c")){
					height = height_tv.getText().toString().substring(0,height_tv.getText().toString().indexOf("c"));
				}else{
					height = height_tv.getText().toString();
				}
			}
			intent.putExtra("height", height);
			if(ID_card!=null && !ID_card.equals("")){
				intent.putExtra("icardCode", ID_card);
			}
			startActivityForResult(intent, 6);
			break;
		case R.id.myinfo_weight_layout:
			intent.putExtra("flg", 7);
			String weight = "";
			if(!weight_tv.getText().toString().equals("")){
				// Same stripping as height, cut at the first 'k': "60kg" sends "60".
				if(weight_tv.getText().toString().contains("k")){
					weight = weight_tv.getText().toString().substring(0, weight_tv.getText().toString().indexOf("k"));
				}else{
					weight = weight_tv.getText().toString();
				}
			}
			intent.putExtra("weight", weight);
			if(ID_card!=null && !ID_card.equals("")){
				intent.putExtra("icardCode", ID_card);
			}
			startActivityForResult(intent, 7);
			break;
		// The media editors get the current server string. Photos return with code 9, and both
		// voice and video return with code 14. onActivityResult has no branch for 9 or 14, so
		// these views change only through the mode-1 reload.
		case R.id.myinfo_photo_layout:
			Intent intent11 = new Intent();
			intent11.setClass(this, EditImage_Activity.class);
			intent11.putExtra("images", images);
			startActivityForResult(intent11, 9);
			break;
		case R.id.myinfo_voice_layout:
			Intent intent3 = new Intent();
			intent3.setClass(this, MyInfoAudioEditActivity.class);
			intent3.putExtra("audio", audio);
			startActivityForResult(intent3, 14);
			break;
		case R.id.myinfo_video_layout:
			Intent intent21 = new Intent();
			intent21.setClass(this, MyInfoVidoEditActivity.class);
			intent21.putExtra("vcr", vcr);
			startActivityForResult(intent21, 14);
			break;
		case R.id.myinfo_cancle_btn:
			finish();
			break;
		case R.id.myinfo_sure_btn:
			submitInfo();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 编辑头像（点击加号时）
	 */
	private void uploadHead() {
		// A new popup is built on each tap. Its itemsOnClick listener dismisses it and then starts
		// the camera or the gallery.
		menuWindow = new SelectPicPopupWindow(MyInfoActivity.this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.myinfo_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Runs only while external storage is mounted; otherwise it just logs. The photo goes to a
	 * file in the public Pictures directory named by the current millis plus ".jpg". The path is
	 * saved before the launch because the camera writes to EXTRA_OUTPUT and onActivityResult reads
	 * picFileFullName to find it.
	 */
	public void takePicture() {
		// 判断sd卡是否存在
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			//打开相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 创建目录
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			if(!dir.exists()) {
				dir.mkdirs();
			}
			// 创建文件
			File file = new File(dir, System.currentTimeMillis() + ".jpg");
			// 在全局变量中记录下照片文件路径
			picFileFullName = file.getAbsolutePath();
			// 将File对象转换为Uri并启动照相程序
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);	
            // 设置视频质量
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            
            // 启动拍照程序，请求码1，当拍摄完成后调用onActivityResult函数
            startActivityForResult(intent, 1);
		} else {
			Log.e("tag", "\u8bf7\u786e\u8ba4\u5df2\u7ecf\u63d2\u5165SD\u5361");
		}
	}
	/**
	 * Asks any app handling ACTION_GET_CONTENT for an image. The result Uri comes back as request
	 * code 2.
	 */
	public void openAlbum() {
		// 选择图库中图片
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 请求码2，当选择完成后调用onActivityResult函数
		startActivityForResult(intent,2);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// With flag 1, any successful child result triggers a full server reload. Its response later
		// rewrites the fields set by the branches below.
		if(resultCode == RESULT_OK && flag == 1){
			date_index = 0;
			getData();
		}
		// Camera success shows the saved file and uploads it through setImageView. A cancel does
		// nothing, and any other result code is only logged.
		if(requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				// 使用全局变量中记录的路径加载图像
				Log.e("tag", "\u83b7\u53d6\u56fe\u7247\u6210\u529f\uff0cpath=" + picFileFullName);
				setImageView(picFileFullName);
			}else if (resultCode == Activity.RESULT_CANCELED) {
				// 取消拍照，不做处理
			}else{
				// 拍摄出错
				Log.e("tag", "\u62cd\u7167\u5931\u8d25");
			}
		}else if(requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				// The content Uri is resolved to a path, which replaces picFileFullName so later
				// uploads and submitInfo use the picked file.
				Uri uri = data.getData();
				if(uri != null){
					// 获取到照片内容提供者返回的文件URI
					String realPath = getRealPathFromURI(uri);
					Log.e("tag", "\u83b7\u53d6\u56fe\u7247\u6210\u529f\uff0cpath=" + realPath);
					picFileFullName = realPath;
					setImageView(realPath);
				}else{
					Log.e("tag", "\u4ece\u76f8\u518c\u83b7\u53d6\u56fe\u7247\u5931\u8d25");
				}
			}
		}else if(requestCode == 6) {
			if(resultCode == RESULT_OK){
				Bundle b = data.getExtras();
				height_tv.setText(b.getString("height"));
			}
		}else if(requestCode == 7) {
			if(resultCode == RESULT_OK){
				Bundle b = data.getExtras();
				weight_tv.setText(b.getString("weight"));
			}
		}else if(requestCode == 8) {
			if(resultCode == RESULT_OK){
				Bundle b = data.getExtras();
				sex_tv.setText(b.getString("sex"));
			}
		}else if(requestCode == 5) {
			// After auth, the birth date is derived from the ID number. Characters 6 to 13 are
			// split 4-2-2, so an ID whose characters 6..13 are 19900307 shows 1990-03-07.
			if(resultCode == RESULT_OK){
				Bundle b = data.getExtras();
				auth_tv.setText("\u5df2\u9a8c\u8bc1");
				name_tv.setText(b.getString("name_again"));
				ID_card = b.getString("ID_card");
				String birth = ID_card.substring(6,14);
				birth_tv.setText(birth.substring(0,4)+"-"+birth.substring(4,6)+"-"+birth.substring(6,8));
			}
		}else if(requestCode == 15){
			// A non-empty selection is saved at once only in mode 1. In other modes ids waits for
			// submitInfo.
			if(resultCode == RESULT_OK){
				ids = data.getExtras().getString("ids");
				if(flag == 1 && !ids.equals("")){
					tradingarea_tv.setText("\u5df2\u586b\u5199");
					updateInfo(2);
				}
			}
		}
	}
	
	/**
	 * Replaces popw each time, so the item listeners always dismiss the popup currently shown.
	 */
	private void selectCondition(AdapterView.OnItemClickListener  itemsOnClick,String [] arrays,String title) {
		popw = new SelectPopupWindow(MyInfoActivity.this, itemsOnClick,arrays,title);
		popw.showAtLocation((View) findViewById(R.id.myinfo_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
		
	/**
	 * 提交信息更改
	 */
	private void submitInfo() {
		String phone_ = phone_tv.getText().toString();
		String height_ = height_tv.getText().toString();
		String weight_ = weight_tv.getText().toString();
		String sex_ = sex_tv.getText().toString();
		String birthday_ = birth_tv.getText().toString();
		String health = healthauth_tv.getText().toString();
		// Checks run in order and stop at the first failure with a toast: health chosen, head path
		// recorded, gender chosen, trading area chosen. The two health labels map to Y and N; any
		// other text is sent unchanged.
		if(health == null || health.equals("")){
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u6709\u65e0\u5065\u5eb7\u8bc1\uff01",Toast.LENGTH_LONG).show();
			return;
		}
		if(health.equals("\u6709")){
			health = "Y";
		}else if(health.equals("\u65e0")){
			health = "N";
		}
		// Only checks that a path was recorded. A recorded path whose file no longer exists still
		// passes, and the post below then goes without an image.
		if(picFileFullName==null || picFileFullName.equals("")){
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u5934\u50cf\uff01",Toast.LENGTH_LONG).show();
			return;
		}
		if(sex_ == null || sex_.equals("")){
			Toast.makeText(this, "\u8bf7\u9009\u62e9\u6027\u522b\uff01",Toast.LENGTH_LONG).show();
			return;
		}
		if(ids.equals("")){
			ApplicationContext.showToast("\u8bf7\u9009\u62e9\u6240\u5728\u5546\u5708\uff01");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone",phone_);
		params.put("gender",sex_);
		params.put("birthday", birthday_);
		params.put("height", height_);
		params.put("weight", weight_);
		// Location and city come from MainConfig. Appending "" turns numbers and null into
		// strings, so a null city is sent as "null".
		params.put("lng_x", MainConfig.longitude+"");
		params.put("lat_y", MainConfig.latitude+"");
		params.put("addr", MainConfig.CITYNAME+"");
		params.put("businessDistrict", ids);//所在商圈
		if(ID_card!=null && !ID_card.equals("")){
			params.put("icardCode", ID_card);//身份证号
		}
		params.put("healthCertificateFlag", health);//有无健康证    Y/N
		File file =null;
		if(picFileFullName != null && !picFileFullName.equals("")){
			file = new File(picFileFullName);
		}
		// Sends a multipart post carrying headImg when the file exists, and a plain form post
		// otherwise; both reply under USERINFO. If building the upload throws IOException, the
		// error is only printed, nothing is sent and no toast appears.
		if(file != null && file.isFile() && file.exists()){
			try {
				OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/InsertUserInfo", MyInfoActivity.this, file, "headImg", USERINFO, params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else{
			OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/InsertUserInfo", MyInfoActivity.this, USERINFO, params);
		}		
	}
	
	private void setImageView(String realPath){
		// Shows the local file cropped to a circle, falling back to the default head drawable on
		// error. It then uploads, so every camera or gallery success posts the head image straight
		// away.
		Glide.with(getBaseContext()).load(realPath).bitmapTransform(new CropCircleTransformation(Glide.get(getBaseContext()).getBitmapPool()))
		.error(R.drawable.defult_head_img).into(head_iv);
		uploadImage();
	}

	/**
	 * 根据content URI获取真实的本地路径
	 */
	public String getRealPathFromURI(Uri contentUri) {
		// Reads the provider's DATA column from the first row. Any exception, including a null
		// cursor or a missing column, falls back to the Uri's own path; for a file Uri that path
		// is the file itself.
		String res;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			res = cursor.getString(column_index);
			cursor.close();
		} catch (Exception e) {
			res = contentUri.getPath();
		}
		return res;
	}

	/**
	 * Empty, so failed requests show no message and change no state.
	 */
	@Override
	public void onError(Request request, Exception e, int index) {
		
	}

	/**
	 * 上传图片
	 */
	private void uploadImage() {
		// Sends only the image, with no other parameters, to the same endpoint as submitInfo,
		// tagged HEAD_IMG.
		HashMap<String, String> params = new HashMap<String, String>();
		File file = picFileFullName == null ? null : new File(picFileFullName);
		// The upload is sent only when the path names an existing regular file. Otherwise, including
		// a pick whose provider gave no path, it is dropped with no message.
		if(file != null && file.isFile() && file.exists()){
			try {
				OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/InsertUserInfo",
						MyInfoActivity.this, file, "headImg", HEAD_IMG, params);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onResponse(Object response, int flags) {
		// Every tag parses the same envelope. status.succeed equal to "1" means success; otherwise
		// status.error_desc is toasted. Empty or unparseable text gives the failure toast, and a
		// null response is ignored.
		switch (flags) {
		case USERINFO:
			if (response != null) {
				String result = response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_LONG).show();
				}else{
					JSONObject json;
					try {
						json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String  succeed = status.getString("succeed");
												
						// A successful full submit closes the screen.
						if (succeed.equals("1")) {
							Toast.makeText(this, "\u4fdd\u5b58\u6210\u529f!",Toast.LENGTH_LONG).show();
							finish();
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_LONG).show();
					}					
				}
			}
			break;
		case USERDETAIL:
			if(response != null){
				String result = response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_LONG).show();
				}else{
					JSONObject json;
					try {
						json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String  succeed = status.getString("succeed");
						
						if (succeed.equals("1")) {
							JSONObject data = json.optJSONObject("data");
							if(data != null){
								// The full fill runs only when date_index is 0. The head image
								// further down is loaded in both cases.
								if(date_index == 0){
									name = data.optString("name");
									// Android's optString returns the text "null" for a JSON null,
									// so name is cleared here to keep the label blank.
									if(name != null && name.equals("null")){
										name = "";
									}
									if(name!=null && !name.equals("") && !name.equals("null")){
										MainConfig.USER_NAME = name;
									}
									String phone = data.optString("phone");
									if(phone!=null && !phone.equals("") && !phone.equals("null")){
										MainConfig.USER_PHONE = phone;
									}								
									ispersionalauthon = data.optString("ispersionalauthon");
									// Written back to MainConfig, so the next initView on this
									// screen sees the server's auth state.
									MainConfig.ISPERSONALAUTH = ispersionalauthon;
									ID_card = data.optString("icardcode");
									data.optString("icardimg");
									ishealthauthon = data.optString("healthcertificateflag");
									data.optString("age");
									String gender = data.optString("gender");
									String birthday = data.optString("birthday");
									data.optString("addr");
									String height = data.optString("height");
									String weight = data.optString("weight");
									ids = data.optString("businessdistrict");//所在商圈
									if(!ApplicationContext.isEmpty(ids)){
										tradingarea_tv.setText("\u5df2\u586b\u5199");
									}
									images = data.optString("images");
									audio = data.optString("audio");
									vcr = data.optString("vcr");
									
									name_tv.setText(name);
									if(flag==1){
										name_layout.setVisibility(View.VISIBLE);
									}
									phone_tv.setText(MainConfig.USER_PHONE);
									if(ispersionalauthon.equals("1")){
										auth_tv.setText("\u5df2\u8ba4\u8bc1");
									}else{
										auth_tv.setText("\u672a\u8ba4\u8bc1");
									}
									if(ishealthauthon.equals("Y")){
										healthauth_tv.setText("\u6709");
									}else{
										healthauth_tv.setText("\u65e0");
									}
									// Units are added only when missing: "175" becomes "175cm",
									// "175cm" stays as it is, and empty stays empty. The click
									// handlers strip the unit again before editing.
									if(height.contains("cm")){
										height_tv.setText(height);
									}else{
										if(ApplicationContext.isEmpty(height)){
											height_tv.setText("");
										}else{
											height_tv.setText(height+"cm");
										}
									}
									// Same rule as height with "kg": "60" shows "60kg".
									if(weight.contains("kg")){
										weight_tv.setText(weight);
									}else{
										if(ApplicationContext.isEmpty(weight)){
											weight_tv.setText("");
										}else{
											weight_tv.setText(weight+"kg");
										}
									}
									
									if(ApplicationContext.isEmpty(gender)){
										sex_tv.setText("");
									}else{
										sex_tv.setText(gender);
									}
									
									// The server birthday wins unless it is empty or starts with
									// the zero date. Any time part is cut at the first space, so
									// "1990-03-07 00:00:00" shows "1990-03-07". Otherwise the date
									// is derived from the ID number as in request 5.
									if(!ApplicationContext.isEmpty(birthday) && !birthday.startsWith("0000-00-00")){
										birth_tv.setText(birthday.contains(" ") ? birthday.substring(0, birthday.indexOf(" ")) : birthday);
									}else if(!ApplicationContext.isEmpty(ID_card)){
										Log.i("tag", "ID_CARD = "+ID_card);
										String birth = ID_card.substring(6,14);
										birth_tv.setText(birth.substring(0,4)+"-"+birth.substring(4,6)+"-"+birth.substring(6,8));
									}
										
								}
								// The head URL is joined to MainConfig.imageUrl and also stored in
								// MainConfig.USER_IMG. The mydefult drawable shows if loading
								// fails.
								String headurl = data.optString("headimg");
								MainConfig.USER_IMG = headurl;
								Glide.with(getBaseContext()).load(MainConfig.imageUrl + headurl).bitmapTransform(new CropCircleTransformation(Glide.get(getBaseContext()).getBitmapPool()))
								.error(R.drawable.mydefult_head_img).into(head_iv);
							}
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case HEAD_IMG:
			if(response != null){
				String result = response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= " + result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_LONG).show();
				}else{
					JSONObject json;
					try {
						json = new JSONObject(result);
						JSONObject status = json.getJSONObject("status");
						String  succeed = status.getString("succeed");
												
						if (succeed.equals("1")) {
							// This reload only refreshes the head image and does not overwrite the
							// other fields; the next child result sets date_index back to 0.
							date_index =1;
							getData();
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(this, "\u63d0\u4ea4\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5\uff01",Toast.LENGTH_LONG).show();
					}
				}
			}
		default:
			break;
		}
	}
	
	/**
	 * 保存退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets RESULT_OK before the default handling runs, matching what the back
		// button in the layout returns.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to JPush, paired with this activity's own lifecycle calls.
		JPushInterface.onResume(MyInfoActivity.this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(MyInfoActivity.this);
	}
	
	/**
	 * Posts one changed field picked by index: 0 is health as Y or N, 1 is gender and 2 is trading
	 * areas. It adds location, city and the ID number when known, and goes to the same endpoint as
	 * submitInfo. The reply comes back as UPDATE, which no case handles, so a failed save shows
	 * nothing.
	 */
	private void updateInfo(int index){
		HashMap<String, String> params = new HashMap<String, String>();
		if(index == 0){
			String health = healthauth_tv.getText().toString();
			if(health.equals("\u6709")){
				health = "Y";
			}else if(health.equals("\u65e0")){
				health = "N";
			}
			params.put("healthCertificateFlag", health);//有无健康证 Y/N
		}else if(index == 1){
			String sex_ = sex_tv.getText().toString();
			params.put("gender",sex_);
		}else if(index == 2){
			params.put("businessDistrict", ids);//所在商圈
		}
		params.put("lng_x", MainConfig.longitude+"");
		params.put("lat_y", MainConfig.latitude+"");
		params.put("addr", MainConfig.CITYNAME);
		if(ID_card!=null && !ID_card.equals("")){
			params.put("icardCode", ID_card);//身份证号
		}
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/InsertUserInfo", MyInfoActivity.this, UPDATE, params);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_OK);
	}
}
