/*
 * Receives calls from page JavaScript and turns remindLogin into a login dialog on the activity's
 * UI thread. It does nothing once the activity reference is released or the activity is finishing.
 */
package com.m4399.forums.ui.widgets.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.m4399.forums.ui.dialog.DialogUtils;

/**
 * Object the app's pages reach as "androidAPI": it holds the activity showing the page, which the
 * bridge methods of subclasses act on, until releaseReference drops it.
 */
public class BaseWebBridge {

    protected Activity webViewActivity;

    public BaseWebBridge(Activity activity) {
        this.webViewActivity = activity;
    }

    /**
     * Called by a page whose action needs a logged-in user.
     */
    @JavascriptInterface
    public void remindLogin() {
        // JavaScript interface methods run on a web view thread, not the UI thread, so the work is
        // handed on to remindLoginAlertDialog.
        remindLoginAlertDialog();
    }

    /**
     * Shows the login dialog on the bridge's activity, on the UI thread.
     */
    protected void remindLoginAlertDialog() {
        // A local copy keeps the activity for the posted task even if releaseReference runs in the
        // meantime.
        final Activity activity = webViewActivity;
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked on the UI thread when the dialog is shown, because the activity may
                // start finishing after the post.
                if (activity.isFinishing()) {
                    return;
                }
                DialogUtils.showLoginDialog(activity).show();
            }
        });
    }

    /**
     * Drops the activity, so a page that calls in after the screen is gone reaches nothing.
     */
    public void releaseReference() {
        webViewActivity = null;
    }
}
