/*
 * Keeps account data for logged-in users in the users table and converts rows to and from
 * UserDataModel. A version-3 migration adds a clientIds column and tracks its success in a shared
 * preference that toContentValues checks before writing that column. Reading a user also loads the
 * matching UserInfoModel by uid through UserInfoLoader, so each read makes a second lookup.
 */
package com.m4399.forums.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.forums.database.DatabaseTable;
import com.m4399.forums.user.dao.UserInfoLoader;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsDataBaseUtil;
import com.m4399.framework.utils.ExceptionUtils;
import com.m4399.forumslib.utils.MyLog;

public class UsersTable extends DatabaseTable {

	public UsersTable() {
		logTag = "UsersTable";
	}

	@Override
	public int getVersion() {
		// UriMatcher code for this table.
		return 9;
	}

	@Override
	public String getTableName() {
		return "users";
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("expires LONG, ");
		sql.append("uid TEXT, ");
		sql.append("token TEXT, ");
		sql.append("refresh_token TEXT, ");
		sql.append("account_name TEXT, ");
		sql.append("json_source TEXT, ");
		sql.append("is_login INTEGER");
		sql.append(");");
		try {
			MyLog.d(logTag, "create table " + sql.toString());
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			MyLog.e(logTag, "couldn't create table " + tableName);
			ExceptionUtils.throwActualException(e);
		}
	}

	public static UserDataModel readUserData(final Cursor cursor) {
		UserDataModel data = new UserDataModel();
		data.setToken(ForumsDataBaseUtil.getString(cursor, "token"));
		data.setUid(ForumsDataBaseUtil.getString(cursor, "uid"));
		data.setUserName(ForumsDataBaseUtil.getString(cursor, "account_name"));
		data.setExpires(ForumsDataBaseUtil.getLong(cursor, "expires"));
		data.setRefreshToken(ForumsDataBaseUtil.getString(cursor, "refresh_token"));
		// is_login is stored as 1 or 0; any other value reads as logged out.
		data.setLogin(ForumsDataBaseUtil.getInt(cursor, "is_login").intValue() == 1);
		// clientIds is kept as a single string and turned into a collection by CollectionsUtil.
		data.setClientIds(CollectionsUtil.readFromString(ForumsDataBaseUtil.getString(cursor, "clientIds")));
		//用户信息
		UserInfoLoader userInfoLoader = new UserInfoLoader();
		UserInfoModel userInfoModel = userInfoLoader.getByUid(data.getUid());
		data.setUserInfo(userInfoModel);
		return data;
	}

	/**
	 * Only token, account_name, uid, is_login and, after a successful migration, clientIds are
	 * written; expires, refresh_token and json_source are not, so an update with these values
	 * leaves those columns unchanged.
	 */
	public static ContentValues toContentValues(UserDataModel data) {
		ContentValues values = new ContentValues();
		values.put("token", data.getToken());
		values.put("account_name", data.getUserName());
		values.put("uid", data.getUid());
		values.put("is_login", data.isLogin() ? 1 : 0);
		if((Boolean) SharedPrefsUtil.getValue(SettingKey.DB_USERS_TABLE_UP_GRADE_STATUS)){
			values.put("clientIds", CollectionsUtil.writeToString(data.getClientIds()));
		}
		return values;
	}
	
	@Override
	public void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		if(oldVersion < 3){
			try {
				// Clearing the flag before the ALTER means a failure leaves it false, so
				// toContentValues keeps omitting clientIds; it becomes true only once the column
				// exists.
				SharedPrefsUtil.putValue(SettingKey.DB_USERS_TABLE_UP_GRADE_STATUS, false);//先设置为更新状态为false
				String sql = "ALTER TABLE users ADD COLUMN clientIds TEXT";
				database.execSQL(sql);
				MyLog.debug("exec sql:{}",sql);
				SharedPrefsUtil.putValue(SettingKey.DB_USERS_TABLE_UP_GRADE_STATUS, true);
				MyLog.d(logTag, "UsersTable oldVersion : " + oldVersion + ",newVersion : " + newVersion + ",upgrade success");
			} catch (Exception e) {
				MyLog.e(logTag, e);
			}
		}
	}

}
