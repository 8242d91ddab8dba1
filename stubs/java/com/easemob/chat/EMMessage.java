// Stand-in for the Easemob chat SDK's com.easemob.chat.EMMessage: one text message of the
// in-process chat service stand-in.
package com.easemob.chat;

public class EMMessage {
	String from;
	String to;
	private String text;
	long msgTime;

	private EMMessage(String text, String to) {
		this.text = text;
		this.to = to;
	}

	/** 创建一条发给to的文字消息, 发送人和时间在发送时填上 */
	public static EMMessage createTxtSendMessage(String text, String to) {
		return new EMMessage(text, to);
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return msgTime;
	}
}
