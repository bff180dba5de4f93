/*
 * Runs ShowDialogTask jobs one at a time on a single shared worker, so queued prioritized dialogs
 * appear one after another.
 */
package com.m4399.dialog;

import android.os.Build;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 专门用来执行有显示优先级的dialog
 */
public class DialogExecutor extends ThreadPoolExecutor {
    private static DialogExecutor instance;

    private DialogExecutor() {
        // The queue holds up to 1000 tasks; when it is full, CallerRunsPolicy runs the task on the
        // thread that called execute.
        super(1, 1, 1, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(1000) {
            @Override
            public boolean offer(Runnable e) {
                ShowDialogTask task = (ShowDialogTask) e;
                if (task != null) {
                    // High-priority tasks jump to the head of the queue, and all others go to the
                    // tail.
                    if (task.getDialog().getPriority() == DialogPriority.High) {
                        return super.offerFirst(e);
                    }
                }
                return super.offer(e);
            }
        }, new CallerRunsPolicy());

        // On API levels above 10, the idle worker ends after the 1 ms keep-alive.
        if (Build.VERSION.SDK_INT > 10) {
            allowCoreThreadTimeOut(true);
        }
    }

    public static DialogExecutor getInstance() {

        synchronized (DialogExecutor.class) {
            if (instance == null) {
                instance = new DialogExecutor();
            }
            return instance;
        }
    }
}
