/*
 * Opens external activities: a web URL in the system browser, or any intent, but only after
 * checking that some activity can handle it.
 */
package com.m4399.forums.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Patterns;

import com.m4399.forums.R;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

public class ForumsSystemIntentUtil {
    /**
     * 启动系统浏览器打开指定URL
     */
    public static void go2SystemBrowse(Context context, String url) {
        // Blank text, or text that does not match Android's web-URL pattern, is logged and
        // ignored.
        if (StringUtils.isBlank(url) || !Patterns.WEB_URL.matcher(url).matches()) {
            MyLog.w("ForumsSystemIntentUtil", "invalid url:" + url);
            return;
        }

        if (!url.startsWith("http:") && !url.startsWith("https:")) {
            url = "http://" + url;
        }
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            MyLog.error("打开浏览器失败,{}", e);
            ForumsToastUtil.showWarning(R.string.common_browser_not_found);
        }
    }

    /**
     * try to start system activity，return fail if not found component can resolve the intent
     *
     * @param context 上下文对象
     * @param intent  系统Intent
     */
    public static boolean startActivity(Context context, Intent intent) {
        // Resolves with MATCH_DEFAULT_ONLY first; when nothing matches, it returns false without
        // launching rather than letting startActivity throw ActivityNotFoundException.
        List<ResolveInfo> resolveInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (!resolveInfoList.isEmpty()) {
            context.startActivity(intent);
            return true;
        }
        return false;
    }
}
