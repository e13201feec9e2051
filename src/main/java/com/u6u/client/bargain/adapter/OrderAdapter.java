/*
 * Lists sort options as one text row per OrderInfo, coloured green when orderId equals the current
 * order id given at construction. The list and that id are fixed after construction, and getCount
 * reads list.size() directly, so the list must not be null.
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
import com.u6u.client.bargain.domain.OrderInfo;

import java.util.List;

/**
 * 排序方式列表的Adapter，当前排序以绿色显示
 */
@SuppressLint("InflateParams")
public class OrderAdapter extends BaseAdapter {
	private Context context = null;
	private List<OrderInfo> list = null;
	private String order = null;

	public OrderAdapter(Context context, List<OrderInfo> list, String order) {
		this.context = context;
		this.list = list;
		this.order = order;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public OrderInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_order, null);
		}
		OrderInfo model = getItem(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.order_name);
		nameView.setText(model.orderName);
		// The colour is chosen on every bind so recycled rows do not stay green; a null order
		// highlights nothing.
		nameView.setTextColor(context.getResources().getColor(
				model.orderId.equals(order) ? R.color.green_color : R.color.black_font_color));
		return convertView;
	}
}
