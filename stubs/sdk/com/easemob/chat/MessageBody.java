// Stand-in for the Easemob chat SDK's message body base class; written from the app's callers.
package com.easemob.chat;

public abstract class MessageBody {
}
