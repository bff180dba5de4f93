/*
 * Describes the draft table, with 11 as its UriMatcher code, and creates it with an autoincrement
 * _id plus text columns for key, content, images, operation type, identification and extra data.
 * It overrides no upgrade step, so upgrades use whatever DatabaseTable.upgradeTable does.
 */
package com.m4399.forums.database.tables;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.forums.database.DatabaseTable;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.forumslib.utils.MyLog;

public class DraftTable extends DatabaseTable {

	@Override
	public int getVersion() {
		return 11;
	}

	@Override
	public String getTableName() {
		return "draft";
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("key VARCHAR(30), ");
		sql.append("content TEXT, ");
		sql.append("imgs TEXT, ");
		sql.append("operate_type TEXT, ");
		sql.append("identification TEXT, ");
		sql.append("extra TEXT");
		sql.append(");");

		try {
			MyLog.d(logTag, "create table " + sql.toString());
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			MyLog.e(logTag, "couldn't create table " + tableName);
			ExceptionUtils.throwActualException(e);
		}
	}
}
