/*
 * On devices matching HUAWEI H30-U10, adjusts the action bar's display options when the home item
 * is hidden.
 */
package com.m4399.forumslib.compat;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 修复华为H30-U10中actionbar的问题
 */
public class HuaweiActionBarFix implements CompatFix {
    private static final BuildPattern[] FIX_PATTERN = new BuildPattern[]{
            new BuildPattern("HUAWEI", "H30-U10")
    };

    @Override
    public boolean apply(Activity activity) {
        for (BuildPattern pattern : FIX_PATTERN) {
            if (pattern.matches()) {
                ActionBar actionBar = ((SherlockFragmentActivity) activity)
                        .getSupportActionBar();
                if (actionBar == null) return true;
                int options = actionBar.getDisplayOptions();
                // Only when SHOW_HOME is clear: USE_LOGO is flipped, and without a custom view
                // home and up are turned on with a blank icon. For example SHOW_TITLE becomes
                // SHOW_TITLE|USE_LOGO|HOME_AS_UP|SHOW_HOME, while SHOW_CUSTOM|USE_LOGO becomes
                // SHOW_CUSTOM.
                if ((options & ActionBar.DISPLAY_SHOW_HOME) == 0) {
                    options ^= ActionBar.DISPLAY_USE_LOGO;

                    if ((options & ActionBar.DISPLAY_SHOW_CUSTOM) != ActionBar.DISPLAY_SHOW_CUSTOM) {
                        options |= ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;
                        actionBar.setIcon(new BitmapDrawable());
                    }
                    actionBar.setDisplayOptions(options);

                }

                // True on any device match, even when nothing changed; false only when no pattern
                // matches.
                return true;
            }
        }
        return false;
    }
}
