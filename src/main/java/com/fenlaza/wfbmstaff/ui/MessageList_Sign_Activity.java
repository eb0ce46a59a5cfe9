/*
 * Shows the signed-contract message list. Each time the screen resumes it posts a page request,
 * parses the reply into MessageEntity objects in message_list, and showView either shows the empty
 * layout or binds the list to MessageListSignAdapter. Tapping a row first posts a read-status
 * update, then opens SignDetailActivity or UnSignDetail_Activity with the contract parameters
 * stored on the entity. When SignDetailActivity returns RESULT_OK, a DelSendWorkPlanDailog is
 * shown with this activity as its callback, and dialogEvent wires its buttons; the confirm button
 * moves on to ReleaseWorkPlanActivity and closes this screen.
 */
package com.fenlaza.wfbmstaff.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.Request;
import com.fenlaza.wfbmstaff.ApplicationContext;
import com.fenlaza.wfbmstaff.BaseApplication;
import com.fenlaza.wfbmstaff.R;
import com.fenlaza.wfbmstaff.adapter.MessageListSignAdapter;
import com.fenlaza.wfbmstaff.dialog.DelSendWorkPlanDailog;
import com.fenlaza.wfbmstaff.interf.DialogClickCallBack;
import com.fenlaza.wfbmstaff.model.MessageEntity;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.util.MainConfig;
import com.fenlaza.wfbmstaff.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签约信息列表
 */
public class MessageList_Sign_Activity extends Activity implements View.OnClickListener, ResultCallback, DialogClickCallBack {

