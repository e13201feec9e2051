/*
 * Pages through an array of image paths, building one ImageView per page on demand and removing it
 * in destroyItem. Tapping a page opens ImagePagerActivity with every full URL and the tapped
 * index. getItemPosition always returns POSITION_NONE, so after setList and a data change
 * notification every page is rebuilt instead of reused.
 */
package com.u6u.client.bargain.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.ImagePagerActivity;

import java.util.ArrayList;

public class HourseImageAdapter extends PagerAdapter{
	Activity context = null;
	private String[] list = null;
	
	public HourseImageAdapter(Activity context, String[] list) {
		this.context = context;
		this.list = list;
	}
	public void setList(String[] list) {
		this.list = list;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return list != null ? list.length : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		// The default cover is set as background so it shows until the loaded image covers it.
		final ImageView imageView = new ImageView(context);
		ImageLoader.getInstance().displayImage(
				BargainApplication.SERVER_HOSTS + list[position], imageView);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.whcd_base_default_cover));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, ImagePagerActivity.class);
				ArrayList<String> imageUrls = new ArrayList<String>();
				// The URL list is built from the array current at click time, each path prefixed
				// with the server host.
				for (int i = 0; i < list.length; i++) {
					imageUrls.add(BargainApplication.SERVER_HOSTS + list[i]);
				}
				intent.putExtra("image_urls", imageUrls);
				intent.putExtra("image_index", position);
				context.startActivity(intent);
			}
		});
		((ViewPager) container).addView(imageView, 0);
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
