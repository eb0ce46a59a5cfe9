/*
 * Edits one field of a user profile, chosen by the "flg" extra: name (3), height (6), weight (7),
 * photos (9), health card picture and expiry (13) or real-name ID verification (5). onCreate shows
 * the matching layout and fills it from intent extras. onClick validates the input, then returns
 * the value to the caller through back() when the "index" extra is 0, or posts it to the server
 * when it is 1. Server calls pass this activity as the callback with a request tag, and onResponse
 * dispatches on that tag and calls back() after a successful save. Picking a picture runs from the
 * popup to the camera or album, then through onActivityResult into setImageView, which stores the
 * path for the later upload.
 */
package com.fenlaza.wfbmstaff.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.fenlaza.wfbmstaff.adapter.PhotoListAdapter;
import com.fenlaza.wfbmstaff.model.ImageEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.SelectPicPopupWindow;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.NumToCharUtil;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts both as the click listener for its own buttons and as the network callback; the request
 * tags AUTHPERSONAL, UPDATE and UPLOAD_IMG tell onResponse which call answered.
 */
public class MyInfoEditActivity extends Activity implements OnClickListener , ResultCallback{

	LinearLayout toast_layout;
	/**
	 * Serves two roles: in mode 3 it is a live character count for the name, paired with xz_tv
	 * showing "/6"; in modes 6 and 7 it is a unit label.
	 */
	TextView toast_tv;
	TextView xz_tv;
	
	EditText name_et;//姓名
	EditText height_et;//身高
	EditText weight_et;//体重
	Calendar calendar;
	LayoutInflater inflater;
	
	/**
	 * Edit mode from the "flg" extra; onCreate, onClick, back, updateInfo and setImageView all
	 * branch on it.
	 */
	int flg;
	
	EditText name_et_again;
	EditText ID_card_et;
	
	LinearLayout name_layout;
	ImageView healthcard_layout;
	TextView health_card_date_tv;
	LinearLayout health_card_date_et;
	/**
	 * Request tags passed to postAsyn and compared only inside onResponse, while the two request
	 * codes below are compared only inside onActivityResult, so the shared numbers 1 and 2 do not
	 * collide.
	 */
	final int AUTHPERSONAL = 1;
	final int UPDATE = 2;
	private final int UPLOAD_IMG = 3;
	/**
	 * Local file path of the health card picture, set when the caller passes a local path or the
	 * user picks one; updateInfo attaches the file only when this names an existing file, so the
	 * initial empty string means no upload.
	 */
	String healthimage_path = "";
	SelectPicPopupWindow menuWindow;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	/**
	 * Static, so the camera target path chosen in takePicture is shared across instances of this
	 * activity; onActivityResult reads it after the camera returns.
	 */
	private static String picFileFullName;
	
