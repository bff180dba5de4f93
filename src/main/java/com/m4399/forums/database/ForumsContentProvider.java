/*
 * Exposes the forums SQLite database through content URIs made of the authority "4399Forums", a
 * table name and an optional row id. Each registered table's getVersion() value is its UriMatcher
 * code, and getType maps that code back to the table. Query, insert, update and delete take the
 * table from the first path segment, combine the caller's selection through SelectionBuilder, and
 * notify observers of the request URI when rows change. Schema creation and upgrades are handed to
 * every table from TableRegistry, in registry order.
 */
package com.m4399.forums.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

public class ForumsContentProvider extends ContentProvider {

	private String logTag = "ForumsContentProvider";
	/**
	 * Set in onCreate, so getInstance returns null until the system has created the provider.
	 */
	private static ForumsContentProvider instance;
	/**
	 * Only bare table-name paths are registered, so a URI with a trailing row id such as caches/7
	 * yields NO_MATCH.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	private SQLiteOpenHelper dbHelper = null;
	
	static {
		// Runs once when the class loads; reading the registry here triggers TableRegistry's own
		// static registration first. Example: caches is registered with code 1 and draft with code
		// 11.
		ArrayList<DatabaseTable> tables = TableRegistry.getTables();
		for (DatabaseTable table : tables) {
			uriMatcher.addURI("4399Forums", table.getTableName(), table.getVersion());
		}
	}

	/**
	 * Opens "forums.db" at schema version 5; both creation and upgrade lead into upgradeDatabase.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, "forums.db", null, 5);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			MyLog.d(logTag, "create the new database...");
			// A fresh database is treated as an upgrade from version 0, so every table is created
			// and then every upgrade step guarded by an oldVersion check (such as oldVersion < 4)
			// also runs.
			onUpgrade(database, 0, 5);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			MyLog.d(logTag, "update the database...");
			upgradeDatabase(db, oldVersion, newVersion);
		}
		
	}
	
	/**
	 * Collects WHERE fragments joined by AND, each wrapped in parentheses, with their bound
	 * arguments kept in the same order.
	 */
	private class SelectionBuilder {
        public StringBuilder selection = new StringBuilder();
        public List<String> selectionArgs = new ArrayList<String>();

        /**
         * An empty or null fragment is ignored along with its arguments. Example: appending "key =
         * ?" with "a" and then "_id = ?" with "7" gives "(key = ?) AND (_id = ?)" with arguments
         * a, 7; each argument is stored via toString.
         */
        public <T> void append2(String selection, T... selectionArgs) {
            if (TextUtils.isEmpty(selection)) {
                return;
            }
            if (this.selection.length() != 0) {
                this.selection.append(" AND ");
            }
            this.selection.append("(").append(selection).append(")");
            if (selectionArgs != null) {
                for (Object arg : selectionArgs) {
                    this.selectionArgs.add(arg.toString());
                }
            }
        }

        public String getSelection() {
            return selection.toString();
        }

        public String[] getSelectionArgs() {
            String[] array = new String[selectionArgs.size()];
            return selectionArgs.toArray(array);
        }
    }
	
	/**
	 * Nothing happens unless the version rises; creation runs before the upgrade steps so their
	 * ALTER statements find their tables, and the shown tables use CREATE TABLE IF NOT EXISTS, so
	 * existing tables are kept.
	 */
	private void upgradeDatabase(SQLiteDatabase database, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {
			createTables(database);
			upgradeTables(database, oldVersion, newVersion);
		}
	}
	
	private void createTables(SQLiteDatabase database) {
		ArrayList<DatabaseTable> tables = TableRegistry.getTables();
		for (DatabaseTable table : tables) {
			table.createTable(database);
		}
	}
	
	private void upgradeTables(SQLiteDatabase database, int oldVersion, int newVersion) {
		ArrayList<DatabaseTable> tables = TableRegistry.getTables();
		for (DatabaseTable table : tables) {
			table.upgradeTable(database, oldVersion, newVersion);
		}
	}

	@Override
	public boolean onCreate() {
		// Constructing the helper opens no file; SQLiteOpenHelper opens the database lazily on the
		// first get*Database call.
		dbHelper = new DatabaseHelper(getContext());
		instance = this;
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		int match = uriMatcher.match(uri);
		String table = getTableName(uri);
		SelectionBuilder builder = buildSelection(uri, selection, selectionArgs);
		// A second path segment is taken as the row id and ANDed onto the caller's selection.
		if (uri.getPathSegments().size() > 1) {
			builder.append2("_id = ?", getRecordKey(uri));
		}

		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			count = database.delete(table, builder.getSelection(), builder.getSelectionArgs());
			// Observers are told only when at least one row was removed; on a database error count
			// stays 0 and nothing is notified.
			if (count != 0) {
				notifyChange2(uri, match);
			} else {
				MyLog.debug("delete from URI {}, affected count {}", uri, count);
			}
		} catch (Exception e) {
			MyLog.d(logTag, "delete error " + e.toString());
		}
		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Unregistered URIs, including ones with a row id, match NO_MATCH and so raise
		// IllegalArgumentException.
		DatabaseTable table = TableRegistry.findTable(uriMatcher.match(uri));
		if (table == null) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return table.getContentType();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = uriMatcher.match(uri);
		String table = getTableName(uri);
		
