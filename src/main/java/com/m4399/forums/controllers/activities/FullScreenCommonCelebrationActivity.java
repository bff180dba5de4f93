/*
 * Shows the same page as its parent, but full-screen with the action bar hidden.
 */
package com.m4399.forums.controllers.activities;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * 全屏的活动页面(url带full_screen=true)：无标题栏、无状态栏
 */
public class FullScreenCommonCelebrationActivity extends CommonCelebrationActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate so the window is already full-screen when the
        // parent builds its content.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
    }
}
