/*
 * Keeps a comma-separated list of usernames, newest first, in private preferences reached through
 * the Session's context. Saving a name that is already present changes nothing.
 */
package cn.m4399.common.model;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.core.Session;

public class UserNameHistory {

    private final String historyKey = "local_username_history";

    public UserNameHistory() {
    }

    public void saveUserName(String username) {
        Context context = Session.getInstance().getContext();
        SharedPreferences spf = context.getSharedPreferences("m4399LoginSDK", Context.MODE_PRIVATE);

        // iterate the history, if the name already exists, return.
        String localUsername = "";
        if (spf.contains(historyKey)) {
            localUsername = spf.getString(historyKey, "");
            for (String name : localUsername.split(",")) {
                if (name.equals(username))
                    return;
            }
        }

        SharedPreferences.Editor edit = spf.edit();
        // The new name is prepended, so the stored value keeps a trailing comma: saving "bob" then
        // "amy" gives "bob," and then "amy,bob,". On the next save, split(",") drops that trailing
        // empty piece.
        edit.putString(historyKey, username + "," + localUsername);
        edit.apply();
    }

    public String getUserName() {
        Context context = Session.getInstance().getContext();
        SharedPreferences spf = context.getSharedPreferences("m4399LoginSDK", Context.MODE_PRIVATE);
        // Callers get the raw joined string, or null if no name was ever saved.
        if (!spf.contains(historyKey))
            return null;
        else
            return spf.getString(historyKey, "");
    }

}
