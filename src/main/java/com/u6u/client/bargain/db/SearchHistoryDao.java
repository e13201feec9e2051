/*
 * A thin front for search history. The constructor initialises the DBManager singleton with the
 * given Context, and every method forwards straight to that singleton, so DBManager holds all
 * storage and query logic.
 */
package com.u6u.client.bargain.db;

import android.content.Context;

import com.u6u.client.bargain.domain.SearchHistoryInfo;

import java.util.List;

public class SearchHistoryDao {
	public static final String TABLE_NAME = "SEARCH_TAB";

	public static final String COLUMN_NAME_ID = "ID";
	public static final String COLUMN_NAME_KEY = "SEARCH_KEY";
	public static final String COLUMN_NAME_TIME = "SEARCH_TIME";

	public SearchHistoryDao(Context context) {
		DBManager.getInstance().onInit(context);
	}

	public long insertSearchHistory(SearchHistoryInfo info) {
		return DBManager.getInstance().insertSearchHistory(info);
	}

	public List<SearchHistoryInfo> querySearchHistory() {
		return DBManager.getInstance().querySearchHistory();
	}

	public int deleteSearchHistory() {
		return DBManager.getInstance().deleteSearchHistory();
	}

	/**
	 * Passes the long key through unchanged; which rows it removes and the returned count are
	 * decided by DBManager.
	 */
	public int deleteSearchHistory(long key) {
		return DBManager.getInstance().deleteSearchHistory(key);
	}

}
