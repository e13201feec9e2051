// Stand-in for the Easemob chat SDK's EMChat entry point; written from the app's callers.
package com.easemob.chat;

public class EMChat {
	private static final EMChat instance = new EMChat();

	public static EMChat getInstance() {
		return instance;
	}

	/** The app is ready for events. The stand-in's chat store delivers its events from the start. */
	public void setAppInited() {
	}
}
