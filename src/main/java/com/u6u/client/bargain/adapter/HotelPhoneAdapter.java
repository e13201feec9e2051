/*
 * Shows an array of phone numbers, one TextView row each. A null array gives zero rows, and
 * recycled rows are reused by rewriting the phone text on every bind.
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

/**
 * 酒店电话列表的Adapter，每行一个电话号码
 */
@SuppressLint("InflateParams")
public class HotelPhoneAdapter extends BaseAdapter {
	private Context context = null;
	private String[] list = null;

	public HotelPhoneAdapter(Context context, String[] list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.length : 0;
	}

	@Override
	public String getItem(int position) {
		// Returns the raw number string, the same text getView puts in the row.
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root view's layout_ attributes in the item layout
			// are ignored and the list supplies default params.
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_hotel_phone, null);
		}
		((TextView) convertView.findViewById(R.id.phone)).setText(getItem(position));
		return convertView;
	}
}
