// Part of the stand-in for the Easemob chat SDK (com.easemob.chat): the in-process chat service
// itself. It keeps the users, contacts, black lists, invitations and messages in static memory, so
// every user who logs in inside this process shares them (one logs in and invites or writes, logs
// out, the other logs in and is told).
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class ChatStore {
	static final Object lock = new Object();

	/** 当前登录的用户, 未登录为null */
	static String currentUser;
	/** 用户名 -> 最近一次登录的密码 */
	static final Map<String, String> users = new HashMap<String, String>();
	/** 用户名 -> 好友 */
	static final Map<String, TreeSet<String>> contacts = new HashMap<String, TreeSet<String>>();
	/** 用户名 -> 黑名单 */
	static final Map<String, List<String>> blackLists = new HashMap<String, List<String>>();
	/** 未处理的好友申请 */
	static final List<Invitation> invitations = new ArrayList<Invitation>();
	/** 用户名 -> (对方 -> 会话) */
	static final Map<String, Map<String, EMConversation>> conversations = new HashMap<String, Map<String, EMConversation>>();
	/** 还没通知到收信人的消息 */
	static final List<EMMessage> undelivered = new ArrayList<EMMessage>();
	static final List<EMEventListener> listeners = new ArrayList<EMEventListener>();

	static class Invitation {
		String from;
		String to;
		String reason;
		boolean delivered;
	}

	private ChatStore() {
	}

	static String requireUser() throws EaseMobException {
		if (currentUser == null) {
			throw new EaseMobException("未登录聊天服务器");
		}
		return currentUser;
	}

	static TreeSet<String> contactsOf(String user) {
		TreeSet<String> set = contacts.get(user);
		if (set == null) {
			set = new TreeSet<String>();
			contacts.put(user, set);
		}
		return set;
	}

	static EMConversation conversation(String owner, String peer) {
		Map<String, EMConversation> map = conversations.get(owner);
		if (map == null) {
			map = new LinkedHashMap<String, EMConversation>();
			conversations.put(owner, map);
		}
		EMConversation conversation = map.get(peer);
		if (conversation == null) {
			conversation = new EMConversation(peer);
			map.put(peer, conversation);
		}
		return conversation;
	}

	/**
	 * 把发给当前用户、还没通知过的申请和消息交给监听者. 监听者在锁外、调用者的线程里被调用.
	 */
	static void deliver() {
		List<Invitation> invites = new ArrayList<Invitation>();
		List<EMMessage> messages = new ArrayList<EMMessage>();
		List<EMEventListener> targets;
		synchronized (lock) {
			if (currentUser == null || listeners.isEmpty()) {
				return;
			}
			for (Invitation invitation : invitations) {
				if (!invitation.delivered && currentUser.equals(invitation.to)) {
					invitation.delivered = true;
					invites.add(invitation);
				}
			}
			Iterator<EMMessage> iterator = undelivered.iterator();
			while (iterator.hasNext()) {
				EMMessage message = iterator.next();
				if (currentUser.equals(message.getTo())) {
					iterator.remove();
					messages.add(message);
				}
			}
			targets = new ArrayList<EMEventListener>(listeners);
		}
		for (EMEventListener listener : targets) {
			for (Invitation invitation : invites) {
				listener.onContactInvited(invitation.from, invitation.reason);
			}
			for (EMMessage message : messages) {
				listener.onNewMessage(message);
			}
		}
	}
}
