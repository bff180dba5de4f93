package com.squareup.leakcanary;

import android.app.Application;

/**
 * Stand-in for LeakCanary 1.x's LeakCanary: leak watching can't be had here; install hands back
 * a RefWatcher that ignores what it is given.
 */
public final class LeakCanary {

    private LeakCanary() {
    }

    public static RefWatcher install(Application application) {
        return new RefWatcher();
    }
}
