/*
 * Shows a full-screen carousel of promotions and closes on the close button. The PromotionInfo
 * list comes from the launching intent, or from saved state after recreation, and is handed to
 * PromotionPagerAdapter inside a ViewPager. One dot is built per page, and the page-change
 * listener moves the current marker, a disabled dot, to whichever page is selected.
 */
package com.u6u.client.bargain.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.PromotionPagerAdapter;
import com.u6u.client.bargain.domain.PromotionInfo;
import com.u6u.client.bargain.utils.DisplayUtils;

import java.io.Serializable;
import java.util.List;

public class PromotionActivity extends BaseActivity {

	private long lastClickTime = 0;
	private ViewPager bannerViewPager = null;
	private PromotionPagerAdapter bannerAdapter = null;
	private ImageView[] bannerBottomDots = null;
	private List<PromotionInfo> promotionList = null;
	private int currentBannerIndex = 0;
	/**
	 * Mirrors the list size and bounds both the dot array and the index check in
	 * setBannerCurrentBottomDot.
	 */
	private int bannerSize = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = PromotionActivity.class.getSimpleName();
		setContentView(R.layout.activity_promotion);
		if (getIntent() != null && getIntent().hasExtra("promotionList")) {
			promotionList = (List<PromotionInfo>) getIntent().getSerializableExtra("promotionList");
		}
		// Saved state is read after the intent, so a restored list replaces the launch extra.
		if (savedInstanceState != null && savedInstanceState.containsKey("promotionList")) {
			promotionList = (List<PromotionInfo>) savedInstanceState.getSerializable("promotionList");
		}
		initPromotion();
		findViewById(R.id.close_btn).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The cast is needed because putSerializable takes a Serializable, which List itself is
		// not.
		outState.putSerializable("promotionList", (Serializable) promotionList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initTitleBar() {
	}

	private void initPromotion() {
		bannerViewPager = (ViewPager) findViewById(R.id.activity_view_pager);
		// With a null list the pager gets no adapter and no dots are built.
		if (promotionList != null) {
			bannerSize = promotionList.size();
			bannerAdapter = new PromotionPagerAdapter(this, promotionList);
			bannerViewPager.setAdapter(bannerAdapter);
			bannerViewPager.setOnPageChangeListener(new BannerOnPageChangeListener());
			initBannerBottomDots();
		}
	}

	private void initBannerBottomDots() {
		LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dot_layout);
		// The dot strip is shown only when there are at least two pages.
		dotLayout.setVisibility(bannerSize > 1 ? View.VISIBLE : View.GONE);
		bannerBottomDots = new ImageView[bannerSize];
		for (int i = 0; i < bannerSize; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(params);
			int padding = DisplayUtils.dip2px(context, 8);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setImageResource(R.drawable.u6u_bargain_selector_promotion_dot);
			bannerBottomDots[i] = imageView;
			dotLayout.addView(imageView);
		}
		currentBannerIndex = 0;
		// Page 0 starts selected, so its dot is marked by disabling it.
		bannerBottomDots[currentBannerIndex].setEnabled(false);
	}

	private void setBannerCurrentBottomDot(int positon) {
		// Example: with the current dot 0, selecting page 2 disables dot 2, re-enables dot 0 and
		// sets the index to 2; reselecting 2 or passing an out-of-range index changes nothing.
		if (positon < 0 || positon >= bannerSize || currentBannerIndex == positon) {
			return;
		}
		bannerBottomDots[positon].setEnabled(false);
		bannerBottomDots[currentBannerIndex].setEnabled(true);
		currentBannerIndex = positon;
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.close_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class BannerOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			setBannerCurrentBottomDot(index);
		}
	}
}
