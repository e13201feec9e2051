/*
 * Shows one room type: a swipeable image gallery with a row of dot indicators, attributes such as
 * breakfast, area, occupancy, floor and bed, an HTML description and a highlighted reference
 * price. The room data, stay dates, room count and the isCanQuote flag come from intent extras,
 * are overridden by saved state when present, and are written back in onSaveInstanceState. Images,
 * dots and text are built once in onCreate. Page swipes and dot taps keep the pager and the
 * selected dot in step through currentIndex. The bid button hands the room to
 * HotelPageActivity.singleton.sureGrab, and the price and bid area is hidden when isCanQuote is
 * false.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.HourseImageAdapter;
import com.u6u.client.bargain.domain.HourseInfo;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.util.Date;

public class HourseDetailActivity extends BaseActivity {

	/**
	 * Carried through intent and saved state alongside hourseInfo.
	 */
	private Date checkTime, leaveTime;
	private String hourseNum;
	
	/** lastClickTime：上一次点击的时间 */
	private long lastClickTime = 0;
	/** hourseInfo：酒店房型信息 */
	private HourseInfo hourseInfo = null;
	/** isCanQuote: 是否可以点击出价按钮 */
	private boolean isCanQuote = true;
	
	private ViewPager hourseImageViewPager = null;
	/** currentIndex:图片查看器当前显示图片的索引 */
	private int currentIndex = 0;
	/** bottomDots:底部圆点 */
	private ImageView[] bottomDots = null;
	/**
	 * Used only to post the scroll-to-top runnable; its callback handles no messages.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = HourseDetailActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_hourse_detail);
		
		if(this.getIntent() != null){
			if(this.getIntent().hasExtra("hourseInfo")) this.hourseInfo = (HourseInfo) this.getIntent().getSerializableExtra("hourseInfo");
			if(this.getIntent().hasExtra("checkTime")) this.checkTime = (Date) this.getIntent().getSerializableExtra("checkTime");
			if(this.getIntent().hasExtra("leaveTime")) this.leaveTime = (Date) this.getIntent().getSerializableExtra("leaveTime");
			if(this.getIntent().hasExtra("hourseNum")) this.hourseNum = this.getIntent().getStringExtra("hourseNum");
			// isCanQuote defaults to true when the extra is absent.
			if(this.getIntent().hasExtra("isCanQuote")) this.isCanQuote = this.getIntent().getBooleanExtra("isCanQuote", true);
		}
		// Saved values are applied after the intent extras, so they win on recreation.
		if(savedInstanceState != null) {
			if(savedInstanceState.getSerializable("hourseInfo") != null) this.hourseInfo = (HourseInfo) savedInstanceState.getSerializable("hourseInfo");
			if(savedInstanceState.containsKey("checkTime")) this.checkTime = (Date) savedInstanceState.getSerializable("checkTime");
			if(savedInstanceState.containsKey("leaveTime")) this.leaveTime = (Date) savedInstanceState.getSerializable("leaveTime");
			if(savedInstanceState.containsKey("hourseNum")) this.hourseNum = savedInstanceState.getString("hourseNum");
			if(savedInstanceState.containsKey("isCanQuote")) this.isCanQuote = savedInstanceState.getBoolean("isCanQuote");
		}
		
		initTitleBar();
		initHourseImageViewer();
		initBasicInfo();
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		handler.post(new Runnable() {
            @Override
            public void run() {
            	scrollView.smoothScrollTo(0, 0);
            }
        });
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("hourseInfo", hourseInfo);
		// The dates and room count are stored only when non-null, so containsKey on restore means
		// a real value was saved; isCanQuote is always stored.
		if(this.checkTime != null) outState.putSerializable("checkTime", this.checkTime);
		if(this.leaveTime != null) outState.putSerializable("leaveTime", this.leaveTime);
		if(this.hourseNum != null) outState.putString("hourseNum", this.hourseNum);
		outState.putBoolean("isCanQuote", this.isCanQuote);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("房型详情");
		
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());			
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		topMenuBar.hideRightButton();
	}
	
	/** 初始化房型图片 */
	private void initHourseImageViewer() {
		this.hourseImageViewPager = (ViewPager)this.findViewById(R.id.image_view_pager);
		
		// With no images, the pager keeps its layout visibility, the empty placeholder stays
		// visible, and no dots are built. Dot code below may therefore assume a non-empty image
		// array.
		if (this.hourseInfo.imgs == null || this.hourseInfo.imgs.length == 0) return;

		this.hourseImageViewPager.setVisibility(View.VISIBLE);
		this.findViewById(R.id.empty_image_view).setVisibility(View.GONE);
		
		HourseImageAdapter adapter = new HourseImageAdapter(this, this.hourseInfo.imgs);
		hourseImageViewPager.setAdapter(adapter);
		// Swiping calls setCurrentBottomDot with the new page so the highlighted dot follows the
		// pager.
		hourseImageViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				setCurrentBottomDot(index);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		initBottomDots();
	}
	
	/** 点击小圆点手动切换图片 */
	private View.OnClickListener dotClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag holds the Integer index given to each dot in initBottomDots; an out-of-range
			// index is ignored.
			int position = Integer.valueOf(v.getTag().toString());
			if(position < 0 || position >= hourseInfo.imgs.length) return ;
			hourseImageViewPager.setCurrentItem(position);
		}
	};
	
	/** 
	 * 初始化底部选中圆点 
	 */
	private void initBottomDots(){
		LinearLayout dotLayout = (LinearLayout)findViewById(R.id.dot_layout);
		// One dot is created per image, each tagged with its index and sharing dotClickListener.
		this.bottomDots = new ImageView[this.hourseInfo.imgs.length];
		
		for(int i = 0 ; i < this.hourseInfo.imgs.length ; i ++){
			ImageView imageView = new ImageView(this.context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(dotClickListener);
			// 5dp padding on every side enlarges each dot's touch area without changing the
			// drawable.
			int padding = DisplayUtils.dip2px(this.context, 5);
			imageView.setPadding(padding, padding, padding, padding);
			imageView.setImageResource(R.drawable.u6u_bargain_selector_pager_dot);
			imageView.setTag(i);
			imageView.setClickable(true);
			bottomDots[i] = imageView;
			dotLayout.addView(imageView);
		}
		
		currentIndex = 0;
		// The selected dot is marked by disabling it; setCurrentBottomDot keeps exactly one dot
		// disabled, starting with dot 0.
		bottomDots[currentIndex].setEnabled(false);
	}
	
	/**
	 * 切换底部圆点选中状态
	 * @param positon 待设置为选中状态的圆点索引
	 */
	private void setCurrentBottomDot(int positon){
		// Swaps the disabled state from the old dot to the new one. For example, with currentIndex
		// 0 and page 2, dot 2 is disabled, dot 0 is re-enabled and currentIndex becomes 2. An
		// invalid or unchanged index does nothing.
		if (positon < 0 || positon >= this.hourseInfo.imgs.length || currentIndex == positon) return;
		this.bottomDots[positon].setEnabled(false);
		this.bottomDots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	
	private void initBasicInfo(){
		TextView breakfastView = (TextView)this.findViewById(R.id.breakfast);
		breakfastView.setText("早餐：" + this.hourseInfo.breakfast);
		
		String area = "";
		if(this.hourseInfo.area != null && !this.hourseInfo.area.trim().equals("")){
			// Builds HTML so the unit shows a superscript 2 in a font size of 2dp converted to
			// pixels. For example, " 25 " becomes 25 followed by m². A null or blank area leaves
			// only the label.
			area = this.hourseInfo.area.trim() + "m<sup><span style='font-size:" + DisplayUtils.dip2px(this.context, 2) + "px;'>2</span></sup>";
		}
		TextView areaView = (TextView)this.findViewById(R.id.area);
		areaView.setText(Html.fromHtml("面积：" + area));
		
		TextView numView = (TextView)this.findViewById(R.id.num);
		numView.setText("可住：" + this.hourseInfo.persion + "人");
		
		TextView floorView = (TextView)this.findViewById(R.id.floor);
		floorView.setText("楼层：" + this.hourseInfo.floor);
		
		TextView bedView = (TextView)this.findViewById(R.id.bed);
		bedView.setText("床型：" + this.hourseInfo.bed);
		
		TextView descView = (TextView)this.findViewById(R.id.desc);
		// The description is treated as HTML markup rather than plain text.
		descView.setText(Html.fromHtml(this.hourseInfo.content));
		
		TextView priceView = (TextView)this.findViewById(R.id.price);
		String price = "出价参考￥" + this.hourseInfo.price;
		SpannableString span = new SpannableString(price);
		// Both spans run from just after ￥ to the end of the string. For example, with price 300
		// the string is 出价参考￥300, and only "300" is drawn at 20sp in red.
		span.setSpan(new AbsoluteSizeSpan(DisplayUtils.sp2px(context, 20)), price.indexOf("￥") + 1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_color)), price.indexOf("￥") + 1, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		priceView.setText(span);
		
		View quoteLayout = this.findViewById(R.id.quote_layout);
		// The quote layout (the reference price and the bid button) shows only while quoting is allowed.
		quoteLayout.setVisibility(isCanQuote ? View.VISIBLE : View.GONE);
		
		// The bid button is wired even when the quote layout is hidden.
		this.findViewById(R.id.bidden_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Taps less than 500 ms after the last accepted tap are dropped, the same debounce as in
		// the message screen.
		if (System.currentTimeMillis() - lastClickTime < 500) return;
		lastClickTime = System.currentTimeMillis();
		
		switch (v.getId()) {
		case R.id.title_btn_left:	// 返回按钮
			this.back();
			break;
			
		case R.id.bidden_btn:{
			// Relies on HotelPageActivity.singleton being set; the bid is handled there, not in
			// this screen.
			HotelPageActivity.singleton.sureGrab(hourseInfo);
			break;
		}
		
		default:
			break;
		}
	}
}
