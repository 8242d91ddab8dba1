/*
 * Process-wide application object that holds the current user's contact map, the chat user name
 * and logout. onCreate stores the instance for getInstance and installs CrashHandler as the
 * default uncaught exception handler. getContactList loads lazily from the local database and adds
 * the item_new_friends entry. logout clears that cache and the saved login once the chat server
 * confirms.
 */
package com.priviza.tourism.chatuidemo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.priviza.tourism.chatuidemo.db.UserDao;
import com.priviza.tourism.chatuidemo.domain.User;
import com.priviza.tourism.models.UserBean;
import com.testin.agent.crash.AgentConfig;
import com.testin.agent.crash.CrashHandler;

import java.util.Map;

/**
 * 应用: 当前用户的好友列表、聊天用户名、退出登录; 启动时注册崩溃收集
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	/** 好友列表, 含"关注申请"一项 item_new_friends */
	private Map<String, User> contactList;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, because other components reach the application through getInstance, for
		// example ChatEventListener.
		instance = this;
		// 崩溃收集
		AgentConfig.appContext = this;
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(this));
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * 好友列表: 登录时从聊天服务器载入; 没有时从本地数据库读
	 */
	public Map<String, User> getContactList() {
		// Loaded once; after logout or setContactList(null) the next call reloads from the
		// database and adds item_new_friends again.
		if (contactList == null) {
			contactList = new UserDao(this).getContactList();
			User newFriends = new User("item_new_friends");
			newFriends.setNick("关注申请");
			// This is the entry that the main screen's chat listener bumps on each contact invite.
			contactList.put("item_new_friends", newFriends);
		}
		return contactList;
	}

	/**
	 * A map set here is used as it is; item_new_friends is added only on the database path.
	 */
	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 聊天用户名, 即登录的手机号
	 */
	public String getUserName() {
		return getSharedPreferences("user_config", Context.MODE_PRIVATE).getString("phoneNum", "");
	}

	/**
	 * 退出登录: 退出聊天服务器, 清空好友列表和保存的用户, 然后回调
	 */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// Local state is cleared only on success; on error the user stays logged in
				// locally and the callback receives the error.
				contactList = null;
				UserBean.setCurrentUser(null);
				SharedPreferences.Editor editor = getSharedPreferences("user_config",
						Context.MODE_PRIVATE).edit();
				editor.remove("userId");
				editor.remove("phoneNum");
				// commit writes synchronously before callback.onSuccess, so the caller already
				// sees the keys removed.
				editor.commit();
				callback.onSuccess();
			}

			@Override
			public void onProgress(int progress, String status) {
				callback.onProgress(progress, status);
			}

			@Override
			public void onError(int code, String message) {
				callback.onError(code, message);
			}
		});
	}
}
