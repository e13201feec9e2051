/*
 * Lists favourite hotels with thumbnail, name and address, keeping each row's views in a
 * ViewHolder stored as the row's tag. The delete button calls FavouriteActivity.deleteFavourite
 * with that row's item, leaving removal and refresh to the activity. getList returns the same list
 * reference the adapter reads from. setList only replaces the reference, so a redraw needs
 * notifyDataSetChanged.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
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
import com.u6u.client.bargain.activity.FavouriteActivity;
import com.u6u.client.bargain.domain.FavouriteInfo;

import java.util.List;

/**
 * 收藏酒店列表适配器
 */
public class FavouriteAdapter extends BaseAdapter {
	/**
	 * Typed as FavouriteActivity rather than Context because row clicks call its deleteFavourite.
	 */
	private FavouriteActivity context = null;
	private List<FavouriteInfo> list = null;

	public FavouriteAdapter(FavouriteActivity context, List<FavouriteInfo> list) {
		this.context = context;
		this.list = list;
	}

	public List<FavouriteInfo> getList() {
		return list;
	}

	public void setList(List<FavouriteInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public FavouriteInfo getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_favourite, null);
			// The holder is created only for a freshly inflated row and kept in the tag, so
			// recycled rows skip the findViewById lookups.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final FavouriteInfo model = getItem(position);
		viewHolder.nameView.setText(model.name);
		viewHolder.addressView.setText(model.address);
		// Reset to the default cover first, so a recycled row never shows the previous hotel's
		// thumbnail when litpic is blank.
		viewHolder.thumbView.setImageResource(R.drawable.whcd_base_default_cover);
		// A null, empty or whitespace-only litpic skips loading; otherwise the trimmed path is
		// appended to SERVER_HOSTS.
		if (model.litpic != null && model.litpic.trim().length() != 0) {
			ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + model.litpic.trim(), viewHolder.thumbView);
		}
		// Rebound on every bind so the click acts on the row's current model, not the one the view
		// was first created for.
		viewHolder.deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				context.deleteFavourite(model);
			}
		});

		return convertView;
	}

	static final class ViewHolder {
		ImageView thumbView;
		TextView nameView;
		TextView addressView;
		ImageButton deleteView;

		public ViewHolder(View view) {
			thumbView = (ImageView) view.findViewById(R.id.thumb);
			nameView = (TextView) view.findViewById(R.id.name);
			addressView = (TextView) view.findViewById(R.id.address);
			deleteView = (ImageButton) view.findViewById(R.id.delete);
		}
	}
}