		try {
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			// SQLiteDatabase.insert reports failure as -1 instead of throwing, so both that case
			// and any exception return null.
			long recordId = database.insert(table, null, values);
			if (recordId == -1) {
				MyLog.d(logTag, "couldn't insert into " + table + " database");
				return null;
			} else {
				Uri recordUri = ContentUris.withAppendedId(uri, recordId);
				notifyChange2(uri, match);
				return recordUri;
			}
		} catch (Exception e) {
			MyLog.e(logTag, e);
			return null;
		}
	}

	private void notifyChange2(Uri uri, int match) {
		ContentResolver cr = getContext().getContentResolver();
		cr.notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			String[] selectionArgs, String sortOrder) {
		int match = uriMatcher.match(uri);
		// Only bare table URIs pass this check, so a query cannot narrow by a row-id path segment.
		if (match == UriMatcher.NO_MATCH) {
			MyLog.d(logTag, "querying unknown URI: " + uri);
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		SelectionBuilder builder = buildSelection(uri, selection, selectionArgs);
		String tableName = getTableName(uri);
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbHelper.getReadableDatabase();
			// Logs the caller's original selection and arguments, not the combined ones sent to
			// the database.
			logQuery(projection, selection, selectionArgs, sortOrder, database);

			cursor = database.query(tableName, // table to query
					projection, // columns to return
					builder.getSelection(), // columns for the "where" clause
					builder.getSelectionArgs(), // values for the "where" clause
					null, // columns to group by
					null, // columns to filter by row groups
					sortOrder // sort order
					);
		} catch (Exception e) {
			MyLog.e(logTag, e);
		}
		// Exceptions are swallowed above, so callers must handle a null cursor.
		if (cursor == null) {
			MyLog.d(logTag, "query failed in market database");
		}
		return cursor;
	}
	
	/**
	 * Runs arbitrary SQL outside the URI layer, so no change notification is sent; returns null if
	 * the database cannot be opened or the statement fails.
	 */
	public Cursor rawQuery2(String sql, String... selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = dbHelper.getWritableDatabase().rawQuery(sql, selectionArgs);
		} catch (Exception ex) {
			MyLog.e(logTag, ex);
		}
		return cursor;
	}

	/**
	 * Builds one debug line that tells null arrays from empty ones; example: projection {"key"}
	 * and null arguments give "projection[0] is key; ... selectionArgs is null;".
	 */
	private void logQuery(String[] projection, String selection, 
			String[] selectionArgs, String sortOrder, SQLiteDatabase database) {
		StringBuilder msg = new StringBuilder();
		msg.append("starting query, database is ");
		if (database != null) {
			msg.append("not ");
		}
		msg.append("null; ");
		if (projection == null) {
			msg.append("projection is null; ");
		} else if (projection.length == 0) {
			msg.append("projection is empty; ");
		} else {
			for (int i = 0; i < projection.length; ++i) {
				msg.append("projection[");
				msg.append(i);
				msg.append("] is ");
				msg.append(projection[i]);
				msg.append("; ");
			}
		}
		msg.append("selection is ");
		msg.append(selection);
		msg.append("; ");
		if (selectionArgs == null) {
			msg.append("selectionArgs is null; ");
		} else if (selectionArgs.length == 0) {
			msg.append("selectionArgs is empty; ");
		} else {
			for (int i = 0; i < selectionArgs.length; ++i) {
				msg.append("selectionArgs[");
				msg.append(i);
				msg.append("] is ");
				msg.append(selectionArgs[i]);
				msg.append("; ");
			}
		}
		msg.append("sort is ").append(sortOrder).append(".");
		MyLog.d(logTag, msg.toString());
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, 
			String[] whereArgs) {
		String tableName = getTableName(uri);
		SelectionBuilder builder = new SelectionBuilder();
		builder.append2(where, whereArgs);
		int match = uriMatcher.match(uri);
		// Because bare table URIs always match, this branch handles URIs with a second path
		// segment and adds "_id = ?" for that record.
		if (match == UriMatcher.NO_MATCH) {
			//按记录 id 更新单条记录
			String recordId = getRecordKey(uri);
			builder.append2("_id = ?", recordId);
		}

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			//将返回被更新的行数。
			int count = db.update(tableName, values, builder.getSelection(),
					builder.getSelectionArgs());
			if (count != 0) {
				notifyChange2(uri, match);
			}
			return count;
		} catch (Exception e) {
			MyLog.e(logTag, e);
			// Returns -1 on failure, unlike delete which returns 0, so callers can tell an error
			// from zero updated rows.
			return -1;
		}
	}

	public static ForumsContentProvider getInstance() {
		return instance;
	}

	private static String getTableName(Uri uri) {
		return uri.getPathSegments().get(0);
	}
	
	private String getRecordKey(Uri uri) {
		return uri.getPathSegments().get(1);
	}
	
	/**
	 * Puts the caller's selection into a fresh builder so delete and update can append further
	 * conditions.
	 */
	private SelectionBuilder buildSelection(Uri uri, 
			String originalSelection, String[] originalSelectionArgs) {
		SelectionBuilder builder = new SelectionBuilder();
		// The URI is not used here, so row-id paths are not narrowed here; delete narrows them itself.
		builder.append2(originalSelection, originalSelectionArgs);
		return builder;
	}
	
}
