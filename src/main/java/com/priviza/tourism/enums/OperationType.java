/*
 * Lists refresh events, each carrying a fixed string that getValue returns.
 */
package com.priviza.tourism.enums;

/**
 * 通过EventBus发送的刷新通知
 */
public enum OperationType {
	/** 收到关注申请, 刷新好友列表的未读数 */
	RefreshInform("refresh_inform"),
	/** 收到新消息, 刷新聊天记录 */
	RefreshChatHis("refresh_chat_his");

	private String value;

	private OperationType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
