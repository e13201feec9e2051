/*
 * Serves home banners as pages, creating one centre-cropped ImageView per BannerInfo. Each page
 * shows the default cover until ImageLoader fills it from SERVER_HOSTS plus the banner's img path,
 * and it uses the banner title as its content description. It uses the View-container overloads,
 * casting the container to ViewPager to add and remove pages. Each page's view is also its key.
 */
package com.u6u.client.bargain.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.BannerInfo;

import java.util.List;

/**
 * 首页banner的Adapter，每页一张图片
 */
public class BannerPagerAdapter extends PagerAdapter {
	private Context context = null;
	private List<BannerInfo> list = null;

	public BannerPagerAdapter(Context context, List<BannerInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The placeholder is shown until the loader sets the downloaded bitmap.
		imageView.setImageResource(R.drawable.whcd_base_default_cover);
		imageView.setContentDescription(list.get(position).title);
		ImageLoader.getInstance().displayImage(
				BargainApplication.SERVER_HOSTS + list.get(position).img, imageView);
		((ViewPager) container).addView(imageView);
		// The same ImageView is returned as the page key, matching isViewFromObject's identity
		// check.
		return imageView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
