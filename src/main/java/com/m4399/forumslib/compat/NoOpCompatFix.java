/*
 * Placeholder fix that changes nothing and returns false for every activity.
 */
package com.m4399.forumslib.compat;

import android.app.Activity;

/**
 * 不修复的{@link CompatFix}，用于占位
 */
public class NoOpCompatFix implements CompatFix {
    @Override
    public boolean apply(Activity activity) {
        return false;
    }
}
