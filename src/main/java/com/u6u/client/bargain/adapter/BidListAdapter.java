/*
 * Binds a list of BidInfo bid requests to rows of the u6u_bargain_item_bid layout. Each row shows
 * the stay dates with a night count and a blue or red status line with icons. It also shows the
 * creation time, the room count, the room and breakfast request, the unit and total price, and the
 * chosen hotels. Rows are recycled through a ViewHolder kept in the view's tag, so getView
 * rewrites each field it touches on every call. setList only swaps the reference, so callers must
 * notify the adapter themselves.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.BidInfo;
import com.u6u.client.bargain.utils.CommonUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 用户报价列表
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class BidListAdapter extends BaseAdapter {
	private Activity context = null;
	private List<BidInfo> list = null;

	// 2014-01-10
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	// 1月10日
	private static final SimpleDateFormat cnDateFormat = new SimpleDateFormat(
			"MM月dd日");

	// Keeps the Activity for inflating rows and loading drawables; the list may be null, and
	// getCount then reports 0.
	public BidListAdapter(Activity context, List<BidInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<BidInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows rather than failing.
		return (list != null ? list.size() : 0);
	}

	@Override
	public BidInfo getItem(int position) {
		// The position goes straight to List.get, so an index outside 0 to size-1 throws.
		return (list != null ? list.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// 自定义视图
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.u6u_bargain_item_bid, null);
			// The holder looks up the child views once; later binds of this recycled view get it
			// back from the tag.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		BidInfo model = list.get(position);

		try {
			// Both days must be yyyy-MM-dd. For example, 2014-01-10 to 2014-01-12 shows
			// "01月10日-01月12日  2晚", the nights being the millisecond gap divided by 86,400,000 and
			// rounded. If parsing fails, the text view keeps whatever a recycled row last showed.
			Date checkDate = dateFormat.parse(model.startDay);
			Date leaveDate = dateFormat.parse(model.endDay);

			viewHolder.checkLeaveTimeView.setText(cnDateFormat
					.format(checkDate)
					+ "-"
					+ cnDateFormat.format(leaveDate)
					+ "  "
					+ Math.round((leaveDate.getTime() - checkDate.getTime()) / (24 * 60 * 60 * 1000.0))
					+ "晚");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 报价状态
		viewHolder.statusView
				.setText(model.status.equals("1") ? "酒店报价中..." : "已有酒店报价");

		// 报价状态颜色及图标
		Drawable drawable = null;
		// Only the exact string "1" counts as still being bid on; any other value gets the red
		// styling and the quoted icon. status must be non-null or equals throws.
		if (model.status.equals("1")) {
			viewHolder.statusView.setTextColor(Color.parseColor("#00AAEE"));

			// 设置图标 获取 图标
			drawable = context.getResources().getDrawable(
					R.drawable.icon_biding_hotel);
		} else {
			viewHolder.statusView.setTextColor(Color.parseColor("#FF5959"));

			// 设置图标 获取 图标
			drawable = context.getResources().getDrawable(
					R.drawable.icon_bided_hotel);
		}

		/**
		 * 必须设置图片大小，否则不显示 drawable.setBounds(int left, int top, int right, int
		 * bottom) 这四个参数是改变上下左右output图片大小的，setBounds(0, 0, 30, 30)表示你要输出到视图的图片大小，你输出的图片小于它自动补齐，大于它自动截取
		 * setBounds()直接设置Drawable的边框，所以我们可以直接通过Drawable.getIntrinsicXXX()来取得原始Drawable的边框信息。
		 * .getIntrinsicWidth()来返回你这个图片的原始宽度，而getWidth()则是返回你在xml设定的宽度。
		 */
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());

		// Stays null unless showSign is "1", so a recycled row that showed the new-message flag
		// loses it when rebound to an item without one.
		Drawable newDrawable = null;
		// 显示新消息标识图标
		if (model.showSign.equals("1")) {
			newDrawable = context.getResources().getDrawable(
					R.drawable.icon_new_flag);
			newDrawable.setBounds(0, 0, newDrawable.getIntrinsicWidth(),
					newDrawable.getIntrinsicHeight());
		}
		// The status icon goes on the left and the optional flag on the right. Top and bottom are
		// cleared.
		viewHolder.statusView.setCompoundDrawables(drawable, null, newDrawable,
				null);

		// 截取日期时间部分
		viewHolder.timeView.setText(model.createTime.substring(5, 16));

		// 间数
		viewHolder.hourseNumView.setText(new StringBuilder(
				String.valueOf(model.nums)).append("间").toString());

		// 入住要求：房型+早餐
		viewHolder.liveRequestView.setText("房型" + model.houseType + "、早餐"
				+ model.breakType);
		// Shows the unit price and then the nightly total for all rooms, price times nums; price
		// 200 and nums 2 read "200元/间夜 【共400元】".
		viewHolder.priceView.setText(new StringBuilder(String
				.valueOf(model.price)).append("元/间夜 【共")
				.append(Integer.valueOf(model.price).intValue()
						* Integer.valueOf(model.nums).intValue())
				.append("元】").toString());
		// The hotel names from chooseHotels are joined by CommonUtils.splitStringList with the '、'
		// separator.
		viewHolder.selectHotelsView.setText(CommonUtils.splitStringList(
				model.chooseHotels, '、'));

		return convertView;
	}

	// Caches the seven TextViews of one inflated row so binding avoids repeated findViewById
	// lookups.
	final static class ViewHolder {
		TextView checkLeaveTimeView = null;
		TextView hourseNumView = null;
		TextView liveRequestView = null;
		TextView priceView = null;
		TextView selectHotelsView = null;
		TextView statusView = null;
		TextView timeView = null;

		public ViewHolder(View view) {
			checkLeaveTimeView = (TextView) view
					.findViewById(R.id.check_leave_time);
			hourseNumView = (TextView) view.findViewById(R.id.hourse_num);
			liveRequestView = (TextView) view.findViewById(R.id.check_request);
			priceView = (TextView) view.findViewById(R.id.price);
			selectHotelsView = (TextView) view.findViewById(R.id.select_hotels);
			statusView = (TextView) view.findViewById(R.id.status);
			timeView = (TextView) view.findViewById(R.id.time);
		}
	}

}
