/*
 * Opens apps.db at version 1 and creates one apps table with no key or unique constraint.
 * Uniqueness of appId per user therefore rests on AppsHistoryManager's update-then-insert.
 */
package cn.cyrenia.mcd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用历史数据库
 */
public class DBHelper extends SQLiteOpenHelper {
	public static final String TABLE_APPS = "apps";

	public DBHelper(Context context) {
		super(context, "apps.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// lastTime defaults to 0, which the rest of the code reads as not downloaded.
		db.execSQL("CREATE TABLE apps (appId TEXT, userId TEXT, name TEXT, icon TEXT, lastTime INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 记录应用的下载时间 */
	public void updateTimeStamp(String appId) {
		ContentValues values = new ContentValues();
		values.put("lastTime", System.currentTimeMillis());
		// Matches on appId only, so the time is written to that app's rows for every user.
		getWritableDatabase().update(TABLE_APPS, values, "appId=?", new String[]{appId});
	}
}
