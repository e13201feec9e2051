// Stand-in for the Easemob chat SDK's EMConversation: one peer's messages in the in-process chat store
// (EMChatManager). All messages stay in the store (the SDK's database); getAllMessages() is the part loaded
// into memory, a newest-last tail that loadMoreMsgFromDB extends backwards. Written from the app's callers.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	public enum EMConversationType { Chat }

	private final String userName;
	private final List<EMMessage> stored = new ArrayList<EMMessage>();
	private final List<EMMessage> loaded = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public synchronized void addMessage(EMMessage message) {
		stored.add(message);
		loaded.add(message);
	}

	/** The messages loaded into memory, oldest first (a live list). */
	public List<EMMessage> getAllMessages() {
		return loaded;
	}

	public synchronized EMMessage getMessage(int position) {
		return loaded.get(position);
	}

	/** Messages in the store, loaded or not. */
	public synchronized int getAllMsgCount() {
		return stored.size();
	}

	public synchronized EMMessage getLastMessage() {
		return stored.isEmpty() ? null : stored.get(stored.size() - 1);
	}

	/**
	 * Loads up to pageSize stored messages older than startMsgId (the newest ones when it is null) in front of
	 * the loaded ones and returns them, oldest first.
	 */
	public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
		int end = stored.size();
		for (int i = 0; startMsgId != null && i < stored.size(); i++) {
			if (stored.get(i).getMsgId().equals(startMsgId)) {
				end = i;
			}
		}
		List<EMMessage> page = new ArrayList<EMMessage>(stored.subList(Math.max(0, end - pageSize), end));
		loaded.addAll(0, page);
		return page;
	}

	/** Keeps only the newest message in memory, as after a fresh sign-in. */
	synchronized void unloadAllButLast() {
		loaded.clear();
		if (!stored.isEmpty()) {
			loaded.add(stored.get(stored.size() - 1));
		}
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : stored) {
			if (message.isUnread()) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : stored) {
			message.setUnread(false);
		}
	}
}
