/*
 * Keeps per-user app rows in the apps table of HQCHApplication.mHelper, so the Application must be
 * created first. saveApps updates or inserts by appId and userId in one transaction. getAll reads
 * one user's rows back into AppVo objects, and resetAllLastTime sets the download time to zero for
 * every user. DBHelper.updateTimeStamp writes the download times.
 */
package cn.cyrenia.mcd.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.cyrenia.ckj10555016.HQCHApplication;
import cn.cyrenia.mcd.vo.model.AppListResult.AppVo;

import java.util.ArrayList;

/** 应用历史：记录用户的应用及其下载时间（表 apps，库为 HQCHApplication.mHelper） */
public class AppsHistoryManager {

	public AppsHistoryManager(Context context) {
	}

	private SQLiteDatabase db() {
		return HQCHApplication.mHelper.getWritableDatabase();
	}

	/** 新的应用插入，已有的更新名称和图标，保留其下载时间 */
	public void saveApps(ArrayList<AppVo> apps, String userId) {
		if (apps == null) {
			return;
		}
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			for (AppVo app : apps) {
				ContentValues values = new ContentValues();
				values.put("name", app.getName());
				values.put("icon", app.getIcon());
				String[] key = {app.getId(), String.valueOf(userId)};
				// Update comes first: values holds only name and icon, so an existing row keeps
				// its lastTime. If no row matched, the key columns and lastTime 0 are added and
				// the row is inserted.
				if (db.update("apps", values, "appId=? AND userId=?", key) == 0) {
					values.put("appId", app.getId());
					values.put("userId", userId);
					values.put("lastTime", 0L);
					db.insert("apps", null, values);
				}
			}
			// Without this mark, endTransaction rolls back the whole batch, for example when an
			// exception leaves the loop early.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<AppVo> getAll(String userId) {
		ArrayList<AppVo> apps = new ArrayList<AppVo>();
		Cursor c = db().query("apps", new String[] {"appId", "name", "icon", "lastTime"},
				"userId=?", new String[] {String.valueOf(userId)}, null, null, null);
		try {
			// Column indexes follow the projection: 0 appId, 1 name, 2 icon, 3 lastTime.
			while (c.moveToNext()) {
				AppVo app = new AppVo();
				app.setId(c.getString(0));
				app.setName(c.getString(1));
				app.setIcon(c.getString(2));
				app.setLastTime(c.getLong(3));
				apps.add(app);
			}
		} finally {
			c.close();
		}
		return apps;
	}

	/** 清除缓存后，所有应用都回到未下载 */
	public void resetAllLastTime() {
		ContentValues values = new ContentValues();
		values.put("lastTime", 0L);
		// A null where clause updates every row, for all users.
		db().update("apps", values, null, null);
	}
}
