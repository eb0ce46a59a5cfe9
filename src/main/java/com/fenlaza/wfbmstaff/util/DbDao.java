/*
 * Wraps one table of a small SQLite database, chosen when the object is built. The public
 * constructor uses the shop table, and the package constructor lets a subclass pick another. The
 * helper's onCreate creates both tables at once, so whichever class opens the file first also
 * creates the table the other one uses.
 */
package com.fenlaza.wfbmstaff.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlaza.wfbmstaff.model.SearchEntity;

import java.util.ArrayList;

/**
 * 店铺搜索历史
 * Stored in its own database search_history.db; LDbDao keeps the location history there in
 * another table. The newest entry comes first and a repeated text moves to the top.
 */
public class DbDao {

	static final String DB_NAME = "search_history.db";
	static final String SHOP_TABLE = "shop_history";
	static final String LOCATION_TABLE = "location_history";

	SQLiteOpenHelper helper;
	String table;

	public DbDao(Context context) {
		this(context, SHOP_TABLE);
	}

	DbDao(Context context, String table) {
		this.table = table;
		// The helper is built on the application context, so it does not hold the calling
		// activity. It is fixed at version 1, and onUpgrade is empty.
		helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table " + SHOP_TABLE + "(id integer primary key autoincrement, name varchar(200))");
				db.execSQL("create table " + LOCATION_TABLE + "(id integer primary key autoincrement, name varchar(200))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * 插入一条记录；空文本不记录
	 */
	public void insertData(String name) {
		if (name == null || name.length() == 0) {
			return;
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// The old row is deleted before the new insert, so the text gets a new, higher
		// autoincrement id and "id desc" lists it first. For example, with "a" at id 1 and "b" at
		// id 2, inserting "a" again removes id 1 and adds id 3, and the query then returns a, b.
		db.delete(table, "name = ?", new String[] { name });
		ContentValues values = new ContentValues();
		values.put("name", name);
		db.insert(table, null, values);
	}

	/**
	 * 清空记录
	 */
	public void deleteData() {
		// Only this object's table is cleared; the other table in the file is untouched.
		helper.getWritableDatabase().delete(table, null, null);
	}

	/**
	 * 查询记录，最新的在前；没有记录时返回空列表
	 */
	public ArrayList<SearchEntity> queryData() {
		ArrayList<SearchEntity> list = new ArrayList<SearchEntity>();
		Cursor cursor = helper.getReadableDatabase().query(table, new String[] { "id", "name" },
				null, null, null, null, "id desc");
		while (cursor.moveToNext()) {
			SearchEntity entity = new SearchEntity();
			// The integer id is read as a string to fit SearchEntity's setter.
			entity.setId(cursor.getString(0));
			entity.setName(cursor.getString(1));
			list.add(entity);
		}
		cursor.close();
		return list;
	}
}
