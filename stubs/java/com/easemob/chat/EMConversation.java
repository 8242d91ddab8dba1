// Stand-in for the Easemob chat SDK's com.easemob.chat.EMConversation: the messages the logged-in
// user exchanged with one other user, kept by the in-process chat service stand-in.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private int unreadMsgCount;

	EMConversation(String userName) {
		this.userName = userName;
	}

	void addMessage(EMMessage message, boolean unread) {
		synchronized (ChatStore.lock) {
			messages.add(message);
			if (unread) {
				unreadMsgCount++;
			}
		}
	}

	/** 对方的用户名 */
	public String getUserName() {
		return userName;
	}

	/** 全部消息, 按时间先后 */
	public List<EMMessage> getAllMessages() {
		synchronized (ChatStore.lock) {
			return new ArrayList<EMMessage>(messages);
		}
	}

	public EMMessage getLastMessage() {
		synchronized (ChatStore.lock) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getMsgCount() {
		synchronized (ChatStore.lock) {
			return messages.size();
		}
	}

	public int getUnreadMsgCount() {
		synchronized (ChatStore.lock) {
			return unreadMsgCount;
		}
	}

	public void resetUnreadMsgCount() {
		synchronized (ChatStore.lock) {
			unreadMsgCount = 0;
		}
	}
}
