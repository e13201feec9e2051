/*
 * Backs the chat list for one EMConversation. refresh copies the conversation's messages into a
 * snapshot, marks them read and notifies the list. getView draws from that snapshot with one of
 * two row layouts chosen by message direction, shows a timestamp after gaps of more than five
 * minutes, and loads avatars. For outgoing messages it shows the send status. A sent message still
 * in CREATE state is sent the first time getView draws it, and SDK callbacks post a refresh so the
 * new status gets drawn. Resending failed messages is handed to ChatActivity.resendMessage by
 * position.
 */
package com.u6u.client.bargain.adapter;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.u6u.client.bargain.BargainApplication;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.activity.ChatActivity;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.http.response.LoginResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息列表：发出的消息在右，收到的在左；待发送(CREATE)的消息在显示时发出
 */
public class MessageAdapter extends BaseAdapter {
	/**
	 * View-type values must lie in 0 to getViewTypeCount() - 1, as ListView requires.
	 */
	private static final int TYPE_SENT = 0;
	private static final int TYPE_RECEIVED = 1;
	// 相隔超过5分钟的消息显示时间
	private static final long TIMESTAMP_INTERVAL = 5 * 60 * 1000;

	private ChatActivity activity = null;
	private EMConversation conversation = null;
	private String peerFace = null;
	private String myFace = null;
	// 刷新时从会话取的消息快照，使列表只在notifyDataSetChanged时变化
	private List<EMMessage> messages = new ArrayList<EMMessage>();

	private Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Formats a message time as month-day and hour:minute; it is used only for the timestamp rows.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	private DisplayImageOptions faceOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_avatar)
			.showImageForEmptyUri(R.drawable.default_avatar).showImageOnFail(R.drawable.default_avatar).build();

	/**
	 * userId selects the conversation. The own avatar is read once from stored login info, so
	 * without a login myFace is null and the default avatar shows.
	 */
	public MessageAdapter(ChatActivity activity, String userId, String peerFace) {
		this.activity = activity;
		this.peerFace = peerFace;
		conversation = EMChatManager.getInstance().getConversation(userId);
		LoginResult.LoginData loginData = BaseHttpTool.getSingleton().getLoginInfo(activity);
		UserInfo me = loginData != null ? loginData.info : null;
		myFace = me != null ? me.face : null;
	}

	/**
	 * 重新读取消息并标为已读
	 */
	public void refresh() {
		// Every refresh, including those triggered by send callbacks, marks the whole conversation
		// read.
		messages = new ArrayList<EMMessage>(conversation.getAllMessages());
		conversation.markAllMessagesAsRead();
		notifyDataSetChanged();
	}

	public void refreshSelectLast() {
		refresh();
		// messages already holds the new snapshot, so with 10 messages this selects index 9, the
		// newest.
		activity.getListView().setSelection(messages.size() - 1);
	}

	public void refreshSeekTo(int position) {
		refresh();
		// position is an index into the snapshot just taken.
		activity.getListView().setSelection(position);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public EMMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must agree with the layout chosen in getView, because ListView hands back a recycled
		// view only to rows of the same type.
		return getItem(position).direct == EMMessage.Direct.SEND ? TYPE_SENT : TYPE_RECEIVED;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final EMMessage message = getItem(position);
		boolean sent = message.direct == EMMessage.Direct.SEND;
		// Because of getItemViewType, a non-null convertView already has the matching sent or
		// received layout.
		if (convertView == null)
			convertView = LayoutInflater.from(activity).inflate(sent ? R.layout.item_sent_message : R.layout.item_received_message, null);

		TextView timestampView = (TextView) convertView.findViewById(R.id.timestamp);
		// A gap of 360000 ms exceeds the 300000 ms interval and shows the time, while a gap of
		// exactly 300000 ms does not; the first row always shows it.
		if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIMESTAMP_INTERVAL) {
			timestampView.setText(timeFormat.format(new Date(message.getMsgTime())));
			timestampView.setVisibility(View.VISIBLE);
		} else {
			timestampView.setVisibility(View.GONE);
		}

		String face = sent ? myFace : peerFace;
		// An empty face gives a null URI, so faceOptions shows the default avatar rather than
		// requesting the bare host.
		ImageLoader.getInstance().displayImage(!TextUtils.isEmpty(face) ? BargainApplication.SERVER_HOSTS + face : null,
				(ImageView) convertView.findViewById(R.id.iv_userhead), faceOptions);
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(
				message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage() : "");

		// Non-text bodies were drawn as empty content above; only outgoing rows have status views.
		if (sent) {
			View sendingView = convertView.findViewById(R.id.pb_sending);
			View failView = convertView.findViewById(R.id.msg_status);
			// CREATE counts as sending because such a message is sent further down in this same
			// call.
			sendingView.setVisibility(message.status == EMMessage.Status.CREATE || message.status == EMMessage.Status.INPROGRESS
					? View.VISIBLE : View.GONE);
			failView.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
			// 点击失败图标重发
			failView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is the snapshot index captured when this row was bound.
					activity.resendMessage(position);
				}
			});
			// Sending happens here, while the row is drawn; sendMessage changes the status first,
			// so later redraws of the same message do not send it again.
			if (message.status == EMMessage.Status.CREATE)
				sendMessage(message);
		}
		return convertView;
	}

	private void sendMessage(EMMessage message) {
		message.status = EMMessage.Status.INPROGRESS;
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// Both success and error only trigger a redraw; the row then shows the status the
				// SDK left on the message.
				refreshLater();
			}

			@Override
			public void onError(int code, String error) {
				refreshLater();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * 回调可能在getView中或其他线程中到达，放到主线程稍后刷新
	 */
	private void refreshLater() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		});
	}
}
