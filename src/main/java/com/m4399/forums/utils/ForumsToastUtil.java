/*
 * Shows toasts built in code, optionally with a status icon above the text, and tracks one toast
 * per distinct message text. show records each toast in a concurrent map keyed by its text and
 * cancels any earlier toast with the same text. A delayed sweep later drops entries older than
 * their display time, and hideAll cancels every toast still in the map.
 */
package com.m4399.forums.utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forumslib.utils.DensityUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * toast提示工具
 */
public class ForumsToastUtil {
    /**
     * Maps message text to its latest toast and show time; show, hideAll and the sweep all share
     * it.
     */
    private static ConcurrentMap<String, Item> toastItems = new ConcurrentHashMap<>();

    static class Item {
        Toast toast;
        long showTime;

        Item(Toast toast, long showTime) {
            this.toast = toast;
            this.showTime = showTime;
        }
    }

    private static void removeExpiredItems() {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Item> item : toastItems.entrySet()) {
            Item toastItem = item.getValue();
            // Entries expire after 2000 ms for LENGTH_SHORT toasts and 3000 ms otherwise; show
            // never sets a duration, so its toasts keep the Toast default.
            int failSafeDuration = toastItem.toast.getDuration() == Toast.LENGTH_SHORT ? 2000 : 3000;
            if (now - toastItem.showTime > failSafeDuration) {
                // Removing while iterating is allowed here because ConcurrentHashMap iterators do
                // not throw on concurrent change.
                toastItems.remove(item.getKey());
            }
        }
    }

    public static void hideAll() {
        for (Map.Entry<String, Item> item : toastItems.entrySet()) {
            // Cancels without removing; entries leave the map only through the sweep or when the
            // same text is shown again.
            item.getValue().toast.cancel();
        }
    }

    public static void show(String msg) {
        // Plain variants pass 0 as the drawable, meaning no icon, and sit at the bottom; success
        // and warning variants add a status icon and center the toast.
        show(msg, 0, Gravity.BOTTOM);
    }

    public static void showCenter(String msg) {
        show(msg, 0, Gravity.CENTER);
    }

    public static void showSuccess(String msg) {
        show(msg, R.drawable.m4399_status_ic_success, Gravity.CENTER);
    }

    public static void showWarning(String msg) {
        show(msg, R.drawable.m4399_status_ic_warning, Gravity.CENTER);
    }

    public static void show(int msgId) {
        show(msgId, 0, Gravity.BOTTOM);
    }

    public static void showCenter(int msgId) {
        show(msgId, 0, Gravity.CENTER);
    }

    public static void showSuccess(int msgId) {
        show(msgId, R.drawable.m4399_status_ic_success, Gravity.CENTER);
    }

    public static void showWarning(int msgId) {
        show(msgId, R.drawable.m4399_status_ic_warning, Gravity.CENTER);
    }

    public static void show(String msg, int drawableId, int gravity) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // 最长只显示100个字
        if (msg.length() > 100) {
            msg = msg.substring(0, 100);
        }

        Context context = ForumsApplication.getApplication();

        int drawablePaddingBottom = DensityUtils.dip2px(context, 15);
        int layoutPaddingTop = DensityUtils.dip2px(context, 18);
        int layoutPaddingLeft = DensityUtils.dip2px(context, 27);
        int layoutPaddingRight = DensityUtils.dip2px(context, 27);
        int layoutPaddingBottom = DensityUtils.dip2px(context, 15);
        TextView textView = new TextView(context);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        textView.setCompoundDrawablePadding(drawablePaddingBottom);
        // Puts the icon above the text; a drawableId of 0 leaves that slot empty.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, drawableId, 0, 0);
        textView.setTextColor(Color.WHITE);
        textView.setPadding(layoutPaddingLeft, layoutPaddingTop, layoutPaddingRight, layoutPaddingBottom);
        textView.setBackgroundColor(context.getResources().getColor(R.color.m4399_hei_cc191919));
        textView.setLineSpacing(DensityUtils.dip2px(context, 5), 1);

        final Toast toast = new Toast(context);
        // Bottom toasts are lifted 100 px from the edge; centered ones get no offset.
        if (gravity == Gravity.CENTER) {
            toast.setGravity(gravity, 0, 0);
        } else {
            toast.setGravity(gravity, 0, 100);
        }
        toast.setView(textView);
        toast.show();

        // Retries until this toast is stored. If the text already has an entry, the older toast is
        // cancelled and removed, so the new toast, already showing, replaces it.
        for (; ; ) {
            Item old = toastItems.putIfAbsent(msg, new Item(toast, System.currentTimeMillis()));
            if (old == null) {
                break;
            }
            old.toast.cancel();
            toastItems.remove(msg);
        }
        // The Handler binds to the calling thread's looper, so show must run on a looper thread
        // such as the main thread. The 3500 ms delay is longer than either expiry limit, so this
        // entry is stale by the time the sweep runs.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeExpiredItems();
            }
        }, 3500);
    }

    public static void show(int msgId, int drawableId, int gravity) {
        String msgString = ForumsApplication.getApplication().getString(msgId);
        show(msgString, drawableId, gravity);
    }
}
