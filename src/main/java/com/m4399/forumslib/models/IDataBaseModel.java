package com.m4399.forumslib.models;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库读写更新操作接口类
 * 
 */
public interface IDataBaseModel {

	/**
	 * 转换成{@link ContentValues}类型
	 * 
	 * @return 类型为{@link ContentValues}的实例
	 */
	public ContentValues toContentValues();

	/**
	 * 解析Cursor
	 * 
	 * @param cursor
	 *            类型为{@link Cursor}的实例
	 */
	public void parseCursor(Cursor cursor);
}
