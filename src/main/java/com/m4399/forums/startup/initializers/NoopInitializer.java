/*
 * An initializer whose initialize does nothing, kept as a placeholder entry in the startup list.
 */
package com.m4399.forums.startup.initializers;

import android.content.Context;

import com.m4399.forums.startup.Initializer;

public class NoopInitializer implements Initializer {
    @Override
    public void initialize(Context appContext) {

        //占位符

    }
}
