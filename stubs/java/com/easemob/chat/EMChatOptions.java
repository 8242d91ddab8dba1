// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatOptions: the chat options of the
// in-process chat service stand-in.
package com.easemob.chat;

public class EMChatOptions {
	private boolean useRoster;

	/** 是否使用好友体系 */
	public void setUseRoster(boolean useRoster) {
		this.useRoster = useRoster;
	}
}
