/*
 * Serves a caller-built, fixed list of Views as pages. instantiateItem attaches the view at that
 * position and returns it as its key, and destroyItem detaches it. Each View is therefore created
 * once and reused whenever its page comes back.
 */
package com.u6u.client.bargain.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组固定的View为页面的ViewPager适配器
 */
public class CommonPagerAdapter extends PagerAdapter {
	private List<View> viewList = null;

	public CommonPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A View can have only one parent, so destroyItem has to remove it before it can be added
		// here again.
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
