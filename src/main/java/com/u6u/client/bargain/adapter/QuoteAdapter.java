/*
 * Lists hotel quotes for a bid inside WaittingActivity. Each row shows the hotel, saler, the first
 * room type's picture, name, breakfast and bed, the quote and member prices, a payment countdown,
 * an optional memo and a pay button. Row clicks call back into the activity: the hotel name loads
 * hotel detail, the phone button dials salerTel through CommonUtils.tel, and pay calls sureBill
 * with the quote. The countdown text is rebuilt from model.expireSeconds on every bind, so it only
 * changes after the data changes and the list is notified.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.WaittingActivity;
import com.u6u.client.bargain.domain.HourseInfo;
import com.u6u.client.bargain.domain.QuoteInfo;
import com.u6u.client.bargain.utils.CommonUtils;

import java.util.List;

/**
 * 出价单页面的酒店报价列表适配器，每行显示一家酒店报价的第一个房型
 */
public class QuoteAdapter extends BaseAdapter {
	/**
	 * Typed as WaittingActivity because row clicks call its loadHotelDetail and sureBill.
	 */
	private WaittingActivity context = null;
	private List<QuoteInfo> list = null;

	public QuoteAdapter(WaittingActivity context, List<QuoteInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public QuoteInfo getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_quote_hotel, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final QuoteInfo model = getItem(position);
		// 报价单只取第一个房型
		HourseInfo hourse = model.house.get(0);

		viewHolder.hotelNameView.setText(model.hotelName);
		// Listeners are rebound on every bind so clicks act on this row's model, not the one a
		// recycled view was created for.
		viewHolder.hotelNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.loadHotelDetail(model.hotelId);
			}
		});
		viewHolder.salerView.setText(model.salerName);
		viewHolder.phoneBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.tel(context, model.salerTel);
			}
		});

		// Reset to the default cover, which stays when the room has no images.
		viewHolder.thumbView.setImageResource(R.drawable.whcd_base_default_cover);
		if (hourse.imgs != null && hourse.imgs.length != 0) {
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + hourse.imgs[0], viewHolder.thumbView);
		}
		viewHolder.typeView.setText(hourse.name);
		// breakfast and bed are parsed as HTML, and the three &nbsp; entities become the spaces
		// between them.
		viewHolder.specView.setText(Html.fromHtml(hourse.breakfast + "&nbsp;&nbsp;&nbsp;" + hourse.bed));
		// Prices are concatenated as given after the ￥ sign, with no number formatting.
		viewHolder.quoteView.setText("报价￥" + hourse.price);
		viewHolder.vipPriceView.setText("会员价￥" + hourse.vipPrice);

		// 剩余秒数由WaittingActivity每秒减一后刷新
		int expireSeconds = Integer.valueOf(model.expireSeconds);
		// For example, 125 seconds splits into 125 / 60 = 2 minutes and 125 % 60 = 5 seconds, each
		// passed through CommonUtils.formatNum.
		viewHolder.expireTimeView.setText("支付时限" + CommonUtils.formatNum(expireSeconds / 60) + ":" + CommonUtils.formatNum(expireSeconds % 60));

		// A whitespace-only memo counts as absent; hiding the layout stops a recycled row from
		// showing the previous quote's memo.
		if (model.memo != null && model.memo.trim().length() != 0) {
			viewHolder.memoLayout.setVisibility(View.VISIBLE);
			viewHolder.memoView.setText("说明：" + model.memo.trim());
		} else {
			viewHolder.memoLayout.setVisibility(View.GONE);
		}

		// An isCredit of "1" changes only the label; both labels call sureBill with the same
		// quote.
		viewHolder.payBtn.setText("1".equals(model.isCredit) ? "签单支付" : "立即支付");
		viewHolder.payBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.sureBill(model);
			}
		});

		return convertView;
	}

	/**
	 * Caches the twelve child views of a quote row so recycled rows skip repeated findViewById
	 * lookups.
	 */
	static final class ViewHolder {
		TextView hotelNameView;
		TextView salerView;
		ImageButton phoneBtn;
		ImageView thumbView;
		TextView typeView;
		TextView specView;
		TextView quoteView;
		TextView vipPriceView;
		TextView expireTimeView;
		LinearLayout memoLayout;
		TextView memoView;
		Button payBtn;

		public ViewHolder(View view) {
			hotelNameView = (TextView) view.findViewById(R.id.hotel_name);
			salerView = (TextView) view.findViewById(R.id.saler);
			phoneBtn = (ImageButton) view.findViewById(R.id.phone_btn);
			thumbView = (ImageView) view.findViewById(R.id.hourse_thumb);
			typeView = (TextView) view.findViewById(R.id.hourse_type);
			specView = (TextView) view.findViewById(R.id.hourse_spec);
			quoteView = (TextView) view.findViewById(R.id.hourse_quote);
			vipPriceView = (TextView) view.findViewById(R.id.hourse_price);
			expireTimeView = (TextView) view.findViewById(R.id.expire_time);
			memoLayout = (LinearLayout) view.findViewById(R.id.memo_layout);
			memoView = (TextView) view.findViewById(R.id.memo);
			payBtn = (Button) view.findViewById(R.id.pay_btn);
		}
	}
}
