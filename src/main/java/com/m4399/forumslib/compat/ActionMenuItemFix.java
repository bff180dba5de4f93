/*
 * Walks the action bar's view tree and removes the long-click listener from each view whose class
 * simple name is ActionMenuItemView and from all views inside it. The internal action view is
 * reached by reflection through the field path mActionBar.mActionView.
 */
package com.m4399.forumslib.compat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.m4399.forumslib.utils.ReflectUtil;

/**
 * 清除ActionMenuItemView及其子View的长按事件
 */
public class ActionMenuItemFix implements CompatFix {

    @Override
    public boolean apply(Activity activity) {
        // An activity that is not a SherlockFragmentActivity throws here; CompatManager.dispatch
        // logs the exception and moves on.
        SherlockFragmentActivity sherlock = (SherlockFragmentActivity) activity;
        ActionBar actionBar = sherlock.getSupportActionBar();
        if (actionBar == null) return true;
        ViewGroup actionView = (ViewGroup) ReflectUtil.get(actionBar, "mActionBar.mActionView");
        clearLongClick(actionView, "ActionMenuItemView");
        return true;
    }

    private void clearLongClick(ViewGroup actionView, String match) {
        if (actionView == null) return;
        int count = actionView.getChildCount();
        if (count == 0) return;
        for (int i = 0; i < count; i++) {
            View child = actionView.getChildAt(i);
            String simpleName = child.getClass().getSimpleName();
            // String.matches needs the whole simple name to match; after a match the subtree is
            // walked with ".*", which matches every name, so each descendant loses its listener
            // too.
            if (simpleName.matches(match)) {
                child.setOnLongClickListener(null);
                if (child instanceof ViewGroup) {
                    clearLongClick((ViewGroup) child, ".*");
                }
            } else if (child instanceof ViewGroup) {
                clearLongClick((ViewGroup) child, match);
            }
        }
    }
}
