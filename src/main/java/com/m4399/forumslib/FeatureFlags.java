/*
 * Read-only switches for logging and debug mode, plus channel name.
 */
package com.m4399.forumslib;

public interface FeatureFlags {
    boolean isLogEnabled();

    boolean isDebugMode();

    String getChannelName();
}
