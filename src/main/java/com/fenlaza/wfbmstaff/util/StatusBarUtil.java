package com.fenlaza.wfbmstaff.util;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Dark status-bar icons on Flyme and MIUI before Android 6.0, through their private window flags.
 */
public class StatusBarUtil {

	/**
	 * Sets or clears Meizu's MEIZU_FLAG_DARK_STATUS_BAR_ICON. False when the ROM has no such flag.
	 */
	public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
		try {
			WindowManager.LayoutParams lp = window.getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class
					.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
			window.setAttributes(lp);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sets or clears MIUI's EXTRA_FLAG_STATUS_BAR_DARK_MODE. False when the ROM is not MIUI.
	 */
	public static boolean MIUISetStatusBarLightMode(Window window, boolean dark) {
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(null);
			Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
			setExtraFlags.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
