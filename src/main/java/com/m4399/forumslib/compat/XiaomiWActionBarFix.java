/*
 * On devices matching Xiaomi HM 1SW, shows home and up with a blank icon and flips the logo flag
 * when the action bar hides home.
 */
package com.m4399.forumslib.compat;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 修复小米HM 1SW中actionbar的问题
 */
public class XiaomiWActionBarFix implements CompatFix {
    private final static BuildPattern[] FIX_PATTERN = new BuildPattern[]{
            new BuildPattern("Xiaomi", "HM 1SW")
    };

    @Override
    public boolean apply(Activity activity) {
        for (BuildPattern pattern : FIX_PATTERN) {
            if (pattern.matches()) {
                ActionBar actionBar = ((SherlockFragmentActivity) activity)
                        .getSupportActionBar();
                if (actionBar == null) return true;
                int options = actionBar.getDisplayOptions();
                // Once SHOW_HOME is set this branch is skipped, so later calls on the same bar
                // change nothing. For example SHOW_TITLE becomes
                // SHOW_TITLE|HOME_AS_UP|SHOW_HOME|USE_LOGO.
                if ((options & ActionBar.DISPLAY_SHOW_HOME) == 0) {
                    actionBar.setIcon(new BitmapDrawable());

                    options |= ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;
                    options ^= ActionBar.DISPLAY_USE_LOGO;
                    actionBar.setDisplayOptions(options);

                }
                return true;
            }
        }
        return false;
    }
}
