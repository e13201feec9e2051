/*
 * Tests the chat screen end to end: one test sends a message, receives a reply and dials the peer,
 * and the other loads older messages by pulling the list down. Both tests log in to chat first,
 * then open ChatActivity for a peer. The intent carries the peer's id and the user record the HTTP
 * tool returns for that login. The list is then checked through a wait that polls until the
 * expected text shows. The static helpers are shared with other tests and build the chat intent
 * the same way the app does.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.MainTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.u6u.client.bargain.activity.ChatActivity;
import com.u6u.client.bargain.activity.ConversationActivity;
import com.u6u.client.bargain.http.BaseHttpTool;

/** ChatActivity: send, receive, older messages, call. */
public class ChatTest extends AppTestCase {

	/**
	 * The userInfo extra is looked up through the same HTTP tool the app uses, so the header and
	 * the dial number come from the server's record of the peer.
	 */
	static ChatActivity openChat(String peer) {
		return open(ChatActivity.class, new Intent().putExtra("userId", peer)
				.putExtra("userInfo", BaseHttpTool.getSingleton().getUserByLogin(RuntimeEnvironment.getApplication(), peer).data));
	}

	static ListView messages(ChatActivity chat) {
		return (ListView) chat.findViewById(R.id.message_list_id);
	}

	@Test
	public void sendsReceivesAndCalls() throws Exception {
		// Chat login must come before opening the screen, or the conversation has no logged-in
		// owner.
		MainTest.chatLogin(loginAs("13800001001").info.login);
		ChatActivity chat = openChat("saler_h1");
		assertTrue(texts(chat).contains("锦江大酒店\n王敏"));
		View send = chat.findViewById(R.id.send_button);
		// Text made only of spaces must leave the send button disabled.
		type(chat, R.id.chat_message, "  ");
		assertFalse(send.isEnabled());

		type(chat, R.id.chat_message, "今晚有房吗");
		click(chat, R.id.send_button);
		ListView list = messages(chat);
		// Each poll calls frame() first and only reads the list's texts once it returns true.
		waitUntil("the sent message", () -> frame() && texts(list).contains("今晚有房吗"));
		// The newest row is the last child, and the test expects its pb_sending and msg_status
		// views both hidden once the message is listed.
		View row = list.getChildAt(list.getChildCount() - 1);
		assertEquals(View.GONE, row.findViewById(R.id.pb_sending).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.msg_status).getVisibility());
		assertTrue(texts(open(ConversationActivity.class, new Intent())).contains("今晚有房吗"));

		EMChatManager.getInstance().receiveFromPeer("saler_h1", "有的");
		waitUntil("the peer's message", () -> frame() && texts(list).contains("有的"));
		// A reply that arrives while the chat is open is counted as read.
		assertEquals(0, EMChatManager.getInstance().getConversation("saler_h1").getUnreadMsgCount());

		click(chat, R.id.title_btn_right);
		// The right title button must start a dial intent whose number is the peer's phone.
		Intent dial = nextStarted(chat);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000001", dial.getDataString());
	}

	@Test
	public void pullingDownLoadsOlderMessagesUntilNoneAreLeft() throws Exception {
		MainTest.chatLogin(loginAs("13800001002").info.login);
		// Twenty-five messages are stored before the screen opens so that only part of them fit
		// the first page.
		for (int i = 1; i <= 25; i++) {
			EMChatManager.getInstance().receiveFromPeer("saler_h2", "消息" + i);
		}
		// Reloads the stored conversations so the new screen reads all twenty-five messages from
		// them.
		EMChatManager.getInstance().loadAllConversations();
		ChatActivity chat = openChat("saler_h2");
		ListView list = messages(chat);
		// The first page shows 21 of the 25 messages, and the first pull must bring in the
		// remaining 4.
		assertEquals(21, list.getCount());

		pull(chat);
		waitUntil("all 25", () -> list.getCount() == 25);
		// Position 0 holds the oldest message, the first one received.
		assertEquals("消息1", ((TextMessageBody) ((EMMessage) list.getItemAtPosition(0)).getBody()).getMessage());
		pull(chat);
		// A pull with nothing older left only shows the toast, and the count stays at 25.
		waitUntil("no more", () -> "没有更多的消息了".equals(toast()));
		assertEquals(25, list.getCount());
	}

	/** Scrolls to the top and pulls the list down. */
	static void pull(ChatActivity chat) {
		// The list must be at the top before the refresh, and frame() lets that scroll take
		// effect.
		messages(chat).setSelection(0);
		frame();
		// startRefresh is invoked by reflection on the swipe layout to stand in for the drag
		// gesture.
		ReflectionHelpers.callInstanceMethod(chat.findViewById(R.id.chat_swipe_layout), "startRefresh");
		// Advances the paused main looper by one second so that delayed loading posts run.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
