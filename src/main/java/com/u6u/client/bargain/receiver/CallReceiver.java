/*
 * Handles incoming-call broadcasts only while the chat SDK helper reports a logged-in user. It
 * reads the caller and call-type extras and then logs that a call arrived.
 */
package com.u6u.client.bargain.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.u6u.client.bargain.BargainHXSDKHelper;

/**
 * 来电广播接收者
 * 
 */
public class CallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!BargainHXSDKHelper.getInstance().isLogined()) {
			return;
		}
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		if ("video".equals(type)) { // 视频通话
		} else { // 语音通话
		}
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}
