/*
 * Shows the user's invite code, avatar and QR code, and lets them share an invite link to QQ,
 * QZone, WeChat chat or WeChat Moments. onCreate styles the status bar, creates the QQ and WeChat
 * SDK handles and binds the views, then posts one request whose reply comes back to onResponse
 * under the GETINFO code. That reply fills the shared fields phone, qrCode and url, which the
 * share methods read later, and loads the images into the views bound by initView. The share
 * button opens a bottom popup that dims the window until it is dismissed.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.HashMap;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友
 */
public class InviteFriend_Activity extends Activity implements View.OnClickListener,
        IUiListener, ResultCallback {
    /**
     * Request code passed to postAsyn and matched in onResponse, so the reply to getData can be
     * told apart from other request types.
     */
    private final int GETINFO = 1;
    LinearLayout back_btn;
    Button fx_btn;
    ImageView head_iv, code_iv;
    TextView yqm_tv;
    IWXAPI wxApi;
    /**
     * Edge length in pixels of the square WeChat thumbnail made in shareWeChat.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * These are null until a successful GETINFO reply sets them in onResponse; phone replaces the
     * code shown from MainConfig.USER_PHONE.
     */
    String head_url, url, qrCode, phone;
    Tencent mTencent; // qq分享

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window styling is skipped entirely when BaseApplication reports the system as
        // "sys_emui".
        if (!BaseApplication.getSystem().equals("sys_emui")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            // On M and above, the light-status-bar flag gives dark status icons; below M,
            // including pre-KitKat, the MIUI helper is tried only when the Flyme helper returns
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
                    StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
                }
            }
        }

        setContentView(R.layout.invitefriend_layout);
        // Both SDK handles are created before any share can run, and the WeChat app must be
        // registered before sendReq is called.
        mTencent = Tencent.createInstance(MainConfig.QQ_APPID,
                getApplicationContext());
        /** 注册到微信 */
        wxApi = WXAPIFactory.createWXAPI(InviteFriend_Activity.this,
                MainConfig.WX_APPID);
        wxApi.registerApp(MainConfig.WX_APPID);
        // initView has to run before getData, because the asynchronous reply writes into yqm_tv,
        // head_iv and code_iv.
        initView();
        getData();
    }

    private void initView() {
        yqm_tv = (TextView) findViewById(R.id.invitefriend_yqm_tv);
        back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
        fx_btn = (Button) findViewById(R.id.invitefriend_share_btn);
        head_iv = (ImageView) findViewById(R.id.invitefriend_head_iv);
        code_iv = (ImageView) findViewById(R.id.invitefriend_code_iv);

        // 邀请码
        yqm_tv.setText("您的邀请码为：" + MainConfig.USER_PHONE);

        back_btn.setOnClickListener(this);
        fx_btn.setOnClickListener(this);
    }

    /** 获取数据 */
    private void getData() {
        // No parameters are sent; the endpoint returns the data for the current session.
        HashMap<String, String> params = new HashMap<String, String>();

        // Passing this as the callback routes the result to onResponse, or to the three-argument
        // onError on failure, tagged with GETINFO.
        OkHttpClientManager.postAsyn(MainConfig.basUrl
                + "UsersCenter/produceInviteCode", this, GETINFO, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.last_step_btn:
            finish();
            break;
        case R.id.invitefriend_share_btn:
            showSharePopupWindow();
            break;
        default:
            break;
        }
    }

    /** 显示分享菜单对话框 */
    private void showSharePopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.sharepopwindow_layout, null);
        // The fourth argument makes the popup focusable, so it takes touches and back presses
        // while shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        contentView.findViewById(R.id.sharepopwindo_qq_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shareQQ();
                        popupWindow.dismiss();
                    }
                });
        contentView.findViewById(R.id.sharepopwindo_qzone_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareQZone();
                        popupWindow.dismiss();
                    }
                });
        contentView.findViewById(R.id.sharepopwindo_wechat_layout)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Argument 0 selects the WeChat chat scene; any other value, as 1 below,
                        // selects Moments.
                        shareWeChat(0);
                        popupWindow.dismiss();
                    }
                });
        contentView.findViewById(R.id.sharepopwindo_pyq_layout)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        shareWeChat(1);
                        popupWindow.dismiss();
                    }
                });
        contentView.findViewById(R.id.sharepopwindow_cancle_tv)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
        // 控制窗口的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
        // 设置背景半透明
        backgroundAlpha(0.6F);
        popupWindow.showAtLocation((View) findViewById(R.id.invitefriend_layout),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        // 添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new poponDismissListener());
    }
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            backgroundAlpha(1F);
        }

    }
    // 控制背景透明
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        getWindow().setAttributes(lp);
    }

    // 分享到QQ好友
    private void shareQQ() {
        Bundle params = new Bundle();
        // QQ friend share; the bundle matches shareQZone except for this key, and both go through
        // shareToQQ with this activity as listener.
        params.putInt("req_type", 1);
        params.putString("title", getResources().getString(
                R.string.app_name));
        params.putString("summary", "邀请码：" + phone);
        params.putString("targetUrl", url);
        params.putString("imageUrl", qrCode);
        // The result comes back through onComplete, onCancel or onError(UiError) below.
        mTencent.shareToQQ(this, params, this);
    }

    // 分享到QQ空间
    private void shareQZone() {
        Bundle params = new Bundle();
        params.putInt("cflag", 1);
        params.putString("title", getResources().getString(
                R.string.app_name));
        params.putString("summary", "邀请码：" + phone);
        params.putString("targetUrl", url);
        params.putString("imageUrl", qrCode);
        mTencent.shareToQQ(this, params, this);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Object response) {
        ApplicationContext.showToast("分享成功！");
    }

    @Override
    public void onError(UiError e) {
    }

    // 分享到微信
    private void shareWeChat(int fx) {
        WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = getResources().getString(R.string.app_name);
        msg.description = "邀请码：" + phone;

        // The two-argument getDrawable needs API 21, and the cast assumes R.drawable.icon is a
        // bitmap resource.
        BitmapDrawable bd = (BitmapDrawable) getResources().getDrawable(
                R.drawable.icon, null);
        Bitmap bitmap = bd.getBitmap();

        // Scales the app icon to a 150x150 thumbnail with filtering, whatever its original aspect
        // ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE,
                THUMB_SIZE, true);
        msg.setThumbImage(thumbBmp);
        thumbBmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as a per-request transaction id, so WeChat's
        // reply can be matched to this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = fx == 0 ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        wxApi.sendReq(req);
    }

    @Override
    public void onError(Request request, Exception e, int reqType) {
        ApplicationContext.showToast("请求失败！");
    }

    @Override
    public void onResponse(Object response, int reqType) {
        // A reply after the user has left is dropped: Glide cannot load into a destroyed activity.
        if (isFinishing()) {
            return;
        }
        switch (reqType) {
        case GETINFO:
            // A null response ends silently, while an empty string shows the failure toast.
            if (response != null) {
                String result = response.toString();
                Log.i("tag", "MessageList onresponse  result= " + result);
                if (TextUtils.isEmpty(result)) {
                    ApplicationContext.showToast("请求失败！");
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        // getJSONObject throws if "status" is missing; that lands in the catch
                        // below and shows the failure toast.
                        JSONObject status = object.getJSONObject("status");
                        if (status.getString("succeed").equals("1")) {
                            JSONObject data = object.optJSONObject("data");
                            // optString returns "" for a missing key, so absent fields become
                            // empty strings, not null.
                            head_url = data.optString("headImg");
                            phone = data.optString("phone");
                            qrCode = data.optString("qrCode");
                            url = data.optString("url");
                            yqm_tv.setText("您的邀请码为：" + phone);
                            // headImg is a relative path joined to MainConfig.imageUrl, then
                            // cropped to a circle using Glide's shared bitmap pool, with a default
                            // head image on error.
                            Glide.with(this)
                                    .load(MainConfig.imageUrl + head_url)
                                    .bitmapTransform(
                                            new CropCircleTransformation(
                                                    Glide.get(this)
                                                            .getBitmapPool()))
                                    .error(R.drawable.mydefult_head_img)
                                    .into(head_iv);
                            // Unlike headImg, qrCode is loaded as a full URL, and the same value
                            // is sent as imageUrl in the QQ shares.
                            Glide.with(this).load(qrCode).error(R.drawable.ic_launcher).into(code_iv);
                        } else {
                            ApplicationContext.showToast(status
                                    .optString("error_desc"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApplicationContext.showToast("请求失败！");
                    }
                }
            }
            break;
        default:
            break;
        }

    }

}
