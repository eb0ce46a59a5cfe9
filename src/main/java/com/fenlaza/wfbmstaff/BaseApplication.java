package com.fenlaza.wfbmstaff;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Base of the application object: keeps the application context for static helpers, then runs
 * the subclass's init().
 */
public abstract class BaseApplication extends Application {

    protected static Context _context;

    @Override
    public void onCreate() {
        super.onCreate();
        _context = getApplicationContext();
        init();
    }

    protected abstract void init();

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(_context);
    }

    /**
     * ROM tag: "sys_emui", "sys_miui", "sys_flyme" or "sys_other". Never null.
     */
    public static String getSystem() {
        if (!TextUtils.isEmpty(getProp("ro.build.version.emui"))) {
            return "sys_emui";
        }
        if (!TextUtils.isEmpty(getProp("ro.miui.ui.version.name"))) {
            return "sys_miui";
        }
        if (Build.DISPLAY != null && Build.DISPLAY.contains("Flyme")) {
            return "sys_flyme";
        }
        return "sys_other";
    }

    /**
     * Reads a build property through android.os.SystemProperties; "" when it cannot be read.
     */
    private static String getProp(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Name of the process this code runs in, or null when it is not listed.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    public static void showToast(String msg) {
        Toast.makeText(_context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showToastShort(String msg) {
        Toast.makeText(_context, msg, Toast.LENGTH_SHORT).show();
    }
}
