package com.fenlaza.wfbmstaff.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens (or creates, empty) the region database when WFDB is given no file path.
 */
public class WFDbOpenHelper extends SQLiteOpenHelper {

	public WFDbOpenHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Same table as the bundled src/main/db/eab.sql.
		db.execSQL("CREATE TABLE region(code TEXT, name TEXT, p_code TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
