/*
 * Application subclass that sets up app-wide services at start and holds the shared login,
 * database and work-type list. init publishes the instance, hands the stored login to ApiHelper,
 * copies and opens the bundled database, then starts crash reporting, maps and push. The IM client
 * is started in the main process only. The login lives in SharedPreferences under six user.* keys;
 * saveLoginInfo, the String savePreference and logout write them and drop the cached User so that
 * getLoginInfo rereads. Static helpers such as saveLoginInfo, logout and openMain go through
 * instance, so init must have run first.
 */
package com.fenlaza.wfbmstaff;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.bugly.crashreport.CrashReport;
import com.fenlaza.wfbmstaff.db.WFDB;
import com.fenlaza.wfbmstaff.model.User;
import com.fenlaza.wfbmstaff.net.ApiHelper;
import com.fenlaza.wfbmstaff.net.OkHttpClientManager;
import com.fenlaza.wfbmstaff.net.ResultCallback;
import com.fenlaza.wfbmstaff.ui.MainActivity;
import com.fenlaza.wfbmstaff.util.MainConfig;

import com.squareup.okhttp.Request;

import io.rong.imlib.RongIMClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.Stack;

public class ApplicationContext extends BaseApplication {

    /**
     * Set at the top of init; saveLoginInfo, logout and openMain reach the cached user and the
     * work types through it.
     */
    private static ApplicationContext instance; // 单例

    /**
     * These are the what codes for mHandler; only MSG_SET_ALIAS has a case there, so an
     * MSG_SET_TAGS message would reach the logging default.
     */
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;

    /**
     * Work-type names filled by openMain after a login; null until that request succeeds or
     * setWorkType is called.
     */
    private ArrayList<String> worktype_list;

    private WFDB mEabDB;

    /**
     * Activities registered by pushActivity; nothing removes an entry except finish(), which
     * closes them all.
     */
    private Stack<Activity> mActivities = new Stack<Activity>();
    /**
     * Cached login built from preferences; null means it must be rebuilt, which getLoginInfo does
     * on its next call.
     */
    private User mLoginUser;

