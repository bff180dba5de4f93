/*
 * Fans activity and fragment lifecycle events out to registered ActivityLifecycleCallback objects
 * across the whole process. Hosting code calls a dispatch method at each stage. Each dispatch
 * method snapshots the callbacks under the list's lock, then calls them outside it, so a callback
 * may register or unregister others during dispatch. A throwable from one callback is logged and
 * the remaining callbacks still run. A callback registered mid-dispatch receives only the events
 * that start after it was added.
 */
package com.m4399.forumslib.lifecycle;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;

public class ActivityLifecycleManager {
    /**
     * Guarded by its own monitor. Duplicates are allowed, so a callback registered twice is called
     * twice for each event.
     */
    private ArrayList<ActivityLifecycleCallback> callbacks = new ArrayList<>();

    /**
     * Holder idiom: the instance is created on the first getInstance call, and class
     * initialization makes that creation thread-safe.
     */
    private static class ManagerHolder {
        static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();
    }

    private ActivityLifecycleManager() {

    }

    public static ActivityLifecycleManager getInstance() {
        return ManagerHolder.INSTANCE;
    }

    public void register(ActivityLifecycleCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
            MyLog.d("ActivityLifecycleManager", "register callback :{} ", callback.getClass().getName());
        }
    }

    /**
     * Removes one occurrence only; a callback that was never registered is ignored.
     */
    public void unregister(ActivityLifecycleCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
            MyLog.d("ActivityLifecycleManager", "unregister callback :{}", callback.getClass().getName());
        }
    }

    /**
     * Same arguments as dispatchCreated, but this one calls onCreate while dispatchCreated calls
     * onActivityCreated, so they are separate events.
     */
    public void dispatchPreCreate(Activity activity, Bundle savedInstanceState) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                // Catching Throwable keeps a failing callback from breaking the host's lifecycle
                // call or skipping the callbacks after it.
                try {
                    snapshot[i].onCreate(activity, savedInstanceState);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchCreated(Activity activity, Bundle savedInstanceState) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityCreated(activity, savedInstanceState);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchSaveInstanceState(Activity activity, Bundle outState) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivitySaveInstanceState(activity, outState);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchDestroyed(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityDestroyed(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchPaused(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityPaused(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchResumed(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityResumed(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchStarted(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityStarted(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchStopped(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityStopped(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchActivityFinish(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onActivityFinish(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    /**
     * Forwarded to onDelayInit; when it fires relative to the other events is up to the caller.
     */
    public void dispatchDelayInit(Activity activity) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onDelayInit(activity);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    /**
     * Calls onFragmentDestroy, the counterpart of onFragmentAttached from
     * dispatchFragmentAttached.
     */
    public void dispatchFragmentDetached(Fragment f) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onFragmentDestroy(f);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    public void dispatchFragmentAttached(Fragment f) {
        ActivityLifecycleCallback[] snapshot = snapshotCallbacks();
        if (snapshot != null) {
            for (int i = 0; i < snapshot.length; i++) {
                try {
                    snapshot[i].onFragmentAttached(f);
                } catch (Throwable t) {
                    MyLog.e(t);
                }
            }
        }
    }

    /**
     * 复制当前的回调列表，分发时不持有锁；没有回调时返回 null
     */
    private ActivityLifecycleCallback[] snapshotCallbacks() {
        // toArray fills the presized array in list order, so callbacks run in registration order.
        // The null return lets each dispatcher skip its loop when nothing is registered.
        synchronized (callbacks) {
            int size = callbacks.size();
            if (size > 0) {
                ActivityLifecycleCallback[] snapshot = new ActivityLifecycleCallback[size];
                callbacks.toArray(snapshot);
                return snapshot;
            } else {
                return null;
            }
        }
    }
}
