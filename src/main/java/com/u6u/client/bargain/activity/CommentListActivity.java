/*
 * Paged list of a hotel's reviews, with averaged sub-scores shown above it. The pull-to-refresh
 * view asks for a refresh or the next page through its listener. Each request sets currentPage on
 * the main thread and starts a GetCommentsTask, which fetches that page in the background. On
 * success the task replaces or extends commentList and notifies CommentAdapter. Loading more stays
 * switched on only while the last response filled a whole page.
 */
package com.u6u.client.bargain.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.CommentInfo;
import com.u6u.client.bargain.domain.CommentItemInfo;
import com.u6u.client.bargain.http.HotelHttpTool;
import com.u6u.client.bargain.http.response.GetCommentsResult;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.widget.PageListView;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 酒店点评列表
 */
public class CommentListActivity extends BaseActivity {
	private static final int PAGE_SIZE = 10;

	private String hotelId = null;
	private CommentInfo commentInfo = null;

	/**
	 * 1-based page number shared by the listener and GetCommentsTask, which reads it both in the
	 * background and when applying the result.
	 */
	private int currentPage = 1;
	private PageListView commentListView = null;
	private List<CommentItemInfo> commentList = new ArrayList<CommentItemInfo>();
	private CommentAdapter commentAdapter = null;

	private Handler handler = new Handler();

	/**
	 * Refresh resets to the first page and load-more advances by one; both post to the handler, so
	 * the change and the task start happen on the main thread.
	 */
	private PageListView.PageListViewListener commentListViewListener = new PageListView.PageListViewListener() {
		@Override
		public void onRefresh() {
			handler.post(new Runnable() {
				public void run() {
					currentPage = 1;
					new GetCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}

		@Override
		public void onLoadMore() {
			handler.post(new Runnable() {
				public void run() {
					currentPage = currentPage + 1;
					new GetCommentsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = CommentListActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_hotel_comment_list);

		hotelId = getIntent().getStringExtra("hotelId");
		commentInfo = (CommentInfo) getIntent().getSerializableExtra("commentInfo");

		initTitleBar();
		initScore();

		commentListView = (PageListView) findViewById(R.id.comment_list_id);
		// Off until the first response shows there may be a further page.
		commentListView.setPullLoadEnable(false);
		commentAdapter = new CommentAdapter();
		commentListView.setPageListViewListener(commentListViewListener);
		commentListView.setAdapter(commentAdapter);
		commentListView.startRefresh();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("酒店点评");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable returnImg = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		returnImg.setBounds(0, 0, returnImg.getIntrinsicWidth(), returnImg.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(returnImg, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	/**
	 * 总评分：各项分数为总和，除以点评条数得平均分（酒店页只在有点评时进入本页）
	 */
	private void initScore() {
		// The CommentInfo fields are numeric strings; Float.valueOf throws NumberFormatException
		// on anything else.
		float count = Float.valueOf(commentInfo.count);
		DecimalFormat format = new DecimalFormat("#0.0");
		// Example: a count of 4 and a total of 18 give an average of 4.5, shown as 总分4.5; the #0.0
		// pattern always keeps one decimal, so a total of 16 shows 4.0.
		float average = Float.valueOf(commentInfo.averageScore) / count;
		((RatingBar) findViewById(R.id.score_bar)).setRating(average);
		((TextView) findViewById(R.id.total_score)).setText("总分" + format.format(average) + "  共" + commentInfo.count + "条点评");
		((TextView) findViewById(R.id.desc)).setText("价格 " + format.format(Float.valueOf(commentInfo.bargainScore) / count)
				+ "    及时 " + format.format(Float.valueOf(commentInfo.sendTimeScore) / count)
				+ "    卫生 " + format.format(Float.valueOf(commentInfo.heathScore) / count)
				+ "    服务 " + format.format(Float.valueOf(commentInfo.serverScore) / count));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_btn_left)
			back();
	}

	class GetCommentsTask extends AsyncTask<Void, Void, GetCommentsResult> {
		private boolean isNetworkAvailable = false;

		@Override
		protected GetCommentsResult doInBackground(Void... params) {
			// Checked inside the task so onPostExecute can tell a missing network apart from a
			// failed request.
			isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
			if (!isNetworkAvailable)
				return null;
			return HotelHttpTool.getSingleton().getHotelComment(context, hotelId, currentPage, PAGE_SIZE);
		}

		@Override
		protected void onPostExecute(GetCommentsResult result) {
			// Both indicators are stopped because the same task serves refresh and load-more.
			commentListView.stopRefresh();
			commentListView.stopLoadMore();
			// On any failure the list is left as it was and only a tip is shown.
			if (!isNetworkAvailable) {
				showTipMsg(getString(R.string.no_network_tip));
				return;
			} else if (result == null) {
				showTipMsg(getString(R.string.request_return_exception_tip));
				return;
			} else if (result.status != 1) {
				showTipMsg(result.msg);
				return;
			}
			// The first page replaces the list; later pages append.
			if (currentPage == 1)
				commentList.clear();
			// A missing data or list is treated as an empty page, which also turns load-more off.
			List<CommentItemInfo> list = result.data != null && result.data.list != null ? result.data.list
					: new ArrayList<CommentItemInfo>();
			commentList.addAll(list);
			// 不足一页即为最后一页
			commentListView.setPullLoadEnable(list.size() >= PAGE_SIZE);
			// The tip appears only when no review has been loaded at all.
			if (commentList.size() == 0)
				showTipMsg("暂无点评");
			commentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Backed directly by commentList, so positions match list indexes.
	 */
	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return commentList.size();
		}

		@Override
		public CommentItemInfo getItem(int position) {
			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.u6u_bargain_item_comment, null);
			CommentItemInfo model = getItem(position);
			((TextView) convertView.findViewById(R.id.user_name)).setText(model.userName);
			((TextView) convertView.findViewById(R.id.create_time)).setText(model.createTime);
			((RatingBar) convertView.findViewById(R.id.score_bar)).setRating(Float.valueOf(model.averageScore));
			((TextView) convertView.findViewById(R.id.hourse_name)).setText(model.houseName);
			((TextView) convertView.findViewById(R.id.content)).setText(model.content);
			return convertView;
		}
	}
}
