/*
 * Creates the caches table, which has an autoincrement _id, text key and value columns, and a date
 * column that defaults to 0. The column names are public constants so queries can use the same
 * names.
 */
package com.m4399.framework.database.tables;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.utils.ExceptionUtils;

import common.log.Logger;

/**
 * 缓存表：key、value与保存时间date(毫秒)
 */
public class CachesTable extends BaseDBTable {

    public static final String TABLE_NAME = "caches";

    public static final String COLUMN_KEY = "key";

    public static final String COLUMN_VALUE = "value";

    public static final String COLUMN_DATE = "date";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder createTableSql = new StringBuilder();
        // The key column has no unique constraint, so the schema allows duplicate keys.
        createTableSql
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_KEY).append(" TEXT, ")
                .append(COLUMN_VALUE).append(" TEXT, ")
                .append(COLUMN_DATE).append(" BIGINT DEFAULT 0")
                .append(");");
        // IF NOT EXISTS makes a repeated call harmless. Any other SQLException is logged and then
        // handed to ExceptionUtils.throwActualException.
        try {
            db.execSQL(createTableSql.toString());
        } catch (SQLException e) {
            Logger.error("couldn't create table " + tableName);
            ExceptionUtils.throwActualException(e);
        }
    }
}
