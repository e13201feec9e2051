// Stand-in for the Tencent XG push SDK's XGPushRegisterResult; the app's callers read none of its members.
package com.tencent.android.tpush;

public class XGPushRegisterResult {
}
