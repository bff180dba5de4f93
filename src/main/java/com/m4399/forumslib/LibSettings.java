package com.m4399.forumslib;

/**
 * Marks the host app's settings object that the library is handed along with its
 * {@link FeatureFlags}.
 */
public interface LibSettings {
}
