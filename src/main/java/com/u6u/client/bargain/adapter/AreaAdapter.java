/*
 * Lists areas as one text row per AreaInfo and colours the row whose areaId equals the selected id
 * given at construction green, and every other row black. The selected id never changes after
 * construction. setList only swaps the reference, so the caller has to call notifyDataSetChanged
 * to redraw, and a null list shows no rows.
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
import com.u6u.client.bargain.domain.AreaInfo;

import java.util.List;

/**
 * 区域列表的Adapter，选中的区域以绿色显示
 */
@SuppressLint("InflateParams")
public class AreaAdapter extends BaseAdapter {
	private Context context = null;
	private List<AreaInfo> list = null;
	private String selectAreaId = null;

	public AreaAdapter(Context context, List<AreaInfo> list, String selectAreaId) {
		this.context = context;
		this.list = list;
		this.selectAreaId = selectAreaId;
	}

	public void setList(List<AreaInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public AreaInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so everything below is set on every call rather than only after
			// inflation.
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_area, null);
		}
		AreaInfo model = getItem(position);
		TextView nameView = (TextView) convertView.findViewById(R.id.area_name);
		nameView.setText(model.areaName);
		// The colour is chosen on every bind, so a recycled row that was green turns black again;
		// a null selectAreaId highlights no row.
		nameView.setTextColor(context.getResources().getColor(
				model.areaId.equals(selectAreaId) ? R.color.green_color : R.color.black_font_color));
		return convertView;
	}
}
