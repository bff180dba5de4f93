/*
 * A single startup step, run by StartupManager or WebViewHandlerInitializer with a Context.
 */
package com.m4399.forums.startup;

import android.content.Context;

/**
 * 初始化任务
 */
public interface Initializer {

    void initialize(Context appContext);
}
