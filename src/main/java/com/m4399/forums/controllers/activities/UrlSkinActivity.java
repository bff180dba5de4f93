/*
 * Routes an incoming intent to a skin page and then closes itself without showing any content.
 * handleIntent reads either the intent's data URI (an id and url query pair) or its extras (a jump
 * tag and a route), checks them, and hands them to ForumsHandleUrlUtils.handleSkinUrlJump. When
 * this activity is alone in its task, the URI path adds a backToMain parameter and the extras path
 * opens the home route instead. Every path ends in closePage(false).
 */
package com.m4399.forums.controllers.activities;

import android.app.ActivityManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.utils.ForumsHandleUrlUtils;
import com.m4399.forums.utils.ForumsNumberUtil;
import com.m4399.forums.utils.UrlUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息推送页<br/>
 */
public class UrlSkinActivity extends ForumsBaseActivity {
    /**
     * Left empty because the page only forwards the intent and closes.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {

    }


    /**
     * 处理Intent跳转
     */
    @Override
    protected void handleIntent(Intent intent) {
        // Runs the application's first-start setup before anything else, because this activity can
        // be the first one started in a fresh process.
        ForumsApplication.getApplication().firstActivityStartupInit();
        Uri uri = intent.getData();
        Bundle bundle = intent.getExtras();
        MyLog.debug("intent uri :{}", uri);
        MyLog.debug("intent bundle :{}", bundle);
        // With neither data nor extras there is nothing to route, so the page just closes.
        if (uri == null && bundle == null) {
            closePage(false);
            return;
        }
        //uri跳转
        if (uri != null) {
            //获取跳转参数
            String skinId = uri.getQueryParameter("id");
            String url = uri.getQueryParameter("url");
            MyLog.debug("param skin:{},url:{}", skinId, url);

            // Both parameters must be non-blank and the id must pass isDigital, since it is parsed
            // with Integer.parseInt below; for example id=12&url=x passes, while id=abc closes the
            // page.
            if (StringUtils.isBlank(skinId) || StringUtils.isBlank(url) || !ForumsNumberUtil.isDigital(skinId)) {
                closePage(false);
                return;
            }
            //判断activity栈是否重来未启动过
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Looks at up to five running tasks; a task whose top activity is in this package and
            // which holds exactly one activity means this page is alone in its stack.
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(5);
            for (ActivityManager.RunningTaskInfo rti : taskList) {
                //第一个Activity
                if (this.getPackageName().equals(rti.topActivity.getPackageName()) && rti.numActivities == 1) {
                    //返回主页
                    Map<String, String> queries = new HashMap<String, String>();
                    // The empty backToMain parameter is appended to the url, so the skin jump
                    // receives a marker that no other screen of the app is behind it.
                    queries.put("backToMain", "");
                    ForumsHandleUrlUtils.handleSkinUrlJump(this, Integer.parseInt(skinId), UrlUtils.addUrlParam(url, queries));
                    closePage(false);
                    return;
                }
            }
            // This branch does not return here, so when the intent also carries extras the bundle
            // branch below runs as well.
            ForumsHandleUrlUtils.handleSkinUrlJump(this, Integer.parseInt(skinId), url);
            closePage(false);
        }
        //bundle跳转
        if (bundle != null) {
            // Defaults to -1 when the extra is missing.
            int notifyTag = intent.getIntExtra("intent.extra.readme_ad_skip", -1);
            String route = intent.getStringExtra("intent.extra.readme_ad_url");
            MyLog.debug("处理推送跳转：skip :{},url:{}", notifyTag, route);
            // 根据跳转类型进行统计
            if (notifyTag != 5) {
                EventUtils.onEvent("click_notification_bar", "广告");
            } else {
                EventUtils.onEvent("click_notification_bar", "消息中心");
            }
            if (StringUtils.isBlank(route)) {
                closePage(false);
                return;
            }
            //判断activity栈是否重来未启动过
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(5);
            for (ActivityManager.RunningTaskInfo rti : taskList) {
                //第一个Activity
                if (this.getPackageName().equals(rti.topActivity.getPackageName()) && rti.numActivities == 1) {
                    MyLog.debug("未启动栈，启动MainActivity处理");
                    // Passes the whole extras bundle to the home route instead of jumping
                    // directly.
                    RouteRegistry.getInstance().getBaseRouter()
                            .open(RouteRegistry.homePath, intent.getExtras(), this, false);
                    closePage(false);
                    return;
                }
            }
            MyLog.debug("已启动栈，推送直接处理");
            // Here the jump tag, not a parsed id, goes in as the second argument.
            ForumsHandleUrlUtils.handleSkinUrlJump(this, notifyTag, route);
            closePage(false);
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_url_skip;
    }

}
