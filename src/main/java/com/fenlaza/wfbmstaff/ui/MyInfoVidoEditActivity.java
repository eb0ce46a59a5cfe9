/*
 * Lets the user preview, replace and upload a profile video. onCreate reads the "vcr" extra and,
 * if it names an .mp4, previews it from MainConfig.video_url. Tapping the video either plays it or
 * opens a popup; the popup launches a gallery picker or the camera. onActivityResult turns the
 * returned Uri into mVideoFile. Save posts that file through OkHttpClientManager with this
 * activity as the callback, and onResponse parses the reply and closes with RESULT_OK on success.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.pop.SelectPicPopupWindow;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;
import com.fenlaza.wfbmstaff.view.VideoUploadView;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoVidoEditActivity extends Activity implements View.OnClickListener, View.OnLongClickListener,ResultCallback {

    /**
     * Both request codes are handled the same way in onActivityResult: each yields a content Uri
     * that is resolved to a file.
     */
    public final static int CAPTURE_VIDEO_CODE = 17;
    public final static int SELECT_VIDEO_CODE = 18;

    /**
     * Type tag passed to postAsyn and handed back as the type argument of onResponse and onError;
     * neither callback checks it.
     */
    final int UPLOAD_VIDEO = 1;
    ImageView  cancle_img, submit_img;
    private File mVoiceFile;
    VideoUploadView mVideoUploadView;
    /**
     * Set only in onActivityResult when the Uri resolves to a path. Save uploads only while this
     * is non-null and the file exists.
     */
    private File mVideoFile;
    SelectPicPopupWindow menuWindow;
    /**
     * Raw "vcr" extra, used as a name appended to MainConfig.video_url.
     */
    String vcr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar styling is skipped entirely when BaseApplication.getSystem() returns
        // "sys_emui".
        if (!BaseApplication.getSystem().equals("sys_emui")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23, this sets dark status-bar icons and lets the layout extend under
                // the status bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                //6.0以下尝试通过Flyme和MIUI的特殊方法来设置状态栏图标
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true))
                    StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            }
        }
        setContentView(R.layout.myinfovideo_layout);
        vcr = getIntent().getStringExtra("vcr");
        Log.i("tag", "vcr = " + vcr);
        // initView must run before the preview below, because it assigns mVideoUploadView.
        initView();
        // The guard rejects null, an empty string and the literal text "null". For example, vcr
        // "a.mp4" previews video_url + "a.mp4", while "a.mov" shows nothing.
        if (vcr != null && !vcr.equals("") && !vcr.equals("null")) {
            if (vcr.endsWith(".mp4") || vcr.endsWith(".MP4")) {
                mVideoUploadView.setNetVideoUri(MainConfig.video_url + vcr, new HashMap<String, String>());
            }
        }
    }

    private void initView() {
        mVideoUploadView = (VideoUploadView) findViewById(R.id.video_upload_view);
        cancle_img = (ImageView) findViewById(R.id.myinfo_edit_cancle);
        submit_img = (ImageView) findViewById(R.id.myinfo_edit_save);
        mVideoUploadView.setOnClickListener(this);
        mVideoUploadView.setOnLongClickListener(this);
        cancle_img.setOnClickListener(this);
        submit_img.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.myinfo_edit_cancle:
                finish();
                break;
            case R.id.myinfo_edit_save:
                // With no picked file, save just finishes without calling setResult, so the caller
                // gets the default RESULT_CANCELED.
                if (mVideoFile != null && mVideoFile.exists()) {
                    uploadFile();
                } else {
                    finish();
                }
                break;
            case R.id.video_upload_view:
                // When playVideo returns false, the tap opens the source chooser instead of
                // playing.
                if (!mVideoUploadView.playVideo()) {
                    uploadHead();
                }
                break;
        }
    }

    private void uploadHead() {

        // The popup reuses the photo chooser layout. Its two buttons are relabelled so that
        // btn_take_photo means pick from local storage and btn_pick_photo means record, which
        // matches the cases in itemsOnClick.
        menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
        TextView takephoto=(TextView) menuWindow.getContentView().findViewById(R.id.btn_take_photo);
        TextView pickphoto=(TextView) menuWindow.getContentView().findViewById(R.id.btn_pick_photo);
        takephoto.setText("本地选取");
        pickphoto.setText("拍摄视频");
        // The popup is anchored to the root layout, at the bottom and horizontally centred.
        menuWindow.showAtLocation((View) findViewById(R.id.myinfovideo_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void uploadFile() {
        HashMap<String, String> params = new HashMap<>();
        // This repeats the check made in onClick, so a file removed in between produces a toast
        // instead of a request.
        if (mVideoFile != null && mVideoFile.exists()) {
            try {
                params.put("token", MainConfig.USER_TOCKEN);
                // Sends a multipart POST with the file under form field "vcr" plus the token. The
                // reply arrives later through onResponse or onError on this activity.
                OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserInfo/modResumeMedia", this, mVideoFile, "vcr", UPLOAD_VIDEO, params);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ApplicationContext.showToast("文件不存在！");
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mVideoUploadView.setNetVideoUri(MainConfig.video_url + vcr, new HashMap<String, String>());
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and any other request code are ignored, which leaves mVideoFile
        // unchanged.
        if ((requestCode == CAPTURE_VIDEO_CODE || requestCode == SELECT_VIDEO_CODE) && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // The DATA column turns the content Uri into a filesystem path because the upload
            // needs a File, while the preview plays straight from the Uri. A provider with no such
            // path (documents, cloud) leaves mVideoFile as it was.
            Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                if (index >= 0 && cursor.getString(index) != null) {
                    mVideoFile = new File(cursor.getString(index));
                    mVideoUploadView.setVideoUri(uri);
                }
            }
            // The cursor is closed whether or not a path was found.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.video_upload_view) {
            // A long press opens the chooser only while nothing is playing. Returning true
            // consumes the press; returning false leaves it to normal handling.
            if (!mVideoUploadView.isPlaying()) {
                uploadHead();
                return true;
            }
        }
        return false;
    }

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            // Dismissing first closes the popup whichever button was pressed.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    Intent notePhotoIntent = new Intent();
                    notePhotoIntent.setType("video/*"); //选择视频
                    notePhotoIntent.setAction(Intent.ACTION_GET_CONTENT);
                    MyInfoVidoEditActivity.this.startActivityForResult(notePhotoIntent, SELECT_VIDEO_CODE);
                    break;
                case R.id.btn_pick_photo:
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Quality 0 requests low quality, the duration limit is 30 seconds, and the
                    // size limit is 20 × 1024 × 1024 = 20971520 bytes.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 20971520L);
                    MyInfoVidoEditActivity.this.startActivityForResult(intent, CAPTURE_VIDEO_CODE);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onError(Request request, Exception e, int type) {
        // Every failure shows the same retry toast and keeps the screen open.
        ApplicationContext.showToast("提交失败，请重试！");
    }

    @Override
    public void onResponse(Object response, int type) {
        // A null response is dropped with no message.
        if (response != null) {
            String result = response.toString();
            Log.i("tag", "MyInfoActivity onresponse  result= " + result);
            if (TextUtils.isEmpty(result)) {
                ApplicationContext.showToast( "提交失败，请重试！");
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                // The reply must contain a "status" object with a "succeed" string. If either is
                // missing, a JSONException is thrown and the retry toast below is shown. For
                // example, {"status":{"succeed":"0","error_desc":"x"}} shows "x".
                JSONObject status = jsonObject.getJSONObject("status");
                if (status.getString("succeed").equals("1")) {
                    ApplicationContext.showToast("保存成功！");
                    // This is the only path that reports RESULT_OK to the starting activity.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ApplicationContext.showToast(status.optString("error_desc"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ApplicationContext.showToast("提交失败，请重试！");
            }
        }
    }
}
