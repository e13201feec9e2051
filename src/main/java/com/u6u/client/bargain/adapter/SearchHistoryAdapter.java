/*
 * Feeds a list view with saved search keywords, one row per SearchHistoryInfo showing its
 * keyWords. The adapter keeps the caller's list by reference and setItemList does not refresh the
 * view, so callers call notifyDataSetChanged after replacing or changing the list.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.SearchHistoryInfo;

import java.util.List;

/**
 * 搜索记录列表的Adapter
 */
@SuppressLint("InflateParams")
public class SearchHistoryAdapter extends BaseAdapter {
	private Context context = null;
	private List<SearchHistoryInfo> itemList = null;

	public SearchHistoryAdapter(Context context, List<SearchHistoryInfo> itemList) {
		this.context = context;
		this.itemList = itemList;
	}

	public void setItemList(List<SearchHistoryInfo> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the view shows nothing instead of failing.
		return itemList != null ? itemList.size() : 0;
	}

	@Override
	public SearchHistoryInfo getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row ID is just the position, so IDs shift whenever items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates without a parent, so the layout params on the root of item_search_history
			// are not applied; recycled rows skip this step and only get new text.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_history, null);
		}
		((TextView) convertView.findViewById(R.id.key_words)).setText(getItem(position).keyWords);
		return convertView;
	}
}
