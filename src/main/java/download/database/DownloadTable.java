/*
 * Defines the SQLite schema for download records: column-name constants shared by readers and
 * writers, a createTable that builds the table with an autoincrement _id and per-column defaults,
 * and an upgradeTable that adds a column when an older database version is opened. createTable
 * uses IF NOT EXISTS, so running it against an existing table changes nothing. upgradeTable first
 * runs the base class upgrade and then at most one ALTER, chosen by the old version number.
 */
package download.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.database.tables.BaseDBTable;
import com.m4399.framework.utils.ExceptionUtils;

import common.log.Logger;

/**
 *
 * 数据库中的下载表
 */
public class DownloadTable extends BaseDBTable {

    /**
     * Used by upgradeTable's ALTER statements; createTable instead reads the inherited tableName
     * field.
     */
    public static final String TABLE_NAME = "download";

    public static final String COLUMN_URL = "url";

    public static final String COLUMN_PACKAGE_NAME = "packagename";

    public static final String COLUMN_MIME_TYPE = "mimetype";

    public static final String COLUMN_FILE_PATH = "path";

    public static final String COLUMN_STATUS = "status";

    public static final String COLUMN_LAST_MODIFICATION = "lastmod";

    public static final String COLUMN_TOTAL_BYTES = "total_bytes";

    public static final String COLUMN_CURRENT_BYTES = "current_bytes";

    public static final String COLUMN_ETAG = "etag";

    public static final String COLUMN_ICON_URL = "iconUrl";

    public static final String COLUMN_TITLE = "title";

    public static final String COLUMN_MD5 = "md5";

    public static final String COLUMN_DESCRIPTION = "description";

    public static final String COLUMN_IS_PATCH = "patch";

    public static final String COLUMN_VISIBILITY = "visibility";

    public static final String COLUMN_SOURCE = "source";

    public static final String COLUMN_CREATE_DATE = "createdate";
    /**
     * stat统计的时候使用
     */
    public static final String COLUMN_STAT_SOURCE = "stat_source";
    /**
     * stat统计的时候使用
     */
    public static final String COLUMN_STAT_FLAG = "stat_flag";

    public static final String COLUMN_EXTRA = "extra";

    public static final String COLUMN_DOWNLOAD_HOST = "host";

    /**
     * 优先级
     */
    public static final String COLUMN_PRIORITY = "priority";

    public static final String COLUMN_STORAGE = "storage";

    /**
     * The ALTER in upgradeTable spells this name as a literal, so a rename here must be made there
     * too.
     */
    public static final String COLUMN_AUTO_INSTALL = "auto_install";

    /**
     * Also spelled as a literal in upgradeTable's ALTER; keep both in step.
     */
    public static final String COLUMN_DOWN_IN_WIFI = "wifi_download";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        // Builds one CREATE statement in which every column except _id is nullable. Only declared
        // defaults apply: total_bytes starts at -1; current_bytes, priority and wifi_download
        // start at 0; storage starts at 1; auto_install has none and stays NULL until written.
        StringBuilder createTableSql = new StringBuilder();
        createTableSql
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_PACKAGE_NAME).append(" TEXT, ")
                .append(COLUMN_URL).append(" TEXT, ")
                .append(COLUMN_FILE_PATH).append(" TEXT, ")
                .append(COLUMN_MIME_TYPE).append(" TEXT, ")
                .append(COLUMN_VISIBILITY).append(" INTEGER, ")
                .append(COLUMN_STATUS).append(" INTEGER, ")
                .append(COLUMN_LAST_MODIFICATION).append(" BIGINT, ")
                .append(COLUMN_TOTAL_BYTES).append(" INTEGER DEFAULT -1, ")
                .append(COLUMN_CURRENT_BYTES).append(" INTEGER DEFAULT 0, ")
                .append(COLUMN_ETAG).append(" TEXT, ")
                .append(COLUMN_MD5).append(" TEXT, ")
                .append(COLUMN_ICON_URL).append(" TEXT, ")
                .append(COLUMN_TITLE).append(" TEXT, ")
                .append(COLUMN_DESCRIPTION).append(" TEXT, ")
                .append(COLUMN_IS_PATCH).append(" INTEGER, ")
                .append(COLUMN_SOURCE).append(" INTEGER, ")
                .append(COLUMN_CREATE_DATE).append(" BIGINT, ")
                .append(COLUMN_STAT_SOURCE).append(" INTEGER,")
                .append(COLUMN_STAT_FLAG).append(" TEXT,")
                .append(COLUMN_EXTRA).append(" TEXT,")
                .append(COLUMN_DOWNLOAD_HOST).append(" TEXT,")
                .append(COLUMN_PRIORITY).append(" INTEGER DEFAULT 0,")
                .append(COLUMN_STORAGE).append(" INTEGER DEFAULT 1,")
                .append(COLUMN_AUTO_INSTALL).append(" INTEGER ,")
                .append(COLUMN_DOWN_IN_WIFI).append(" INTEGER DEFAULT 0")
                .append(");");

        try {
            // A SQLException is logged with the table name and then handed to
            // ExceptionUtils.throwActualException rather than dropped.
            db.execSQL(createTableSql.toString());
        } catch (SQLException e) {
            Logger.error("couldn't create table " + tableName);
            ExceptionUtils.throwActualException(e);
        }
    }

    @Override
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
        // The base upgrade runs before the column additions below.
        super.upgradeTable(db, oldVersion);
        // Version 1 gains auto_install with no default, so existing rows read NULL for it.
        if (oldVersion == 1) {
            // The transaction is marked successful only after the ALTER returns. If the ALTER
            // throws, the exception is printed and swallowed, endTransaction rolls the change
            // back, and the caller sees no error.
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD auto_install INTEGER ");

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }

        } else if (oldVersion == 2) {
            // Version 2 gains wifi_download with DEFAULT 0, so rows written before the upgrade
            // read 0; the same commit-or-roll-back pattern as the branch above applies.
            db.beginTransaction();
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD wifi_download INTEGER DEFAULT 0 ");

                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

    }
}
