/*
 * Forwards incoming push payloads to the rest of the app as a broadcast. A shown notification and
 * a pass-through text message both hand their custom content string to getQuoteDetail. That method
 * parses the string as JSON into a QuotePushInfo and broadcasts it with action
 * com.u6u.pzww.UPDATE_QUOTE_ACTION. The registration, tag and click callbacks have empty bodies,
 * so those events are ignored.
 */
package com.u6u.client.bargain.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.u6u.client.bargain.domain.QuotePushInfo;
import com.u6u.client.bargain.utils.LogUtils;

public class BargainPushReceiver extends XGPushBaseReceiver{
	
	private static final String TAG = BargainPushReceiver.class.getSimpleName();

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		
	}

	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
		// Returns before logging or broadcasting when either argument is null, because
		// sendBroadcast needs the context.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		
		LogUtils.debug(TAG, "onNotifactionShowedResult====>title:" + notifiShowedRlt.getTitle() + "，content:" + notifiShowedRlt.getContent() + "，customContent" + notifiShowedRlt.getCustomContent());
		getQuoteDetail(context,notifiShowedRlt.getCustomContent());
	}

	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerMessage) {
		
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Only the custom content is forwarded here, not the message title or body.
		if (context == null || message == null) {
			return;
		}
		
		LogUtils.debug(TAG, "onTextMessage====>" + message.getCustomContent());
		getQuoteDetail(context,message.getCustomContent());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		
	}

	/**
	 * 返回报价信息，并广播
	 * 
	 * @param context 上下文
	 * @param content 报价信息
	 */
	private void getQuoteDetail(Context context,String content) {
		LogUtils.debug(TAG, "收到消息:"+content);
		// A null or empty payload sends no broadcast. A malformed payload makes fromJson throw,
		// and nothing in this method catches it.
		if(content == null || content.length() == 0){
			return;
		}
		
		QuotePushInfo pushInfo = new Gson().fromJson(content, QuotePushInfo.class);
		Intent intent = new Intent("com.u6u.pzww.UPDATE_QUOTE_ACTION");
		Bundle bundle = new Bundle();
		// Listeners read this object with getSerializable("pushInfo").
		bundle.putSerializable("pushInfo", pushInfo);
		intent.putExtras(bundle);
		context.sendBroadcast(intent);
	}
}
