/*
 * Calendar grid for picking a stay. items holds seven weekday headers, then blank cells to align
 * the first day, then each selectable day at midnight. Taps move through two states: the first
 * picks check-in, and a later day then picks check-out, after which both dates are returned to the
 * caller. DayAdapter colours cells by comparing them with checkTime and leaveTime, which works
 * only because dayStart cuts every date involved to midnight.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.utils.DisplayUtils;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 入住/离店日期选择：第一次点击为入住日，之后点击更晚的一天为离店日并返回
 */
public class DateActivity extends BaseActivity {
	/**
	 * Sunday comes first, matching Calendar.SUNDAY as the first column in initDays.
	 */
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int MONTH_COUNT = 3;// 可选的月数

	private Date checkTime = null;
	private Date leaveTime = null;

	private TextView tipView = null;
	// 表头星期(String)、月初空格(null)、可选日期(Date)
	private List<Object> items = new ArrayList<Object>();
	private DayAdapter dayAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = DateActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_date);

		// 传入的日期可能带时分秒，取其当天零点以便标出
		checkTime = dayStart((Date) getIntent().getSerializableExtra("checkTime"));
		leaveTime = dayStart((Date) getIntent().getSerializableExtra("leaveTime"));

		initTitleBar();
		initDays();

		tipView = (TextView) findViewById(R.id.date_tip);
		tipView.setText("请选择入店日期");

		GridView calendarView = (GridView) findViewById(R.id.calendar_view);
		dayAdapter = new DayAdapter();
		calendarView.setAdapter(dayAdapter);
		calendarView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header and blank cells are also disabled in DayAdapter.isEnabled; this check
				// guards the cast.
				if (!(items.get(position) instanceof Date))
					return;
				Date day = (Date) items.get(position);
				// 已选入住日且点击更晚的日期：作为离店日返回
				if (checkTime != null && leaveTime == null && day.after(checkTime)) {
					leaveTime = day;
					dayAdapter.notifyDataSetChanged();
					Intent data = new Intent();
					data.putExtra("checkTime", checkTime);
					data.putExtra("leaveTime", leaveTime);
					setResult(RESULT_OK, data);
					finish();
					return;
				}
				// Any other tap restarts with this day as check-in: the first tap, a tap while
				// both dates are set (such as those passed in), or a day not after check-in.
				checkTime = day;
				leaveTime = null;
				dayAdapter.notifyDataSetChanged();
				tipView.setText("请选择离店日期");
				tipView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.date_tip_scale));
			}
		});
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("选择日期");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable returnImg = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		returnImg.setBounds(0, 0, returnImg.getIntrinsicWidth(), returnImg.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(returnImg, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * 从今天(零点)起，到MONTH_COUNT个月后的月底，按星期对齐
	 */
	private void initDays() {
		for (String name : WEEK_NAMES)
			items.add(name);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dayStart(new Date()));
		// Cloned so the end bound starts from today without moving the cursor.
		Calendar end = (Calendar) calendar.clone();
		end.add(Calendar.MONTH, MONTH_COUNT);
		// end becomes the 1st of the month MONTH_COUNT months ahead, and the loop stops before it,
		// so with 3 the grid covers the rest of this month and the next two whole months.
		end.set(Calendar.DAY_OF_MONTH, 1);
		// If today is a Wednesday (DAY_OF_WEEK 4), three blanks for Sunday to Tuesday put it in
		// the Wednesday column.
		for (int i = Calendar.SUNDAY; i < calendar.get(Calendar.DAY_OF_WEEK); i++)
			items.add(null);
		while (calendar.before(end)) {
			items.add(calendar.getTime());
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * Clears the time fields in the default time zone, so dates from the intent equal the grid's
	 * dates; the date must not be null.
	 */
	private static Date dayStart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_btn_left)
			back();
	}

	class DayAdapter extends BaseAdapter {
		/**
		 * One Calendar is reused for every cell, since getView runs only on the main thread.
		 */
		private Calendar calendar = Calendar.getInstance();

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return items.get(position) instanceof Date;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView dayView = (TextView) convertView;
			if (dayView == null) {
				// Cells are plain TextViews built in code, with a minimum height of 44dp.
				dayView = new TextView(context);
				dayView.setGravity(Gravity.CENTER);
				dayView.setMinHeight(DisplayUtils.dip2px(context, 44));
			}
			Object item = items.get(position);
			int textColor = R.color.calendar_text_active;
			int bgColor = R.color.calendar_active_month_bg;
			if (item instanceof Date) {
				Date day = (Date) item;
				calendar.setTime(day);
				// MONTH is zero-based, hence the +1 below; position - 1 is always valid because
				// the seven headers come before any date.
				int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
				// 每月1日与第一个可选日标出月份
				dayView.setText(dayOfMonth == 1 || !(items.get(position - 1) instanceof Date)
						? (calendar.get(Calendar.MONTH) + 1) + "月" + dayOfMonth : String.valueOf(dayOfMonth));
				if (day.equals(checkTime) || day.equals(leaveTime)) {
					textColor = R.color.calendar_text_selected;
					bgColor = R.color.calendar_selected_day_bg;
				} else if (checkTime != null && leaveTime != null && day.after(checkTime) && day.before(leaveTime)) {
					// Only days strictly between the two dates get the range background; the two
					// ends use the selected colours above.
					bgColor = R.color.calendar_selected_range_bg;
				}
			} else {
				// Headers and blanks use the inactive text colour on the default background.
				dayView.setText(item != null ? (String) item : "");
				textColor = R.color.calendar_text_inactive;
			}
			dayView.setTextColor(getResources().getColor(textColor));
			dayView.setBackgroundColor(getResources().getColor(bgColor));
			return dayView;
		}
	}
}
