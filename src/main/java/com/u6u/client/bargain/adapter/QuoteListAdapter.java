/*
 * Binds a list of bid quotes to rows of a ListView, picking one of five row layouts from each
 * quote's numeric status string ("1" to "5"). The view-type methods map the same five statuses
 * onto type indexes 0 to 4, so the list only hands a recycled row back for a quote of the same
 * status. getView inflates or reuses the row, caches its child views in a ViewHolder, then fills
 * text and attaches click listeners. Those listeners call back into the owning QuoteListActivity
 * for hotel and room details, rebidding and payment, or start ChatActivity. Status must parse as
 * an integer, or Integer.valueOf throws NumberFormatException.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.ChatActivity;
import com.u6u.client.bargain.activity.QuoteListActivity;
import com.u6u.client.bargain.domain.BidQuoteInfo;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The lint suppressions cover two things: inflating rows with a null parent, and building
 * SimpleDateFormat without an explicit locale.
 */
@SuppressLint({ "InflateParams", "SimpleDateFormat" })
public class QuoteListAdapter extends BaseAdapter {
	
	// 正常报价单
	private static final int NORMAL_BID_QUOTE = 0;
	// 没房
	private static final int NO_VACANCIES_MULT_BID_QUOTE = 1;
	// 满房
	private static final int NO_VACANCIES_SINGLE_BID_QUOTE = 2;
	// 已过期
	private static final int EXPIRE_BID_QUOTE = 3;
	
	// 报价中
	private static final int QUOTING_BID_QUOTE = 4;
	
	// These formatters are static and shared by every adapter instance, and SimpleDateFormat keeps
	// mutable state, so they should only be used from one thread such as the UI thread.
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private static final SimpleDateFormat cnDateFormat = new SimpleDateFormat("MM月dd日");
    // The owning activity. The click listeners created in getView call its methods, so the adapter
    // must not outlive it.
    private QuoteListActivity context  = null;
	private LayoutInflater inflater = null;
	// The list is held by reference, so changes the activity makes to it show up here once the
	// list view is refreshed.
	private List<BidQuoteInfo> list = null;

