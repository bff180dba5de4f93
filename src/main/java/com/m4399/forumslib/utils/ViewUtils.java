/*
 * Helpers for Android views. They give a depth-first walk over an activity's or a view's tree that
 * stops as soon as the handler asks, widen a child's touch area through its parent, read a view's
 * Y on screen, and grey an image by its effectiveness flag.
 */
package com.m4399.forumslib.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * View 相关工具类
 */
public class ViewUtils {

    /**
     * 遍历 View 树时对每个 View 的处理
     */
    public interface RecursionChildViewHandler {
        /**
         * @return true 时停止遍历
         */
        boolean handle(View view);
    }

    /**
     * 遍历 Activity 的整个 View 树（从 DecorView 开始）
     *
     * @return 是否被 handler 中止
     */
    public static boolean recursionChildView(Activity activity, RecursionChildViewHandler handler) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        // peekDecorView returns null before the window's decor view exists. The walk then reports
        // false without creating the decor view.
        return recursionChildView(activity.getWindow().peekDecorView(), handler);
    }

    /**
     * 先处理 view 本身，再深度优先处理它的所有子 View，直到 handler 返回 true
     *
     * @return 是否被 handler 中止
     */
    public static boolean recursionChildView(View view, RecursionChildViewHandler handler) {
        if (view == null) {
            return false;
        }
        // The walk is pre-order: the handler sees a group before its children, and a true result
        // skips the rest of the tree.
        if (handler.handle(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (recursionChildView(group.getChildAt(i), handler)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    /**
     * Widens the touch area of view by dp on every side; the parent hands the touches on through a
     * TouchDelegate once it has been laid out.
     */
    public static void expandViewTouchDelegate(final View view, final float dp) {
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posted to the parent's queue so the hit rect is read after the pending layout pass.
        // Before layout the rect may still be zero-sized.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                int px = DensityUtils.dip2px(view.getContext(), dp);
                // Example: if dip2px gives 10, a hit rect of (20,20)-(60,60) becomes
                // (10,10)-(70,70). The rect is in parent coordinates, as TouchDelegate expects.
                bounds.top -= px;
                bounds.bottom += px;
                bounds.left -= px;
                bounds.right += px;
                // A parent holds one TouchDelegate, so calling this for two children of the same
                // parent leaves only the later one widened.
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * Y of the view's top edge on screen.
     */
    public static int getScreeLocationY(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Index 1 of the array filled by getLocationOnScreen is Y, measured from the top of the
        // screen.
        return location[1];
    }

    /**
     * effective 1 shows the image in its own colours; 0 shows it in grey, as for an item that is
     * no longer in force.
     */
    public static void setImageUneffectiveColor(ImageView imageView, int effective) {
        // Only 1 restores the colours; any other value, such as 2 or -1, greys the image with a
        // saturation of 0.
        if (effective == 1) {
            imageView.clearColorFilter();
        } else {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
    }
}
