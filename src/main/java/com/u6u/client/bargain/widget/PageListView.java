/*
 * A ListView with a pull-down header that refreshes and a footer that loads more when pulled up or
 * tapped; it reports both to a PageListViewListener. onTouchEvent tracks the finger: near the top
 * it grows the header's height, and at the bottom it adds up how far the finger pulled upward. On
 * release it compares either distance against triggerHeight. The refreshing and loadingMore flags
 * block repeat triggers until the owner calls stopRefresh or stopLoadMore after its data arrives,
 * so each start must be paired with a stop.
 */
package com.u6u.client.bargain.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.u6u.client.bargain.R;
import com.u6u.client.bargain.utils.DisplayUtils;

/**
 * 分页列表：下拉刷新，上拉或点击底部加载更多
 */
public class PageListView extends ListView {

	public interface PageListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	// 拉动超过此距离(px)松开即触发
	private final int triggerHeight;

	private PageListViewListener listener;

	private View headerContent;
	private TextView headerHint;
	private View headerProgress;

	private View footer;
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean footerAdded = false;

	private float lastY = -1;
	// 底部上拉的距离
	private float footerPull = 0;

	public PageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 60 dp in pixels, e.g. 120 px at density 2.
		triggerHeight = DisplayUtils.dip2px(context, 60);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.page_listview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		// The header is not selectable. Its visible height is that of headerContent, which
		// setHeaderHeight changes.
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.page_listview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部视图放在最后，只添加一次
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPageListViewListener(PageListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Hiding the footer content also removes the tap target, and startLoadMore checks
		// pullLoadEnable as well.
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 显示刷新状态并通知刷新 */
	public void startRefresh() {
		refreshing = true;
		// The header opens to exactly triggerHeight to show the loading state. Calling this
		// directly also notifies the listener.
		setHeaderHeight(triggerHeight);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		headerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		setHeaderHeight(0);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		headerProgress.setVisibility(View.GONE);
	}

	private void startLoadMore() {
		// A tap or pull is dropped while loading is under way or turned off, so onLoadMore never
		// fires twice in a row.
		if (!pullLoadEnable || loadingMore) {
			return;
		}
		loadingMore = true;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
		footerProgress.setVisibility(View.GONE);
	}

	private int getHeaderHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// Heights below zero, which upward drags produce, are clamped to 0 and collapse the
		// header.
		headerContent.getLayoutParams().height = Math.max(height, 0);
		headerContent.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen Y is used so that the list shifting as the header grows does not feed
			// back into deltaY.
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive deltaY means the finger moved down since the last event.
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger while pulling down at the top. It also follows while
			// the header is still open and the finger moves back up, which lets the user shrink
			// it.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (deltaY > 0 || getHeaderHeight() > 0)) {
				// 顶部下拉：头部随手指拉开
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 1.8f));
				headerHint.setText(getHeaderHeight() > triggerHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// This keeps the header in view, and returning true consumes the event so the list
				// does not scroll meanwhile.
				setSelection(0);
				return true;
			} else if (pullLoadEnable && !loadingMore && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// 底部上拉
				footerPull -= deltaY;
				footerHint.setText(footerPull > triggerHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// 松开：拉够距离则刷新或加载更多，否则复原
			if (!refreshing) {
				// A header taller than triggerHeight starts a refresh and snaps to triggerHeight;
				// otherwise it collapses.
				if (pullRefreshEnable && getHeaderHeight() > triggerHeight) {
					startRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			// startLoadMore still refuses when a load is already running or loading is turned off.
			if (footerPull > triggerHeight) {
				startLoadMore();
			} else if (!loadingMore) {
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
			// This resets the count so the next gesture starts from zero.
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