	public QuoteListAdapter(QuoteListActivity context, List<BidQuoteInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	// Only swaps the reference; the caller must still call notifyDataSetChanged for the list view
	// to redraw.
	public void setList(List<BidQuoteInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, giving zero rows.
		return list != null ? list.size() : 0;
	}

	@Override
	public BidQuoteInfo getItem(int position) {
		// With a null list this returns null. getView then dereferences model.status and would
		// throw, so it relies on getCount keeping positions in range.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items are inserted or
		// removed.
		return position;
	}

	// 未知状态时返回 null
	private View createViewByMessage(BidQuoteInfo model, int position) {
		// Status "1" to "5" selects the normal, mult, single, expired or quoting layout; any other
		// number leaves view null. Rows are inflated with a null parent, so the root layout's
		// layout params are not applied.
		View view = null;
		switch(Integer.valueOf(model.status)) {
		case 1:
			view = inflater.inflate(R.layout.item_normal_bid_quote, null);
			break;
		case 2:
			view = inflater.inflate(R.layout.item_no_vacancies_mult_bid_quote, null);
			break;
		case 3:
			view = inflater.inflate(R.layout.item_no_vacancies_single_bid_quote, null);
			break;
		case 4:
			view = inflater.inflate(R.layout.item_expire_bid_quote, null);
			break;
		case 5:
			view = inflater.inflate(R.layout.item_quoting_bid_quote, null);
			break;
		}
		return view;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return for known statuses
		// (0 to 4); otherwise recycling can hand back a row built from another layout.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		// Stays -1 for a null model or an unknown status. AdapterView treats -1 as the ignored
		// view type, so such rows are not recycled.
		int type = -1;
		BidQuoteInfo model = getItem(position);
		if(model != null) {
			switch(Integer.valueOf(model.status)) {
			case 1:
				type = NORMAL_BID_QUOTE;
				break;
			case 2:
				type = NO_VACANCIES_MULT_BID_QUOTE;
				break;
			case 3:
				type = NO_VACANCIES_SINGLE_BID_QUOTE;
				break;
			case 4:
				type = EXPIRE_BID_QUOTE;
				break;
			case 5:
				type = QUOTING_BID_QUOTE;
				break;
			}
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final BidQuoteInfo model = getItem(position);
		
		// A fresh row is built only when the list has nothing to recycle. A recycled row already
		// carries its ViewHolder as a tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = createViewByMessage(model, position);
			// 未知状态的报价没有对应的布局，显示为空行
			if (convertView == null) return new View(context);
			// These five views are looked up for every status. Each layout therefore has to
			// contain these ids, or the later setText and listener calls hit null.
			viewHolder.hotelNameView = (TextView) convertView.findViewById(R.id.hotel_name);
			viewHolder.phoneBtn = (ImageButton) convertView.findViewById(R.id.phone_btn);
			viewHolder.chatBtn = (ImageButton) convertView.findViewById(R.id.chat_btn);
			viewHolder.hourseLayout = (RelativeLayout) convertView.findViewById(R.id.hourse_layout);
			viewHolder.hourseThumbView = (ImageView) convertView.findViewById(R.id.hourse_thumb);
			// Status 2 has no case here, so its holder keeps only the shared views. Status 3 gets
			// no quote, expiry, rebid or pay views, and status 4 gets no rebid or pay buttons.
			switch(Integer.valueOf(model.status)) {
			case 1:
				viewHolder.hourseTypeView = (TextView) convertView.findViewById(R.id.hourse_type);
				viewHolder.hourseQuoteView = (TextView) convertView.findViewById(R.id.hourse_quote);
				viewHolder.hourseSpecView = (TextView) convertView.findViewById(R.id.hourse_spec);
				viewHolder.expireTimeView = (TextView) convertView.findViewById(R.id.expire_time);
				viewHolder.hoursePriceView = (TextView) convertView.findViewById(R.id.hourse_price);
				viewHolder.memoLayout = (LinearLayout) convertView.findViewById(R.id.memo_layout);
				viewHolder.memoView = (TextView) convertView.findViewById(R.id.memo);
				viewHolder.rebidBtn = (Button) convertView.findViewById(R.id.rebid_btn);
				viewHolder.payBtn = (Button) convertView.findViewById(R.id.pay_btn);
				break;
			case 3:
				viewHolder.hourseTypeView = (TextView) convertView.findViewById(R.id.hourse_type);
				viewHolder.hourseSpecView = (TextView) convertView.findViewById(R.id.hourse_spec);
				viewHolder.hoursePriceView = (TextView) convertView.findViewById(R.id.hourse_price);
				viewHolder.memoLayout = (LinearLayout) convertView.findViewById(R.id.memo_layout);
				viewHolder.memoView = (TextView) convertView.findViewById(R.id.memo);
				break;
			case 4:
				viewHolder.hourseTypeView = (TextView) convertView.findViewById(R.id.hourse_type);
				viewHolder.hourseQuoteView = (TextView) convertView.findViewById(R.id.hourse_quote);
				viewHolder.hourseSpecView = (TextView) convertView.findViewById(R.id.hourse_spec);
				viewHolder.expireTimeView = (TextView) convertView.findViewById(R.id.expire_time);
				viewHolder.hoursePriceView = (TextView) convertView.findViewById(R.id.hourse_price);
				viewHolder.memoLayout = (LinearLayout) convertView.findViewById(R.id.memo_layout);
				viewHolder.memoView = (TextView) convertView.findViewById(R.id.memo);
				break;
			case 5:
				viewHolder.hourseTypeView = (TextView) convertView.findViewById(R.id.hourse_type);
				viewHolder.hourseQuoteView = (TextView) convertView.findViewById(R.id.hourse_quote);
				viewHolder.hourseSpecView = (TextView) convertView.findViewById(R.id.hourse_spec);
				viewHolder.expireTimeView = (TextView) convertView.findViewById(R.id.expire_time);
				viewHolder.hoursePriceView = (TextView) convertView.findViewById(R.id.hourse_price);
				viewHolder.memoLayout = (LinearLayout) convertView.findViewById(R.id.memo_layout);
				viewHolder.memoView = (TextView) convertView.findViewById(R.id.memo);
				viewHolder.rebidBtn = (Button) convertView.findViewById(R.id.rebid_btn);
				viewHolder.payBtn = (Button) convertView.findViewById(R.id.pay_btn);
				break;
			}
			// Tagging the row lets the else branch below reuse the lookups instead of calling
			// findViewById again.
			convertView.setTag(viewHolder);
		} else {
			// Because getItemViewType separates statuses, the holder from this tag has the same
			// fields filled as a new holder for this status would.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if (viewHolder != null) {
			
			// Parsed again here so the branches below share one value: 2 means full, 3 single
			// no-vacancy, 4 expired, 1 and 5 still payable.
			final int status = Integer.valueOf(model.status);
			viewHolder.hotelNameView.setText(model.hotelName);
			viewHolder.hotelNameView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					context.loadHotelDetail(model.hotelId);
				}
			});
			// Status 2 always shows the fixed full-room icon, and its room area gets no detail
			// click listener.
			if(status == 2) {
				viewHolder.hourseThumbView.setImageResource(R.drawable.icon_full_hourse);
			} else {
				if(model.housePic == null || model.housePic.trim().length() == 0  || status == 2) {
					viewHolder.hourseThumbView.setImageResource(R.drawable.whcd_base_default_cover);
				} else {
					// housePic is a path relative to BargainApplication.SERVER_HOSTS, trimmed
					// before joining; a blank or null path falls back to the default cover above.
					ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + model.housePic.trim(), viewHolder.hourseThumbView);
				}
				// A listener is set on every bind, replacing any left from the quote a recycled
				// row showed before.
				viewHolder.hourseLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						context.loadHourseDetail(model.hotelId, model.houseId);
					}
				});
			}
			
			viewHolder.phoneBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.tel(context, model.saleTel);
				}
			});
			
			// The chat screen receives the sales contact's chat login as "userId", plus a
			// serialized UserInfo with face, name, phone and hotel, so it can show the contact
			// without another lookup.
			viewHolder.chatBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtra("userId", model.huanLogin);
					Bundle bundle = new Bundle();
					UserInfo info = new UserInfo();
					info.face = model.saleFace;
					info.name = model.saleName;
					info.tel = model.saleTel;
					info.hotelId = model.hotelId;
					info.hotelName = model.hotelName;
					bundle.putSerializable("userInfo", info);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
			});
			
			// The full-room layout has none of the room detail views, so everything below is
			// skipped for status 2.
			if(status != 2) {
				viewHolder.hourseTypeView.setText(model.houseName);
				// Html.fromHtml turns the &nbsp; entities into non-breaking spaces, so the
				// three-space gap is kept.
				viewHolder.hourseSpecView.setText(Html.fromHtml(model.houseBreakfast + "&nbsp;&nbsp;&nbsp;" + model.houseBed));
				viewHolder.hoursePriceView.setText("会员价￥" + model.houseVipPrice);
				
				// Only status 3 lacks quote and expiry views, so this block fills them for
				// statuses 1, 4 and 5.
				if(status != 3) {
					
					String quote = "报价￥" + model.quotePrice;
					SpannableString quoteSpan = new SpannableString(quote);
					// The span covers characters 0 to 2, the label "报价", so only the label is
					// dimmed and "￥" plus the price keep the view's color.
					quoteSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.assist_black_font_color)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					viewHolder.hourseQuoteView.setText(quoteSpan);
					
					if(status != 4) {
						int expireSeconds = Integer.valueOf(model.expireSeconds);
						// Seconds are split into minutes and seconds. For example, 125 gives 125 /
						// 60 = 2 and 125 % 60 = 5, each passed through CommonUtils.formatNum. The
						// span over characters 0 to 4 colors only the four-character label "支付时限".
						String timeText = "支付时限" + CommonUtils.formatNum(expireSeconds / 60) + ":" + CommonUtils.formatNum(expireSeconds % 60);
						SpannableString timeSpan = new SpannableString(timeText);
						timeSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_font_color)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						viewHolder.expireTimeView.setText(timeSpan);
					} else {
						viewHolder.expireTimeView.setText("已过期");
					}
				}
				// Status 3 always shows the fixed full-room note. Other statuses show the trimmed
				// memo only when it is non-blank and otherwise hide the memo row, so a recycled
				// row never keeps an old memo.
				if(status == 3) {
					viewHolder.memoLayout.setVisibility(View.VISIBLE);
					viewHolder.memoView.setText("说明：非常抱歉，该房型已满房");
				} else if(model.memo != null && !model.memo.trim().equals("")) {
					viewHolder.memoLayout.setVisibility(View.VISIBLE);
					viewHolder.memoView.setText("说明：" + model.memo.trim());
				} else {
					if(viewHolder.memoLayout != null) {
						viewHolder.memoLayout.setVisibility(View.GONE);
					}
				}
				
				// Only the normal and quoting layouts look up a rebid button, so the null check
				// skips it for statuses 3 and 4.
				if(viewHolder.rebidBtn != null) {
					viewHolder.rebidBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							context.showRebidDialog(model.quoteId, model.houseVipPrice);
						}
					});
				}
				
				if(viewHolder.payBtn != null) {
					// An isCredit value of "1" labels the button for signed-bill payment instead
					// of immediate payment. Both labels lead to the same sureBill call, which
					// receives the whole quote.
					if(model.isCredit.equals("1")) {
						viewHolder.payBtn.setText("签单支付");
					} else {
						viewHolder.payBtn.setText("立即支付");
					}
					viewHolder.payBtn.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							context.sureBill(model);
						}
					});
				}
			}
		}
		
		// For unknown statuses this line is not reached, because an empty placeholder View was
		// returned earlier instead.
		return convertView;
	}

	// Caches child lookups for one row. Fields that the row's layout lacks stay null, which is why
	// memo, rebid and pay are null-checked in getView.
	static final class ViewHolder {
		TextView hotelNameView;
		ImageButton phoneBtn;
		ImageButton chatBtn;
		RelativeLayout hourseLayout;
		ImageView hourseThumbView;
		TextView hourseTypeView;
		TextView hourseQuoteView;
		TextView hourseSpecView;
		TextView expireTimeView;
		TextView hoursePriceView;
		LinearLayout memoLayout;
		TextView memoView;
		Button rebidBtn;
		Button payBtn;
	}
}
