// Stand-in for the Easemob chat SDK's com.easemob.chat.EMContactManager: friend requests, friend
// deletion, the friend list and the black list of the in-process chat service (see ChatStore).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * Works only on ChatStore's shared memory, with no server behind it. Nothing here ever fills a
 * black list, so getBlackListUsernames always gives an empty list.
 */
public class EMContactManager {
	private static EMContactManager instance = new EMContactManager();

	private EMContactManager() {
	}

	public static EMContactManager getInstance() {
		return instance;
	}

	/**
	 * 当前用户向toAddUsername发好友申请, reason随申请送达. 同一人的旧申请被新申请替换.
	 */
	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		synchronized (ChatStore.lock) {
			String me = ChatStore.requireUser();
			for (int i = ChatStore.invitations.size() - 1; i >= 0; i--) {
				ChatStore.Invitation old = ChatStore.invitations.get(i);
				if (old.from.equals(me) && old.to.equals(toAddUsername)) {
					ChatStore.invitations.remove(i);
				}
			}
			ChatStore.Invitation invitation = new ChatStore.Invitation();
			invitation.from = me;
			invitation.to = toAddUsername;
			invitation.reason = reason;
			ChatStore.invitations.add(invitation);
		}
		ChatStore.deliver();
	}

	/** 删除好友, 双方都不再是好友 */
	public void deleteContact(String username) throws EaseMobException {
		synchronized (ChatStore.lock) {
			String me = ChatStore.requireUser();
			ChatStore.contactsOf(me).remove(username);
			ChatStore.contactsOf(username).remove(me);
		}
	}

	/** 当前用户的好友用户名 */
	public List<String> getContactUserNames() throws EaseMobException {
		synchronized (ChatStore.lock) {
			return new ArrayList<String>(ChatStore.contactsOf(ChatStore.requireUser()));
		}
	}

	/** 当前用户的黑名单 */
	public List<String> getBlackListUsernames() {
		synchronized (ChatStore.lock) {
			List<String> list = ChatStore.blackLists.get(ChatStore.currentUser);
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}
}
