/*
 * One-to-one chat screen built on the Easemob EMChatManager, talking to the user named by userId,
 * with an optional UserInfo that supplies the title, avatar and phone number. onCreate resolves
 * userId and userInfo, letting saved state replace the intent values. initMessageList then opens
 * the conversation, loads up to a page of history and binds a MessageAdapter, and initBottomBar
 * wires up the input box and send button. From onResume to onStop the activity is registered for
 * SDK events and pushed on the helper's activity stack. onEvent posts adapter refreshes through
 * runOnUiThread; pulling down loads older messages a page at a time, and sending adds a text
 * message to the conversation.
 */
package com.u6u.client.bargain.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.u6u.client.bargain.BargainHXSDKHelper;
import com.u6u.client.bargain.BaseActivity;
import com.u6u.client.bargain.R;
import com.u6u.client.bargain.adapter.MessageAdapter;
import com.u6u.client.bargain.domain.UserInfo;
import com.u6u.client.bargain.http.BaseHttpTool;
import com.u6u.client.bargain.hx.controller.HXSDKHelper;
import com.u6u.client.bargain.utils.CommonUtils;
import com.u6u.client.bargain.utils.DisplayUtils;

import java.util.List;

public class ChatActivity extends BaseActivity implements EMEventListener{
	
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	
	/**
	 * Set to the newest instance in onCreate and set to null in onDestroy, which gives other code
	 * a static handle on the chat screen.
	 */
	public static ChatActivity instance = null;
	
	private long lastClickTime = 0;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Number of messages requested from the database in each history load; a batch smaller than
	 * this marks the history as exhausted.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * isloading blocks overlapping history loads. haveMoreData turns false once a load returns
	 * fewer than PAGE_SIZE messages, and after that a pull-down only shows the "no more messages"
	 * tip.
	 */
	private boolean isloading = false;
	private boolean haveMoreData = true;
	
	private String userId;
	private UserInfo userInfo;
	
	private TextView messageView = null;
	private Button sendButton = null;
	
	private ListView messageListView = null;
	private MessageAdapter messageAdapter = null;
	private EMConversation conversation = null;
	
	private InputMethodManager manager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ChatActivity.class.getSimpleName();
		setContentView(R.layout.u6u_bargain_activity_chat);
		
		instance = this;
    	
		manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		
        //确定聊天人
		if(getIntent()!=null && getIntent().hasExtra("userId")){
			userId = getIntent().getStringExtra("userId");
		}
		if(getIntent()!=null && getIntent().hasExtra("userInfo")){
			userInfo = (UserInfo)getIntent().getSerializableExtra("userInfo");
		}
		
		// Saved state is read after the intent, so restored values replace the intent extras.
		if(savedInstanceState!=null && savedInstanceState.containsKey("userId")){
			userId = savedInstanceState.getString("userId");
		}
		if(savedInstanceState!=null && savedInstanceState.containsKey("userInfo")){
			userInfo = (UserInfo)savedInstanceState.getSerializable("userInfo");
		}
		
		initTitleBar();
		initMessageList();
		initBottomBar();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("userId", userId);
		// userInfo is optional and written only when present, while userId is always written so a
		// restored screen can reopen the same conversation.
		if(userInfo != null)
			outState.putSerializable("userInfo", userInfo);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Refreshing on resume picks up messages that arrived while the screen was stopped, when
		// no event listener was registered.
		if(messageAdapter!=null){
			messageAdapter.refresh();
		}
		
