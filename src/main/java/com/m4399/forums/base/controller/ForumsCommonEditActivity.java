/*
 * Abstract single-field editing screen. initViews fills the EditText with the subclass's initial
 * text, and both the send menu item and the keyboard's send action route to commitContent. A
 * progress dialog follows load start and end, and onStop hands off to saveDraft. Its
 * isTranslucentActivity returns false, so back and home close the screen without the quit dialog.
 */
package com.m4399.forums.base.controller;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 编辑弹窗
 *
 */
public abstract class ForumsCommonEditActivity extends CheckUnsaveContentActivity implements TextView.OnEditorActionListener {

    protected EditText editText;
    private CommonProgressDialog progressDialog;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout from getLayoutId2 must contain this EditText id.
        editText = (EditText) findViewById(R.id.m4399_activity_common_edt);
        editText.setOnEditorActionListener(this);

        String content = getInitialText();
        if (!TextUtils.isEmpty(content)) {
            editText.setText(content);
            // Places the cursor after the prefilled text; e.g. for "hello" the selection is set to
            // 5.
            editText.setSelection(content.length());
        }

        // Created once here and reused by onLoadStart and onLoadEnd for every request.
        progressDialog = DialogUtils.createProgressDialog(this, R.string.setting_sending);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSupportMenuInflater().inflate(R.menu.m4399_menu_common_edit, menu);
        MenuItem sendItem = menu.findItem(R.id.m4399_menu_common_edit_send);
        if (sendItem != null) {
            String sendTitle = getSendTitle();
            // A blank custom title keeps the title defined in the menu resource.
            if (!StringUtils.isBlank(sendTitle)) {
                sendItem.setTitle(sendTitle);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.m4399_menu_common_edit_send) {
            commitContent(editText);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Hidden in onPause so the keyboard is closed whenever the screen leaves the foreground.
        KeyboardUtils.hideKeyboardIfOpen(this, editText);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // saveDraft runs each time the activity stops, not only when it finishes.
        saveDraft();
    }

    protected String getSendTitle() {
        return getResources().getString(R.string.common_commit);
    }

    /** 获取默认内容 */
    protected abstract String getInitialText();

    /** 保存内容 */
    protected abstract void saveDraft();

    protected abstract void commitContent(EditText edt);

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_common_edit;
    }

    @Override
    public boolean onEditorAction(TextView v, int id, KeyEvent event) {
        // Only the IME send action is consumed; any other action returns false so the default
        // editor handling runs.
        if (id == EditorInfo.IME_ACTION_SEND) {
            commitContent(editText);
            return true;
        }
        return false;
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        progressDialog.dismiss();
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        // The isShowing check avoids showing the same dialog again when several requests start
        // before one ends.
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    public boolean isTranslucentActivity() {
        return false;
    }
}
