// Stand-in for the Easemob chat SDK's com.easemob.chat.EMChatManager: login and logout, text
// messages and conversations, accepting friend requests, file download and the event listener of
// an in-process chat service (see ChatStore) that replaces the Easemob server.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMError;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs against the static memory of ChatStore instead of the Easemob server. Every method except
 * downloadFile works and calls back on the caller's thread, and so do the listeners it notifies,
 * unlike the real SDK, whose network calls report back from its own threads. login checks no
 * password: any non-empty one succeeds and becomes the stored one, where the real server rejects a
 * wrong password.
 */
public class EMChatManager {
	private static EMChatManager instance = new EMChatManager();
	private EMChatOptions chatOptions = new EMChatOptions();

	private EMChatManager() {
	}

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	/**
	 * 登录聊天服务器. 账号由应用服务器校验, 这里第一次登录即开户, 之后记下最近的密码.
	 */
	public void login(String username, String password, EMCallBack callBack) {
		if (username == null || username.length() == 0 || password == null
				|| password.length() == 0) {
			callBack.onError(EMError.INVALID_USER_NAME_OR_PASSWORD, "用户名或密码为空");
			return;
		}
		synchronized (ChatStore.lock) {
			ChatStore.users.put(username, password);
			ChatStore.currentUser = username;
		}
		callBack.onSuccess();
	}

	public void logout(EMCallBack callBack) {
		synchronized (ChatStore.lock) {
			ChatStore.currentUser = null;
		}
		callBack.onSuccess();
	}

	/**
	 * 发送消息: 记入双方的会话, 对方的会话未读数加一, 对方在线时通知它的监听者.
	 */
	public void sendMessage(EMMessage message, EMCallBack callBack) {
		synchronized (ChatStore.lock) {
			if (ChatStore.currentUser == null) {
				callBack.onError(EMError.USER_NOT_LOGIN, "未登录聊天服务器");
				return;
			}
			message.from = ChatStore.currentUser;
			message.msgTime = System.currentTimeMillis();
			ChatStore.conversation(message.from, message.to).addMessage(message, false);
			ChatStore.conversation(message.to, message.from).addMessage(message, true);
			ChatStore.undelivered.add(message);
		}
		callBack.onSuccess();
		ChatStore.deliver();
	}

	/** 当前用户和username的会话 */
	public EMConversation getConversation(String username) {
		synchronized (ChatStore.lock) {
			return ChatStore.conversation(ChatStore.currentUser, username);
		}
	}

	/** 当前用户的全部会话: 对方用户名 -> 会话 */
	public Map<String, EMConversation> getAllConversations() {
		synchronized (ChatStore.lock) {
			Map<String, EMConversation> map = ChatStore.conversations.get(ChatStore.currentUser);
			if (map == null) {
				return new LinkedHashMap<String, EMConversation>();
			}
			return new LinkedHashMap<String, EMConversation>(map);
		}
	}

	/**
	 * 同意username的好友申请: 双方互为好友, 申请删除.
	 */
	public void acceptInvitation(String username) throws EaseMobException {
		synchronized (ChatStore.lock) {
			String me = ChatStore.requireUser();
			ChatStore.Invitation found = null;
			for (ChatStore.Invitation invitation : ChatStore.invitations) {
				if (invitation.from.equals(username) && invitation.to.equals(me)) {
					found = invitation;
				}
			}
			if (found == null) {
				throw new EaseMobException("没有" + username + "的好友申请");
			}
			ChatStore.invitations.remove(found);
			ChatStore.contactsOf(me).add(username);
			ChatStore.contactsOf(username).add(me);
		}
	}

	public void registerEventListener(EMEventListener listener) {
		synchronized (ChatStore.lock) {
			ChatStore.listeners.add(listener);
		}
		ChatStore.deliver();
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (ChatStore.lock) {
			ChatStore.listeners.remove(listener);
		}
	}

	/**
	 * 在后台线程里把remoteUrl(http/https地址, file://地址或本地路径)的文件存到localUrl, headers
	 * 作为请求头. 进度、成功和失败都在该后台线程里回调.
	 */
	public void downloadFile(final String remoteUrl, final String localUrl,
			final Map<String, String> headers, final EMCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File target = new File(localUrl);
					InputStream in;
					long total;
					HttpURLConnection conn = null;
					if (remoteUrl.startsWith("http://") || remoteUrl.startsWith("https://")) {
						conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
						conn.setConnectTimeout(30000);
						conn.setReadTimeout(30000);
						if (headers != null) {
							for (Map.Entry<String, String> header : headers.entrySet()) {
								conn.setRequestProperty(header.getKey(), header.getValue());
							}
						}
						int code = conn.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							conn.disconnect();
							callBack.onError(EMError.FILE_DOWNLOAD_FAILED, "HTTP " + code);
							return;
						}
						total = conn.getContentLength();
						in = conn.getInputStream();
					} else {
						File source = new File(remoteUrl.startsWith("file://")
								? remoteUrl.substring("file://".length()) : remoteUrl);
						if (source.getCanonicalPath().equals(target.getCanonicalPath())) {
							// 文件已在本地
							if (!source.isFile()) {
								callBack.onError(EMError.FILE_DOWNLOAD_FAILED, "文件不存在: " + remoteUrl);
								return;
							}
							callBack.onProgress(100, "");
							callBack.onSuccess();
							return;
						}
						total = source.length();
						in = new FileInputStream(source);
					}
					OutputStream out = null;
					try {
						File parent = target.getParentFile();
						if (parent != null) {
							parent.mkdirs();
						}
						out = new FileOutputStream(target);
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastProgress = -1;
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
							done += len;
							if (total > 0) {
								int progress = (int) (done * 100 / total);
								if (progress != lastProgress) {
									lastProgress = progress;
									callBack.onProgress(progress, "");
								}
							}
						}
					} finally {
						if (out != null) {
							out.close();
						}
						in.close();
						if (conn != null) {
							conn.disconnect();
						}
					}
					callBack.onSuccess();
				} catch (Exception e) {
					callBack.onError(EMError.FILE_DOWNLOAD_FAILED, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
}
