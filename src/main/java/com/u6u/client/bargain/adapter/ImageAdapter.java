/*
 * Fills a grid with an array of server image paths. Each cell shows the default cover and then
 * loads SERVER_HOSTS plus the path through ImageLoader. Cell height is three quarters of the
 * grid's column width when that width is known. A null array gives an empty grid, and setList
 * needs notifyDataSetChanged to take effect.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;

/**
 * 酒店相册网格的Adapter，图片路径前加SERVER_HOSTS显示
 */
@SuppressLint("InflateParams")
public class ImageAdapter extends BaseAdapter {
	private Context context = null;
	private String[] list = null;
	private GridView gridView = null;

	public ImageAdapter(Context context, String[] list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
	}

	public void setList(String[] list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.length : 0;
	}

	@Override
	public String getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_image, null);
			// 单元格高度为列宽的3/4；列宽未知(尚未布局)时用布局里的高度
			int columnWidth = gridView.getColumnWidth();
			// For example, a column width of 320 px gives 240 px, and integer division turns 330
			// px into 247. Height is set only at inflation, so recycled cells keep the height
			// computed then.
			if (columnWidth > 0) {
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, columnWidth * 3 / 4));
			}
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		// The placeholder is reset on every bind so a recycled cell does not show the previous
		// image while the new one loads.
		imageView.setImageResource(R.drawable.whcd_base_default_cover);
		ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + getItem(position), imageView);
		return convertView;
	}
}
