// Stand-in for the Easemob chat SDK's EMConnectionListener; written from the app's callers.
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	/** error -1014: the account signed in on another device (see EMChatManager.simulateConflict). */
	void onDisconnected(int error);
}
