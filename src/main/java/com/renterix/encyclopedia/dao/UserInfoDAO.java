/*
 * Stores UserInfo rows in a private SQLite database through one shared instance. init must be
 * called with a Context before any other method, because the add, update, delete and query methods
 * use mySql directly. getContentValue and getEntityFromCursor map the same seven columns in both
 * directions, so adding a field means changing both of them and CREATE_TABLE.
 */
package com.renterix.encyclopedia.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * The stored accounts: one row per uid in the user_info table of the app's own database.
 */
public class UserInfoDAO {
	protected static final String DB_NAME = "encyclopedia.db";
	protected static final String DB_TABLE = "user_info";
	/**
	 * uid is the primary key, so a second row with the same uid is refused. IF NOT EXISTS lets
	 * init run on every open, but it never adds columns to an existing table.
	 */
	protected static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + DB_TABLE
			+ "(uid TEXT PRIMARY KEY, email TEXT, password TEXT, nickName TEXT, gender INTEGER,"
			+ " birthday TEXT, photoPath TEXT);";

	private static UserInfoDAO instance = null;

	private SQLiteDatabase mySql = null;

	private UserInfoDAO() {
	}

	public static UserInfoDAO getInstance() {
		if (instance == null)
			instance = new UserInfoDAO();
		return instance;
	}

	/**
	 * Opens the database of the given context unless it is already open.
	 */
	public void init(Context context) {
		String path = context.getDatabasePath(DB_NAME).getPath();
		// The database is reopened only when it was never opened, has been closed, or belongs to a
		// different database path.
		if (mySql == null || !mySql.isOpen() || !path.equals(mySql.getPath())) {
			mySql = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
			mySql.execSQL(CREATE_TABLE);
		}
	}

	private ContentValues getContentValue(UserInfo info) {
		ContentValues cv = new ContentValues();
		cv.put("uid", info.getUid());
		cv.put("email", info.getEmail());
		cv.put("password", info.getPassword());
		cv.put("nickName", info.getNickName());
		cv.put("gender", info.getnGender());
		cv.put("birthday", info.getBirthday());
		cv.put("photoPath", info.getPhotoPath());
		return cv;
	}

	private UserInfo getEntityFromCursor(Cursor cursor) {
		UserInfo info = new UserInfo();
		info.setUid(cursor.getString(cursor.getColumnIndexOrThrow("uid")));
		info.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("email")));
		info.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("password")));
		info.setNickName(cursor.getString(cursor.getColumnIndexOrThrow("nickName")));
		info.setnGender(cursor.getInt(cursor.getColumnIndexOrThrow("gender")));
		info.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow("birthday")));
		info.setPhotoPath(cursor.getString(cursor.getColumnIndexOrThrow("photoPath")));
		return info;
	}

	public boolean addUserInfo(UserInfo info) {
		// insert returns -1 on failure, which includes a duplicate uid, so this reports false.
		return mySql.insert(DB_TABLE, null, getContentValue(info)) != -1;
	}

	public boolean updateUserInfo(UserInfo info) {
		// Returns false when no row has this uid; nothing is inserted in that case.
		return mySql.update(DB_TABLE, getContentValue(info), "uid=?", new String[] { info.getUid() }) > 0;
	}

	public boolean deleteUserInfo(String uid) {
		return mySql.delete(DB_TABLE, "uid=?", new String[] { uid }) > 0;
	}

	/**
	 * Returns null when no account has this uid.
	 */
	public UserInfo getUserInfo(String uid) {
		UserInfo info = null;
		// The uid is bound as an argument, not spliced into the SQL text.
		Cursor cursor = mySql.rawQuery("SELECT * FROM " + DB_TABLE + " WHERE uid=?", new String[] { uid });
		if (cursor.moveToFirst())
			info = getEntityFromCursor(cursor);
		cursor.close();
		return info;
	}

	/**
	 * Every stored account in the order they were added; empty when there is none.
	 */
	public ArrayList<UserInfo> getUserInfoList() {
		ArrayList<UserInfo> infos = new ArrayList<UserInfo>();
		// Ordering by rowid gives insertion order for rows added through addUserInfo.
		Cursor cursor = mySql.rawQuery("SELECT * FROM " + DB_TABLE + " ORDER BY rowid", null);
		while (cursor.moveToNext())
			infos.add(getEntityFromCursor(cursor));
		cursor.close();
		return infos;
	}
}
