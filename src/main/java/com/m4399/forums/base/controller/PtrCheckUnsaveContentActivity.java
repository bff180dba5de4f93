/*
 * Guards leaving a pull-to-refresh page that may hold unsaved input: while hasUnsavedContent() is
 * true, both the action bar home button and the back key show an exit confirmation instead of
 * leaving.
 */
package com.m4399.forums.base.controller;

import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.ApplicationBase;

public abstract class PtrCheckUnsaveContentActivity extends ForumsPtrNetWorkActivity {

    /**
     * 是否含有没保存的内容
     */
    public abstract boolean hasUnsavedContent();

    /**
     * Subclasses can override this to give a different confirmation message resource.
     */
    protected int getQuitTipResId() {
        return R.string.common_quit_without_save_tip;
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId_ = item.getItemId();
        switch (itemId_) {
            case android.R.id.home:
                if (hasUnsavedContent()) {
                    DialogUtils.showExitConfirm(this, getQuitTipResId()).show();
                } else if (this != ApplicationBase.getApplication().getHomeActivity()) {
                    closePage(true);
                }
                return true;

            default:
                break;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedContent()) {
            DialogUtils.showExitConfirm(this, getQuitTipResId()).show();
        } else {
            super.onBackPressed();
        }
    }
}
