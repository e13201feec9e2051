/*
 * Keeps one host address in the HOST_TAB table of the shared DbOpenHelper database. insertHost
 * replaces whatever is stored, and getHost reads it back, returning null when no row exists or the
 * database is not open.
 */
package com.u6u.client.bargain.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * tab : host
 */
public class HostDao {
	//表名字
	public static final String TABLE_NAME = "HOST_TAB";
	//字段
	public static final String COLUMN_NAME_ID = "ID";
	public static final String COLUMN_NAME_ADDRESS = "ADDRESS";
	private DbOpenHelper dbHelper;

	public HostDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * save 
	 * @param address
	 */
	public void insertHost(String address) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			// Every row is deleted before the insert, so the table holds at most one address.
			db.delete(TABLE_NAME, null, null);
			ContentValues values = new ContentValues();
			values.put(COLUMN_NAME_ADDRESS, address);
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * get addr
	 * @return
	 */
	public String getHost() {
		String addr = null;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			StringBuffer sb = new StringBuffer();
			sb.append("select * from ").append(TABLE_NAME);
			Cursor cursor = db.rawQuery(sb.toString(), null);
			// Each row overwrites addr, so if the table ever held several rows, the last one the
			// cursor returns would win.
			while (cursor.moveToNext()) {
				addr = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ADDRESS));
			}
			cursor.close();
		}
		return addr;
	}
}
