/*
 * Stores the current user's contacts in the uers table, one row per (owner, username). Owner is
 * read from DemoApplication on every call, so data for different accounts stays apart. Writes use
 * replace, which relies on the composite primary key to overwrite an existing contact.
 * saveContactList replaces the owner's whole list in one transaction, and getContactList returns
 * that list keyed by username.
 */
package com.priviza.tourism.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.domain.User;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 当前登录用户的好友
 */
public class UserDao {
	public static final String TABLE_NAME = "uers";
	public static final String COLUMN_NAME_OWNER = "owner";
	public static final String COLUMN_NAME_ID = "username";
	public static final String COLUMN_NAME_NICK = "nick";

	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 当前用户 */
	private String owner() {
		// Looked up on each call, so rows follow whoever is logged in at that moment.
		return DemoApplication.getInstance().getUserName();
	}

	/**
	 * 保存好友列表(替换原有的)
	 */
	public void saveContactList(List<User> contactList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The delete and the inserts run in one transaction. If any step throws, endTransaction
		// runs without setTransactionSuccessful, the change is rolled back and the old list stays.
		// An empty list leaves the owner with no contacts.
		db.beginTransaction();
		try {
			// Only this owner's rows are removed; other accounts keep their contacts.
			db.delete(TABLE_NAME, COLUMN_NAME_OWNER + " = ?", new String[] { owner() });
			for (User user : contactList) {
				db.replace(TABLE_NAME, null, values(user));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存一个好友
	 */
	public void saveContact(User user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.replace(TABLE_NAME, null, values(user));
	}

	private ContentValues values(User user) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_OWNER, owner());
		values.put(COLUMN_NAME_ID, user.getUsername());
		// getNick falls back to the username, so a contact without a nickname is stored with its
		// username as nick.
		values.put(COLUMN_NAME_NICK, user.getNick());
		return values;
	}

	/**
	 * 获取好友列表: 用户名 -> User
	 */
	public Map<String, User> getContactList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor = db.rawQuery("select " + COLUMN_NAME_ID + ", " + COLUMN_NAME_NICK
				+ " from " + TABLE_NAME + " where " + COLUMN_NAME_OWNER + " = ?",
				new String[] { owner() });
		while (cursor.moveToNext()) {
			User user = new User(cursor.getString(0));
			user.setNick(cursor.getString(1));
			// Keyed by username. The primary key allows only one row per username for an owner.
			users.put(user.getUsername(), user);
		}
		cursor.close();
		return users;
	}

	/**
	 * 删除一个好友
	 */
	public void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_NAME_OWNER + " = ? and " + COLUMN_NAME_ID + " = ?",
				new String[] { owner(), username });
	}
}
