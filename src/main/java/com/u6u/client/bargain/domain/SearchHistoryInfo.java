/*
 * Holds one search-history entry: a numeric id, the search keywords and the search time kept as a
 * string.
 */
package com.u6u.client.bargain.domain;

import java.io.Serializable;

public class SearchHistoryInfo implements Serializable {
	/**
	 * 类名：SearchHistoryInfo.java
	 */
	private static final long serialVersionUID = 5700646360056993377L;

	public long id;
	public String keyWords;
	public String searchTime;

	/**
	 * The no-argument form leaves id at 0 and both strings null until they are set.
	 */
	public SearchHistoryInfo() {
		super();
	}

	/**
	 * Sets only the keywords and time, so id keeps its default of 0 until setId is called.
	 */
	public SearchHistoryInfo(String keyWords, String searchTime) {
		super();
		this.keyWords = keyWords;
		this.searchTime = searchTime;
	}

	/**
	 * Sets all three fields at once, including the id.
	 */
	public SearchHistoryInfo(long id, String keyWords, String searchTime) {
		super();
		this.id = id;
		this.keyWords = keyWords;
		this.searchTime = searchTime;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getKeyWords() {
		return keyWords;
	}

	public void setKeyWords(String keyWords) {
		this.keyWords = keyWords;
	}

	public String getSearchTime() {
		return searchTime;
	}

	public void setSearchTime(String searchTime) {
		this.searchTime = searchTime;
	}

}
