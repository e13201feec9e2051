/*
 * Supplies rows for a hotel list from a HotelInfo list held by reference. When the recommend flag
 * is set, position 0 becomes a tip row with its own layout and view type, and every hotel shifts
 * down one position, so getCount, getItem, getItemViewType and createViewByMessage must all apply
 * the same offset. getView reuses recycled rows through a ViewHolder kept in the view tag and
 * rebinds every field on each call: thumbnail, score, prices, facility icons and distance from the
 * application's current location. Nothing here calls notifyDataSetChanged after setList or
 * setRecommendHotels.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.HotelActivity;
import com.u6u.client.bargain.domain.FacilityInfo;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.domain.LocationInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.utils.ImageUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 酒店列表的Adapter
 */
public class HotelAdapter extends BaseAdapter {
	private HotelActivity context = null;
	private LayoutInflater inflater = null;
	private List<HotelInfo> list = null;
	private boolean isRecommendHotels = false;
	/**
	 * The pattern "#0.0" always gives one decimal and at least one integer digit, so 4.36 becomes
	 * "4.4" and 0.5 stays "0.5".
	 */
	private DecimalFormat format = new DecimalFormat("#0.0");

	public HotelAdapter(HotelActivity context, List<HotelInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	public void setRecommendHotels(boolean isRecommendHotels) {
		this.isRecommendHotels = isRecommendHotels;
	}

	public boolean isRecommendHotels() {
		return isRecommendHotels;
	}

	public void setList(List<HotelInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// In recommend mode the tip row is added on top, so 3 hotels give 4 rows and a null list
		// still gives 1 row; otherwise a null list gives 0.
		return isRecommendHotels ? (list != null ? list.size() + 1 : 1) : (list != null ? list
				.size() : 0);
	}

	@Override
	public HotelInfo getItem(int position) {
		HotelInfo info = null;
		if (isRecommendHotels) {
			// Hotels are shifted by one for the tip row, so position 3 reads list index 2;
			// position 0 returns null and must not be bound.
			info = ((position > 0) && list != null) ? list.get(position - 1)
					: null;
		} else {
			info = list != null ? list.get(position) : null;
		}
		return info;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		// The layout depends only on the position, so it must agree with getItemViewType, or a tip
		// view could be handed back for a hotel row.
		return (isRecommendHotels && position == 0) ? inflater.inflate(
				R.layout.u6u_bargain_item_no_hotel_tip, null) : inflater
				.inflate(R.layout.u6u_bargain_item_hotel, null);
	}

	/**
	 * ListView requires view type ids in the range 0 to getViewTypeCount() minus one, which is why
	 * these are 0 and 1 and the count is 2.
	 */
	private static final int HOTEL_TYPE = 0;
	private static final int TIP_TYPE = 1;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Separate types keep a recycled tip view from reaching a hotel position, where the
		// holder's views would not be found.
		return (isRecommendHotels && position == 0) ? TIP_TYPE : HOTEL_TYPE;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = createViewByMessage(position);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// the first row of the recommend list is a static tip with nothing to bind
		if (!isRecommendHotels || position != 0) {
			HotelInfo model = getItem(position);
			// Resetting to the default cover first stops a recycled row from showing the previous
			// hotel's picture while the new one loads.
			holder.thumbView.setImageResource(R.drawable.whcd_base_default_cover);
			if (model.litpic != null && model.litpic.trim().length() != 0) {
				ImageLoader.getInstance().displayImage(
						BargainApplication.SERVER_HOSTS + model.litpic.trim(),
						holder.thumbView);
			}
			holder.nameView.setText(model.name);
			int commentCount = Integer.valueOf(model.comment.count);

			if (commentCount != 0) {
				holder.pointView.setVisibility(View.VISIBLE);
				float pointSum = Float.valueOf(model.comment.averageScore);
				// averageScore is divided by the count here, so it is treated as a score total: 18
				// over 4 comments shows "4.5分".
				pointSum = pointSum / commentCount;
				holder.pointView
						.setText(format.format(pointSum) + "分");

			} else {
				// INVISIBLE rather than GONE keeps the score's space, so rows with and without
				// comments line up the same.
				holder.pointView.setVisibility(View.INVISIBLE);
			}

			String vipPrice = "会员价" + "￥" + model.vipPrice;
			// Logged-out users see a login prompt instead of the member price.
			if (BaseHttpTool.getSingleton().getLoginInfo(context) == null) {
				vipPrice = "会员价  " + "登录查看";
			}
			SpannableString textSpan = new SpannableString(vipPrice);
			holder.vipPriceView.setText(textSpan);
			holder.starView.setText(model.star);

			// Recycled rows still hold the previous hotel's icons, so they are cleared before
			// adding this hotel's.
			holder.facilityLayout.removeAllViews();
			if (model.facility != null && model.facility.list != null) {
				for (int i = 0; i < model.facility.list.length; i++) {
					FacilityInfo.FacilityItem item = model.facility.list[i];
					ImageView imageView = new ImageView(context);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					// Each icon after the first gets a 5dp left margin; the first sits flush with
					// the layout edge.
					layoutParams
							.setMargins(i == 0 ? 0 : DisplayUtils.dip2px(
									context, 5), 0, 0, 0);
					imageView.setLayoutParams(layoutParams);
					imageView.setImageResource(ImageUtils.getResource(context,
							item.sign));
					holder.facilityLayout.addView(imageView);
				}
			}
			String price = "网络价" + "￥" + model.price;
			SpannableString textSpanPrice = new SpannableString(price);
			holder.priceView.setText(textSpanPrice);
			holder.areaView.setText(model.area);
			// The labelled block lets a missing location hide the distance view and skip the
			// calculation with a single break.
			return_location: {
				LocationInfo currentLocation = ((BargainApplication) context
						.getApplication()).getCurrentLocation();
				if (currentLocation == null) {
					holder.distanceView.setVisibility(View.GONE);
					break return_location;
				}
				holder.distanceView.setVisibility(View.VISIBLE);
				// The device position is passed as longitude then latitude, and the hotel's lng
				// and lat in the same order.
				long distance = CommonUtils.distance(
						currentLocation.getLon(), currentLocation
								.getLat(), Double
								.valueOf(model.lng), Double.valueOf(model.lat));
				String distanceText;
				// 850 shows "850m", 2345 shows "2.3km", and from 10000 the division is integer, so
				// 12500 shows "12km".
				if (distance < 1000) {
					distanceText = distance + "m";
				} else if (distance >= 10000) {
					distanceText = (distance / 1000) + "km";
				} else {
					DecimalFormat df = new DecimalFormat("0.0");
					distanceText = df.format(distance / 1000.0) + "km";
				}
				holder.distanceView.setText(distanceText);

			}
		}

		return convertView;
	}

	/**
	 * Caches the row's child views once per inflated row so later binds skip findViewById.
	 */
	static final class ViewHolder {
		ImageView thumbView = null;
		TextView nameView = null;
		TextView starView = null;
		TextView priceView = null;
		TextView areaView = null;
		TextView distanceView = null;
		LinearLayout facilityLayout = null;
		TextView pointView = null;
		TextView vipPriceView = null;

		public ViewHolder(View view) {
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			nameView = (TextView) view.findViewById(R.id.name);
			starView = (TextView) view.findViewById(R.id.star);
			priceView = (TextView) view.findViewById(R.id.price);
			areaView = (TextView) view.findViewById(R.id.area);
			distanceView = (TextView) view.findViewById(R.id.distance);
			facilityLayout = (LinearLayout) view
					.findViewById(R.id.facility_layout);
			pointView = (TextView) view.findViewById(R.id.point);
			vipPriceView = (TextView) view.findViewById(R.id.vip_price);
		}
	}
}
