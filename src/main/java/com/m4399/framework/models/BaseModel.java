/*
 * Base for models filled from a SQLite cursor. The helpers read a named column from the cursor's
 * current row, subclasses override parseCursor to copy columns into their fields, and clear and
 * isEmpty let callers reset a model and test it.
 */
package com.m4399.framework.models;

import android.database.Cursor;

/**
 * <p/>
 * Sqlite返回游标后，子类可通过刷新本类的相关数据属性
 */
public abstract class BaseModel {

    /**
     * True only when the stored integer is exactly 1, so 0, 2 and -1 all give false.
     */
    public boolean getBoolean(Cursor cursor, String columnName){
        return Integer.valueOf(cursor.getInt(cursor.getColumnIndexOrThrow(columnName))) == 1;
    }

    public int getInt(Cursor cursor, String columnName){
        return cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
    }

    public long getLong(Cursor cursor, String columnName){
        return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
    }

    public String getString(Cursor cursor, String columnName){
        return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
    }

    /**
     * 解析参数数据
     *
     * @param cursor 游标
     */
    public void parseCursor(Cursor cursor) {
    }

    /**
     * 清空所有的资源数据，初始化未单位状态
     */
    public abstract void clear();

    /**
     * 判断当前对象是否为空，常用于请求网络数据后的需求
     *
     * @return TRUE：当前对象内部的参数值库均未空
     */
    public abstract boolean isEmpty();


}
