// Stand-in for the Tencent XG push SDK's XGPushShowedResult (a shown notification); it carries the same
// title, content and custom content as a text message. Written from the app's callers.
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {
	public XGPushShowedResult(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