		// 注册接收消息广播
		BargainHXSDKHelper sdkHelper = (BargainHXSDKHelper)BargainHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		EMChatManager.getInstance().registerEventListener(this, 
				new EMNotifierEvent.Event[] { 
					EMNotifierEvent.Event.EventNewMessage, 
					EMNotifierEvent.Event.EventOfflineMessage, 
					EMNotifierEvent.Event.EventDeliveryAck, 
					EMNotifierEvent.Event.EventReadAck });
	}

	@Override
	protected void onStop() {
		// This undoes the registration and stack push made in onResume, so the screen stops
		// receiving events once it is no longer visible.
		EMChatManager.getInstance().unregisterEventListener(this);
		BargainHXSDKHelper sdkHelper = (BargainHXSDKHelper)BargainHXSDKHelper.getInstance();
		sdkHelper.popActivity(this);
		
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go to the window's views first; only when none of them consumes the event does
		// the activity's onTouchEvent receive it.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	
	@Override
	protected void initTitleBar() {
		TextView titleView = (TextView)findViewById(R.id.title_text);
		// Without userInfo the title is blank and the name falls back to the raw userId.
		titleView.setText(userInfo!=null?userInfo.hotelName:"");
		
		TextView nameView = (TextView)findViewById(R.id.title_name);
		nameView.setText(userInfo!=null?userInfo.name:userId);
		
		Button titleLeftButton = (Button)findViewById(R.id.title_btn_left);
		Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		
		Button titleRightButton = (Button)findViewById(R.id.title_btn_right);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.u6u_bargain_icon_phone);
		rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
		titleRightButton.setCompoundDrawables(rightDrawable, null, null, null);
		titleRightButton.setOnClickListener(this);
	}
	
	private void initMessageList(){
		swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.chat_swipe_layout);
		swipeRefreshLayout.setColorScheme(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// 设置下拉刷新监听
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 加载更多
						if(messageListView.getFirstVisiblePosition()==0 && 
								!isloading && haveMoreData) {
							isloading = true;
							List<EMMessage> messages;
							try {
								// Loads the PAGE_SIZE messages older than the adapter's first
								// item. Any exception ends this attempt, clearing the spinner and
								// the loading flag without changing haveMoreData, so a later pull
								// can try again.
								messages = conversation.loadMoreMsgFromDB(messageAdapter.getItem(0).getMsgId(), PAGE_SIZE);
							} catch (Exception e1) {
								swipeRefreshLayout.setRefreshing(false);
								isloading = false;
								return;
							}
							if (messages.size() > 0) {
								messageAdapter.notifyDataSetChanged();
								// Seeks to index size - 1, the last message of the new batch. A
								// full batch of 20 seeks to 19 and keeps haveMoreData true, while
								// a batch of 7 seeks to 6 and marks the history exhausted.
								messageAdapter.refreshSeekTo(messages.size() - 1);
								if (messages.size() != PAGE_SIZE)
									haveMoreData = false;
							} else {
								haveMoreData = false;
							}
							isloading = false;
						} else {
							showTipMsg("没有更多的消息了");
						}
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
			}
		});
		
		messageListView = (ListView)findViewById(R.id.message_list_id);
		
		// The conversation has to exist before the adapter is built; refreshSelectLast then moves
		// the list to the newest message.
		initConversation();
		messageAdapter = new MessageAdapter(this,userId,userInfo!=null?userInfo.face:null);
		messageListView.setAdapter(messageAdapter);
		messageAdapter.refreshSelectLast();
		// Any touch on the list hides the soft keyboard; returning false lets the list still
		// handle the touch and scroll.
		messageListView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				hideKeyboard();
				return false;
			}
		});
	}
	
	private void initBottomBar(){
		// 34 dp converted to pixels is the one-line height of the input box.
		final int minEdittextHeight = DisplayUtils.dip2px(context, 34);
		messageView = (TextView)findViewById(R.id.chat_message);
		messageView.setOnClickListener(this);
		messageView.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		messageView.setHorizontallyScrolling(false);
		messageView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				int lineMaxCount = 3;
				// The box grows with its text by 30 px for each line past the first, capped at 3
				// lines; for example, 5 lines of text give lineCount 3 and a height of min + 60
				// px.
				int lineCount = messageView.getLineCount()>lineMaxCount?lineMaxCount:messageView.getLineCount();
				
				messageView.setHeight(minEdittextHeight+(lineCount-1)*30);//30为输入框一行字符的高度
				
				String messageContent = messageView.getText().toString();
				// Send is enabled only when the text contains something other than whitespace.
				if(messageContent!=null && !messageContent.trim().equals(""))
					sendButton.setEnabled(true);
				else
					sendButton.setEnabled(false);
			}
		});
		
		sendButton = (Button)findViewById(R.id.send_button);
		sendButton.setOnClickListener(this);
	}
	
	/**
	 * 初始化会话对象，并且根据需要加载更多消息
	 */
	protected void initConversation() {
		// Gets the single-chat conversation with userId and sets its unread count to zero before
		// the history check.
		conversation = EMChatManager.getInstance().getConversationByType(userId,EMConversation.EMConversationType.Chat);
		
		// 把此会话的未读数置为0
		conversation.markAllMessagesAsRead();
		
		List<EMMessage> msgs = conversation.getAllMessages();
		int msgCount = msgs != null ? msgs.size() : 0;
		// Loads from the database only when memory holds fewer messages than the conversation has
		// in total and fewer than a page. The oldest in-memory message id is passed, or null when
		// memory holds none; for example, 5 in memory out of 100 stored requests 20 more.
		if (msgCount < conversation.getAllMsgCount() && msgCount < PAGE_SIZE) {
			String msgId = null;
			if (msgs != null && msgs.size() > 0) {
				msgId = msgs.get(0).getMsgId();
			}
			conversation.loadMoreMsgFromDB(msgId, PAGE_SIZE);
		}
	}
	
	/**
	 * 发送文本消息
	 * 
	 * @param content
	 *            message content
	 */
	public void sendTextMessage(String content) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.Chat);
		TextMessageBody txtBody = new TextMessageBody(content);
		// 设置消息body
		message.addBody(txtBody);
		// 设置要发给谁
		message.setReceipt(userId);
		// Attaches the logged-in user's name as the "nick" attribute, read from the stored login
		// info.
		message.setAttribute("nick", BaseHttpTool.getSingleton().getLoginInfo(context).info.name);
		// The message is added to the conversation and the adapter then shows it at the bottom.
		// Clearing the input runs afterTextChanged, which disables send and shrinks the box back
		// to one line.
		conversation.addMessage(message);

		messageAdapter.refreshSelectLast();
		messageView.setText("");
		
		// RESULT_OK tells the launching activity that a message was sent during this visit.
		setResult(RESULT_OK);
	}
	
	public void resendMessage(int resendPos) {
		EMMessage msg = conversation.getMessage(resendPos);
		// Setting the status back to CREATE returns the message to its initial state before the
		// list is refreshed at resendPos.
		msg.status = EMMessage.Status.CREATE;
		messageAdapter.refreshSeekTo(resendPos);
	}
	
	private void hideKeyboard(){
		// The keyboard is hidden only when the soft input mode is not the hidden state and a view
		// has focus, because the window token comes from the focused view.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (this.getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
	}
	
	@Override
	public void onClick(View v) {
		// Same 500 ms debounce as elsewhere: a click closer than that to the last accepted one is
		// dropped.
		if((System.currentTimeMillis()-lastClickTime)<500) 
			return;
		lastClickTime = System.currentTimeMillis();
		
		switch(v.getId()){
		case R.id.title_btn_left:
			back();
			break;
		case R.id.title_btn_right:
			// The call button does nothing without userInfo, because the phone number comes from
			// it.
			if (userInfo != null)
				CommonUtils.tel(this, userInfo.tel);
			break;
		case R.id.send_button:// 点击发送按钮
			String content = messageView.getText().toString().trim();
			if (content.length() > 0) {
				sendTextMessage(content);
			}
			break;
		case R.id.chat_message:
			// Tapping the input box scrolls the list to the newest message.
			messageListView.setSelection(messageListView.getCount() - 1);
			break;
		}
	}
	
	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
		{
			EMMessage message = (EMMessage) event.getData();
			
			// 提示新消息
			String username = message.getFrom();
			
			// A message from the open chat partner refreshes and scrolls the list and plays the
			// vibration and tone; a message from anyone else goes to the notifier's onNewMsg
			// instead.
			if (username.equals(userId)) {
				refreshUIWithNewMessage();
				HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
			} else {
				HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			}
			break;
		}
		
		case EventDeliveryAck: // 发送消息送达(客户端发出的消息，对方客户端已收到消息)
		{
			// Delivery acks, read acks and offline messages only refresh the list to update
			// message states, without scrolling to the end.
			refreshUI();
			break;
		}
		
		case EventReadAck: // 发送消息已读(客户端发出的消息，对方客户端已读)
		{
			refreshUI();
			break;
		}
		
		case EventOfflineMessage: {
			refreshUI();
			break;
		}

		default:
		{
			break;
		}
		}
	}
	
	private void refreshUI(){
		if (messageAdapter != null) {
			// The refresh is posted with runOnUiThread, so the adapter is touched on the UI thread
			// whichever thread delivers the event.
			runOnUiThread(new Runnable() {
				public void run() {
					messageAdapter.refresh();
				}
			});
		}
	}
	
	private void refreshUIWithNewMessage()
	{
		if (messageAdapter != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					messageAdapter.refreshSelectLast();
				}
			});
		}
	}

	public ListView getListView() {
		return messageListView;
	}

	/**
	 * Returns the userId this screen is chatting with, the same value onEvent compares against a
	 * message's sender.
	 */
	public String getToChatUsername() {
		return userId;
	}
}
