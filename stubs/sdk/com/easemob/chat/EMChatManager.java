// Stand-in for the Easemob chat SDK's EMChatManager: an in-process chat store (no chat server is rebuilt).
// Sign-in succeeds for any non-empty user; each user has conversations per peer; sending marks a message sent.
// Stand-in-only calls for tests and testers: receiveFromPeer(peer, text) delivers a peer's text message,
// simulateConflict() reports that the account signed in on another device. Written from the app's callers.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	/** onDisconnected's code for an account that signed in on another device. */
	private static final int CONNECTION_CONFLICT = -1014;
	private static final EMChatManager instance = new EMChatManager();

	private final Map<String, Map<String, EMConversation>> store = new ConcurrentHashMap<String, Map<String, EMConversation>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> eventListeners = new ConcurrentHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * The password is ignored, and onSuccess runs at once on the caller's thread. The real Easemob
	 * login checks the credentials with its server and answers asynchronously.
	 */
	public void login(String userName, String password, EMCallBack callback) {
		if (userName == null || userName.length() == 0) {
			callback.onError(-1, "user name is empty");
			return;
		}
		currentUser = userName;
		callback.onSuccess();
		for (EMConnectionListener listener : connectionListeners) {
			listener.onConnected();
		}
	}

	public void logout(EMCallBack callback) {
		currentUser = null;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** The signed-in user's conversations by peer (a live map). */
	public Map<String, EMConversation> getAllConversations() {
		String user = currentUser != null ? currentUser : "";
		Map<String, EMConversation> conversations = store.get(user);
		if (conversations == null) {
			conversations = new ConcurrentHashMap<String, EMConversation>();
			store.put(user, conversations);
		}
		return conversations;
	}

	/** Loads the conversations with only their newest message in memory. */
	public void loadAllConversations() {
		for (EMConversation conversation : getAllConversations().values()) {
			conversation.unloadAllButLast();
		}
	}

	public synchronized EMConversation getConversation(String peer) {
		EMConversation conversation = getAllConversations().get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			getAllConversations().put(peer, conversation);
		}
		return conversation;
	}

	/**
	 * The type is ignored in this stub, while Easemob's getConversationByType uses it to make a
	 * single, group or room conversation.
	 */
	public EMConversation getConversationByType(String peer, EMConversation.EMConversationType type) {
		return getConversation(peer);
	}

	public boolean deleteConversation(String peer) {
		return getAllConversations().remove(peer) != null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** Sends at once: the message becomes SUCCESS and the callback hears so on the caller's thread. */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		message.status = EMMessage.Status.SUCCESS;
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		eventListeners.put(listener, Arrays.asList(events));
	}

	public void unregisterEventListener(EMEventListener listener) {
		eventListeners.remove(listener);
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/**
	 * Stand-in only: the peer sends the signed-in user a text message. It is stored unread and the listeners
	 * of EventNewMessage hear of it on the caller's thread.
	 */
	public EMMessage receiveFromPeer(String peer, String text) {
		EMMessage message = new EMMessage(EMMessage.Direct.RECEIVE, peer, currentUser);
		message.status = EMMessage.Status.SUCCESS;
		message.addBody(new TextMessageBody(text));
		message.setUnread(true);
		getConversation(peer).addMessage(message);
		for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : eventListeners.entrySet()) {
			if (entry.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
				entry.getKey().onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
			}
		}
		return message;
	}

	/** Stand-in only: the chat server drops this client because the account signed in on another device. */
	public void simulateConflict() {
		for (EMConnectionListener listener : connectionListeners) {
			listener.onDisconnected(CONNECTION_CONFLICT);
		}
	}
}
