/*
 * Reads typed column values from an Android Cursor by column name and passes parsing and saving on
 * to model classes. getInt and getLong go through getColumnIndexOrThrow, so an unknown column
 * throws IllegalArgumentException, while getString returns an empty string.
 */
package com.m4399.forums.utils;

import android.database.Cursor;

import com.m4399.forums.user.dao.UserInfoLoader;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forumslib.models.IDataBaseModel;

public class ForumsDataBaseUtil {
    public static Integer getInt(Cursor cursor, String field) {
        return cursor.getInt(cursor.getColumnIndexOrThrow(field));
    }

    public static String getString(Cursor cursor, String field) {
        int columnIndex = cursor.getColumnIndex(field);
        if (columnIndex != -1)
            return cursor.getString(columnIndex);
        return "";
    }

    /**
     * 解析数据
     *
     * @param dataBaseModel 数据实体
     * @param cursor        数据游标
     */
    public static void parseDataBaseModel(Cursor cursor, IDataBaseModel dataBaseModel) {
        dataBaseModel.parseCursor(cursor);
    }

    public static long getLong(Cursor cursor, String field) {
        return cursor.getLong(cursor.getColumnIndexOrThrow(field));
    }

    /**
     * 保存用户信息
     */
    public static void save(UserInfoModel model) {
        UserInfoLoader loader = new UserInfoLoader();
        // A new UserInfoLoader is created on each call to store the model.
        loader.save(model);
    }

}
