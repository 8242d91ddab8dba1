/*
 * Holds one received follow request as InviteMessgeDao reads and writes it: the row id, the
 * sender's username, the reason text, a time used for newest-first ordering, and a status.
 */
package com.priviza.tourism.chatuidemo.domain;

/**
 * 收到的一条关注申请
 */
public class InviteMessage {
	private int id;
	private String from;
	private String reason;
	private long time;
	/**
	 * Null until set. InviteMessgeDao.saveMessage calls ordinal() on it, so it must be set before
	 * the message is saved.
	 */
	private InviteMesageStatus status;

	/** 申请的状态: 待处理、已同意 */
	public enum InviteMesageStatus {
		/**
		 * Stored by ordinal, so new constants have to go at the end.
		 */
		BEINVITEED, AGREED
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}
}
