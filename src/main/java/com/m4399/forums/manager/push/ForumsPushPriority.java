/*
 * Turns an activity's index in the application's cached activity list into a push listener
 * priority.
 */
package com.m4399.forums.manager.push;

import android.app.Activity;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forumslib.controllers.BaseActivity;

import java.util.List;

/**
 * 推送监听的优先级：页面在Activity栈中越靠上，越先收到推送
 */
public class ForumsPushPriority {

    public static int getPriority(BaseActivity activity) {
        List<Activity> activities = ForumsApplication.getApplication().getCacheActivities();
        int index = activities.indexOf(activity);
        // An activity not in the list gets the list size, which is above every index: with three
        // cached activities it gets 3.
        return index >= 0 ? index : activities.size();
    }
}
