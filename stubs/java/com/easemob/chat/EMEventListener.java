// Stand-in for the Easemob chat SDK's event listener: what the in-process chat service stand-in
// tells the logged-in user about (a friend request, a new message). Registered with
// EMChatManager.registerEventListener; what arrived while the user was away is told on registration.
package com.easemob.chat;

public interface EMEventListener {
	/** 收到好友申请, reason为申请人附带的文字 */
	void onContactInvited(String username, String reason);

	/** 收到新消息 */
	void onNewMessage(EMMessage message);
}
