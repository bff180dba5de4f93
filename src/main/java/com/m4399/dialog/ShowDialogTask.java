/*
 * Holds the executor's worker while one prioritized dialog is on screen. run posts to a handler
 * that shows the dialog, then waits on the dialog's monitor until the dialog is shown or refused,
 * and again until dismiss notifies.
 */
package com.m4399.dialog;

import android.os.Handler;
import android.os.Message;

/**
 * 在子线程等待执行dialog显示
 */
public class ShowDialogTask implements Runnable {

    private boolean showResult = true;
    private final PriorityShowable dialog;
    /**
     * Created without a Looper argument, so execShow runs on the thread that constructed the task.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("synthetic-access")
        @Override
        public void handleMessage(Message msg) {
            showResult = dialog.execShow();
            synchronized (dialog) {
                if (dialog.isShowing() || !showResult) {
                    dialog.notify();
                }
            }
        }

        ;
    };

    public ShowDialogTask(PriorityShowable dialog) {

        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Normal dialogs are shown directly by PrioritizedDialog.show, so there is nothing to wait
        // for.
        if(dialog == null || (dialog.getPriority() == DialogPriority.Normal)) {
            return;
        }

        handler.sendEmptyMessage(0);
        try {
            synchronized (dialog) {
                if (!dialog.isShowing() && showResult) {
                    dialog.wait();
                }
                // when dismiss
                if (dialog.isShowing()) {
                    dialog.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public PriorityShowable getDialog() {
        return dialog;
    }

}
