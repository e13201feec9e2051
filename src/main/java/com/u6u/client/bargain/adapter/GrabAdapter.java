/*
 * Lists the hotels in the user's grab list. Each row shows the name, a reference price with
 * enlarged red digits, a thumbnail and a delete button. Thumbnails load through Universal Image
 * Loader from BargainApplication.SERVER_HOSTS joined to the hotel's trimmed litpic path. Deleting
 * hands the bound HotelInfo to GrabActivity.removeGrabList, then calls notifyDataSetChanged so the
 * rows are rebuilt from the list this adapter holds.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.GrabActivity;
import com.u6u.client.bargain.domain.HotelInfo;
import com.u6u.client.bargain.utils.DisplayUtils;

import java.util.List;

/**
 * 抢酒店列表适配器
 */
public class GrabAdapter extends BaseAdapter {
	/**
	 * Typed as GrabActivity because the delete handler calls its removeGrabList.
	 */
	private GrabActivity context = null;
	private List<HotelInfo> list = null;

	public GrabAdapter(GrabActivity context, List<HotelInfo> list) {
		this.context = context;
		this.list = list;
	}

	public void setList(List<HotelInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return (list != null ? list.get(position) : null);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.u6u_bargain_item_grab, null);

			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 获取数据
		final HotelInfo model = list.get(position);

		// 设置酒店名称
		viewHolder.nameView.setText(model.name);

		// 设置出价参考价格
		String text = "出价参考￥" + model.price;
		// The spans start just after ￥, so for a price of 299 only "299" is 17sp and red while the
		// prefix keeps its normal style.
		SpannableString span = new SpannableString(text);
		span.setSpan(
				new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 17)),
				text.indexOf("￥") + 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.red_color)), text.indexOf("￥") + 1, text.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.priceView.setText(span);

		// 设置图片缩略图
		viewHolder.thumbView
				.setImageResource(R.drawable.whcd_base_default_cover);
		// The default cover is set first, so a recycled row never keeps the previous hotel's
		// picture while loading or when litpic is blank.
		if (model.litpic != null && model.litpic.trim().length() != 0) {
			ImageLoader.getInstance().displayImage(
					BargainApplication.SERVER_HOSTS + model.litpic.trim(),
					viewHolder.thumbView);
		}

		// 移除酒店项
		viewHolder.deleteView.setOnClickListener(new OnClickListener() {
			// model is final, so the handler removes the hotel bound in this call even after the
			// view is recycled and rebound.
			@Override
			public void onClick(View v) {
				// 从抢酒店列表中删除当前酒店项
				context.removeGrabList(model);

				// 重新加载列表
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	/**
	 * Caches the thumbnail, name, price and delete views of one inflated row.
	 */
	static final class ViewHolder {
		ImageView thumbView = null;
		TextView nameView = null;
		TextView priceView = null;
		ImageButton deleteView = null;

		public ViewHolder(View view) {
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			nameView = (TextView) view.findViewById(R.id.name);
			priceView = (TextView) view.findViewById(R.id.price);
			deleteView = (ImageButton) view.findViewById(R.id.delete);
		}
	}
}
