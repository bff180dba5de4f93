/*
 * Maps a UserInfoModel, with its sign-in info, to and from the user_info table. A version-4
 * migration adds privacy and topic-sync columns and records success in a shared preference;
 * readUserInfo and toContentValues read or write those two columns only while that flag is true,
 * so they never touch columns that were not added. The privacy settings model is not kept in this
 * table: it is loaded from and saved to its own persisted data on each read and write.
 */
package com.m4399.forums.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.forums.database.DatabaseTable;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.models.personal.UserSignInfo;
import com.m4399.forums.models.set.PrivacySetModel;
import com.m4399.forums.utils.ForumsDataBaseUtil;
import com.m4399.forumslib.utils.MyLog;

public class UserInfoTable extends DatabaseTable {

	@Override
	public int getVersion() {
		// Serves as this table's UriMatcher code.
		return 2;
	}

	@Override
	public String getTableName() {
		return "user_info";
	}

	@Override
	public void createTable(SQLiteDatabase database) {
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ");
		sql.append(tableName).append("(");
		sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sql.append("num_reply INTEGER,");
		sql.append("num_digest INTEGER,");
		sql.append("num_thread INTEGER,");
		sql.append("grade INTEGER,");
		sql.append("credit INTEGER,");
		sql.append("signedDays INTEGER,");
		sql.append("avatar TEXT,");
		sql.append("last_signed_time LONG,");
		sql.append("uid TEXT,");
		sql.append("nick TEXT");
		sql.append(");");
		try {
			MyLog.d(logTag, "create table " + sql.toString());
			database.execSQL(sql.toString());
		} catch (SQLException e) {
			MyLog.e(logTag, "couldn't create table " + tableName);
			// Creation failure is logged and its stack trace printed but not rethrown, so later
			// tables are still created.
			e.printStackTrace();
		}
	}
	
	@Override
	public void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
		// The base upgrade runs first, before the columns specific to this table are added.
		super.upgradeTable(database, oldVersion, newVersion);
		// Both ALTER statements must succeed before the flag is set; if the second fails, the
		// first column exists but the flag stays unset, so neither column is used.
		if(oldVersion < 4){
			try {
				String sql = "ALTER TABLE user_info ADD COLUMN personal_home_show INTEGER";
				database.execSQL(sql);
				MyLog.debug("exec sql:{}",sql);
				sql = "ALTER TABLE user_info ADD COLUMN sync_topic_to_dynamic INTEGER";
				database.execSQL(sql);
				MyLog.debug("exec sql:{}",sql);
				MyLog.d(logTag, "UsersTable oldVersion : " + oldVersion + ",newVersion : " + newVersion + ",upgrade success");
				SharedPrefsUtil.putValue(SettingKey.SETTING_DB_UPDATE_CACHE_USER_INFO_4,true);
			} catch (Exception e) {
				MyLog.e(logTag, e);
			}
		}
	}
	
	/**
	 * Reads the cursor's current row, so the caller must position the cursor first.
	 */
	public static UserInfoModel readUserInfo(Cursor cursor) {
		UserInfoModel userInfo = new UserInfoModel();
		UserSignInfo signInfo = new UserSignInfo();
		userInfo.setSignInfo(signInfo);
		userInfo.setGrade(ForumsDataBaseUtil.getInt(cursor, "grade"));
		userInfo.setNickName(ForumsDataBaseUtil.getString(cursor, "nick"));
		userInfo.setUid(ForumsDataBaseUtil.getString(cursor, "uid"));
		userInfo.setNumTopic(ForumsDataBaseUtil.getInt(cursor, "num_thread"));
		userInfo.setNumReply(ForumsDataBaseUtil.getInt(cursor, "num_reply"));
		userInfo.setNumDigest(ForumsDataBaseUtil.getInt(cursor, "num_digest"));
		userInfo.setCredit(ForumsDataBaseUtil.getInt(cursor, "credit"));
		userInfo.setAvatar(ForumsDataBaseUtil.getString(cursor, "avatar"));
		signInfo.setDays(ForumsDataBaseUtil.getInt(cursor, "signedDays"));
		signInfo.setLastSign(ForumsDataBaseUtil.getLong(cursor, "last_signed_time"));
		if((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_DB_UPDATE_CACHE_USER_INFO_4)) {
			userInfo.setPrivacy(ForumsDataBaseUtil.getInt(cursor, "personal_home_show"));
			userInfo.setSyncTopic(ForumsDataBaseUtil.getInt(cursor, "sync_topic_to_dynamic"));

		}
		// Privacy settings come from separately persisted data, not from the cursor row.
		userInfo.setPrivacySetModel(PrivacySetModel.parsePersistedData());
		return userInfo;
	}
	
	public static ContentValues toContentValues(UserInfoModel userInfo) {
		ContentValues values = new ContentValues();
		values.put("num_reply", userInfo.getNumReply());
		values.put("num_digest", userInfo.getNumDigest());
		values.put("avatar", userInfo.getAvatar());
		values.put("grade", userInfo.getGrade());
		values.put("nick", userInfo.getNickName());
		values.put("credit", userInfo.getCredit());
		values.put("num_thread", userInfo.getNumTopic());
		values.put("uid", userInfo.getUid());
		UserSignInfo signInfo = userInfo.getSignInfo();
		// getSignInfo() must not be null here, since its fields are read directly.
		values.put("last_signed_time", signInfo.getLastSign());
		values.put("signedDays", signInfo.getDays());
		if((Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_DB_UPDATE_CACHE_USER_INFO_4)) {
			values.put("personal_home_show", userInfo.getPrivacy());
			values.put("sync_topic_to_dynamic", userInfo.getSyncTopic());
		}
		// Building the values also persists the privacy settings model at once, even if the row is
		// never saved.
		if(userInfo.getPrivacySetModel() != null){
			userInfo.getPrivacySetModel().persistData();
		}
		return values;
	}

}
