/*
 * Abstract base for one SQLite table. Subclasses supply the table name, number and creation SQL,
 * and the base builds the content URI and MIME type from that name.
 */
package com.m4399.forums.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * 数据库表基类，每张表在ForumsContentProvider中对应一个URI路径
 */
public abstract class DatabaseTable {

    protected String logTag = "DatabaseTable";
    protected String tableName;

    public DatabaseTable() {
        // This calls an overridable method from the constructor, so getTableName must not depend
        // on subclass fields, which are still unset at this point.
        tableName = getTableName();
    }

    /**
     * 表的编号，同时作为URI匹配码，各表之间不能重复
     */
    public abstract int getVersion();

    public abstract String getTableName();

    public abstract void createTable(SQLiteDatabase database);

    public void upgradeTable(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    public Uri getContentUri() {
        return Uri.parse("content://4399Forums/" + tableName);
    }

    public String getContentType() {
        return "vnd.android.cursor.dir/vnd.4399Forums." + tableName;
    }
}
