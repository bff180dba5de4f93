/*
 * Base class for a table that creates itself, may upgrade from an older version, and drops itself
 * by name.
 */
package com.m4399.framework.database.tables;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库表：建表、升级与删除
 */
public abstract class BaseDBTable {

    protected String tableName;

    public BaseDBTable() {
        // Called from the constructor, so getTableName must not rely on subclass fields, which are
        // not yet set at this point.
        tableName = getTableName();
    }

    public abstract String getTableName();

    public abstract void createTable(SQLiteDatabase db);

    /**
     * 升级表结构，默认不做处理
     */
    public void upgradeTable(SQLiteDatabase db, int oldVersion) {
    }

    public void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
    }
}
