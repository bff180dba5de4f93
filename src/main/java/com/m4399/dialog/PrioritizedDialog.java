/*
 * Shows a dialog directly, or for non-Normal priority queues a ShowDialogTask on DialogExecutor.
 * That task calls execShow and waits on the dialog's monitor until dismiss notifies it. showDialog
 * adds a blocking mode: it runs a nested Looper.loop on the calling thread, leaves it when dismiss
 * posts to a handler whose message throws, and returns mDialogResult.
 */
package com.m4399.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;

/**
 * <p>
 * dialog base class supporting priority
 * </p>
 */
public abstract class PrioritizedDialog extends Dialog implements PriorityShowable {

    /**
     * Returned by showDialog after the nested loop ends, or immediately when the dialog cannot be
     * shown.
     */
    protected DialogResult mDialogResult;

    private LoopExitHandler loopExitHandler;


    public PrioritizedDialog(Context context) {
        this(context,0);
    }

    public PrioritizedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PrioritizedDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 是否已经显示，并且Activity还未销毁
     */
    private boolean canDismiss() {
        if(!isShowing()) {
            return false;
        }
        Context context = getContext();
        if (getContext() instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) getContext()).getBaseContext();
        }

        // True for a non-Activity context, or for an Activity that is not finishing; the theme
        // wrapper is unwrapped first so the Activity underneath is seen.
        return ((context instanceof Activity)
                && !((Activity) context).isFinishing())
                || !(context instanceof Activity);
    }

    /**
     * 是否未显示，并且Activity还未销毁
     */
    private boolean canShow() {
        if (isShowing()) {
            return false;
        }

        Context context = getContext();
        if (getContext() instanceof ContextThemeWrapper) {
            context = ((ContextThemeWrapper) getContext()).getBaseContext();
        }

        return ((context instanceof Activity)
                && !((Activity) context).isFinishing())
                || !(context instanceof Activity);
    }

    @Override
    public void dismiss() {
        try {
            if (!canDismiss()) {
                // Even when dismissing is skipped, a pending showDialog loop is still released, so
                // its caller does not stay blocked.
                if (isShowing() && loopExitHandler != null) {
                    loopExitHandler.sendMessage(loopExitHandler.obtainMessage());
                    loopExitHandler = null;
                }
                return;
            }
            super.dismiss();
            // Wakes the ShowDialogTask waiting on this dialog; isShowing is already false, so its
            // worker returns and the next queued dialog can run.
            synchronized (this) {
                notify();
            }
            if (loopExitHandler != null) {
                Message msgExit = loopExitHandler.obtainMessage();
                loopExitHandler.sendMessage(msgExit);
            }
            loopExitHandler = null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示
     *
     * @return 如果不需要显示返回false
     */
    @Override
    public final boolean execShow() {
        boolean result = canShow();
        if (result) {
            // Calls Dialog.show directly and bypasses the queuing in show, because the caller is
            // the queued task itself.
            super.show();
        }
        return result;
    }

    /**
     * 显示，非Normal优先级的Dialog交由DialogExecutor排队显示
     */
    @Override
    public void show() {

        if (!canShow()) {
            return;
        }
        if (getPriority() == DialogPriority.Normal) {
            super.show();
        } else {
            DialogExecutor.getInstance().execute(new ShowDialogTask(this));
        }
    }


    @Override
    public abstract DialogPriority getPriority();

    public DialogResult showDialog() {
        if (!canShow()) {
            return mDialogResult;
        }
        if (loopExitHandler == null) {
            // The handler binds to the calling thread's looper, so its message is handled inside
            // the loop started below.
            loopExitHandler = new LoopExitHandler();
        }

        show();
        try {
            Looper.getMainLooper();
            // Blocks here while still dispatching messages until LoopExitHandler throws; the catch
            // below swallows that exception to end the loop.
            Looper.loop();
        } catch (RuntimeException e2) {
        }

        return mDialogResult;
    }

    static private class LoopExitHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            throw new RuntimeException();
        }
    }
}
