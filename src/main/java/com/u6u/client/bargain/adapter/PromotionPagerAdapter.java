/*
 * Serves promotions as pages, each inflated from item_promotion with title, description, and a
 * cover image loaded from SERVER_HOSTS plus img over a default cover. Only the promotion whose id
 * is "1" gets a click handler. That handler opens ValidActivity when no login is stored; otherwise
 * it opens PromotionDetailActivity with the PromotionInfo in the "promotionInfo" extra. Pages are
 * added to and removed from the ViewPager directly, and each view is its own key.
 */
package com.u6u.client.bargain.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.PromotionDetailActivity;
import com.u6u.client.bargain.activity.ValidActivity;
import com.u6u.client.bargain.domain.PromotionInfo;
import com.u6u.client.bargain.http.BaseHttpTool;

import java.util.List;

/**
 * 活动页的Adapter：每页一张活动图、标题和描述；网页活动(id为"1")点击打开活动详情
 */
@SuppressLint("InflateParams")
public class PromotionPagerAdapter extends PagerAdapter {
	/**
	 * An Activity is kept so startActivity launches within the current task without extra Intent
	 * flags.
	 */
	private Activity context = null;
	private List<PromotionInfo> list = null;

	public PromotionPagerAdapter(Activity context, List<PromotionInfo> list) {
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
		final PromotionInfo model = list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.item_promotion, null);
		ImageView imgView = (ImageView) view.findViewById(R.id.img);
		imgView.setImageResource(R.drawable.promotion_cover);
		ImageLoader.getInstance().displayImage(BargainApplication.SERVER_HOSTS + model.img, imgView);
		((TextView) view.findViewById(R.id.title)).setText(model.title);
		((TextView) view.findViewById(R.id.desc)).setText(model.des);
		// Any other id gets no listener, so tapping its image does nothing.
		if ("1".equals(model.id)) {
			imgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 活动链接带用户id，未登录先去登录
					if (BaseHttpTool.getSingleton().getLoginInfo(context) == null) {
						context.startActivity(new Intent(context, ValidActivity.class));
					} else {
						Intent intent = new Intent(context, PromotionDetailActivity.class);
						// The whole model travels in the Intent, so PromotionInfo has to be
						// Serializable or Parcelable for this overload to compile.
						intent.putExtra("promotionInfo", model);
						context.startActivity(intent);
					}
				}
			});
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
