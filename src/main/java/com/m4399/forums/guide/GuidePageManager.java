/*
 * Shows a full-screen guide image over an activity at most once. show checks the stored flag for
 * the given setting key, maps the key to a drawable, and saves the flag before display. It then
 * adds an ImageView to the window's decor view, and the view removes itself when tapped.
 */
package com.m4399.forums.guide;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.m4399.forums.R;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;

/**
 * 功能引导浮层，每个引导只显示一次，点击后关闭
 */
public class GuidePageManager {

    private static GuidePageManager instance;

    private GuidePageManager() {
    }

    public static GuidePageManager getInstance() {
        synchronized (GuidePageManager.class) {
            if (instance == null) {
                instance = new GuidePageManager();
            }
        }
        return instance;
    }

    /**
     * @param key 记录该引导是否已显示过的设置项
     */
    public void show(Activity activity, SettingKey key) {
        // Returns early when there is no activity, when the activity is finishing, or when the
        // key's flag says the guide was already shown.
        if (activity == null || activity.isFinishing() || (Boolean) SharedPrefsUtil.getValue(key)) {
            return;
        }
        int imageRes = getGuideImage(key);
        // Keys with no mapped image, which reach the default branch and return 0, show nothing and
        // leave the flag unset.
        if (imageRes == 0) {
            return;
        }
        // The flag is saved before the view is added, so the guide counts as shown even if the
        // user never taps it away.
        SharedPrefsUtil.putValue(key, true);

        // Adding the view to the root decor view with MATCH_PARENT draws the image over all of the
        // activity's content.
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        final ImageView guideView = new ImageView(activity);
        guideView.setImageResource(imageRes);
        guideView.setScaleType(ImageView.ScaleType.FIT_XY);
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decorView.removeView(guideView);
            }
        });
        decorView.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int getGuideImage(SettingKey key) {
        switch (key) {
            case HAD_SHOW_GUIDE_PAGE_MAIN_FEED:
                return R.drawable.m4399_guide_main_feed;
            case HAD_SHOW_GUIDE_PAGE_MAIN_GROUP_QUICK_SIGN:
                return R.drawable.m4399_guide_main_group_quick_sign;
            case HAD_SHOW_GUIDE_PAGE_PERSONAL_HOME:
                return R.drawable.m4399_guide_personal_home;
            default:
                return 0;
        }
    }
}
