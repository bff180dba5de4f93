/*
 * Creates the http_failure table, one row per failed request holding its url, params text, and
 * integer method and api_type. The column names are exposed as constants for reading and writing
 * rows.
 */
package com.m4399.framework.database.tables;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.m4399.framework.utils.ExceptionUtils;

import common.log.Logger;

/**
 * 请求失败的接口表，字段与HttpFailureModel对应
 */
public class HttpFailureTable extends BaseDBTable {

    public static final String TABLE_NAME = "http_failure";

    public static final String COLUMN_URL = "url";

    public static final String COLUMN_PARAMS = "params";

    public static final String COLUMN_METHOD = "method";

    public static final String COLUMN_API_TYPE = "api_type";

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        StringBuilder createTableSql = new StringBuilder();
        // method and api_type are stored as INTEGER, so callers write them as numbers. Every
        // column except _id accepts null.
        createTableSql
                .append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName).append("(")
                .append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append(COLUMN_URL).append(" TEXT, ")
                .append(COLUMN_PARAMS).append(" TEXT, ")
                .append(COLUMN_METHOD).append(" INTEGER, ")
                .append(COLUMN_API_TYPE).append(" INTEGER")
                .append(");");
        // A repeated call does nothing because of IF NOT EXISTS. Other SQL failures are logged and
        // passed to ExceptionUtils.throwActualException.
        try {
            db.execSQL(createTableSql.toString());
        } catch (SQLException e) {
            Logger.error("couldn't create table " + tableName);
            ExceptionUtils.throwActualException(e);
        }
    }
}
