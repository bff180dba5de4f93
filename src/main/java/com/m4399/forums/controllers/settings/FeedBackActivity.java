/*
 * Collects user feedback, meaning the text, a QQ number and up to four pictures, and sends it
 * through the inherited dataProvider with an OpinionRequest. sendFeedback checks the input in a
 * fixed order. When all checks pass it adds device and app version details to the text and uploads
 * the pictures together with the request. The provider callbacks show and hide the sending dialog.
 * On success the screen shows a toast, remembers the QQ for next time and closes.
 * isTranslucentActivity reports whether anything has been typed or attached.
 */
package com.m4399.forums.controllers.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.request.feedback.OpinionRequest;
import com.m4399.forums.base.controller.CheckUnsaveContentActivity;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.ui.views.PicturePanelView;
import com.m4399.forums.utils.ClipboardUitls;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.PhotoUtil;
import com.m4399.forums.utils.api.ForumsUploadImageOperationUtil;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

import java.util.Locale;

/**
 * 反馈
 */
public class FeedBackActivity extends CheckUnsaveContentActivity implements OnProviderLoadListener, View.OnClickListener {

    private OpinionRequest feedbackRequest;
    private EditText contentEdit;
    private EditText qqEdit;
    private CommonProgressDialog sendingDialog;
    private PicturePanelView picturePanel;
    private View addedPicView;
    /**
     * Login session, used by sendFeedback to check that the user is logged in before sending.
     */
    private UserSession settingsStore;

    private String buildFeedbackContent(String content) {
        String deviceName = DeviceUtils.getDeviceName();
        String sdkVersion = DeviceUtils.getSdkVersion();
        // If the device name already contains the SDK version string, the version is left out so
        // it is not printed twice; e.g. a name "X 4.4" with SDK "4.4" gives an empty SDK field.
        sdkVersion = deviceName.indexOf(sdkVersion) > -1 ? "" : sdkVersion;
        String appVersion = ForumsApplication.getApplication().getVersionName2();
        // Fills the template in the order content, device name, SDK version, app version, with
        // Chinese locale formatting.
        return String.format(Locale.CHINA, getString(R.string.setting_feedback_template), content, deviceName, sdkVersion, appVersion);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        settingsStore = LoginManager.getInstance().getSession();
        feedbackRequest = new OpinionRequest();
        // The inherited dataProvider gets the request here; sendFeedback later fills in its fields
        // before uploading.
        dataProvider.setApi(feedbackRequest);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.m4399_activity_feedback_qq_tips).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.m4399_activity_feedback_edt);
        qqEdit = (EditText) findViewById(R.id.m4399_activity_feedback_qq_edt);
        findViewById(R.id.m4399_activity_feedback_send_bt).setOnClickListener(this);
        sendingDialog = DialogUtils.createProgressDialog(this, R.string.common_sending);
        qqEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent e) {
                // Swallows the Enter key so it does not insert a line break or trigger an action.
                // The KeyEvent can be null for IME actions, so it is checked before it is read.
                return e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        // The content field swallows Enter in the same way, so feedback text cannot get line
        // breaks from the Enter key.
        contentEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int i, KeyEvent e) {
                return e != null && e.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
        // Pre-fills the QQ saved after the last successful send.
        qqEdit.setText(FeedbackSettings.getInstance().getFeedbackQq());
        picturePanel = (PicturePanelView) findViewById(R.id.m4399_activity_feedback_ppv);
        picturePanel.setShowMenu(false);
        // Allows at most four pictures; the added-picture label below is hidden.
        picturePanel.setPhotoMaxNum(4);
        picturePanel.setBackgroundColor(getResources().getColor(R.color.m4399_bai_FFFFFFFF));
        addedPicView = picturePanel.findViewById(R.id.m4399_view_add_picture_layout_added_pic_tv);
        addedPicView.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK returns early, so the picture panel never sees cancelled
        // results.
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }

        // 通知图片面板缓存已拍摄的图片
        picturePanel.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Request code 105 sends automatically: after one second it clicks the send button,
            // which runs all the checks in sendFeedback again.
            case 105:
                // 直接发送
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.m4399_activity_feedback_send_bt).performClick();
                    }
                }, 1000);
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_feedback_qq_tips:
                // Tapping the tips text copies that text to the clipboard.
                ClipboardUitls.copyToClipboard(this, ((TextView) v).getText().toString());
                break;
            case R.id.m4399_activity_feedback_send_bt:
                sendFeedback(contentEdit, qqEdit);
                break;
        }

    }

    @Override
    public void onLoadEnd(ApiRequest provider) {
        sendingDialog.dismiss();
    }

    @Override
    public void onLoadStart(ApiRequest provider) {
        sendingDialog.show();
    }

    @Override
    public void onLoadSuccess(ApiRequest provider) {
        // unregisterLocalReceiver supplies the success message text.
        ForumsToastUtil.showSuccess(unregisterLocalReceiver());
        // The QQ is saved only after a successful send, which is where initViews later reads it
        // from.
        FeedbackSettings.getInstance().setFeedbackQq(qqEdit.getText().toString());
        // 关闭当前界面
        closePage(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Photo state is restored before the panel's own state, the same order used when saving.
        PhotoUtil.onRestoreInstanceState(savedInstanceState);
        picturePanel.restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PhotoUtil.onSaveInstanceState(outState);
        picturePanel.saveState(outState);
    }

    @Override
    public boolean isTranslucentActivity() {
        // True when any of the QQ, the content or the pictures is present.
        return !StringUtils.isBlank(qqEdit.getText().toString())
                || !StringUtils.isBlank(contentEdit.getText().toString())
                || picturePanel.hasPictures();
    }

    /**
     * 反馈提交成功提示文字
     */
    protected String unregisterLocalReceiver() {
        return getResources().getString(R.string.setting_send_success);
    }

    /**
     * 发送意见反馈
     */
    private void sendFeedback(EditText contentEdit, EditText qqEdit) {
        String feedbackContent = contentEdit.getText().toString();
        String editTexted = qqEdit.getText().toString();
        MyLog.v("FeedBackActivity", "send fedback to server content:" + feedbackContent);
        // Checks run in order and only the first failure is shown: the trimmed content must be at
        // least 10 characters, then the QQ must be non-blank, then it must be a valid QQ number,
        // then the user must be logged in; e.g. 9 characters of content warns "too short" whatever
        // the QQ is.
        if (null == feedbackContent || feedbackContent.trim().length() < 10) {
            ForumsToastUtil.showWarning(this.getString(R.string.setting_content_too_short_tips));
        } else if (StringUtils.isBlank(editTexted)) {
            ForumsToastUtil.showWarning(getString(R.string.setting_no_qq_num_tips));
        } else if (!StringUtils.isQQNumber(editTexted)) {
            ForumsToastUtil.showWarning(this.getString(R.string.setting_qq_num_format_error_tips));
        } else if (!settingsStore.isLogin2()) {
            // When not logged in, a login dialog is shown and nothing is sent.
            DialogUtils.showLoginDialog(this).show();
        } else {
            EventUtils.onEvent("setting_feedback");
            feedbackRequest.setContent(buildFeedbackContent(feedbackContent));
            feedbackRequest.setQq(editTexted);
            // The pictures are uploaded together with the request through the same provider, whose
            // callbacks drive the dialog and success handling.
            ForumsUploadImageOperationUtil.uploadData(this, picturePanel.getPicturePaths(), dataProvider, feedbackRequest);
        }
    }

    @Override
    public void onLoading(ApiRequest provider, int current, int total) {
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feedback;
    }
}
