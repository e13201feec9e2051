// Stand-in for the Tencent XG push SDK's XGPushClickedResult (a push the user opened); it carries the same
// title, content and custom content as a text message. Written from the app's callers.
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushTextMessage {
	public XGPushClickedResult(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
