/*
 * Shows and hides the soft keyboard for given views through InputMethodManager. Show methods make
 * the view focusable and request focus, then ask the input method to show. They do so at once with
 * SHOW_FORCED, or after a delay with SHOW_IMPLICIT. Hide methods clear focus or make views
 * non-focusable, then hide the keyboard by the view's window token.
 */
package com.m4399.forums.utils;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Does nothing when the view or the input method service is missing; focus is cleared before
     * the keyboard is hidden.
     */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null || view == null) {
            return;
        }

        view.clearFocus();
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A null view throws IllegalArgumentException; the keyboard is hidden only when this view is
     * the active input target.
     */
    public static void hideKeyboardIfOpen(Context context, View view) {
        if (view == null) {
            throw new IllegalArgumentException("param view can not be null");
        }

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && imm.isActive(view)) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static boolean isOpenInput(Context context, EditText editText) {
        // Reports whether editText is the input method's active target; returns false when no
        // input method service exists.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            return imm.isActive(editText);
        }
        return false;
    }

    public static void registerActionHideInputListener(final Context context, final View view) {
        // Replaces any click listener already set on the view; each click hides the keyboard for
        // that view.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(context, view);
            }
        });
    }


    /**
     * @param view    用于获取输入焦点的view
     * @param context context
     */
    @Deprecated
    public static void showKeyboard(View view, Context context) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // SHOW_FORCED followed by toggleSoftInput forces the keyboard up even without an
            // explicit user request.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    /**
     * 主动弹出键盘，延迟300毫秒
     */
    public static void showKeyboardDelay(View view, Context context) {
        showKeyboardDelay(view, context, 300);
    }

    /**
     * 主动弹出键盘
     *
     * @param view    用于获取输入焦点的view
     * @param context context
     */
    public static void showKeyboardIfHide(View view, Context context) {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }

        // Skips showing when the view is already the active input target.
        if (imm.isActive(view)) {
            return;
        }

        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 延迟300ms弹出键盘，使用SHOW_IMPLICIT
     *
     * @param view 当前获取焦点的view
     */
    public static void showKeyboardDelay(final View view) {
        // Uses the view's own context with the 300 ms delay.
        showKeyboardDelay(view, view.getContext(), 300);
    }

    public static void showKeyboardDelay(final View view, final Context context, long delayMillis) {
        // The Handler binds to the calling thread's looper. Focus is requested when the delay
        // ends, not at call time, and SHOW_IMPLICIT is used.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                view.setFocusable(true);
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                if (null != imm) {
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }

            }
        }, delayMillis);
    }

    /**
     * 隐藏键盘，并为键盘设置unfocusable属性
     */
    public static void hideKeyboard(final Context context, final View... views) {
        // Each view is made non-focusable first. The call on it resolves to the single-view
        // hideKeyboard, because Java prefers the fixed-arity overload, so this does not recurse.
        for (View temp : views) {
            temp.setFocusable(false);
            hideKeyboard(context, temp);
        }
    }

}
