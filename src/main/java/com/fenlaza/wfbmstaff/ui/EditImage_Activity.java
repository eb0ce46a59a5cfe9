/*
 * A photo screen that fills a grid from a comma-separated "images" intent extra. In normal mode
 * the bottom button adds a photo from the camera or the album, and setImageView appends it and
 * uploads it right away. In edit mode the same button removes every entry marked for editing and
 * posts their URLs for deletion. The edit flag is shared by onClick, showPhoto and the adapter and
 * decides both the labels and the button's action. Server replies are routed by the UPLOAD_IMG and
 * DELETE_IMG indexes, and leaving the screen always reports RESULT_OK.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EditImage_Activity extends Activity implements View.OnClickListener,ResultCallback{
	LinearLayout back_btn;
	TextView edit_tv;
	Button upload_photo;
	/**
	 * Handed to the adapter and changed in place: anaPhoto replaces it, setImageView appends to
	 * it, deleteImage removes from it, and showPhoto pushes it back.
	 */
	ArrayList<ImageEntity> image_list = new ArrayList<ImageEntity>();
	PhotoListAdapter adapter;
	SelectPicPopupWindow menuWindow;
	/**
	 * Set only after a picked image decodes; uploadImage sends the file at this path.
	 */
	String photo_path = "";
	/**
	 * False means add mode, true means delete mode.
	 */
	boolean edit;
	private final int UPLOAD_IMG=0x003;
	private final int DELETE_IMG=0x004;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private static final int PICK_IMAGE_ACTIVITY_REQUEST_CODE = 2;
	/**
	 * Holds the camera output path between takePicture and onActivityResult; being static, it
	 * outlives this instance within the process.
	 */
	private static String picFileFullName;
	RelativeLayout progress_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same window styling as the password screen: skipped for "sys_emui", translucent bars
		// from 4.4, the light flag from 6.0, and the helper fallback below that.
		if(!BaseApplication.getSystem().equals("sys_emui")){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}else{
				if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
					StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);

				}
			}
		}
		setContentView(R.layout.editimage_layout);
		String images = getIntent().getStringExtra("images");
		Log.i("tag", "images="+images);
		// Must follow setContentView because showPhoto looks up the grid view.
		anaPhoto(images);
		back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
		upload_photo = (Button) findViewById(R.id.myinfo_edit_photoe_send_btn);
		edit_tv= (TextView)findViewById(R.id.editimage_edit_tv);
		progress_layout = (RelativeLayout) findViewById(R.id.editimage_getdataprogress_layout);
		upload_photo.setOnClickListener(this);
		edit_tv.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		
	}
	private void anaPhoto(String images) {
		Log.i("tag", "EditImage_Activity images = " + images);
		// The literal "null" counts as no images. In that case image_list stays empty and the grid
		// is not built. Split parts that ApplicationContext.isEmpty rejects are skipped.
		if (images != null && !images.equals("") && !images.equals("null")) {
			// Example: "a.jpg,b.jpg" splits into two entities with edit false. Because
			// String.split drops trailing empty parts, "a.jpg," yields only one part.
			image_list = new ArrayList<ImageEntity>();
			if (images.contains(",")) {
				String[] images_list = images.split(",");
				for (int i = 0; i < images_list.length; i++) {
					if (!ApplicationContext.isEmpty(images_list[i])) {
						ImageEntity entity = new ImageEntity();
						entity.setEdit(false);
						entity.setImageurl(images_list[i]);
						image_list.add(entity);
					}
				}
			} else {
				if (!ApplicationContext.isEmpty(images)) {
					ImageEntity entity = new ImageEntity();
					entity.setEdit(false);
					entity.setImageurl(images);
					image_list.add(entity);
				}
			}
			showPhoto();
		}
	}
	/**
	 * The adapter is created and bound once; later calls push the list and the current edit flag.
	 */
	private void showPhoto() {
		// The adapter captures the edit flag at creation; later changes reach it only through
		// setData.
		if(adapter==null){
			adapter = new PhotoListAdapter(this, image_list, edit);
			GridView gridview = (GridView) findViewById(R.id.myinfo_edit_photo_parent_layout);
			gridview.setAdapter(adapter);
		}else{
			adapter.setData(image_list, edit);
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_step_btn:
			// Back always reports RESULT_OK, whether or not anything changed.
			this.setResult(RESULT_OK);
			finish();
			break;
		case R.id.editimage_edit_tv:
			// Toggles the mode, swaps the labels and colours, then pushes the new flag to the
			// grid. The per-entity edit marks are not reset here.
			if(edit){
				edit=false;
				edit_tv.setText("编辑");
				edit_tv.setTextColor(getColor(R.color.mywork_topbtn_color));
				upload_photo.setText("上传照片");
			}else{
				edit=true;
				edit_tv.setText("取消");
				edit_tv.setTextColor(getColor(R.color.blue_text_color));
				upload_photo.setText("确认删除");
			}
			showPhoto();
			break;
		case R.id.myinfo_edit_photoe_send_btn:
			// The same button deletes in edit mode and opens the picker popup otherwise.
			if(edit){
				deleteImage();
			}else{
				uploadHealthCard();
			}
			break;
		}
	}

	private void deleteImage(){
		String del_images="";
		// i-- after remove makes the entry that slid into slot i get checked. Example: [A*, B*, C]
		// removes A at i=0, steps back, removes B at i=0 again, then keeps C.
		for(int i=0;i<image_list.size();i++){
			ImageEntity entity = image_list.get(i);
			if(entity.isEdit()){
				if(entity.getImageurl()!=null){
					// Builds ",u1,u2" for marked URLs u1 and u2, and the leading comma is stripped
					// below to give "u1,u2". Marked entries without a URL, such as newly added
					// bitmaps, are removed but add nothing.
					del_images=del_images+","+entity.getImageurl();
				}
				image_list.remove(i);
				i--;
			}
		}
		if(del_images.startsWith(",")){
			del_images=del_images.substring(1, del_images.length());
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("photo", del_images);
		OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/delPhoto",
				EditImage_Activity.this, DELETE_IMG, params);
		// The grid shows the local removal straight away, before the server replies.
		showPhoto();
	}
	private void uploadHealthCard() {
		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(EditImage_Activity.this,
				itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation((View) findViewById(R.id.editimage_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The popup is closed before the chosen action starts.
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
	public void takePicture() {
		// Only when external storage is mounted; otherwise the only effect is a log line.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			File outDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// The file is named after the current time in milliseconds, and its absolute path is
			// saved before the camera starts so the result handler can find the image.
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
	protected void onActivityResult(
			int requestCode, 
			int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A camera result has no data to read, so it relies on the picFileFullName saved in
		// takePicture.
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {// 拍照
			// A cancel is silent, and any other code logs a failure.
			if (resultCode == RESULT_OK) {
				Log.e("tag", "获取图片成功，path=" + picFileFullName);	
				setImageView(picFileFullName);
			} else if (resultCode != RESULT_CANCELED) {
				Log.e("tag", "拍照失败");
			}
		} else if (requestCode == PICK_IMAGE_ACTIVITY_REQUEST_CODE) { // 获取相册图片
			if (resultCode == RESULT_OK) {
				
				// A cancelled album pick does nothing. A returned URI is turned into a file path,
				// stored, and decoded.
				Uri uri = data.getData();
				if (uri != null) {
					String realPath = getRealPathFromURI(uri);
					Log.e("tag", "获取图片成功，path=" + realPath);
					picFileFullName = realPath;
					setImageView(realPath);
				} else {
					Log.e("tag", "从相册获取图片失败");
				}
			}
		}
	}
	private void setImageView(String realPath) {
		try {
			// The first pass decodes bounds only, to read outWidth and outHeight. The full decode
			// is then scaled to those same sizes. If decoding yields null, nothing is added, and
			// any exception is only printed.
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(realPath)));
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			Bitmap decoded = BitmapFactory.decodeFile(realPath);
			if (decoded != null) {
				Bitmap bmp = Bitmap
						.createScaledBitmap(decoded, options.outWidth,
								options.outHeight, true);
				// Set just before uploadImage so that it posts this file.
				photo_path=realPath;
				ImageEntity entity = new ImageEntity();
				entity.setBg(bmp);
				if(image_list==null){
					image_list= new ArrayList<ImageEntity>();
				}
				// The new entity carries only a bitmap and no URL.
				image_list.add(entity);
				showPhoto();
				uploadImage();
				
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	public String getRealPathFromURI(Uri contentUri) {
		String path;
		try {
			// Queries the DATA column for the file path. Any exception, including a null or empty
			// cursor, falls back to the URI's own path.
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(contentUri, proj, null,
					null, null);
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		} catch (Exception e) {
			path = contentUri.getPath();
		}
		return path;
	}
	/**
	 * Upload needs the file to exist; otherwise a toast is shown. The progress overlay appears
	 * here, and only a reply with succeed "1" or a failed request hides it again.
	 */
	private void uploadImage(){
		HashMap<String, String> params = new HashMap<String, String>();
		File file = new File(photo_path);
		if (file != null && file.exists()) {
			try {
				// Sends the token as a form parameter and the file under the name "image", tagged
				// UPLOAD_IMG.
				params.put("token", MainConfig.USER_TOCKEN);
				OkHttpClientManager.postAsyn(
						MainConfig.basUrl + "UserInfo/Image",
						EditImage_Activity.this, file, "image", UPLOAD_IMG,
						params);
				// The overlay is shown after the request is queued.
				progress_layout.setVisibility(View.VISIBLE);
					
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			ApplicationContext.showToast("文件不存在！");
		}
	}
	@Override
	public void onError(Request request, Exception e, int index) {
		// Used for both request kinds, and hides the overlay in either case.
		ApplicationContext.showToast("请求失败！");
		progress_layout.setVisibility(View.GONE);
	}
	@Override
	public void onResponse(Object response, int index) {
		// Each branch parses status.succeed. A null response is ignored, and an empty body or
		// JSONException gives a failure toast.
		switch (index) {
		case UPLOAD_IMG:
			if(response!=null){
				String result=response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= "+result);
				if (TextUtils.isEmpty(result)) {
					Toast.makeText(EditImage_Activity.this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject json=new JSONObject(result);
						JSONObject status=json.getJSONObject("status");
						if(status.getString("succeed").equals("1")){
							Toast.makeText(EditImage_Activity.this, "保存成功！", Toast.LENGTH_LONG).show();
							progress_layout.setVisibility(View.GONE);
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(EditImage_Activity.this, "提交失败，请重试！", Toast.LENGTH_LONG).show();
					}
				}
			}
			break;
		case DELETE_IMG:
			if(response!=null){
				String result=response.toString();
				Log.i("tag", "MyInfoActivity onresponse  result= "+result);
				if (TextUtils.isEmpty(result)) {
					ApplicationContext.showToast("请求失败！");
				}else{
					try {
						JSONObject json=new JSONObject(result);
						JSONObject status=json.getJSONObject("status");
						// The list was already trimmed in deleteImage, so this only refreshes the
						// grid.
						if(status.getString("succeed").equals("1")){
							ApplicationContext.showToast("操作成功！");
							showPhoto();
						}else{
							ApplicationContext.showToast(status.optString("error_desc"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ApplicationContext.showToast("操作失败！");
					}
				}
			}
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Marks the result OK before the default handling, which for the back key finishes the
		// activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			this.setResult(RESULT_OK);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
