/*
 * Concrete database "framework" at schema version 1 with two tables, caches and HTTP failures,
 * reached through one lazily created shared instance. Its table URIs are set while the base
 * constructor runs initTables.
 */
package com.m4399.framework.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.m4399.framework.database.tables.CachesTable;
import com.m4399.framework.database.tables.HttpFailureTable;

public class FrameworkDatabaseAccess extends BaseDatabaseAccess{

    private static FrameworkDatabaseAccess instance;

    /**
     * Synchronized on the class, so only one instance and one database helper are created.
     */
    public static FrameworkDatabaseAccess getInstance() {
        synchronized (FrameworkDatabaseAccess.class) {
            if (instance == null) {
                instance = new FrameworkDatabaseAccess();
            }
        }
        return instance;
    }

    /**
     * 缓存表
     */
    public Uri CACHES_CONTENT_URI;
    /**
     * HTTP失败表
     */
    public Uri HTTP_FAILURE_CONTENT_URI;

    /**
     * Runs inside the base constructor; the URI fields have no initializers, so the values set
     * here survive construction. List order makes getTable(0) the caches table and getTable(1) the
     * HTTP failure table.
     */
    @Override
    protected void initTables() {
        CachesTable cachesTable = new CachesTable();
        CACHES_CONTENT_URI = buidTableUri(cachesTable.getTableName());
        mTables.add(cachesTable);

        HttpFailureTable httpFailureTable = new HttpFailureTable();
        HTTP_FAILURE_CONTENT_URI = buidTableUri(httpFailureTable.getTableName());
        mTables.add(httpFailureTable);
    }

    @Override
    public String getDatabaseName() {
        return "framework";
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //现在还是1 所以不需要upgrade 可以根据需要对数据库进行增删改操作
    }
}
