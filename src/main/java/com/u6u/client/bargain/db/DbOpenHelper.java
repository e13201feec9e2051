/*
 * Creates the single SQLiteOpenHelper for bargain.db and hands it out. The first open of the
 * database builds the host table and the search history table. Later opens reuse the existing
 * file.
 */
package com.u6u.client.bargain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：HOST_TAB（HostDao）和SEARCH_TAB（SearchHistoryDao）
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "bargain.db";
	private static final int DATABASE_VERSION = 1;

	private static DbOpenHelper instance = null;

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null)
			instance = new DbOpenHelper(context.getApplicationContext());
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet; AUTOINCREMENT keeps deleted IDs
		// from being reused.
		db.execSQL("CREATE TABLE " + HostDao.TABLE_NAME + " ("
				+ HostDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ HostDao.COLUMN_NAME_ADDRESS + " TEXT)");
		db.execSQL("CREATE TABLE " + SearchHistoryDao.TABLE_NAME + " ("
				+ SearchHistoryDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ SearchHistoryDao.COLUMN_NAME_KEY + " TEXT, "
				+ SearchHistoryDao.COLUMN_NAME_TIME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
