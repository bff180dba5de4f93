/*
 * Defines the key/value cache table: its schema, a migration that adds an update_time column, and
 * a helper that builds rows for insertion. The migration records success in a shared preference,
 * and buildValues checks that flag before writing update_time, so rows only name that column once
 * it was added.
 */
package com.m4399.forums.database.tables;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.forums.database.DatabaseTable;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

public class CachesTable2 extends DatabaseTable {

	public CachesTable2() {
		logTag = "CachesTable";
	}

	@Override
	public int getVersion() {
		// Used as this table's UriMatcher code, so it must differ from every other registered
		// table's value.
		return 1;
	}

	@Override
	public String getTableName() {
		return "caches";
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("key TEXT, ");
		sql.append("value TEXT");
		sql.append(");");
		
		try {
			MyLog.d(logTag, "create table " + sql.toString());
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			MyLog.e(logTag, "couldn't create table " + tableName);
			// The SQLException is handed to ExceptionUtils.throwActualException instead of only
			// being logged.
			ExceptionUtils.throwActualException(e);
		}
		
	}
	
	@Override
	public void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Also runs on a fresh install, since creation is treated as an upgrade from 0; the flag
		// is set only after both statements succeed.
		if (oldVersion < 4) {
			try {
				String sql = "ALTER TABLE caches ADD COLUMN update_time DATETIME";
				database.execSQL(sql);
				MyLog.debug("exec sql:{}",sql);
				// Back-fills existing rows with SQLite's current UTC timestamp so none keeps a
				// null update_time.
				sql = "UPDATE caches SET update_time= datetime()";
				database.execSQL(sql);
				MyLog.debug("exec sql:{}",sql);
				MyLog.d(logTag, "UsersTable oldVersion : " + oldVersion + ",newVersion : " + newVersion + ",upgrade success");
				SharedPrefsUtil.putValue(SettingKey.SETTING_DB_UPDATE_CACHE_TABLE_4,true);
			} catch (Exception e) {
				MyLog.e(logTag, e);
			}
		}
	}
	
	public static ContentValues buildValues(String key, String value,String updateTime) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		// update_time is added only for a non-blank value and after the migration flag was set;
		// e.g. a blank updateTime gives just key and value.
		if(StringUtils.isNotBlank(updateTime) && (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_DB_UPDATE_CACHE_TABLE_4)){
			values.put("update_time", updateTime);
		}
		return values;
	}

}
