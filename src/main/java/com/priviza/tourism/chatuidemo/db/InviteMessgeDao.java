/*
 * Stores follow requests in the new_friends_msgs table, scoped to the current user. Every insert
 * sets owner, and every read, update and delete filters on it. Updates and deletes are keyed by
 * sender, and saveMessage keeps one row per sender by deleting before it inserts. Status is stored
 * as the enum ordinal and read back through values(), so the order of the InviteMesageStatus
 * constants is part of the stored format.
 */
package com.priviza.tourism.chatuidemo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.priviza.tourism.chatuidemo.DemoApplication;
import com.priviza.tourism.chatuidemo.domain.InviteMessage;
import com.priviza.tourism.chatuidemo.domain.InviteMessage.InviteMesageStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户收到的关注申请
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_ID = "id";
	public static final String COLUMN_NAME_OWNER = "owner";
	public static final String COLUMN_NAME_FROM = "username";
	public static final String COLUMN_NAME_REASON = "reason";
	public static final String COLUMN_NAME_STATUS = "status";
	public static final String COLUMN_NAME_TIME = "time";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/** 当前用户 */
	private String owner() {
		// Read on each call rather than cached, so a DAO created before a user switch follows the
		// new user.
		return DemoApplication.getInstance().getUserName();
	}

	/**
	 * 保存申请, 同一个人之前的申请被替换
	 */
	public void saveMessage(InviteMessage message) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Deleting first means a newer request from the same sender replaces the older one. For
		// example, requests from A at time 100 and then at time 200 leave one row with time 200.
		deleteMessage(message.getFrom());
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_OWNER, owner());
		values.put(COLUMN_NAME_FROM, message.getFrom());
		values.put(COLUMN_NAME_REASON, message.getReason());
		values.put(COLUMN_NAME_TIME, message.getTime());
		// BEINVITEED is stored as 0 and AGREED as 1. Reordering the enum would make old rows read
		// back with the wrong status.
		values.put(COLUMN_NAME_STATUS, message.getStatus().ordinal());
		long id = db.insert(TABLE_NAME, null, values);
		// insert returns -1 on failure, so the message id becomes -1 in that case.
		message.setId((int) id);
	}

	/**
	 * 更新申请的状态
	 */
	public void updateMessage(String from, InviteMesageStatus status) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_STATUS, status.ordinal());
		// Changes every row from that sender for the current owner. If no such row exists, nothing
		// changes.
		db.update(TABLE_NAME, values, COLUMN_NAME_OWNER + " = ? and " + COLUMN_NAME_FROM + " = ?",
				new String[] { owner(), from });
	}

	/**
	 * 获取全部申请, 新的在前
	 */
	public List<InviteMessage> getMessagesList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		Cursor cursor = db.rawQuery("select " + COLUMN_NAME_ID + ", " + COLUMN_NAME_FROM + ", "
				+ COLUMN_NAME_REASON + ", " + COLUMN_NAME_TIME + ", " + COLUMN_NAME_STATUS
				+ " from " + TABLE_NAME + " where " + COLUMN_NAME_OWNER + " = ?"
				+ " order by " + COLUMN_NAME_TIME + " desc, " + COLUMN_NAME_ID + " desc",
				new String[] { owner() });
		while (cursor.moveToNext()) {
			InviteMessage msg = new InviteMessage();
			msg.setId(cursor.getInt(0));
			msg.setFrom(cursor.getString(1));
			msg.setReason(cursor.getString(2));
			msg.setTime(cursor.getLong(3));
			// A stored number outside 0..1 throws ArrayIndexOutOfBoundsException here.
			msg.setStatus(InviteMesageStatus.values()[cursor.getInt(4)]);
			msgs.add(msg);
		}
		cursor.close();
		return msgs;
	}

	/**
	 * 删除某人的申请
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(TABLE_NAME, COLUMN_NAME_OWNER + " = ? and " + COLUMN_NAME_FROM + " = ?",
				new String[] { owner(), from });
	}
}
