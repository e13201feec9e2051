/*
 * Shows a full-screen, swipeable gallery of the image addresses passed in the launching Intent,
 * opening on the requested index. onCreate reads the "image_urls" list and "image_index", attaches
 * ImagePagerAdapter to the pager, and keeps the "n/total" indicator in step with the selected
 * page. The adapter builds one page per address and loads it through the shared ImageLoader
 * singleton. It hides that page's spinner when loading ends and closes the activity when the image
 * is tapped. The urls field is shared by the activity, the page listener and the adapter, and it
 * is read from the Intent before the adapter is attached.
 */
package com.u6u.client.bargain.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;

import java.util.ArrayList;

/**
 * 大图浏览：image_urls为完整地址或file://路径，image_index为首先显示的一张
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> urls = null;
	private TextView indicatorView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TAG is inherited from BaseActivity and is set here to this screen's simple class name.
		TAG = ImagePagerActivity.class.getSimpleName();
		setContentView(R.layout.whcd_base_activity_image_pager);

		urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);

		indicatorView = (TextView) findViewById(R.id.indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// position is zero-based, so with 4 images the first page shows "1/4" and the last
				// shows "4/4".
				indicatorView.setText((position + 1) + "/" + urls.size());
			}
		});
		pager.setCurrentItem(index);
		// When index is 0 the pager is already on that page, so onPageSelected does not fire and
		// the indicator is set here directly; for example, index 2 with 5 urls shows "3/5".
		indicatorView.setText((index + 1) + "/" + urls.size());
	}

	@Override
	protected void initTitleBar() {
	}

	/**
	 * Builds one page per entry of the activity's urls; pages are inflated on demand and dropped
	 * in destroyItem, so only the pages the ViewPager keeps alive exist at once.
	 */
	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated against the container so its layout params apply, but not attached yet;
			// addView below attaches it.
			View view = LayoutInflater.from(context).inflate(R.layout.whcd_base_fragment_image_detail, container, false);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			final ProgressBar loadingView = (ProgressBar) view.findViewById(R.id.loading);
			// 点击图片关闭浏览
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// loadingView is captured per page, so each callback hides only its own page's
			// spinner; a failure also shows a tip message.
			ImageLoader.getInstance().displayImage(urls.get(position), imageView, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					loadingView.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					loadingView.setVisibility(View.GONE);
					showTipMsg("图片加载失败");
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}
}
