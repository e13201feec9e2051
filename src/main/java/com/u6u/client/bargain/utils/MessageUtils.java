/*
 * Builds Easemob chat messages and sends them one-to-one through EMChatManager. Plain text goes
 * out as a TXT body. Bargain, grab and room-type data go out as TXT messages whose payload lies in
 * attributes, and the leave notice goes out as a CMD message. Except for the leave notice, each
 * message is first added to the receiver's conversation taken from EMChatManager and only then
 * sent. Bargain and grab sends fan out to every listed receiver and report results only to the
 * log, while the other methods pass the caller's EMCallBack to sendMessage.
 */
package com.u6u.client.bargain.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.u6u.client.bargain.domain.BargainInfo;
import com.u6u.client.bargain.domain.GrabInfo;
import com.u6u.client.bargain.domain.HourseInfo;

import java.util.List;

/**
 * Every custom message sent here has an empty body: a TXT message, or a CMD message for the leave
 * notice. The "type" attribute, set to a CustomeMessageType key, marks which kind it is, and the
 * other attributes carry its data.
 */
public class MessageUtils {
	/**
	 * Log tag for the built-in callbacks of the bargain and grab sends.
	 */
	private static final String TAG = MessageUtils.class.getSimpleName();
	/**
	 * 发送文本消息
	 * @param receiver 接收人
	 * @param text 文本内容
	 * @param sendCallBack 发送消息回调
	 */
	public static void sendTextMessage(final String receiver, String text, EMCallBack sendCallBack) {
		// The conversation is looked up by the receiver's id, and the message is stored in it
		// before sendMessage runs; the send outcome reaches the caller only through sendCallBack.
		EMConversation conversation = EMChatManager.getInstance().getConversation(receiver);
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(ChatType.Chat);
		TextMessageBody txtBody = new TextMessageBody(text);
		message.addBody(txtBody);
		message.setReceipt(receiver);
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, sendCallBack);
	}
	
	/**
	 * 发送讨价消息
	 * @param info 讨价信息对象
	 */
	public static void sendBargainMessage(BargainInfo info) {
		// Each receiver gets a separate message: three receivers give three messages with
		// identical attributes, and an empty receivers list sends nothing.
		for(String receiver : info.receivers) {
			EMConversation conversation = EMChatManager.getInstance().getConversation(receiver);
			EMMessage message = EMMessage.createSendMessage(Type.TXT);
			message.setChatType(ChatType.Chat);
			TextMessageBody txtBody = new TextMessageBody("");
			message.addBody(txtBody);
			message.setAttribute("type", CustomeMessageType.bargain.key);
			message.setAttribute("hotelId", info.hotelId);
			message.setAttribute("houseId", info.hourseId);
			message.setAttribute("houseName", info.hourseName);
			message.setAttribute("area", info.area);
			message.setAttribute("bed", info.bed);
			message.setAttribute("checkTime", info.checkTime);
			message.setAttribute("leaveTime", info.leaveTime);
			message.setAttribute("num", info.num);
			message.setAttribute("price", info.price);
			message.setAttribute("money", info.money);
			
			message.setReceipt(receiver);
			
			conversation.addMessage(message);
			// This callback only logs, so a failed send is not reported back to whoever called
			// sendBargainMessage.
			EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
				@Override
				public void onSuccess() {
					LogUtils.debug(TAG, "发送成功");
				}
				@Override
				public void onProgress(int progress, String status) {
					LogUtils.debug(TAG, "progress=" + progress + ", status=" + status);
				}
				@Override
				public void onError(int code, String message) {
					LogUtils.error(TAG, "code=" + code + ", message=" + message);
				}
			});
		}
	}
	
	/**
	 * 发送抢单消息
	 * @param grabInfoList 抢单信息对象列表
	 */
	public static void sendGrabMessage(List<GrabInfo> grabInfoList) {
		// The message count is the sum of all entries' receivers: entries with 3 and 2 receivers
		// send 5. Unlike bargain messages, these carry no house id, name, area or bed.
		for(GrabInfo grabInfo : grabInfoList) {
			for(String receiver : grabInfo.receivers) {
				EMConversation conversation = EMChatManager.getInstance().getConversation(receiver);
				EMMessage message = EMMessage.createSendMessage(Type.TXT);
				message.setChatType(ChatType.Chat);
				TextMessageBody txtBody = new TextMessageBody("");
				message.addBody(txtBody);
				message.setAttribute("type", CustomeMessageType.grab.key);
				message.setAttribute("hotelId", grabInfo.hotelId);
				message.setAttribute("checkTime", grabInfo.checkTime);
				message.setAttribute("leaveTime", grabInfo.leaveTime);
				message.setAttribute("num", grabInfo.num);
				message.setAttribute("price", grabInfo.price);
				message.setAttribute("money", grabInfo.money);
				
				message.setReceipt(receiver);
				
				conversation.addMessage(message);
				// As in sendBargainMessage, the outcome is only logged.
				EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
					@Override
					public void onSuccess() {
						LogUtils.debug(TAG, "发送成功");
					}
					@Override
					public void onProgress(int progress, String status) {
						LogUtils.debug(TAG, "progress=" + progress + ", status=" + status);
					}
					@Override
					public void onError(int code, String message) {
						LogUtils.error(TAG, "code=" + code + ", message=" + message);
					}
				});
			}
		}
	}
	
	/**
	 * 发送房型消息
	 * @param info 房型信息对象
	 * @param sendCallBack 发送消息回调对象
	 */
	public static void sendHourseMessage(HourseInfo info, EMCallBack sendCallBack) {
		EMConversation conversation = EMChatManager.getInstance().getConversation(info.receiver);
		EMMessage message = EMMessage.createSendMessage(Type.TXT);
		message.setChatType(ChatType.Chat);
		TextMessageBody txtBody = new TextMessageBody("");
		message.addBody(txtBody);
		message.setAttribute("type", CustomeMessageType.hourse.key);
		message.setAttribute("hotelId", info.hotelId);
		message.setAttribute("houseId", info.houseId);
		message.setAttribute("houseName", info.name);
		message.setAttribute("area", info.area);
		message.setAttribute("bed", info.bed);
		message.setAttribute("floor", info.floor);
		message.setAttribute("persion", info.persion);
		message.setAttribute("content", info.content);
		message.setAttribute("price", info.price);
		// imgs is turned into one JSON string with Gson; when it is null the attribute is left out
		// entirely, so a reader finds no imgs key rather than an empty list.
		if(info.imgs != null)
			message.setAttribute("imgs", new Gson().toJson(info.imgs));
		
		message.setReceipt(info.receiver);
		
		conversation.addMessage(message);
		EMChatManager.getInstance().sendMessage(message, sendCallBack);
	}
	
	/**
	 * 发送离开消息
	 * @param receiver 接收人
	 * @param sendCallBack 发送消息回调对象
	 */
	public static void sendLeaveMessage(String receiver, EMCallBack sendCallBack) {
		// The leave notice is a CMD message with an empty command and is not added to a local
		// conversation; only its type attribute tells the receiver what it means.
		EMMessage message = EMMessage.createSendMessage(Type.CMD);
		message.setChatType(ChatType.Chat);
		CmdMessageBody cmdBody = new CmdMessageBody("");
		message.setReceipt(receiver);
		message.setAttribute("type", CustomeMessageType.leave.key);
		message.addBody(cmdBody);
		EMChatManager.getInstance().sendMessage(message, sendCallBack);
	}
}
