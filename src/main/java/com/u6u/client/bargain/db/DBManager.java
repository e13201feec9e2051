/*
 * Keeps the local search history through one shared DBManager. onInit must run before any other
 * call, because every method uses dbHelper, which stays null until then. All methods are
 * synchronized on the instance, so inserts, queries and deletes never overlap. Each insert stamps
 * the current time and writes the new row ID back into the given SearchHistoryInfo.
 */
package com.u6u.client.bargain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.u6u.client.bargain.domain.SearchHistoryInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 搜索历史的数据库操作（单例）
 */
public class DBManager {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static DBManager instance = new DBManager();

	private DbOpenHelper dbHelper;

	public static DBManager getInstance() {
		return instance;
	}

	public synchronized void onInit(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 保存一条搜索记录，搜索时间取当前时间，返回记录ID */
	public synchronized long insertSearchHistory(SearchHistoryInfo info) {
		// Overwrites any searchTime the caller set with the device's local time.
		info.searchTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		ContentValues values = new ContentValues();
		values.put(SearchHistoryDao.COLUMN_NAME_KEY, info.keyWords);
		values.put(SearchHistoryDao.COLUMN_NAME_TIME, info.searchTime);
		// insert returns -1 on failure, and that -1 is also stored in info.id.
		info.id = dbHelper.getWritableDatabase().insert(SearchHistoryDao.TABLE_NAME, null, values);
		return info.id;
	}

	/** 查询搜索记录，最新的在前 */
	public synchronized List<SearchHistoryInfo> querySearchHistory() {
		List<SearchHistoryInfo> list = new ArrayList<SearchHistoryInfo>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Ordering by the autoincrement ID, descending, puts the most recent insert first,
		// whatever the stored time text says.
		Cursor cursor = db.query(SearchHistoryDao.TABLE_NAME, null, null, null, null, null,
				SearchHistoryDao.COLUMN_NAME_ID + " DESC");
		while (cursor.moveToNext()) {
			list.add(new SearchHistoryInfo(
					cursor.getLong(cursor.getColumnIndex(SearchHistoryDao.COLUMN_NAME_ID)),
					cursor.getString(cursor.getColumnIndex(SearchHistoryDao.COLUMN_NAME_KEY)),
					cursor.getString(cursor.getColumnIndex(SearchHistoryDao.COLUMN_NAME_TIME))));
		}
		// Each call builds a new list, which is empty when the table has no rows.
		cursor.close();
		return list;
	}

	/** 清空搜索记录 */
	public synchronized int deleteSearchHistory() {
		// Returns the number of rows removed.
		return dbHelper.getWritableDatabase().delete(SearchHistoryDao.TABLE_NAME, null, null);
	}

	/** 删除一条搜索记录 */
	public synchronized int deleteSearchHistory(long key) {
		// The ID is the primary key, so this removes at most one row and returns 1 or 0.
		return dbHelper.getWritableDatabase().delete(SearchHistoryDao.TABLE_NAME,
				SearchHistoryDao.COLUMN_NAME_ID + "=?", new String[] { String.valueOf(key) });
	}
}
