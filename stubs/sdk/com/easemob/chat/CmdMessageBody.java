// Stand-in for the Easemob chat SDK's CmdMessageBody (a command, never shown); written from the app's callers.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public final String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}
}
