package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.PictureItem;
import com.u6u.client.bargain.domain.PictureType;
import com.u6u.client.bargain.widget.CustomGridView;

import java.util.List;

/**
 * 企业认证证件照片适配器：添加图标、本地照片和已上传照片；设置了监听时照片可删除
 */
public class AuthorityIDCardImageAdapter extends BaseAdapter {

	/**
	 * Receives the item whose delete button was tapped; removing it from the list and refreshing
	 * is up to the implementer.
	 */
	public interface DeleteSelectPictureListener {
		void onDelete(PictureItem pictureItem);
	}

	private Context context = null;
	private List<PictureItem> list = null;
	private CustomGridView gridView = null;
	private DeleteSelectPictureListener listener = null;

	public AuthorityIDCardImageAdapter(Context context, List<PictureItem> list, CustomGridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
	}

	public void setListener(DeleteSelectPictureListener listener) {
		this.listener = listener;
	}

	public void setList(List<PictureItem> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public PictureItem getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_idcard_image, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
		ImageButton deleteView = (ImageButton) convertView.findViewById(R.id.delete_view);
		// 方形格子：高度取网格的列宽
		if (gridView.getColumnWidth() > 0) {
			imageView.getLayoutParams().height = gridView.getColumnWidth();
		}

		final PictureItem item = getItem(position);
		if (item.imageType == PictureType.ICON.getIndex()) {
			// Cancels any load still pending on this recycled ImageView, so a late photo from the
			// cell's previous item cannot overwrite the add icon.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.icon_add_picture);
			deleteView.setVisibility(View.GONE);
			return convertView;
		}

		String uri = item.imageType == PictureType.LOCAL.getIndex() ? "file://" + item.imagePath
				: BargainApplication.SERVER_HOSTS + item.imagePath;
		ImageLoader.getInstance().displayImage(uri, imageView);
		// Visibility is recomputed on every bind because a recycled view may come from an ICON
		// cell, where the button was hidden.
		deleteView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
		deleteView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onDelete(item);
			}
		});
		return convertView;
	}
}
