/*
 * Singleton that keeps one list of CompatFix objects per activity lifecycle event and runs the
 * matching list when that event is reported. The instance is built lazily on the first getInstance
 * through the holder class; its constructor registers it with ActivityLifecycleManager and fills
 * the lists. Only the paused list holds real fixes: the created list is empty and the resumed and
 * destroyed lists hold a NoOpCompatFix.
 */
package com.m4399.forumslib.compat;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

import com.m4399.forumslib.kit.lifecycle.ActivityLifecycleAdapter;
import com.m4399.forumslib.lifecycle.ActivityLifecycleManager;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;

/**
 * Runs device-specific {@link CompatFix}es on activity lifecycle events.
 */
public class CompatManager extends ActivityLifecycleAdapter {
    private static class InstanceHolder {
        final static CompatManager INSTANCE = new CompatManager();
    }

    public static CompatManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ArrayList<CompatFix> createdFixes = new ArrayList<CompatFix>();
    private ArrayList<CompatFix> resumedFixes = new ArrayList<CompatFix>();
    private ArrayList<CompatFix> destroyedFixes = new ArrayList<CompatFix>();
    private ArrayList<CompatFix> pausedFixes = new ArrayList<CompatFix>();

    private CompatManager() {
        ActivityLifecycleManager.getInstance().register(this);
        resumedFixes.add(new NoOpCompatFix());

        // These run in this order on every pause. A device with model HM 1SW matches both Xiaomi
        // patterns because BuildPattern compares by containment, so XiaomiWActionBarFix and then
        // XiaomiActionBarFix both run there.
        pausedFixes.add(new XiaomiWActionBarFix());
        pausedFixes.add(new HuaweiActionBarFix());
        pausedFixes.add(new XiaomiActionBarFix());
        pausedFixes.add(new ActionMenuItemFix());


        destroyedFixes.add(new NoOpCompatFix());
        MyLog.debug("device info manufacturer：{}, model:{}, release:{}",
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.RELEASE);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        dispatch(activity, createdFixes);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        dispatch(activity, resumedFixes);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        dispatch(activity, destroyedFixes);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        dispatch(activity, pausedFixes);
    }

    private void dispatch(Activity activity, ArrayList<CompatFix> fixes) {
        // Iterating over a copy keeps a list change during a fix from causing
        // ConcurrentModificationException; an exception from one fix is logged and the rest still
        // run, and apply's result is ignored.
        for (CompatFix fix : (ArrayList<CompatFix>) fixes.clone()) {
            try {
                fix.apply(activity);
            } catch (Exception e) {
                MyLog.e(e);
            }
        }
    }
}
