package com.fenlaza.wfbmstaff.util;

import android.content.Context;

import com.fenlaza.wfbmstaff.db.WFDB;
import com.fenlaza.wfbmstaff.model.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings and the logged-in user's state.
 */
public class MainConfig {
	/** Server root; the system property wfbmstaff.server points the app at another server. */
	private static final String SERVER = System.getProperty("wfbmstaff.server",
			"http://203.0.113.10:8091/");

	public static String basUrl = SERVER + "App/";
	public static String imageUrl = SERVER + "Uploads/";
	public static String video_url = imageUrl;

	/** SharedPreferences key of the saved login JSON. */
	public static final String login_info = "login_info";

	public static final String QQ_APPID = "YOUR_QQ_APP_ID";
	public static final String WX_APPID = "YOUR_WX_APP_ID";

	/** 0.0 = location not known yet, -1 = location failed. */
	public static double latitude;
	public static double longitude;
	public static String CITYNAME = "";

	public static String USER_ID = "";
	public static String USER_TOCKEN = "";
	public static String USER_NAME = "";
	public static String USER_IMG = "";
	public static String USER_PHONE = "";
	/** "1" = real-name verified. */
	public static String ISPERSONALAUTH = "0";
	public static String STATE = "0";
	/** "1" = the profile must be completed first. */
	public static String SHOW_INFO = "0";

	/** Cities of every province in the region table, in table order. */
	public static List<Region> cityList = new ArrayList<Region>();

	/**
	 * Fills cityList from the already opened region database (provinces have p_code "0").
	 */
	public static void initCityList(Context context) {
		WFDB db = WFDB.getInstance(context, null);
		List<Region> cities = new ArrayList<Region>();
		for (Region province : db.loadRegion("0")) {
			cities.addAll(db.loadRegion(province.getCode()));
		}
		cityList = cities;
	}
}
