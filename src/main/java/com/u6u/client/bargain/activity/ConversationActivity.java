/*
 * Chat tab that lists every conversation from the chat SDK that has at least one message, with the
 * most recent activity first. Each refreshPage rebuilds the list from EMChatManager and redraws
 * it. It then fetches names and avatars for accounts not yet in userMap on a background thread and
 * redraws again when they arrive; until then rows show the raw account. Tapping a row opens
 * ChatActivity for that account, and a long press offers deletion through the context menu.
 */
package com.u6u.client.bargain.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.AbstractActivity;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.GetUsersByLoginResult;
import com.u6u.client.bargain.widget.TopMenuBar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天会话列表（主界面第三个tab）
 */
public class ConversationActivity extends AbstractActivity {

	private ListView conversationListView = null;
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();
	private ConversationAdapter conversationAdapter = null;
	// 聊天账号 -> 对方资料
	private Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();

	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * The default avatar covers loading, a null URI for users without a face, and load failures.
	 */
	private DisplayImageOptions faceOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ConversationActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_conversation);

		initTitleBar();

		conversationListView = (ListView) findViewById(R.id.conversation_list_view);
		conversationListView.setEmptyView(findViewById(R.id.empty_layout));
		conversationAdapter = new ConversationAdapter();
		conversationListView.setAdapter(conversationAdapter);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String userId = conversationList.get(position).getUserName();
				Intent intent = new Intent(context, ChatActivity.class);
				intent.putExtra("userId", userId);
				// The profile is passed only once it has loaded; otherwise ChatActivity gets just
				// the account.
				if (userMap.containsKey(userId))
					intent.putExtra("userInfo", userMap.get(userId));
				startActivity(intent);
			}
		});
		// 长按删除会话
		registerForContextMenu(conversationListView);

		// Also serves as the refreshPage hook; the argument is ignored here.
		refreshPage(null);
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = (TopMenuBar) findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("消息");
		topMenuBar.hideLeftButton();
		topMenuBar.hideRightButton();
	}

	@Override
	protected void refreshPage(Object msg) {
		// 有消息的会话，最新的在前
		conversationList.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Skipping conversations without a message is required, because the sort and getView
			// both read the last message's time and body.
			if (conversation.getLastMessage() != null)
				conversationList.add(conversation);
		}
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				// Comparing rhs to lhs sorts in descending order, so a message at time 200 is
				// listed before one at 100.
				return Long.valueOf(rhs.getLastMessage().getMsgTime()).compareTo(lhs.getLastMessage().getMsgTime());
			}
		});
		// Rows appear at once with account names; profiles fill in later.
		conversationAdapter.notifyDataSetChanged();

		// 取得尚无资料的对方的姓名和头像
		final List<String> logins = new ArrayList<String>();
		// Only accounts missing from userMap are requested, and the map keeps profiles for the
		// activity's lifetime, so each account is asked for only until one fetch succeeds.
		for (EMConversation conversation : conversationList) {
			if (!userMap.containsKey(conversation.getUserName()))
				logins.add(conversation.getUserName());
		}
		if (logins.isEmpty())
			return;
		// The HTTP call runs off the main thread, and results are applied in runOnUiThread because
		// userMap and the adapter are only touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final GetUsersByLoginResult result = BaseHttpTool.getSingleton().getUsersByLogin(context, logins);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failed or empty response changes nothing; the same accounts are asked
						// for again on the next refresh.
						if (result != null && result.status == 1 && result.data != null) {
							for (UserInfo userInfo : result.data)
								userMap.put(userInfo.login, userInfo);
							conversationAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_conversation) {
			// The menu position equals the conversationList index because the adapter has no
			// headers and is backed by that list.
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			EMChatManager.getInstance().deleteConversation(conversationList.get(position).getUserName());
			// Rebuilds the list so the deleted row disappears.
			refreshPage(null);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	class ConversationAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversationList.size();
		}

		@Override
		public EMConversation getItem(int position) {
			return conversationList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.row_chat_history, null);
			EMConversation conversation = getItem(position);
			UserInfo userInfo = userMap.get(conversation.getUserName());
			// Never null here, because refreshPage keeps only conversations that have a message;
			// non-text bodies show an empty preview.
			EMMessage lastMessage = conversation.getLastMessage();

			// SERVER_HOSTS ends with a slash, so the relative face path is appended directly.
			ImageLoader.getInstance().displayImage(userInfo != null && !TextUtils.isEmpty(userInfo.face) ? BargainApplication.SERVER_HOSTS + userInfo.face : null,
					(ImageView) convertView.findViewById(R.id.avatar), faceOptions);
			((TextView) convertView.findViewById(R.id.name)).setText(userInfo != null ? userInfo.name : conversation.getUserName());
			((TextView) convertView.findViewById(R.id.message)).setText(
					lastMessage.getBody() instanceof TextMessageBody ? ((TextMessageBody) lastMessage.getBody()).getMessage() : "");
			((TextView) convertView.findViewById(R.id.time)).setText(timeFormat.format(new Date(lastMessage.getMsgTime())));
			TextView unreadView = (TextView) convertView.findViewById(R.id.unread_msg_number);
			int unread = conversation.getUnreadMsgCount();
			unreadView.setText(String.valueOf(unread));
			// INVISIBLE instead of GONE keeps the badge's space in the row layout.
			unreadView.setVisibility(unread > 0 ? View.VISIBLE : View.INVISIBLE);
			return convertView;
		}
	}
}
