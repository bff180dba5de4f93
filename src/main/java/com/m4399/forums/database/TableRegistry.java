/*
 * Builds the fixed list of database tables once, when the class loads, and publishes each table's
 * content URI in a static field for callers. The list order (caches, users, user_info, topic_read,
 * draft) is the order in which the provider creates and upgrades tables.
 */
package com.m4399.forums.database;

import android.net.Uri;

import com.m4399.forums.database.tables.CachesTable2;
import com.m4399.forums.database.tables.DraftTable;
import com.m4399.forums.database.tables.TopicReadTable;
import com.m4399.forums.database.tables.UserInfoTable;
import com.m4399.forums.database.tables.UsersTable;

import java.util.ArrayList;

public class TableRegistry {

	private static ArrayList<DatabaseTable> tables;
	
	public static Uri usersUri, userInfoUri, cachesUri;
	public static Uri topicReadUri;
	public static Uri draftUri;

	static {
		registerTables();
	}

	/**
	 * Linear scan matching the UriMatcher code, which is each table's getVersion(); returns null
	 * when no table has it.
	 */
	static DatabaseTable findTable(int id) {
		for (DatabaseTable table : tables) {
			if (id == table.getVersion()) return table;	
		}
		return null;
	}

	private static void registerTables() {
		tables = new ArrayList<DatabaseTable>();
		
		DatabaseTable cachesTable = new CachesTable2();
		cachesUri = cachesTable.getContentUri();
		tables.add(cachesTable);
		DatabaseTable usersTable = new UsersTable();
		usersUri = usersTable.getContentUri();
		tables.add(usersTable);
		DatabaseTable userInfoTable = new UserInfoTable();
		userInfoUri = userInfoTable.getContentUri();
		tables.add(userInfoTable);
		DatabaseTable topicReadTable = new TopicReadTable();
		topicReadUri = topicReadTable.getContentUri();
		tables.add(topicReadTable);
		DatabaseTable draftTable = new DraftTable();
		draftUri = draftTable.getContentUri();
		tables.add(draftTable);
	}
	
	/**
	 * Returns the shared list itself, not a copy.
	 */
	static ArrayList<DatabaseTable> getTables() {
		return tables;
	}
	
}
