/*
 * Keeps one process-wide SQLite handle for region lookups, opened either through the app's open
 * helper or from a file path the caller gives. getInstance must be called first: it builds or
 * replaces the single instance, and loadRegion and clear then run against that instance's open
 * database.
 */
package com.fenlaza.wfbmstaff.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlaza.wfbmstaff.model.Region;

import java.util.ArrayList;
import java.util.List;

public class WFDB {
	public static final String DB_NAME = "eab.db";

	public static final int DB_VERSION = 1;

	private static WFDB instance;

	private SQLiteDatabase db;

	private String dbFilePath;

	private WFDB(Context context, String dbFilePath) {
		// An empty or null path opens through the helper with DB_NAME and DB_VERSION; any other
		// path is opened or created directly in private mode, outside the helper's version
		// handling.
		if (TextUtils.isEmpty(dbFilePath)) {
			WFDbOpenHelper dbHelper = new WFDbOpenHelper(context, DB_NAME,
					null, DB_VERSION);
			db = dbHelper.getWritableDatabase();
		} else {
			db = context.openOrCreateDatabase(dbFilePath,
					Context.MODE_PRIVATE, null);

		}
	}

	/**
	 * 获取WFDB的实例。
	 */
	public static WFDB getInstance(Context context, String dbFilePath) {
		// A new instance is built only on the first call or when a different non-null path
		// arrives; the database of the instance it replaces is closed. A null path reuses
		// whatever is already open.
		if (instance == null
				|| (dbFilePath != null && !dbFilePath.equals(instance.dbFilePath))) {
			if (instance != null) {
				instance.db.close();
			}
			instance = new WFDB(context, dbFilePath);
			// Set after construction because the constructor does not store the path; later
			// getInstance calls compare against it.
			instance.dbFilePath = dbFilePath;
		}
		return instance;
	}

	/**
	 * 从数据库中读取地区信息。
	 */
	public List<Region> loadRegion(String p_code) {
		// Selects every column of region rows whose p_code equals the argument; no match yields an
		// empty list.
		Cursor cursor = db.query("region", null, "p_code=?",
				new String[] { p_code }, null, null, null);
		List<Region> regionList = new ArrayList<Region>();

		if (cursor.moveToFirst()) {
			do {
				Region region = new Region();
				region.setCode(cursor.getString(cursor.getColumnIndex("code")));
				region.setName(cursor.getString(cursor.getColumnIndex("name")));
				region.setParentCode(cursor.getString(cursor
						.getColumnIndex("p_code")));
				regionList.add(region);
			} while (cursor.moveToNext());
		}

		cursor.close();

		return regionList;
	}

	/**
	 * Deletes all rows from three tables, one statement each, with no transaction around them.
	 */
	public void clear() {
		db.execSQL("delete from province;");
		db.execSQL("delete from city;");
		db.execSQL("delete from country;");
	}
}
