/*
 * Stores which topics a user has read as (user_id, topic_id) pairs in the topic_read table, with
 * helpers to build such a row and to read topic_id back from a cursor.
 */
package com.m4399.forums.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.forums.database.DatabaseTable;
import com.m4399.forums.utils.ForumsDataBaseUtil;
import com.m4399.forumslib.utils.MyLog;

public class TopicReadTable extends DatabaseTable {

	@Override
	public int getVersion() {
		return 10;
	}

	@Override
	public String getTableName() {
		return "topic_read";
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("user_id INTEGER,");
		sql.append("topic_id INTEGER");
		sql.append(");");
		// A creation failure is only logged here, so the provider goes on creating the remaining
		// tables.
		try {
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			MyLog.e(logTag, "couldn't create table " + tableName);
		}
	}
	
	public static int getTopicId(Cursor cursor) {
		return ForumsDataBaseUtil.getInt(cursor, "topic_id");
	}
	
	/**
	 * Example: buildValues(5, 42) yields user_id=5 and topic_id=42; _id is left to AUTOINCREMENT.
	 */
	public static ContentValues buildValues(int userId, int topicId) {
		ContentValues values = new ContentValues();
		values.put("user_id", userId);
		values.put("topic_id", topicId);
		return values;
	}

}
