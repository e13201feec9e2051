/*
 * Tests the conversation list: only chats that have messages are shown, newest first, each row
 * with its unread count, peer name and last message. Messages are received from three peers, one
 * of whom has only an empty conversation. The test then checks the listed text order, opens a chat
 * and deletes one through the long-press menu.
 */
package com.u6u.client.bargain;

import static com.u6u.client.bargain.MainTest.frame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.easemob.chat.EMChatManager;
import com.u6u.client.bargain.activity.ChatActivity;
import com.u6u.client.bargain.activity.ConversationActivity;
import com.u6u.client.bargain.domain.UserInfo;

/** ConversationActivity: the chats with messages, newest first; open one, delete one. */
public class ConversationTest extends AppTestCase {

	@Test
	public void listsChatsNewestFirstOpensOneAndDeletesOne() throws Exception {
		MainTest.chatLogin(loginAs("13800000901").info.login);
		EMChatManager chat = EMChatManager.getInstance();
		// An empty conversation is created for a third peer; it must not be listed, because it has
		// no messages.
		chat.getConversation("saler_h3");
		chat.receiveFromPeer("saler_h1", "早上好");
		// The pause gives the next peer's messages a later time, so the newest-first order is
		// certain.
		Thread.sleep(5);
		chat.receiveFromPeer("saler_h2", "有房");
		chat.receiveFromPeer("saler_h2", "今晚有特价");

		ConversationActivity screen = open(ConversationActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.conversation_list_view);
		waitUntil("the peers' names", () -> frame() && texts(list).contains("王敏"));
		String shown = texts(list);
		// (?s) lets .* span lines. Each row reads unread count, peer name, then last message, and
		// the peer with two new messages comes first.
		assertTrue(shown, shown.matches("(?s)2\n.*李强\n今晚有特价\n1\n.*王敏\n早上好\n"));
		assertFalse(shown.contains("赵丽"));

		// Row 1 is the older chat, and its intent must carry the peer's user record, phone
		// included.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent open = nextStarted(screen);
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("saler_h1", open.getStringExtra("userId"));
		assertEquals("13900000001", ((UserInfo) open.getSerializableExtra("userInfo")).tel);

		list.getChildAt(0).performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		ListView items = ((android.app.AlertDialog) menu).getListView();
		// The first menu item deletes the chat, removing both the row and the stored conversation.
		items.performItemClick(items.getChildAt(0), 0, 0);
		waitUntil("the deleted chat gone", () -> frame() && !texts(list).contains("李强"));
		assertFalse(chat.getAllConversations().containsKey("saler_h2"));
		assertTrue(texts(list).contains("王敏"));
	}
}
