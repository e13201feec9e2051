// Stand-in for the Easemob chat SDK's EMEventListener; written from the app's callers.
package com.easemob;

public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
