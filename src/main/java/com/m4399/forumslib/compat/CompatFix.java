package com.m4399.forumslib.compat;

import android.app.Activity;

/**
 * 修复问题的接口
 */
public interface CompatFix {

    /**
     * @param activity 需要修复的{@link Activity}
     * @return 是否被修复了
     */
    public boolean apply(Activity activity);
}
