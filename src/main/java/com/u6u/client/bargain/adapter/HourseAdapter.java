/*
 * Fills a room-type list for HotelPageActivity, where each row shows name, breakfast, bed and
 * area, web and member prices, a cover image, and two buttons that call back into the activity.
 * Both buttons send logged-out users to ValidActivity. The buy button compares the activity's
 * requested room count with the room's depotNum, offering an inquiry dialog when stock is short,
 * while the bid button compares room-nights with the hotel's tuanNum before calling sureGrab or
 * showNumNotEnoughDialog. Rows are recycled through a ViewHolder in the view tag and every field
 * and listener is reset on each bind.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.HotelPageActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.domain.HourseInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.CustomAlertDialog;

import java.util.Date;
import java.util.List;

/**
 * 房型列表的Adapter
 */
@SuppressLint("InflateParams")
public class HourseAdapter extends BaseAdapter {
	private HotelPageActivity context = null;
	private List<HourseInfo> list = null;

	public HourseAdapter(HotelPageActivity context, List<HourseInfo> list,
			boolean canQuote) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HourseInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.u6u_bargain_item_hourse, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Reads the list directly, so getView relies on getCount having returned a nonzero size,
		// which only happens for a non-null list.
		final HourseInfo model = list.get(position);
		holder.nameView.setText(model.name);

		String area = "";
		// A non-blank area such as "25" becomes "25m" followed by a superscript 2, with a font
		// size taken from 2dp in pixels.
		if (model.area != null && !model.area.trim().equals("")) {
			area = model.area.trim()
					+ "m<sup><span style='font-size:"
					+ DisplayUtils.dip2px(context, 2)
					+ "px;'>2</span></sup>";
		}
		// The parts are joined by HTML non-breaking spaces and parsed as HTML so the area's
		// superscript renders.
		holder.specView.setText(Html.fromHtml(model.breakfast
				+ "&nbsp;&nbsp;&nbsp;" + model.bed + "&nbsp;&nbsp;&nbsp;"
				+ area));
		holder.priceView.setText("网络价  ￥" + model.price);
		String vipPrice = "会员价" + "  ￥" + model.vipPrice;
		if (BaseHttpTool.getSingleton().getLoginInfo(context) == null) {
			vipPrice = "会员价  " + "登录查看";
		}
		SpannableString textSpan = new SpannableString(vipPrice);
		// The first three characters are the "会员价" label in both the price and the logged-out
		// text, so only that label takes the lighter color.
		textSpan.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.light_font_color)), 0, 3,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.vipPriceView.setText(textSpan);
		// Resetting to the default cover keeps a recycled row from showing the previous room's
		// image while the first image loads.
		holder.thumbView.setImageResource(R.drawable.whcd_base_default_cover);
		if (model.imgs != null && model.imgs.length != 0) {
			ImageLoader.getInstance().displayImage(
					BargainApplication.SERVER_HOSTS + model.imgs[0],
					holder.thumbView);
		}
		// With a depotNum of 0 the button is disabled and reads "满房"; any positive stock enables
		// it as "会员直订".
		holder.buyBtn
				.setEnabled(Integer.valueOf(model.depotNum).intValue() > 0);
		holder.buyBtn.setText(Integer.valueOf(model.depotNum).intValue() > 0 ? "会员直订"
				: "满房");
		// A new listener is set on every bind so the click acts on this row's model rather than
		// the one the recycled view last showed.
		holder.buyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (BaseHttpTool.getSingleton().getLoginInfo(context) == null) {
					context.startActivity(new Intent(context,
							ValidActivity.class));
				} else {
					// Asking for 3 rooms when depotNum is 2 opens the inquiry dialog; asking for 2
					// or fewer creates the bill directly.
					if (Integer.valueOf(context.getHourseNum()).intValue() > Integer
							.valueOf(model.depotNum).intValue()) {
						final CustomAlertDialog dialog = new CustomAlertDialog(
								context);
						dialog.setTitle("提示");
						dialog.setMessage("很抱歉，该房型房间已不够！\n您可以向酒店发出询房订单，如果酒店安排出房间，您可以继续支付，但可能要等待较长时间");
						dialog.setButton("向酒店询房", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Dismissing first, then creating the bill, sends an inquiry order
								// for the same room type despite the shortage.
								context.createBill(model);
							}
						}, "取消预订", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
					} else {
						context.createBill(model);
					}
				}
			}
		});
		// The bid button is hidden when the room has no stock, matching the disabled buy button.
		holder.biddenBtn.setEnabled(true);
		holder.biddenBtn
				.setVisibility(Integer.valueOf(model.depotNum).intValue() > 0 ? View.VISIBLE
						: View.GONE);
		holder.biddenBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Date checkTime = context.getCheckTime();
				Date leaveTime = context.getLeaveTime();
				long day;
				// Whole days between check-in and check-out, rounded (a daylight-saving day has 23
				// or 25 hours); this runs before the login check, so null dates throw even for
				// logged-out users.
				day = Math.round((leaveTime.getTime() - checkTime.getTime())
						/ (24 * 60 * 60 * 1000.0));
				if (BaseHttpTool.getSingleton().getLoginInfo(context) == null) {
					context.startActivity(new Intent(context,
							ValidActivity.class));
				} else {
					// Room count times nights must reach the hotel's tuanNum: 2 rooms for 3 nights
					// gives 6, which passes a tuanNum of 5, while 1 room for 3 nights does not.
					if (Integer.valueOf(context.getHourseNum()).intValue() * day >= Integer
							.valueOf(context.getHotelInfo().tuanNum)
							.intValue()) {

						context.sureGrab(model);
					} else {
						context.showNumNotEnoughDialog();
					}
				}
			}
		});

		return convertView;
	}

	static final class ViewHolder {
		ImageView thumbView = null;
		TextView nameView = null;
		TextView specView = null;
		TextView priceView = null;
		TextView vipPriceView = null;
		Button buyBtn = null;
		Button biddenBtn = null;

		public ViewHolder(View view) {
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			nameView = (TextView) view.findViewById(R.id.name);
			specView = (TextView) view.findViewById(R.id.spec);
			priceView = (TextView) view.findViewById(R.id.price);
			vipPriceView = (TextView) view.findViewById(R.id.vip_price);
			buyBtn = (Button) view.findViewById(R.id.buy_btn);
			biddenBtn = (Button) view.findViewById(R.id.bidden_btn);
		}
	}
}
