package com.m4399.dialog;

/**
 * dialog interface implementing priority
 */
public interface PriorityShowable {
    boolean isShowing();

    /**
     * Returns false when the dialog was not shown, so a waiting task need not block.
     */
    boolean execShow();

    DialogPriority getPriority();
}
