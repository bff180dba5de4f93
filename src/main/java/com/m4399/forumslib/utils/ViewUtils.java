package com.m4399.forumslib.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * View 相关工具类
 */
public class ViewUtils {

    /**
     * 遍历 View 树时对每个 View 的处理
     */
    public interface RecursionChildViewHandler {
        /**
         * @return true 时停止遍历
         */
        boolean handle(View view);
    }

    /**
     * 遍历 Activity 的整个 View 树（从 DecorView 开始）
     *
     * @return 是否被 handler 中止
     */
    public static boolean recursionChildView(Activity activity, RecursionChildViewHandler handler) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        return recursionChildView(activity.getWindow().peekDecorView(), handler);
    }

    /**
     * 先处理 view 本身，再深度优先处理它的所有子 View，直到 handler 返回 true
     *
     * @return 是否被 handler 中止
     */
    public static boolean recursionChildView(View view, RecursionChildViewHandler handler) {
        if (view == null) {
            return false;
        }
        if (handler.handle(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (recursionChildView(group.getChildAt(i), handler)) {
                    return true;
                }
            }
        }
        return false;
    }
}
