/*
 * Shows a flat list of bills whose data is grouped by day: each DateBillInfo holds a day and its
 * own BillInfo list. getCount and getItem map a flat row position onto a group and an index inside
 * it. getView draws a date header only on the first row of each day, then fills the hotel name,
 * the check-in day, a status line coloured by bill status and the address, and wires the click
 * handlers. Those handlers call back into the owning BillActivity, or start LocationActivity or
 * SubmitCommentActivity. Rows are recycled through a ViewHolder in the view tag.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.BillActivity;
import com.u6u.client.bargain.activity.LocationActivity;
import com.u6u.client.bargain.activity.SubmitCommentActivity;
import com.u6u.client.bargain.domain.BillInfo;
import com.u6u.client.bargain.domain.DateBillInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单列表适配器(订单/房单)
 */
@SuppressLint("SimpleDateFormat")
public class BillAdapter extends BaseAdapter {
	/**
	 * Typed as BillActivity rather than a plain Context because the row handlers call its
	 * loadHotelDetail, cancelBill, sureBill and loadBillDetail methods.
	 */
	private BillActivity context = null;
	private List<DateBillInfo> list = null;// 按日期分组的订单列表

	public BillAdapter(BillActivity context, List<DateBillInfo> list,
			boolean isFinished) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<DateBillInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// The row total is the sum of every group's size, so groups holding 2 and 3 bills give 5.
		// A null list gives 0.
		int number = 0;
		if (list != null) {
			for (DateBillInfo model : list) {
				number += model.list.size();
			}
			return number;
		}

