/*
 * Lets the user type a keyword or pick an earlier one, then hands that keyword back as a RESULT_OK
 * extra named "keyWords" and closes the screen. onCreate wires the title-bar search button, the
 * keyboard action on the input, the history list and the clear button. onResume reloads the
 * history from SearchHistoryDao every time the screen becomes visible. Typed searches are saved to
 * history only when non-empty, and all three ways of searching end in startSearch. Clicks that go
 * through onClick are ignored if they come within 500 ms of the last accepted one.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.SearchHistoryAdapter;
import com.u6u.client.bargain.db.SearchHistoryDao;
import com.u6u.client.bargain.domain.SearchHistoryInfo;
import com.u6u.client.bargain.utils.CommonUtils;

import java.util.List;

/*****************************************************************************************************
 ㅤ* 搜索页面。
 ㅤ* 
 ㅤ****************************************************************************************************/
public class SearchActivity extends BaseActivity {
	// 按钮的最后一次点击时间
	private long lastClickTime = 0;
	// 搜索历史表的数据处理对象
	private SearchHistoryDao searchHistoryDao = null;
	// 标题栏的搜索按钮
	private Button searchButton = null;
	// 搜索输入框
	private EditText searchInputView = null;
	// 搜索记录整体布局
	private LinearLayout searchHistoryLayout = null;
	// 搜索记录列表控件
	private ListView searchHistoryListView = null;
	// 搜索记录列表适配器
	private SearchHistoryAdapter searchHistoryAdapter = null;
	// 清空搜索记录按钮
	private Button clearSearchHistoryButton = null;
	
	/*** 帮助类对象 ***/
	// 用于在界面布局完成后将滚动视图滚回顶部
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// Returning false hands any message on to the Handler's own handleMessage; this
			// handler is only used below through post(Runnable).
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TAG = SearchActivity.class.getSimpleName();
		
		setContentView(R.layout.u6u_bargain_activity_search);
		
		// 获取搜索历史表的操作类实例
		searchHistoryDao = new SearchHistoryDao(context);
		
		initTitleBar();  // 初始化标题栏
		
		initSearchBar();  // 初始化搜索栏
		
		// 初始化搜索记录列表
		initSearchHistoryListView();
		
		// 清空搜索记录按钮
		clearSearchHistoryButton = (Button) findViewById(R.id.clear_search_history_btn);
		clearSearchHistoryButton.setOnClickListener(this);
		
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		// Posting to the handler runs the scroll after onCreate has returned, rather than before
		// the views have been laid out.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.smoothScrollTo(0, 0);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// 查询搜索历史记录
		List<SearchHistoryInfo> itemList = searchHistoryDao.querySearchHistory();
		// Null and empty both hide the whole history block; otherwise the adapter gets the freshly
		// queried list.
		if (itemList == null || itemList.size() == 0) {
			searchHistoryLayout.setVisibility(View.GONE);
		} else {
			searchHistoryLayout.setVisibility(View.VISIBLE);
			searchHistoryAdapter.setItemList(itemList);
			searchHistoryAdapter.notifyDataSetChanged();
			
			// The height is recomputed here because the list now has rows; the call in
			// initSearchHistoryListView runs while the adapter is still empty.
			CommonUtils.setListViewHeightBasedOnChildren(searchHistoryListView);
		}
	}

	@Override
	protected void initTitleBar() {
		searchButton = (Button) findViewById(R.id.title_btn_right);
		searchButton.setOnClickListener(this);
	}
	
	// 初始化搜索栏
	private void initSearchBar() {
		searchInputView = (EditText) findViewById(R.id.search_input);
		searchInputView.requestFocus();  // searchInput获得焦点
		// 输入框监听事件
		searchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// A soft-keyboard search action usually arrives with a null event, so the event is
				// null-checked before a hardware Enter is tested.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {  // 确认按钮的点击事件
					String keyWords = searchInputView.getText().toString().trim();
					// Blank input is not stored in history but is still passed to startSearch, so
					// an empty keyword is returned as a result too.
					if (!TextUtils.isEmpty(keyWords)) {
						SearchHistoryInfo item = new SearchHistoryInfo();
						item.keyWords = keyWords;
						searchHistoryDao.insertSearchHistory(item);
					}
					startSearch(keyWords);  // 搜索
					handled = true;
				}
				return handled;
			}
		});
	}
	
	// 初始化搜索历史记录列表
	private void initSearchHistoryListView() {
		searchHistoryLayout = (LinearLayout) findViewById(R.id.search_history_layout);
		searchHistoryListView = (ListView) findViewById(R.id.search_history_list_view);
		// The adapter starts with no items; onResume fills it.
		searchHistoryAdapter = new SearchHistoryAdapter(this, null);
		// 搜索记录列表项的点击监听
		searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition reads the row object from the adapter set below.
				SearchHistoryInfo item = (SearchHistoryInfo) searchHistoryListView.getItemAtPosition(position);
				startSearch(item.keyWords);  // 搜索
			}
		});
		searchHistoryListView.setAdapter(searchHistoryAdapter);
		
		// 动态设置ListView的高度
		CommonUtils.setListViewHeightBasedOnChildren(searchHistoryListView);
	}
	
	// 启动搜索
	private void startSearch(String keyWords) {
		Intent intent = new Intent();
		intent.putExtra("keyWords", keyWords);
		// When AreaActivity.instance is set, the result is placed on that activity and it is
		// finished as well, so the keyword goes to whoever started AreaActivity; otherwise it goes
		// to this activity's own caller. Either way this screen closes.
		if (AreaActivity.instance != null) {
			AreaActivity.instance.setResult(RESULT_OK, intent);
			AreaActivity.instance.finish();
		} else {
			setResult(RESULT_OK, intent);
		}
		finish();
	}
	
	// 清空搜索历史记录
	private void clearSearchHistory() {
		// Only the stored rows and the layout's visibility change here; the adapter keeps its old
		// list until the next onResume reloads it.
		searchHistoryDao.deleteSearchHistory();
		searchHistoryLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		// Example: a click at t=1000 ms is accepted, one at 1300 ms is dropped, and one at 1500 ms
		// is accepted again.
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			
			switch (v.getId()) {
			case R.id.title_btn_left:
				back();
				break;
				
			case R.id.title_btn_right: {
				String keyWords = searchInputView.getText().toString().trim();
				if (!TextUtils.isEmpty(keyWords)) {
					SearchHistoryInfo item = new SearchHistoryInfo();
					item.keyWords = keyWords;
					searchHistoryDao.insertSearchHistory(item);
				}
				startSearch(keyWords);  // 搜索
			}
				break;
				
			case R.id.clear_search_history_btn:
				clearSearchHistory();
				break;
			}
		}
	}
	
}
