/*
 * Shows two privacy switches, "hide personal home" (request type 10) and "sync topics to feed"
 * (type 11), set from the logged-in user's profile. Each change sends one shared
 * SetZoneProfileRequest with that type and a value of 1 or 0. On success the value is written into
 * the cached user info and the user is saved. On failure a warning is shown and the switch for the
 * request's current type is flipped back. A login event re-reads the sync switch from the profile.
 */
package com.m4399.forums.controllers.settings;

import android.content.Intent;
import android.os.Bundle;

import com.m4399.forums.R;
import com.m4399.forums.base.api.request.zone.SetZoneProfileRequest;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.ui.views.IphoneCheckBox;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends ForumsBaseActivity implements IphoneCheckBox.OnStateChangeListener, OnProviderLoadListener, UserSession.AuthListener {

    private IphoneCheckBox hidePersonalHomeBox;
    private IphoneCheckBox syncTopicBox;
    private UserSession settingsStore;
    /**
     * One request object is reused by both switches, so its type and value always describe the
     * latest toggle, and the success and failure handlers rely on that.
     */
    private SetZoneProfileRequest privacyRequest;
    private NetworkDataProvider dataProvider;
    private CommonProgressDialog loadingDialog;
    private String[] eventLabels;

    @Override
    protected void handleIntent(Intent intent) {
        settingsStore = LoginManager.getInstance().getSession();
        // The type starts as 10 and is overwritten on every toggle.
        privacyRequest = new SetZoneProfileRequest(10);
        dataProvider = new NetworkDataProvider(this);
        dataProvider.setOnProviderListener(this);
        eventLabels = getResources().getStringArray(R.array.m4399_events_switch_commmon);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Needs a logged-in user with user info; nothing here handles a missing one.
        UserInfoModel userInfoModel = settingsStore.getCurrentUser().getUserInfo();
        hidePersonalHomeBox = (IphoneCheckBox) findViewById(R.id.m4399_activity_private_settings_hide_personal_home_cbx);
        // Value 1 means on for both the privacy and the sync-topic profile fields.
        hidePersonalHomeBox.setChecked(userInfoModel.getPrivacy() == 1);
        hidePersonalHomeBox.setOnIphoneCheckBoxStateChangeListener(this);

        syncTopicBox = (IphoneCheckBox) findViewById(R.id.m4399_activity_private_settings_send_topic_sync_to_feed_cbx);
        syncTopicBox.setChecked(userInfoModel.getSyncTopic() == 1);
        syncTopicBox.setOnIphoneCheckBoxStateChangeListener(this);
        loadingDialog = DialogUtils.createProgressDialog(this, R.string.personal_center_modify_submitting);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog if the screen is destroyed while a request is still running.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadEnd(ApiRequest provider) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest provider) {
        ForumsToastUtil.showWarning(provider.getMessage());
        // 请求失败时恢复开关状态
        boolean isSyncTopic = privacyRequest.getType() == 11;
        if (isSyncTopic) {
            syncTopicBox.setChecked(!syncTopicBox.isChecked());
        } else {
            hidePersonalHomeBox.setChecked(!hidePersonalHomeBox.isChecked());
        }
    }

    @Override
    public void onLoading(ApiRequest provider, int current, int total) {
    }

    @Override
    public void onLoadStart(ApiRequest provider) {
        // The dialog appears only for the profile request.
        if (provider instanceof SetZoneProfileRequest) {
            loadingDialog.show();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest provider) {
        ForumsToastUtil.showSuccess(provider.getMessage());
        if (provider instanceof SetZoneProfileRequest) {
            UserInfoModel userInfoModel = settingsStore.getCurrentUser().getUserInfo();
            boolean isSyncTopic = privacyRequest.getType() == 11;
            if (isSyncTopic) {
                // Only the field that matches the request type is updated, then the whole current
                // user is saved.
                userInfoModel.setSyncTopic(privacyRequest.getValue());
            } else {
                userInfoModel.setPrivacy(privacyRequest.getValue());
            }
            settingsStore.saveUser(settingsStore.getCurrentUser());
        }
    }

    @Override
    public void onStateChanged(IphoneCheckBox mCheckBox, boolean isChecked) {
        // eventLabels[0] is logged when a switch turns on and eventLabels[1] when it turns off.
        String label = !isChecked ? eventLabels[1] : eventLabels[0] ;
        switch (mCheckBox.getId()) {
            case R.id.m4399_activity_private_settings_hide_personal_home_cbx:
                privacyRequest.setType(10);
                privacyRequest.setValue(isChecked ? 1 : 0);
                dataProvider.loadData(privacyRequest);
                EventUtils.onEvent("setting_privacy_set_personnal", label);
                break;
            case R.id.m4399_activity_private_settings_send_topic_sync_to_feed_cbx:
                privacyRequest.setType(11);
                privacyRequest.setValue(isChecked ? 1 : 0);
                dataProvider.loadData(privacyRequest);
                EventUtils.onEvent("setting_privacy_set_synctopic", label);
                break;
        }
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // Only on login, and only once the session and switch exist, is the sync switch reset from
        // the refreshed profile.
        if (isLogin && settingsStore != null) {
            UserInfoModel userInfoModel = settingsStore.getCurrentUser().getUserInfo();
            if (userInfoModel != null && syncTopicBox != null) {
                syncTopicBox.setChecked(userInfoModel.getSyncTopic() == 1);
            }
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_settings_privacy;
    }
}