		return number;
	}

	@Override
	public Map<String, Object> getItem(int position) {
		// A fresh map is built on each call with the keys "day" (the group's day) and "bill" (the
		// BillInfo), which getView reads back with casts.
		Map<String, Object> map = new HashMap<String, Object>();

		// pointer counts rows across groups in order. With group sizes 2 and 3, position 3 is
		// reached at i=1, j=1, the second bill of the second day. The walk restarts from the first
		// group on each call, list must be non-null here, and positions at or past the total
		// return null.
		int pointer = 0;
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).list.size(); j++) {
				if (pointer == position) {
					map.put("day", list.get(i).day);
					map.put("bill", list.get(i).list.get(j));

					return map;
				}

				pointer++;
			}
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// 构建View
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(
					R.layout.u6u_bargain_item_bill, null);
			viewHolder.dateLayout = (FrameLayout) convertView
					.findViewById(R.id.date_layout);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.checkTimeView = (TextView) convertView
					.findViewById(R.id.check_time);
			viewHolder.limitTimeView = (TextView) convertView
					.findViewById(R.id.limit_time);
			viewHolder.btnLayout = (LinearLayout) convertView
					.findViewById(R.id.btn_layout);
			viewHolder.addressView = (TextView) convertView
					.findViewById(R.id.addr);
			viewHolder.cancelButton = (Button) convertView
					.findViewById(R.id.cancel);
			viewHolder.payButton = (Button) convertView.findViewById(R.id.pay);
			viewHolder.arrowView = (ImageView) convertView
					.findViewById(R.id.right_arrow);
			viewHolder.commentButton = (Button) convertView
					.findViewById(R.id.comment);
			viewHolder.detailLayout = (RelativeLayout) convertView
					.findViewById(R.id.detail_layout);

			// Stored so the next bind of this recycled view gets the holder back in the else
			// branch.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		Map<String, Object> curItem = getItem(position);
		final BillInfo bill = (BillInfo) curItem.get("bill");

		// The first row always gets a header. Every other row compares its day with the previous
		// row's day, which costs a second getItem walk.
		if (position == 0) {
			viewHolder.dateLayout.setVisibility(View.VISIBLE);

			viewHolder.dateView.setText(curItem.get("day").toString());
		} else {
			Map<String, Object> preItem = getItem(position - 1);

			// 与上一条不同的日期
			if (!curItem.get("day").toString()
					.equals(preItem.get("day").toString())) {
				viewHolder.dateLayout.setVisibility(View.VISIBLE);

				viewHolder.dateView.setText(curItem.get("day").toString());
			}
			// 与上一条相同的日期
			else {
				// The header is hidden explicitly because a recycled view may still show one from
				// an earlier row.
				viewHolder.dateLayout.setVisibility(View.GONE);
			}
		}

		// 酒店名称
		viewHolder.nameView.setText(bill.hotelName);
		// The listener is attached again on every bind so it captures this row's bill, not the
		// bill the recycled view last showed.
		viewHolder.nameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 加载酒店详情
				context.loadHotelDetail(bill.hotelId);
			}
		});

		String checkTime = new StringBuilder(String.valueOf(bill.startDay))
				.append("入店").toString();
		SpannableString checkSpan = new SpannableString(checkTime);
		// The size and bold spans end at length - 2, so they cover the startDay text and leave the
		// two-character suffix 入店 in normal style.
		checkSpan.setSpan(
				new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 20)), 0,
				checkTime.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		checkSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
				checkTime.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.checkTimeView.setText(checkSpan);

		// 订单状态描述
		SpannableString statusSpan = null;
		// 待支付订单
		if (bill.status.equals("0")) {// 待支付
			// expireSeconds must parse as an integer. It is split into minutes and seconds, so 125
			// gives formatNum(2) and formatNum(5). The red span starts at index 4, after "待支付 ",
			// so only the time-limit part is coloured.
			int sec = Integer.valueOf(bill.expireSeconds);

			// 计算分钟+秒数
			String statusText = "待支付 支付时限" + CommonUtils.formatNum(sec / 60) + ":"
					+ CommonUtils.formatNum(sec % 60);

			statusSpan = new SpannableString(statusText);
			statusSpan.setSpan(new ForegroundColorSpan(context.getResources()
					.getColor(R.color.red_color)), 4, statusText.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			// 已成交订单
			if (bill.status.equals("2")) {
				// Only pay types "1" and "5" append the latest arrival time and get red from index
				// 4 on; other pay types show just the name, uncoloured.
				String statusText = CommonUtils.getPayTypeName(bill.payType);
				if (bill.payType.equals("1") || bill.payType.equals("5")) {
					statusText += " 最晚到店" + bill.limitTime;
				}

				statusSpan = new SpannableString(statusText);

				if (bill.payType.equals("1") || bill.payType.equals("5")) {
					statusSpan.setSpan(new ForegroundColorSpan(context
							.getResources().getColor(R.color.red_color)), 4,
							statusText.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// 已过期订单
			else if (bill.status.equals("3")) {
				// Expired and both cancelled states grey out the whole text, while status "6" is
				// red throughout.
				String statusText = "已过期";

				statusSpan = new SpannableString(statusText);
				statusSpan.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.light_font_color)), 0,
						statusText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// 客户取消订单
			else if (bill.status.equals("4")) {
				String statusText = "已取消 客户取消";

				statusSpan = new SpannableString(statusText);
				statusSpan.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.light_font_color)), 0,
						statusText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// 满房取消订单
			else if (bill.status.equals("5")) {
				String statusText = "已取消 酒店满房";

				statusSpan = new SpannableString(statusText);
				statusSpan.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.light_font_color)), 0,
						statusText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// 待酒店询房确认订单
			else if (bill.status.equals("6")) {
				String statusText = "待酒店询房确认";

				statusSpan = new SpannableString(statusText);
				statusSpan.setSpan(new ForegroundColorSpan(context
						.getResources().getColor(R.color.red_color)), 0,
						statusText.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Statuses not handled above, for example "1", leave statusSpan null, which TextView shows
		// as empty text.
		viewHolder.limitTimeView.setText(statusSpan);

		// 酒店地址
		viewHolder.addressView.setVisibility(View.VISIBLE);

		// 去掉地址中括号及之后的部分
		if (bill.address != null && !bill.address.trim().equals("")) {
			// Text before the first full-width "（" is kept, so "某路1号（近地铁）" becomes "某路1号". A
			// bracket at index 0 is not cut because the check is > 0.
			String text = bill.address.trim();
			if (text.indexOf("（") > 0) {
				text = text.substring(0, text.indexOf("（"));
			}

			// 设置TextView值
			viewHolder.addressView.setText(text);
		} else {
			viewHolder.addressView.setText("");
		}

		viewHolder.addressView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Passes the hotel name, address and coordinates to LocationActivity in a
				// HotelInfo stored under "hotel".
				Intent intent = new Intent();
				HotelInfo hotelInfo = new HotelInfo();
				hotelInfo.name = bill.hotelName;
				hotelInfo.address = bill.address;
				hotelInfo.lat = bill.lat;
				hotelInfo.lng = bill.lng;
				intent.setClass(context, LocationActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("hotel", hotelInfo);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		// Every row hides the button bar and shows the arrow, whatever its status.
		viewHolder.btnLayout.setVisibility(View.GONE);
		viewHolder.arrowView.setVisibility(View.VISIBLE);

		// 取消/点评按钮功能集合
		viewHolder.commentButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消订单
				if (bill.status.equals("0")) {// 待支付
					// The cancel path runs only for status "0". cancelBill is called only when the
					// user presses 确定; the other button just dismisses the dialog.
					final CustomAlertDialog dialog = new CustomAlertDialog(
							context);
					dialog.setTitle("提示");
					dialog.setMessage("取消后不可恢复，确认取消？");

					dialog.setButton("确定", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();

							// 确认取消
							context.cancelBill(bill.billId);
						}
					}, "取消", new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				// 点评订单
				else {
					// The comment path is reachable only while the button is visible, which the
					// rules below limit to status "2" with isComment "0". It sends the hotel id,
					// name and address plus billId.
					HotelInfo hotelInfo = new HotelInfo();
					hotelInfo.hotelId = bill.hotelId;
					hotelInfo.name = bill.hotelName;
					hotelInfo.address = bill.address;

					Intent intent = new Intent();
					intent.setClass(context, SubmitCommentActivity.class);

					Bundle bundle = new Bundle();
					bundle.putSerializable("hotel", hotelInfo);
					bundle.putString("billId", bill.billId);

					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			}
		});

		// 根据不同的订单状态，设置不同的按钮状态
		if (bill.status.equals("0")) {// 待支付
			// One button serves as blue cancel or green comment, so its background, text and
			// colour are reset on each bind.
			viewHolder.commentButton.setVisibility(View.VISIBLE);
			viewHolder.commentButton
					.setBackgroundResource(R.drawable.selector_blue_empty_corner_bg);
			viewHolder.commentButton.setText("取消");
			viewHolder.commentButton.setTextColor(context.getResources()
					.getColor(R.color.blue_color));
		} else if (bill.status.equals("2") && bill.isComment.equals("0")) {
			viewHolder.commentButton.setVisibility(View.VISIBLE);
			viewHolder.commentButton
					.setBackgroundResource(R.drawable.selector_green_empty_corner_bg);
			viewHolder.commentButton.setText("点评");
			viewHolder.commentButton.setTextColor(context.getResources()
					.getColor(R.color.green_color));
		} else {
			// Hidden for every other state, including status "2" bills that already have a
			// comment.
			viewHolder.commentButton.setVisibility(View.GONE);
		}

		/**
		 * 详细信息
		 */
		viewHolder.detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 待支付/待酒店询房确认
				if (bill.status.equals("0")
						|| bill.status.equals("6")) {
					// Bills pending payment or awaiting hotel confirmation go to sureBill with
					// both ids; every other status opens the bill detail.
					context.sureBill(bill.hotelId, bill.billId);
				}
				// 详细信息
				else {
					context.loadBillDetail(bill.billId);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views, looked up once when the row is inflated.
	 */
	final static class ViewHolder {
		FrameLayout dateLayout;
		TextView dateView;
		TextView nameView;
		TextView checkTimeView;
		TextView limitTimeView;
		LinearLayout btnLayout;
		TextView addressView;
		Button cancelButton;
		Button payButton;
		ImageView arrowView;
		Button commentButton;
		RelativeLayout detailLayout;
	}
}
