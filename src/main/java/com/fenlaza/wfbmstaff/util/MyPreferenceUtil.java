/*
 * Writes string values into the app's default SharedPreferences for the given context; apply()
 * queues the disk write, so saveStringVlue returns before the value is on disk.
 */
package com.fenlaza.wfbmstaff.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Small wrapper over the app's default SharedPreferences.
 */
public class MyPreferenceUtil {
	private SharedPreferences preferences;

	public MyPreferenceUtil(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public void saveStringVlue(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}
}
