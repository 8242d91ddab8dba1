/*
 * Represents one contact by chat username, with an optional nickname and an unread count. toString
 * gives the username.
 */
package com.priviza.tourism.chatuidemo.domain;

/**
 * 好友列表里的一项: 聊天用户名(手机号)、昵称和未读数
 */
public class User {
	private String username;
	private String nick;
	/**
	 * Kept only in memory; UserDao does not store it.
	 */
	private int unreadMsgCount;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	/** 没有昵称时显示用户名 */
	public String getNick() {
		return nick == null ? username : nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void setUnreadMsgCount(int unreadMsgCount) {
		this.unreadMsgCount = unreadMsgCount;
	}

	@Override
	public String toString() {
		return username;
	}
}
