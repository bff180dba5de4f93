/*
 * Tells whether the game box app is present by asking the package manager which activities handle
 * its OAUTH intent action.
 */
package cn.m4399.common.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import cn.m4399.operate.core.Session;

import java.util.List;

public class GameBoxUtil {

    /**
     * The game box can log in for us when an installed app answers its OAUTH action, the one
     * GboxOauthFragment starts.
     */
    public static boolean isGameBoxAvailable() {
        PackageManager pm = Session.getInstance().getContext().getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent("com.m4399.gamecenter.action.OAUTH"), 0);
        // Any single matching activity is enough; the null check guards against a null list.
        return activities != null && !activities.isEmpty();
    }
}