    LinearLayout back_btn;
    ListView listview;
    LinearLayout nodata_layout;
    ArrayList<MessageEntity> message_list;
    MessageListSignAdapter adapter;
    /**
     * Request codes passed to postAsyn and handed back as the index argument of onResponse, which
     * is how the single callback tells the replies apart.
     */
    final int GETMESSAGE = 1;
    final int SETSTATUS = 2;
    /**
     * currentpage stays at 1 in the shown code, so each request asks for the first page.
     */
    int currentpage = 1;
    /**
     * Request code for SignDetailActivity; onActivityResult reacts only to results carrying it.
     */
    final int SING_CODE = 0x01;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are skipped when BaseApplication reports "sys_emui". On KitKat and
        // later the status and navigation bars become translucent; from M the light status bar
        // flag gives dark icons, while older systems try the Flyme helper and fall back to the
        // MIUI one only when that returns false.
        if (!BaseApplication.getSystem().equals("sys_emui")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true))
                    StatusBarUtil.MIUISetStatusBarLightMode(getWindow(), true);
            }
        }
        // setContentView must run before initView, or its findViewById calls return null.
        setContentView(R.layout.messagelist_layout);
        initView();
    }

    private void initView() {
        back_btn = (LinearLayout) findViewById(R.id.last_step_btn);
        listview = (ListView) findViewById(R.id.messagelist_listview);
        nodata_layout = (LinearLayout) findViewById(R.id.messagelist_nodata_layout);
        ((TextView) findViewById(R.id.registinfo_title_tv)).setText("消息");
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than onCreate reloads the list each time the screen comes
        // back to the front, including after returning from a detail screen.
        getdata();
    }

    /**
     * 获取消息列表
     * */
    private void getdata() {
        HashMap<String, String> params = new HashMap<>();
        params.put("currentPage", currentpage + "");
        OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserWorkPlan/signMessage", this, GETMESSAGE, params);
    }

    private void setStatus(String id) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message_id", id);
        // The reply comes back with index SETSTATUS, which onResponse does not handle, so nothing
        // waits on this update.
        OkHttpClientManager.postAsyn(MainConfig.basUrl + "UserWorkPlan/messageStatus", this, SETSTATUS, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.last_step_btn :
                this.finish();
                break;

            default :
                break;
        }

    }

    @Override
    public void onError(Request request, Exception e, int index) {
    }

    @Override
    public void onResponse(Object response, int index) {
        // Only GETMESSAGE replies are parsed; a null response is ignored without a toast.
        switch (index) {
            case GETMESSAGE :
                if (response != null) {
                    String result = response.toString();
                    Log.i("tag", "MessageList onresponse  result= " + result);
                    if (TextUtils.isEmpty(result)) {
                        ApplicationContext.showToast("获取失败！");
                        break;
                    }
                    try {
                        JSONObject json = new JSONObject(result);
                        // getJSONObject throws JSONException when "status" is missing, which lands
                        // in the catch below and shows the failure toast.
                        JSONObject status = json.getJSONObject("status");
                        if (status.getString("succeed").equals("1")) {
                            // A missing data object or list is taken as no messages.
                            JSONObject data = json.optJSONObject("data");
                            JSONArray array = data == null ? null : data.optJSONArray("list");
                            if (message_list == null)
                                message_list = new ArrayList<MessageEntity>();
                            // The list object is reused and cleared rather than replaced, because
                            // the adapter built in showView keeps the same reference.
                            message_list.clear();
                            for (int i = 0; array != null && i < array.length(); i++) {
                                JSONObject itemjson = array.getJSONObject(i);
                                MessageEntity entity = new MessageEntity();
                                entity.setId(itemjson.optString("id"));
                                entity.setContent(itemjson.optString("content"));
                                entity.setDate(itemjson.optString("createtime"));
                                entity.setType(itemjson.optString("type"));
                                entity.setStatus(itemjson.optString("status"));
                                // The parameters array decides the par_type that the click handler
                                // later reads. One element stores just its contractId as params
                                // with par_type "1". Two elements are merged into a JSON string:
                                // with element 0 contractId "C1", element 1 workType "2" and
                                // message id "7", params becomes
                                // {"contractId":"C1","workType":"2","messageId":"7"} and par_type
                                // "2". Any other length leaves both setters uncalled.
                                if (itemjson.optJSONArray("parameters") != null && itemjson.optJSONArray("parameters").length() != 0) {
                                    if (itemjson.optJSONArray("parameters").length() == 1) {
                                        entity.setParams(itemjson.optJSONArray("parameters").getJSONObject(0).optString("contractId"));
                                        entity.setPar_type("1");
                                    } else if (itemjson.optJSONArray("parameters").length() == 2) {
                                        JSONObject par_json = new JSONObject();
                                        JSONObject params = itemjson.optJSONArray("parameters").getJSONObject(0);
                                        JSONObject worktype = itemjson.optJSONArray("parameters").getJSONObject(1);
                                        par_json.put("contractId", params.optString("contractId"));
                                        par_json.put("workType", worktype.optString("workType"));
                                        par_json.put("messageId", itemjson.optString("id"));
                                        entity.setParams(par_json.toString());
                                        entity.setPar_type("2");
                                    }
                                }
                                message_list.add(entity);
                            }
                            showView();
                        } else {
                            // The old message_list is kept on this path; only the views switch to
                            // the empty layout, and its text is not set here.
                            ApplicationContext.showToast(status.optString("error_desc"));
                            listview.setVisibility(View.GONE);
                            nodata_layout.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ApplicationContext.showToast("获取失败！");
                    }
                }
                break;

            default :
                break;
        }
    }

    private void showView() {
        if (message_list == null || message_list.size() == 0) {
            listview.setVisibility(View.GONE);
            nodata_layout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.frag_mywork_nodata_text)).setText("您暂时没有收到签约信息，快去工作岗位里面挑选心仪的工作报名吧~");
        } else {
            listview.setVisibility(View.VISIBLE);
            nodata_layout.setVisibility(View.GONE);
            // The adapter is built once around message_list; later loads pass the refreshed list
            // through setData.
            if (adapter == null) {
                adapter = new MessageListSignAdapter(this, message_list);
                listview.setAdapter(adapter);
            } else
                adapter.setData(message_list);
            // The listener is set again on each load; it reads message_list by position, so it
            // always sees the latest parsed data.
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    MessageEntity entity = message_list.get(position);
                    // The status update is sent on every tap, even when the row has no parameters
                    // and nothing opens.
                    setStatus(entity.getId());
                    Log.i("tag", "entity params = " + entity.getParams());
                    if (entity.getParams() != null && !entity.getParams().equals("")) {
                        // Type "1" opens SignDetailActivity for a result: par_type "1" sends the
                        // bare contract id as contractSn, par_type "2" sends the merged JSON
                        // string in a Bundle under the "cn.jpush.android.EXTRA" key. Every other
                        // type opens UnSignDetail_Activity without waiting for a result.
                        if (entity.getType().equals("1")) {
                            Intent intent = new Intent(MessageList_Sign_Activity.this, SignDetailActivity.class);
                            if (entity.getPar_type().equals("1"))
                                intent.putExtra("contractSn", entity.getParams());
                            else if (entity.getPar_type().equals("2")) {
                                Bundle bd = new Bundle();
                                bd.putString("cn.jpush.android.EXTRA", entity.getParams());
                                intent.putExtras(bd);
                            }
                            startActivityForResult(intent, SING_CODE);
                        } else {
                            Intent intent = new Intent(MessageList_Sign_Activity.this, UnSignDetail_Activity.class);
                            intent.putExtra("contractSn", entity.getParams());
                            intent.putExtra("msgID", entity.getId());
                            startActivity(intent);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled return, or any other request code, shows nothing.
        if (requestCode == SING_CODE && resultCode == RESULT_OK) {
            // Passing this as the callback is what lets the dialog call dialogEvent to wire its
            // buttons.
            new DelSendWorkPlanDailog(this, R.style.mydialog, this).show();
        }
    }

    @Override
    public void dialogEvent(final Dialog dailog) {
        // The dialog's layout must contain cancle_btn and sure_btn, or findViewById returns null
        // here.
        dailog.findViewById(R.id.cancle_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dailog.dismiss();
            }
        });
        dailog.findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dailog.dismiss();
                // Finishing after starting ReleaseWorkPlanActivity removes this list from the back
                // stack, so going back skips it.
                startActivity(new Intent().setClass(MessageList_Sign_Activity.this, ReleaseWorkPlanActivity.class));
                finish();
            }
        });

    }
}