    @Override
    protected void init() {
        // Published before anything else, so static helpers called during the rest of start-up
        // find it.
        instance = this;

        // With no stored login this yields id "0" and an empty token, and those are what ApiHelper
        // receives.
        User user = getLoginInfo();
        ApiHelper.setTokenAndUserId(user.getToken(), user.getId());

        // The database is set up before the SDKs; if the copy fails, mEabDB stays null.
        initializeDatabase();
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);
        SDKInitializer.initialize(getApplicationContext());

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        // The Application is created once in each process the app runs in, so the IM client is
        // started only where the current process name equals the package name.
        if (getApplicationInfo().packageName.equals(getCurProcessName(this))) {
            RongIMClient.init(this);
        }
        MainConfig.initCityList(this);
    }

    public static ApplicationContext instance() {
        return instance;
    }

    private void initializeDatabase() {
        // 使用以下代码获得db文件
        try {
            String databaseFilename = initDatabaseFromLocal();
            mEabDB = WFDB.getInstance(this, databaseFilename);
        } catch (IOException e) {
            // The failure is only logged; start-up goes on without a database.
            Log.e("INIT_DB", "eab.db", e);
        }

    }

    /**
     * Copies the bundled asset eab.db into the private db_files directory only when no copy exists
     * yet, so an existing file is always kept. The copy is written as eab.db.tmp and renamed to
     * eab.db only when complete, so a copy cut short is made again at the next start. Returns the
     * absolute path either way.
     */
    private String initDatabaseFromLocal() throws IOException {
        File dbFileDir = this.getDir("db_files", Context.MODE_PRIVATE);
        File databaseFile = new File(dbFileDir, "eab.db");
        if (!databaseFile.exists()) {
            File tmpFile = new File(dbFileDir, "eab.db.tmp");
            try (InputStream is = this.getAssets().open("eab.db");
                    OutputStream os = new FileOutputStream(tmpFile)) {
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = is.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                }
                os.flush();
            }
            if (!tmpFile.renameTo(databaseFile)) {
                throw new IOException("eab.db.tmp not renamed");
            }
        }
        return databaseFile.getAbsolutePath();

    }

    /**
     * Returns null when initializeDatabase failed.
     */
    public WFDB getEabDB() {
        return mEabDB;
    }

    /**
     * Writes the six user.* keys, then clears the cache; apply updates the in-memory preferences
     * at once and writes to disk in the background, so a getLoginInfo call right after already
     * sees the new values.
     */
    public static void saveLoginInfo(User user) {

        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString("user.id", user.getId());
        editor.putString("user.account", user.getAccount());
        editor.putString("user.pwd", user.getPassword());

        editor.putString("user.token", user.getToken());
        editor.putBoolean("user.isCompletePersonal", user.isCompletePersonal());
        editor.putBoolean("user.isCompleteResume", user.isCompleteResume());

        editor.apply();
        instance.mLoginUser = null;
    }

    /**
     * Reads preferences and caches the result until the next save or logout. Defaults are id "0", empty account, token and password,
     * and both completeness flags true.
     */
    public User getLoginInfo() {
        if (mLoginUser == null) {
            // 读取值
            SharedPreferences preferences = getPreferences();
            mLoginUser = new User(preferences.getString("user.id", "0"), preferences.getString(
                    "user.account", ""), preferences.getString("user.token", ""));
            mLoginUser.setPassword(preferences.getString("user.pwd", ""));
            mLoginUser.setIsCompletePersonal(preferences.getBoolean("user.isCompletePersonal", true));
            mLoginUser.setIsCompleteResume(preferences.getBoolean("user.isCompleteResume", true));

        }
        return mLoginUser;
    }

    /**
     * Removes the same six keys that saveLoginInfo writes, so isLogin turns false and getLoginInfo
     * falls back to its defaults.
     */
    public static void logout() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove("user.id");
        editor.remove("user.account");
        editor.remove("user.pwd");
        editor.remove("user.token");
        editor.remove("user.isCompletePersonal");
        editor.remove("user.isCompleteResume");
        editor.apply();
        instance.mLoginUser = null;
        ApiHelper.clear();
    }

    /**
     * Any string key can be written here; the cache is dropped because the key may be one of the
     * user.* values that getLoginInfo reads.
     */
    public void savePreference(String flag, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(flag, value);
        editor.apply();
        mLoginUser = null;
    }

    /**
     * Leaves mLoginUser as it is, so writing user.isCompletePersonal or user.isCompleteResume here
     * does not show in a User that is already cached until the next save or logout.
     */
    public void savePreference(String flag, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(flag, value);
        editor.apply();
    }

    public ArrayList<String> getWorkType() {
        return worktype_list;
    }

    public void setWorkType(ArrayList<String> worklist) {
        this.worktype_list = worklist;
    }

    /**
     * After a login: saves it where the start reads it, fills the work-type list from the server (index 0 is
     * 不限, the "all" entry every filter treats so), then finishes {@code from} and opens the main screen.
     */
    public static void openMain(final Activity from, String phone, String password) {
        // The saved User takes its id and token from MainConfig; the phone argument only becomes
        // the account.
        User user = new User(MainConfig.USER_ID, phone, MainConfig.USER_TOCKEN);
        user.setPassword(password);
        saveLoginInfo(user);
        // Work types are fetched only after the login is saved; on a failed request or bad JSON a
        // toast is shown and from stays open, so the user can try again.
        OkHttpClientManager.postAsyn(MainConfig.basUrl + "Common/workType", new ResultCallback() {
            @Override
            public void onError(Request request, Exception e, int id) {
                showToast("登陆失败，请重试！");
            }

            @Override
            public void onResponse(Object response, int id) {
                ArrayList<String> list = new ArrayList<String>();
                list.add("不限");
                try {
                    // Expects data.list to be an array of objects; a missing name gives an empty
                    // entry through optString, while a missing data or list throws and ends at the
                    // toast.
                    JSONArray types = new JSONObject(response.toString()).getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < types.length(); i++) {
                        list.add(types.getJSONObject(i).optString("name"));
                    }
                } catch (JSONException e) {
                    showToast("登陆失败，请重试！");
                    return;
                }
                // The list is stored only on full success, before the main screen opens.
                instance.setWorkType(list);
                from.finish();
                Intent intent = new Intent(from, MainActivity.class);
                // SINGLE_TOP reuses a MainActivity that is already on top instead of stacking a
                // second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                from.startActivity(intent);
            }
        }, 0, new HashMap<String, String>());
    }

    /**
     * Reads the token straight from preferences, not from the cache; a missing or empty token
     * means logged out.
     */
    public static boolean isLogin() {
        return !TextUtils.isEmpty(getPreferences().getString("user.token", null));
    }

    public void pushActivity(Activity activity) {
        mActivities.push(activity);
    }

    /**
     * Pops in LIFO order, so the most recently pushed Activity finishes first, and the stack is
     * empty afterwards.
     */
    public void finish() {
        while (!mActivities.empty()) {
            mActivities.pop().finish();
        }
    }

    /**
     * True for null, for blank text and, after trimming, for the text null or two double-quote
     * characters; for example "  null " gives true and " a " gives false.
     */
    public static boolean isEmpty(final String s) {
        return s == null || s.length() == 0 || s.trim().length() == 0 || s.trim().equals("null")
                || s.trim().equals("\"\"");
    }

    /**
     * Receives the result of setting the push alias. Code 0 logs success; 6002 reschedules
     * MSG_SET_ALIAS 60 s later if a network is up; any other code is only logged.
     */
    private static TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("tag", logs);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("tag", logs);
                    if (isConnected(_context)) {
                        // The alias travels in msg.obj, but handleMessage sets MainConfig.USER_ID
                        // again, so the retry uses the current id.
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias),
                                1000 * 60);
                    } else {
                        Log.i("tag", "No network");
                    }
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("tag", logs);
            }
        }

    };

    /**
     * A Handler built without a Looper binds to the thread that initializes this class. Its alias
     * retry reports back to mAliasCallback, so the retry can repeat every 60 s while timeouts
     * continue.
     */
    private static final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("tag", "Set alias in handler.");
                    JPushInterface.setAliasAndTags(_context, MainConfig.USER_ID, null,
                            mAliasCallback);
                    break;
                default:
                    Log.i("tag", "Unhandled msg - " + msg.what);
            }
        }
    };

    /**
     * Sets the alias to MainConfig.USER_ID with no tags; timeouts are retried through
     * mAliasCallback and mHandler.
     */
    public static void bindPush() {
        JPushInterface.setAliasAndTags(_context, MainConfig.USER_ID, null, mAliasCallback);
    }

    public static boolean isConnected(Context context) {

        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as not connected.
        NetworkInfo info = conn.getActiveNetworkInfo();
        return (info != null && info.isConnected());

    }
}
