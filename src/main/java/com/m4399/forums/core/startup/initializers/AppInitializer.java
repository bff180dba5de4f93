/*
 * Startup step that only calls CompatManager.getInstance() so the instance exists early; the
 * returned instance is not kept.
 */
package com.m4399.forums.core.startup.initializers;

import android.content.Context;

import com.m4399.forums.startup.Initializer;
import com.m4399.forumslib.compat.CompatManager;

/**
 * 启用各机型的Activity兼容修复(CompatManager在创建时注册生命周期回调)
 */
public class AppInitializer implements Initializer {

    @Override
    public void initialize(Context appContext) {
        CompatManager.getInstance();
    }
}
