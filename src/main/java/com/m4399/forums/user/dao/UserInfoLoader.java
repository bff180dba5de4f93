/*
 * Loads and saves a user's profile row in the user info table, using the inherited
 * CursorDataLoader query fields.
 */
package com.m4399.forums.user.dao;

import android.database.Cursor;

import com.m4399.forums.database.TableRegistry;
import com.m4399.forums.database.tables.UserInfoTable;
import com.m4399.forums.loader.CursorDataLoader;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forumslib.utils.MyLog;

public class UserInfoLoader extends CursorDataLoader {
    @Override
    protected UserInfoModel parseCursor(Cursor cursor) {
        return UserInfoTable.readUserInfo(cursor);
    }

    public UserInfoModel getByUid(final String uid){
        Cursor cursor = null;
        try {
            selection = "uid=?";
            selectionArgs = new String[] {uid};
            cursor = query2(TableRegistry.userInfoUri);
            // There are three outcomes: a found row gives the stored profile, no row gives a blank
            // UserInfoModel, and any exception is logged and yields null.
            if (cursor.moveToFirst()){
                return UserInfoTable.readUserInfo(cursor);
            }
            return new UserInfoModel();
        } catch (Exception e) {
            MyLog.e(e);
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return null;
    }

    public void save(final UserInfoModel model){
        // The profile is converted to column values and written to the user info table.
        save(TableRegistry.userInfoUri, UserInfoTable.toContentValues(model));
    }
}
