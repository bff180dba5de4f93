/*
 * On devices matching Xiaomi HM 1S, rewrites the action bar's display options on each call,
 * returning true on a match and false otherwise. Because matching is by containment, HM 1SW
 * devices match as well.
 */
package com.m4399.forumslib.compat;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.m4399.forumslib.utils.MyLog;

/**
 * 修复小米HM 1S中actionbar的问题
 */
public class XiaomiActionBarFix implements CompatFix {
    private static final BuildPattern[] FIX_PATTERN = new BuildPattern[]{
            new BuildPattern("Xiaomi", "HM 1S")
    };

    @Override
    public boolean apply(Activity activity) {
        for (BuildPattern pattern : FIX_PATTERN) {
            if (pattern.matches()) {
                ActionBar actionBar = ((SherlockFragmentActivity) activity)
                        .getSupportActionBar();
                if (actionBar == null) return true;
                MyLog.debug("matcher devices {}", pattern);
                int options = actionBar.getDisplayOptions();
                // With a custom view shown, the logo, home and up flags are each
                // cleared. For example, SHOW_CUSTOM|SHOW_HOME becomes
                // SHOW_CUSTOM.
                if ((options & ActionBar.DISPLAY_SHOW_CUSTOM)
                        == ActionBar.DISPLAY_SHOW_CUSTOM) {
                    options = options & ~(ActionBar.DISPLAY_USE_LOGO
                            | ActionBar.DISPLAY_SHOW_HOME
                            | ActionBar.DISPLAY_HOME_AS_UP);
                } else if ((options & ActionBar.DISPLAY_USE_LOGO) != ActionBar.DISPLAY_USE_LOGO) {

                    // Reached without a custom view and without the logo flag: SHOW_TITLE, for
                    // example, becomes SHOW_TITLE|HOME_AS_UP|SHOW_HOME with a blank icon. With the
                    // logo flag set and no custom view, the options pass through unchanged.
                    options |= ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;
                    actionBar.setIcon(new BitmapDrawable());

                }
                // Runs in every matched case, including when options were left as they were.
                actionBar.setDisplayOptions(options);
                return true;
            }
        }
        return false;
    }
}
