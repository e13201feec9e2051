// Stand-in for the Easemob chat SDK's EMMessage, a message of the in-process chat store (EMChatManager);
// written from the app's callers.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {
	public enum Type { TXT, CMD }

	public enum ChatType { Chat }

	public enum Direct { SEND, RECEIVE }

	public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

	public Direct direct;
	public Status status;

	private final String msgId = UUID.randomUUID().toString();
	private final long msgTime = System.currentTimeMillis();
	private final String from;
	private String to;
	private MessageBody body;
	private boolean unread;
	private final Map<String, Object> attributes = new HashMap<String, Object>();

	EMMessage(Direct direct, String from, String to) {
		this.direct = direct;
		this.from = from;
		this.to = to;
	}

	/**
	 * A message of the signed-in user, status CREATE until EMChatManager.sendMessage. The type is not kept: the
	 * app only shows TXT messages (its CMD messages are sent, never stored).
	 */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(Direct.SEND, EMChatManager.getInstance().getCurrentUser(), null);
		message.status = Status.CREATE;
		return message;
	}

	/** The stand-in has one-to-one chats only. */
	public void setChatType(ChatType chatType) {
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setReceipt(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value != null ? String.valueOf(value) : defaultValue;
	}
}
