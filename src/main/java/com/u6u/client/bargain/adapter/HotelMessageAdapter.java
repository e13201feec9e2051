/*
 * Lists hotel messages with title, content, hotel name and a short creation date, caching row
 * views in a ViewHolder. createTime is parsed with the full date-time pattern and re-rendered as
 * month and day only. Tapping the hotel name passes hotelId to
 * HotelMessageActivity.forwardToHotelPage. setList only swaps the reference, so the caller must
 * call notifyDataSetChanged.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.HotelMessageActivity;
import com.u6u.client.bargain.domain.HotelMessageInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 酒店消息列表适配器
 */
@SuppressLint("SimpleDateFormat")
public class HotelMessageAdapter extends BaseAdapter {
	/**
	 * Both formatters are static and shared by every instance of this adapter; format reads
	 * createTime, and sdf renders just month and day with 月 and 日 after them.
	 */
	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
	/**
	 * Typed as HotelMessageActivity because the hotel-name click calls its forwardToHotelPage.
	 */
	private HotelMessageActivity context = null;
	private List<HotelMessageInfo> list = null;

	public HotelMessageAdapter(HotelMessageActivity context, List<HotelMessageInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HotelMessageInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public HotelMessageInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_hotel_message, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final HotelMessageInfo model = getItem(position);
		viewHolder.titleView.setText(model.title);
		// Starts empty, so a createTime that fails to parse shows a blank date instead of the date
		// left on a recycled row.
		String date = "";
		try {
			date = sdf.format(format.parse(model.createTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		viewHolder.createTimeView.setText(date);
		viewHolder.contentView.setText(model.content);
		viewHolder.nameView.setText(model.hotelName);
		// Rebound on every bind so the click carries this row's hotelId, not the one from the row
		// the view was recycled from.
		viewHolder.nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.forwardToHotelPage(model.hotelId);
			}
		});

		return convertView;
	}

	static final class ViewHolder {
		TextView titleView;
		TextView createTimeView;
		TextView contentView;
		TextView nameView;

		public ViewHolder(View view) {
			titleView = (TextView) view.findViewById(R.id.title);
			createTimeView = (TextView) view.findViewById(R.id.create_time);
			contentView = (TextView) view.findViewById(R.id.content);
			nameView = (TextView) view.findViewById(R.id.name);
		}
	}
}
