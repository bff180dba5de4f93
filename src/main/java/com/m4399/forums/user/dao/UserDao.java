/*
 * Reads and writes the locally stored account row in the users table and its profile row in the
 * user info table. All methods share the inherited query fields selection and selectionArgs, so
 * each sets them before querying. Only save resets projection and sortOrder; elsewhere they keep
 * earlier values. Lookups use the first matching row, and failures are logged and returned as null
 * or false rather than thrown.
 */
package com.m4399.forums.user.dao;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.m4399.forums.database.TableRegistry;
import com.m4399.forums.database.tables.UserInfoTable;
import com.m4399.forums.database.tables.UsersTable;
import com.m4399.forums.loader.CursorDataLoader;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forumslib.utils.MyLog;

/**
 * 用户基本信息Dao层
 */
public class UserDao extends CursorDataLoader {

    /**
     * 新增或者更新用户基本信息
     *
     * @param userDataModel 用户基本信息
     */
    public void save(final UserDataModel userDataModel) {
        Uri uri = TableRegistry.usersUri;
        /**
         * 更新指定uid下的用户资料
         */
        Uri userInfoUri = TableRegistry.userInfoUri;
        // These filter fields are set before both save calls, which share them, and target the
        // same uid for the users row and the info row.
        projection = null;
        selection = "uid = ?";
        selectionArgs = new String[]{userDataModel.getUid()};
        sortOrder = null;
        save(uri, UsersTable.toContentValues(userDataModel));
        save(userInfoUri, UserInfoTable.toContentValues(userDataModel.getUserInfo()));
    }

    /**
     * 根据账号名查找用户基本信息
     *
     * @param accountName 账号名
     * @return 用户基本信息
     */
    public UserDataModel findByAccountName(String accountName) {
        return findByColumn(accountName, "account_name");
    }

    /**
     * 删除指定uid的用户基本信息
     *
     * @param uid 用户uid
     * @return 是否删除成功
     */
    public boolean deleteByUid(String uid) {
        Cursor cursor = null;
        try {
            // queryByUid returns a cursor already on its first row, or null for an empty uid or no
            // match; that row's _id then drives the delete.
            cursor = queryByUid(uid);
            if (cursor == null) {
                return false;
            }
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            return deleteById(id);
        } catch (RuntimeException e) {
            MyLog.e(e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private Cursor queryByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        selection = "uid=?";
        selectionArgs = new String[]{uid};
        Cursor cursor = query2(TableRegistry.usersUri);
        if (cursor != null && cursor.moveToFirst()) {
            return cursor;
        }
        return null;
    }

    /**
     * 根据字段来查找用户基本信息
     *
     * @param columnValue   字段值
     * @param pColumnField  字段名
     * @return 用户信息
     */
    private UserDataModel findByColumn(String columnValue, String pColumnField) {
        if (TextUtils.isEmpty(columnValue)) {
            return null;
        }
        // The column name is joined into the selection text while the value goes through a bound
        // argument; the only caller passes 'account_name'.
        selection = pColumnField + "=?";
        selectionArgs = new String[]{columnValue};
        Cursor cursor = null;
        try {
            cursor = query2(TableRegistry.usersUri);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return UsersTable.readUserData(cursor);
        } catch (RuntimeException e) {
            MyLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 删除指定id的用户基本信息
     *
     * @param id 用户id
     * @return 是否删除成功
     */
    public boolean deleteById(int id) {
        // Addresses a single row by appending the id to the table URI, e.g. id 12 gives usersUri
        // followed by '/12'.
        Uri uri = Uri.withAppendedPath(TableRegistry.usersUri, Integer.toString(id));
        return delete2(uri);
    }

    /**
     * 获取登录的用户
     */
    public UserDataModel getLoggedInUser() {
        // The logged-in user is the row whose is_login column equals '1'; if several rows match,
        // the first one is used.
        selection = "is_login=?";
        selectionArgs = new String[]{"1"};
        Cursor cursor = null;
        try {
            cursor = query2(TableRegistry.usersUri);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return UsersTable.readUserData(cursor);
        } catch (RuntimeException e) {
            MyLog.e(e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected Object parseCursor(Cursor cursor) {
        // Each row the inherited loader reads is parsed with the same reader the direct lookups
        // use.
        return UsersTable.readUserData(cursor);
    }
}