	Button upload_photo;	
	ArrayList<ImageEntity> image_list;
	PhotoListAdapter adapter;
	/**
	 * Path of the last picture chosen in mode 9, read by uploadImage.
	 */
	String photo_path = "";
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Status bar styling is skipped entirely when the system is reported as "sys_emui".
		if (!BaseApplication.getSystem().equals("sys_emui")) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// 4.4以上版本
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			// On M and later the light-status-bar flag darkens the status bar text; below M the
			// Flyme helper is tried first, and the MIUI helper runs only when that one returns
			// false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// 设置状态栏中的字体颜色
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

			} else if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
				// 可修改MIUI系统 MIUI系统的状态栏字体颜色还可以修改为深色
				StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
			}
		}
		
		setContentView(R.layout.myinfo_edit_layout);
		inflater = LayoutInflater.from(this);
		findViewById(R.id.myinfo_edit_save).setOnClickListener(this);
		findViewById(R.id.myinfo_edit_cancle).setOnClickListener(this);
		TextView title_tv= (TextView) findViewById(R.id.myinfo_edit_title);
		toast_tv = (TextView) findViewById(R.id.toast_tv);
		xz_tv = (TextView) findViewById(R.id.xz_tv);
		toast_layout = (LinearLayout) findViewById(R.id.toast_layout);
		upload_photo = (Button) findViewById(R.id.myinfo_edit_photoe_send_btn);
		upload_photo.setOnClickListener(this);
		// Modes 3, 5, 6, 7 and 13 call toString or equals directly on their string extras, so the
		// caller must supply every extra the chosen branch reads, or onCreate throws.
		Intent intent = getIntent();
		// An index of 0 means return the edit to the caller; 1 means save it to the server first
		// (see onClick).
		index = intent.getIntExtra("index", 0);
		flg = intent.getIntExtra("flg", 0);
		switch (flg) {
		case 3://姓名
			findViewById(R.id.myinfo_edit_name_layout).setVisibility(View.VISIBLE);
			name_et = (EditText) findViewById(R.id.myinfo_edit_name);
			name_et.setText(intent.getStringExtra("name").toString());
			toast_layout.setVisibility(View.VISIBLE);
			// Starts at 0 rather than the prefilled name's length, because the watcher is added
			// after setText and only counts later changes.
			toast_tv.setText("0");
			xz_tv.setText("/6");
			name_et.addTextChangedListener(textWatcher);
			break;
		case 6://身高
			title_tv.setText(getString(R.string.myinfo_height_edit));
			findViewById(R.id.myinfo_edit_height_layout).setVisibility(View.VISIBLE);
			height_et = (EditText) findViewById(R.id.myinfo_edit_height);
			height_et.setText(intent.getStringExtra("height").toString());
			// The optional icardCode extra is kept so updateInfo can send it alongside the new
			// height or weight.
			if(intent.hasExtra("icardCode")){
				icardCode = intent.getStringExtra("icardCode");
			}
			toast_tv.setText("单位/CM");
			xz_tv.setText("");
			break;
		case 7://体重
			title_tv.setText(getString(R.string.myinfo_weight_edit));
			findViewById(R.id.myinfo_edit_weight_layout).setVisibility(View.VISIBLE);
			weight_et = (EditText) findViewById(R.id.myinfo_edit_weight);
			weight_et.setText(intent.getStringExtra("weight").toString());
			if(intent.hasExtra("icardCode")){
				icardCode = intent.getStringExtra("icardCode");
			}
			toast_tv.setText("单位/KG");
			xz_tv.setText("");
			break;
		case 9://图片
			title_tv.setText(getString(R.string.myinfo_photo_upload));
			findViewById(R.id.myinfo_edit_layout).setVisibility(View.GONE);
			findViewById(R.id.myinfo_edit_photo_layout).setVisibility(View.VISIBLE);
			// The images extra is a comma-separated list of image URLs that anaPhoto turns into
			// entries.
			anaPhoto(intent.getStringExtra("images"));

			break;		
		case 13://健康证
			findViewById(R.id.myinfo_edit_save).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.myinfo_edit_cancle)).setBackgroundResource(R.drawable.back_btn);
			title_tv.setText(getString(R.string.myinfo_auth));
			findViewById(R.id.myinfo_edit_layout).setVisibility(View.GONE);
			findViewById(R.id.myinfo_edit_auth_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.auth_btn).setOnClickListener(this);
			findViewById(R.id.hasauth_btn).setOnClickListener(this);
			findViewById(R.id.myinfo_edit_personauth_layout).setVisibility(View.GONE);
			findViewById(R.id.myinfo_edit_auth_layout).setVisibility(View.VISIBLE);
			health_card_date_tv = (TextView) findViewById(R.id.health_card_date_tv);
			healthcard_layout = (ImageView) findViewById(R.id.myinfo_edit_select_healthcard_layout);
			name_et_again = (EditText) findViewById(R.id.myinfo_edit_name_again);
			if(!intent.getStringExtra("name_again").toString().equals("")){
				TextView name_tv = (TextView) findViewById(R.id.myinfo_name);
				name_tv.setText(intent.getStringExtra("name_again").toString());
			}
			healthcard_layout.setOnClickListener(this);
			// A value naming an existing local file is decoded and kept as the pending upload.
			// Anything else is treated as a server path appended to MainConfig.imageUrl and loaded
			// by Glide, which falls back to the placeholder drawable on error.
			if(!intent.getStringExtra("health_card_picture_url").equals("")){
				String url = intent.getStringExtra("health_card_picture_url");
				File file = new File(url);
				if(file!=null && file.isFile()){
					this.healthimage_path=url;
					setImageView(url);
				}else{
					Glide.with(getBaseContext()).load(MainConfig.imageUrl+url).error(R.drawable.health_auth_img).into(healthcard_layout);
				}
				
			}
			health_card_date_et = (LinearLayout) findViewById(R.id.myinfo_edit_health_card_date_input);
			// Both the empty string and the literal text "null" count as no date, which leaves the
			// label blank so validation asks for one.
			if(!intent.getStringExtra("health_card_date").equals("")&&!intent.getStringExtra("health_card_date").equals("null")){
				health_card_date_tv.setText(intent.getStringExtra("health_card_date"));
			}	
			health_card_date_et.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showDatePickerDialog();					
				}
			});			
			// Once authenticated ("1"), the picture and date inputs are disabled and the has-auth
			// button replaces the submit button; onClick still sends both buttons through the same
			// validation.
			if(intent.getStringExtra("ishealthauthon").equals("1")){
				findViewById(R.id.auth_btn).setVisibility(View.GONE);
				findViewById(R.id.hasauth_btn).setVisibility(View.VISIBLE);
				healthcard_layout.setEnabled(false);
				health_card_date_et.setEnabled(false);
			}else {
				findViewById(R.id.auth_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.hasauth_btn).setVisibility(View.GONE);
			}		
			break;
		case 5://实名认证
			findViewById(R.id.myinfo_edit_save).setVisibility(View.GONE);
			((ImageView)findViewById(R.id.myinfo_edit_cancle)).setBackgroundResource(R.drawable.back_btn);
			title_tv.setText(getString(R.string.myinfo_auth));
			findViewById(R.id.myinfo_edit_layout).setVisibility(View.GONE);
			findViewById(R.id.myinfo_edit_auth_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.person_auth_btn).setOnClickListener(this);
			findViewById(R.id.person_hasauth_btn).setOnClickListener(this);
			findViewById(R.id.myinfo_edit_personauth_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.myinfo_edit_auth_layout).setVisibility(View.GONE);
			name_et_again = (EditText) findViewById(R.id.myinfo_edit_name_again);
			if(!intent.getStringExtra("name_again").equals("")){
				name_et_again.setText(intent.getStringExtra("name_again").toString());
			}
			ID_card_et = (EditText) findViewById(R.id.myinfo_edit_ID_card);
			// ID_card is the only extra in this mode checked for null; the stored number is passed
			// through NumToCharUtil.icNumToS before it is displayed.
			if(intent.getStringExtra("ID_card")!=null &&!intent.getStringExtra("ID_card").equals("")){
				ID_card_et.setText(NumToCharUtil.icNumToS(intent.getStringExtra("ID_card")));
			}
			// A verified user ("1") sees the has-auth button and cannot edit the name or ID
			// number.
			if(intent.getStringExtra("ispersionalauthon").equals("1")){
				findViewById(R.id.person_auth_btn).setVisibility(View.GONE);
				findViewById(R.id.person_hasauth_btn).setVisibility(View.VISIBLE);
				name_et_again.setEnabled(false);
				ID_card_et.setEnabled(false);
			}else {
				findViewById(R.id.person_auth_btn).setVisibility(View.VISIBLE);
				findViewById(R.id.person_hasauth_btn).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds image_list from the comma-separated string, one non-editable entry per URL. For
	 * "a.jpg,b.jpg" it makes two entries, a string with no comma makes one, and null or empty
	 * input leaves image_list null.
	 */
	private void anaPhoto(String images) {
		if(images!=null&&!images.equals("")){
			image_list = new ArrayList<ImageEntity>();
			if(images.contains(",")){
				String[] images_list = images.split(",");
				for (int i = 0; i < images_list.length; i++) {
					ImageEntity entity = new ImageEntity();
					entity.setEdit(false);
					entity.setImageurl(images_list[i]);
					image_list.add(entity);
				}			
			}else {
				ImageEntity entity = new ImageEntity();
				entity.setEdit(false);
				entity.setImageurl(images);
				image_list.add(entity);
			}
			showPhoto();
		}
		
	}

	private void showPhoto() {
	}

	/**
	 * Opens a picker preset to today and writes the chosen date as yyyy/MM/dd. DatePicker and
	 * Calendar both count months from 0 and the format prints from 1, so monthOfYear 2 shows as
	 * 03.
	 */
	private void showDatePickerDialog() {
		
		// Assigned before the dialog is built, because the dialog's initial year, month and day
		// are read from it.
		calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				
				calendar.set(year, monthOfYear, dayOfMonth);
				health_card_date_tv.setText(DateFormat.format("yyyy/MM/dd", calendar));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		// The photo send button and the health card picture both open the same picture source
		// popup.
		case R.id.myinfo_edit_photoe_send_btn:
			uploadHealthCard();
			break;
		case R.id.myinfo_edit_cancle:
			finish();			
			break;
		case R.id.myinfo_edit_save:
			// Mode 5 goes straight to ID verification; its outcome arrives through onResponse
			// rather than through the index check below.
			if(flg==5){
				if(name_et_again.getText().toString().equals("")){
					name_et_again.requestFocus();
					name_et_again.setError("请输入姓名.");
					break;
				}
				if(ID_card_et.getText().toString().equals("")){
					ID_card_et.requestFocus();
					ID_card_et.setError("请输入身份证号.");
					break;
				}
				authPersonal();
				break;
			}			
			if(flg==3){
				if(name_et.getText().toString().equals("")){
					name_et.requestFocus();
					name_et.setError("请输入姓名.");
					break;
				}
				// Rejects names over 6 characters, the limit shown by the "/6" counter.
				if(name_et.getText().toString().length()>6){
					name_et.requestFocus();
					name_et.setError("姓名太长.");
					break;
				}				
			}else if(flg==5){
				if(name_et_again.getText().toString().equals("")){
					name_et_again.requestFocus();
					name_et_again.setError("请输入姓名.");
					break;
				}
				if(ID_card_et.getText().toString().equals("")){
					ID_card_et.requestFocus();
					ID_card_et.setError("请输入身份证号.");
					break;
				}				
			}else if(flg==13){
				if(health_card_date_tv.getText().toString().equals("")){
					health_card_date_et.requestFocus();
					health_card_date_tv.setError("请输入健康证的有效期.");
					break;
				}
			}else if(flg==9){
				finish();
				break;
			}
			
			// An index other than 0 or 1 leaves the screen open without saving.
			if(index==0){
				back();
			}else if(index==1){
				updateInfo();
			}
			break;
		case R.id.myinfo_edit_select_healthcard_layout:
			uploadHealthCard();
			break;
		// Submit and already-authenticated share this path; only the expiry date is required,
		// since updateInfo attaches the picture only when one exists.
		case R.id.auth_btn:
		case R.id.hasauth_btn:
			if(health_card_date_tv.getText().toString().equals("")){
				health_card_date_et.requestFocus();
				health_card_date_tv.setError("请输入健康证的有效期.");
				break;
			}
			if(index==0){
				back();
			}else if(index==1){
				updateInfo();
			}
			break;
		case R.id.person_auth_btn:
			if(name_et_again.getText().toString().equals("")){
				name_et_again.requestFocus();
				name_et_again.setError("请输入姓名.");
				break;
			}
			if(ID_card_et.getText().toString().equals("")){
				ID_card_et.requestFocus();
				ID_card_et.setError("请输入身份证号.");
				break;
			}
			authPersonal();
			break;
		// Already verified, so there is nothing to submit and the screen just closes.
		case R.id.person_hasauth_btn:
			finish();
			break;
		}
	}
	
	/**
	 * Packs the current mode's value into the result intent and finishes with RESULT_OK. It is
	 * reached from save when index is 0 and after a successful server reply. An empty height or
	 * weight is returned as an empty string; otherwise the unit is appended, so "175" becomes
	 * "175cm".
	 */
	private void back(){
		
		Intent intent = new Intent();
		if(flg==3){
			intent.putExtra("name", name_et.getText().toString());
		}else if(flg==6){
			String height = "";
			if(!height_et.getText().toString().equals("")){
				height = height_et.getText().toString()+"cm";
			}
			intent.putExtra("height", height);
		}else if(flg==7){
			String weight = "";
			if(!weight_et.getText().toString().equals("")){
				weight = weight_et.getText().toString()+"kg";
			}
			intent.putExtra("weight", weight);
		}else if(flg==5){
			intent.putExtra("name_again", name_et_again.getText().toString());
			intent.putExtra("ID_card", ID_card_et.getText().toString());
		}else if(flg==13){
			intent.putExtra("health_card_date", health_card_date_tv.getText().toString());
			intent.putExtra("health_card_picture_url", healthimage_path);
		}
		// The extras carry only the field for the current mode.
		this.setResult(RESULT_OK, intent);
		finish();

	}
	
	/**
	 * 认证个人信息
	 */
	private void authPersonal(){
		// Sends the typed name and ID number for verification; the AUTHPERSONAL reply is handled
		// in onResponse.
		HashMap<String, String> params = new HashMap<>();
		params.put("idname", name_et_again.getText().toString());
		params.put("idnumber", ID_card_et.getText().toString());
		OkHttpClientManager.postAsyn(MainConfig.basUrl+"Idcard/certification", MyInfoEditActivity.this, AUTHPERSONAL, params);
	}
	
	/**
	 * 更新个人信息
	 */
	private void updateInfo(){
		// Each branch posts to UserInfo/InsertUserInfo with the edited field plus the longitude,
		// latitude and city from MainConfig, tagged UPDATE so that onResponse calls back() on
		// success; mode 9 has no branch and sends nothing.
		HashMap<String, String> params = new HashMap<>();
		if(flg==3){
			params.put("name", name_et.getText().toString());	
			params.put("lng_x", MainConfig.longitude+"");
			params.put("lat_y", MainConfig.latitude+"");
			params.put("addr", MainConfig.CITYNAME+"");
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserInfo/InsertUserInfo", MyInfoEditActivity.this, UPDATE, params);
		}else if(flg==6){
			params.put("height", height_et.getText().toString());
			params.put("lng_x", MainConfig.longitude+"");
			params.put("lat_y", MainConfig.latitude+"");
			params.put("addr", MainConfig.CITYNAME+"");
			// icardCode is added only when the caller supplied a non-empty one.
			if(icardCode!=null&&!icardCode.equals("")){
				params.put("icardCode", icardCode);
			}
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserInfo/InsertUserInfo", MyInfoEditActivity.this, UPDATE, params);
		}else if(flg==7){
			params.put("weight", weight_et.getText().toString());
			params.put("lng_x", MainConfig.longitude+"");
			params.put("lat_y", MainConfig.latitude+"");
			params.put("addr", MainConfig.CITYNAME+"");
			if(icardCode!=null&&!icardCode.equals("")){
				params.put("icardCode", icardCode);
			}
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserInfo/InsertUserInfo", MyInfoEditActivity.this, UPDATE, params);
		}else if(flg==13){
			params.put("healthCertificateIndate", health_card_date_tv.getText().toString());
			params.put("lng_x", MainConfig.longitude+"");
			params.put("lat_y", MainConfig.latitude+"");
			params.put("addr", MainConfig.CITYNAME+"");
			// The picture goes as a multipart file field named healthCertificateImg only when
			// healthimage_path names an existing file; an empty path fails isFile, so only the
			// date is posted. If building the multipart request throws IOException, the error is
			// printed and nothing is sent.
			File file = new File(healthimage_path);
			if(file!=null && file.isFile() && file.exists()){				
				try {
					OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/InsertUserInfo",
							MyInfoEditActivity.this, file, "healthCertificateImg", UPDATE, params);
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}else {
				OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserInfo/InsertUserInfo", MyInfoEditActivity.this, UPDATE, params);
			}
		}else if(flg==5){
			params.put("name", name_et.getText().toString());
			params.put("icardCode", ID_card_et.getText().toString());
			params.put("lng_x", MainConfig.longitude+"");
			params.put("lat_y", MainConfig.latitude+"");
			params.put("addr", MainConfig.CITYNAME+"");
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserInfo/InsertUserInfo", MyInfoEditActivity.this, UPDATE, params);
		}
	}

	/**
	 * 上传图片
	 */
	private void uploadImage(){
		// Posts the picture at photo_path as the image field to UserInfo/Image, tagged UPLOAD_IMG.
		// When the path is not an existing file, it posts the empty parameter map to
		// UserInfo/InsertUserInfo tagged UPDATE instead.
		HashMap<String, String> params = new HashMap<>();
		File file = new File(photo_path);
		if(file!=null && file.isFile() && file.exists()){				
			try {
				OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/Image",
						MyInfoEditActivity.this, file, "image", UPLOAD_IMG, params);
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}else {
			OkHttpClientManager.postAsyn(MainConfig.basUrl+"UserInfo/InsertUserInfo", MyInfoEditActivity.this, UPDATE, params);
		}
	}
	
	
	/**
	 * Handles the popup's two choices, dismissing the popup before starting the camera or the
	 * album; any other view only dismisses it.
	 */
	OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				takePicture();
				break;
			case R.id.btn_pick_photo:
				openAlbum();
				break;
			default:
				break;
			}

		}

	};
	
	private void uploadHealthCard(){
		// Anchors the popup at the bottom centre of the main edit layout; menuWindow is kept so
		// itemsOnClick can dismiss it.
		menuWindow = new SelectPicPopupWindow(MyInfoEditActivity.this, itemsOnClick);
		menuWindow.showAtLocation((View) findViewById(R.id.myinfo_edit_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void takePicture() {
		// Requires mounted external storage; otherwise it only logs and starts nothing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File outDir = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_PICTURES);
			if(!outDir.exists()){
				outDir.mkdirs();
			}
			// A millisecond timestamp names the file, and the path is saved before launching so
			// the result handler knows where the camera wrote.
			File outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
			picFileFullName = outFile.getAbsolutePath();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
		} else {
			Log.e("tag", "请确认已经插入SD卡");
		}
	}
	
	public void openAlbum() {	
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, PICK_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera result is read from the path saved in takePicture; a cancelled capture is
		// silent and any other non-OK result is logged.
		if(requestCode==CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE){
			if (resultCode == RESULT_OK) {
				Log.e("tag", "获取图片成功，path="+picFileFullName);
				setImageView(picFileFullName);
			} else if (resultCode != RESULT_CANCELED) {
				Log.e("tag", "拍照失败");
			}	
			
		}else if(requestCode==PICK_IMAGE_ACTIVITY_REQUEST_CODE){
			// Album results are resolved from URI to file path, stored in picFileFullName and then
			// shown; a non-OK result is ignored.
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				if (uri != null) {
					String realPath = getRealPathFromURI(uri);
					Log.e("tag", "获取图片成功，path="+realPath);
					picFileFullName = realPath;
					setImageView(realPath);
				}else {
					Log.e("tag", "从相册获取图片失败");
				}			
			}
			
		}
		
	}
	
	private void setImageView(String realPath){
		try {
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(realPath)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode reads the width and height without allocating pixels; the
			// stream is closed before the full decode, which reopens the file by path.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			
			Bitmap bitmap = BitmapFactory.decodeFile(realPath);
			if (bitmap != null) {
				// Scaled to the dimensions just read, so the copy keeps the source's own size.
				Bitmap bmp  = Bitmap.createScaledBitmap(bitmap, options.outWidth, options.outHeight, true);
				// In mode 13 the path becomes the pending health card upload; in mode 9 the
				// picture is appended to image_list and uploaded at once.
				if(flg==13){
					healthimage_path = realPath;
					if(healthcard_layout!=null){
						healthcard_layout.setImageBitmap(bmp);
					}					
				}else if(flg==9){
					photo_path = realPath;
					ImageEntity entity = new ImageEntity();
					entity.setBg(bmp);
					if(image_list==null){
						image_list = new ArrayList<ImageEntity>();
					}
					image_list.add(entity);
					
					showPhoto();
					uploadImage();
					
				}
			}		
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Looks up the file path in the MediaStore DATA column for the URI; any exception, including a
	 * null cursor, a missing column or an empty result, falls back to the URI's own path
	 * component.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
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
	 * Optional identifier from the icardCode extra, set only in modes 6 and 7 and sent by
	 * updateInfo when it is non-empty.
	 */
	String icardCode="";
	
	/**
	 * Shows the current name length in toast_tv on every change, so typing two characters shows 2
	 * against /6.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			toast_tv.setText(s.toString().length()+"");
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		// The push library's resume hook, paired with the matching pause hook in onPause.
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	/**
	 * Set from the extra in onCreate. onError and onResponse take a parameter of the same name
	 * that shadows this field, so inside them index is the request tag.
	 */
	int index = 0;
	@Override
	public void onError(Request request, Exception e, int index) {}

	@Override
	public void onResponse(Object response, int index) {
		// Each reply is expected to be JSON with a status object whose succeed is "1" on success;
		// otherwise its error_desc is shown. An empty body or unparseable JSON shows a retry
		// toast, and a null response is ignored.
		switch (index) {
		case AUTHPERSONAL:
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= "+result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
				}else {					
					try {
						JSONObject data = new JSONObject(result);
						JSONObject status = data.getJSONObject("status");
						if(status.getString("succeed").equals("1")){
							// Records the verification app-wide; back() then returns the name and
							// ID number to the caller with RESULT_OK.
							MainConfig.ISPERSONALAUTH = "1";
							Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
							back();
							finish();
						}else {
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
							Toast.makeText(this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}								
			}
			break;
		case UPDATE:
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= "+result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
				}else {					
					try {
						JSONObject data = new JSONObject(result);
						JSONObject status = data.getJSONObject("status");
						if(status.getString("succeed").equals("1")){
							ApplicationContext.showToast("保存成功！");
							// back() hands the saved value to the caller and closes the screen.
							back();
						}else {
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
							Toast.makeText(this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}								
			}
			break;
		case UPLOAD_IMG:
			if(response!=null){
				String result = response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= "+result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
				}else {					
					try {
						JSONObject data = new JSONObject(result);
						JSONObject status = data.getJSONObject("status");
						// A successful upload only shows a toast; the screen stays open.
						if(status.getString("succeed").equals("1")){
							
							Toast.makeText(this, "保存成功！", Toast.LENGTH_LONG).show();
						}else {
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
							Toast.makeText(this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}								
			}
			break;
		default:
			break;
		}
		
	}
}
