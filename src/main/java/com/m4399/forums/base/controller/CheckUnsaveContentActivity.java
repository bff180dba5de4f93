/*
 * Abstract activity that intercepts both the back key and the action-bar home button. When the
 * subclass's isTranslucentActivity() returns true, it shows a cancel/leave confirmation instead of
 * closing, and only the leave button calls closePage(true). Subclasses choose the tip text through
 * getQuitTipResId().
 */
package com.m4399.forums.base.controller;

import android.content.DialogInterface;

import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.ui.dialog.CommonDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.ApplicationBase;

/**
 * 检测未保存内容的页面，在关闭时会提示是否不保存直接离开
 *
 */
public abstract class CheckUnsaveContentActivity extends ForumsNetworkActivity {

    private CommonDialog dialog;

    @Override
    public void onBackPressed() {
        if(isTranslucentActivity()){
            showQuitDialog();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            if(isTranslucentActivity()){
                showQuitDialog();
            }else if(!(this== ApplicationBase.getApplication().getHomeActivity())){
                closePage(true);
            }
            return true;
        }else {
            return super.onMenuItemSelected(featureId, item);
        }
    }

    protected void showQuitDialog(){
        // The returned dialog is kept in the field so the cancel listener can dismiss it; calling
        // this again replaces that reference.
        dialog = DialogUtils.showMessageDialog(this, getString(getQuitTipResId()), getString(R.string.common_cancel), getString(R.string.common_leave),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CheckUnsaveContentActivity.this.dialog.dismiss();
                    }
                },new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closePage(true);
                    }
                });
        dialog.show();
    }

    /**
     * 是否有未保存的内容，子类重写，为true时关闭前会调用 {@link #showQuitDialog()}
     * @return
     */
    public abstract boolean isTranslucentActivity();

    /**
     * Default confirmation text; override to show a different string resource.
     */
    protected int getQuitTipResId(){
        return R.string.common_quit_without_save_tip;
    }

}
