package com.squareup.leakcanary;

/**
 * Stand-in for LeakCanary 1.x's RefWatcher: leak watching can't be had here; watched objects are
 * accepted and ignored. The app calls watch(Object) by reflection.
 */
public final class RefWatcher {

    RefWatcher() {
    }

    public void watch(Object watchedReference) {
    }
}
