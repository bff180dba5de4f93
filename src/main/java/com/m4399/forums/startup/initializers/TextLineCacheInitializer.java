/*
 * A startup step that only calls MemoryHandler.fixTextLineCacheMemoryLeak; the Context passed in
 * is not used.
 */
package com.m4399.forums.startup.initializers;

import android.content.Context;

import com.m4399.forums.startup.Initializer;
import com.m4399.forumslib.utils.MemoryHandler;

/**
 * TextLine缓存内存泄露
 *
 */
public class TextLineCacheInitializer implements Initializer {

    @Override
    public void initialize(Context appContext) {
        MemoryHandler.fixTextLineCacheMemoryLeak();
    }
}
