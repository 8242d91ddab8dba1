/*
 * Defines the SQLite schema for contacts and follow requests and hands out one shared helper. Both
 * DAOs fill the owner column with the logged-in user name and filter every query on it. The
 * contact table's primary key is (owner, username), which is what lets UserDao's replace overwrite
 * a contact instead of adding a duplicate.
 */
package com.priviza.tourism.chatuidemo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 好友和关注申请的数据库. 一台设备上可以先后登录多个用户, 每行都记下属于哪个用户(owner).
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this number calls onUpgrade, which as written leaves the tables unchanged.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "chat_demo.db";
	private static DbOpenHelper instance;
	private Context context;

	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
			+ UserDao.TABLE_NAME + " ("
			+ UserDao.COLUMN_NAME_OWNER + " TEXT NOT NULL, "
			+ UserDao.COLUMN_NAME_ID + " TEXT NOT NULL, "
			+ UserDao.COLUMN_NAME_NICK + " TEXT, "
			+ "PRIMARY KEY (" + UserDao.COLUMN_NAME_OWNER + ", " + UserDao.COLUMN_NAME_ID + "))";

	private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
			+ InviteMessgeDao.TABLE_NAME + " ("
			+ InviteMessgeDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ InviteMessgeDao.COLUMN_NAME_OWNER + " TEXT NOT NULL, "
			+ InviteMessgeDao.COLUMN_NAME_FROM + " TEXT NOT NULL, "
			+ InviteMessgeDao.COLUMN_NAME_REASON + " TEXT, "
			+ InviteMessgeDao.COLUMN_NAME_STATUS + " INTEGER, "
			+ InviteMessgeDao.COLUMN_NAME_TIME + " INTEGER)";

	private DbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * synchronized, so two threads making the first call cannot create two helpers.
	 */
	public static synchronized DbOpenHelper getInstance(Context context) {
		// Keeps the application context rather than the caller's activity. A new helper is made
		// only on the first call or when a different application context is passed.
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new DbOpenHelper(app);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created, and both tables are made then.
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
