/*
 * Screen that shows and changes the signed-in user's push notification switches. Switch states
 * come from the session user's PushSetModel, and each user toggle sends the one shared
 * SetZoneProfileRequest with an item name and a value of 1 or 0. The request's last item tells the
 * load callbacks which switch to roll back on failure or, on success, which states to reconcile
 * before all of them are written into the user model and the user is saved. The updatingSettings
 * flag marks checkbox changes made by code so they send nothing. Vibration is kept only in local
 * preferences.
 */
package com.m4399.forums.controllers.settings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.api.request.zone.SetZoneProfileRequest;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.models.set.PushSetModel;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.IphoneCheckBox;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.ViewUtils;

public class PushSettingActivity extends ForumsBaseActivity implements
        IphoneCheckBox.OnStateChangeListener, OnProviderLoadListener, CompoundButton.OnCheckedChangeListener,
        UserSession.AuthListener {

    /**
     * Master switch, sent as item "all"; on success it is forced to match the seven per-type
     * checkboxes.
     */
    private IphoneCheckBox pushMsgCheckBox;

    /**
     * Vibration switch, saved through SharedPrefsUtil and not sent in any request here.
     */
    private IphoneCheckBox vibrateCheckBox;

    /**
     * Two analytics labels: index 0 is used when a switch is on, index 1 when it is off.
     */
    private String[] switchTexts;

    private CheckBox feedMsgCheckBox;

    private CheckBox groupMsgCheckBox;

    private CheckBox followMsgCheckBox;

    private CheckBox shortMsgCheckBox;

    private CheckBox friendReqCheckBox;

    private CheckBox atCheckBox;

    private CheckBox likeCheckBox;

    /**
     * True while code sets checkboxes itself; onCheckedChanged then returns early, so those
     * changes send no request and log no event.
     */
    private boolean updatingSettings = false;

    private String getSwitchText(boolean isSwitchOn) {
        return isSwitchOn ? switchTexts[0] : switchTexts[1];
    }

    private CommonProgressDialog loadingDialog;

    private NetworkDataProvider dataProvider;

    /**
     * One request object reused for every toggle; its item stays set after sending, which is how
     * the load callbacks know which switch a result belongs to.
     */
    private SetZoneProfileRequest pushSettingRequest;

    private UserSession accountManager;

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_settings_push;
    }

    /**
     * Copies the current user's stored push flags onto the checkboxes, then applies the locally
     * stored vibration flag.
     */
    private void refreshPushSettings() {
        //下面这行代码需要在有用户信息的情况下才能调用否则将会抛出NPE。
        PushSetModel pushSet = accountManager.getCurrentUser().getUserInfo().getPrivacySetModel().getPushSetModel();
        if (pushSet != null) {
            // The small checkboxes already have listeners at this point, so this guard keeps the
            // setChecked calls below from sending requests.
            updatingSettings = true;
            pushMsgCheckBox.setChecked(pushSet.getAllIsOpen());

            feedMsgCheckBox.setChecked(pushSet.getFeedIsOpen());
            groupMsgCheckBox.setChecked(pushSet.getForumsIsOpen());
            followMsgCheckBox.setChecked(pushSet.getFollowIsOpen());
            shortMsgCheckBox.setChecked(pushSet.getPmIsOpen());
            friendReqCheckBox.setChecked(pushSet.getFriendIsOpen());
            likeCheckBox.setChecked(pushSet.getLikeIsOpen());
            atCheckBox.setChecked(pushSet.getAtIsOpen());

            updatingSettings = false;
        }
        // The cast unboxes directly, so the value stored for this key must be a non-null Boolean.
        boolean vibrate = (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_PUSH_VIBRATE);
        vibrateCheckBox.setChecked(vibrate);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // accountManager has to be set before refreshPushSettings runs from initViews.
        accountManager = LoginManager.getInstance().getSession();
        // Type 12 is set here once; only the master-switch path sets it again, to the same value.
        pushSettingRequest = new SetZoneProfileRequest(12);
        dataProvider = new NetworkDataProvider(this);
        // This activity receives the start, end, success and failure callbacks for every load.
        dataProvider.setOnProviderListener(this);
        switchTexts = getResources().getStringArray(R.array.m4399_events_switch_commmon);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // 推送消息开关
        pushMsgCheckBox = (IphoneCheckBox) findViewById(R.id.m4399_activity_push_settings_push_msg_cbx);
        vibrateCheckBox = (IphoneCheckBox) findViewById(R.id.m4399_activity_push_vibrate_cbx);
        //初始化字符串
        switchTexts = getResources().getStringArray(R.array.m4399_events_switch_commmon);
        // 微社区动态
        feedMsgCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_feed_msg_cbx);
        // 群组信息
        groupMsgCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_group_msg_cbx);
        // 粉丝关注
        followMsgCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_follow_msg_cbx);
        // 短信
        shortMsgCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_short_msg_cbx);
        // 好友请求（验证）
        friendReqCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_friend_req_cbx);
        // @的提醒
        atCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_at_cbx);
        // 点赞提醒
        likeCheckBox = (CheckBox) findViewById(R.id.m4399_activity_push_settings_like_cbx);

        // These listeners are attached before refreshPushSettings, which is why that method raises
        // updatingSettings.
        feedMsgCheckBox.setOnCheckedChangeListener(this);
        groupMsgCheckBox.setOnCheckedChangeListener(this);
        followMsgCheckBox.setOnCheckedChangeListener(this);
        shortMsgCheckBox.setOnCheckedChangeListener(this);
        friendReqCheckBox.setOnCheckedChangeListener(this);
        atCheckBox.setOnCheckedChangeListener(this);
        likeCheckBox.setOnCheckedChangeListener(this);

        // Enlarges the touchable area of each small checkbox through ViewUtils, using 20.0F as the
        // margin.
        ViewUtils.expandViewTouchDelegate(feedMsgCheckBox, 20.0F);
        ViewUtils.expandViewTouchDelegate(groupMsgCheckBox, 20.0F);
        ViewUtils.expandViewTouchDelegate(followMsgCheckBox, 20.0F);
        ViewUtils.expandViewTouchDelegate(shortMsgCheckBox, 20.0F);
        ViewUtils.expandViewTouchDelegate(friendReqCheckBox, 20.0F);
        ViewUtils.expandViewTouchDelegate(atCheckBox, 20.0F);
        ViewUtils.expandViewTouchDelegate(likeCheckBox, 20.0F);

        refreshPushSettings();
        // The two sliding switches get their listener only after refreshPushSettings has set their
        // initial states.
        pushMsgCheckBox.setOnIphoneCheckBoxStateChangeListener(this);
        vibrateCheckBox.setOnIphoneCheckBoxStateChangeListener(this);
        // The dialog is only created here; onLoadStart shows it and onLoadEnd closes it, so it
        // only stays open while a request is running.
        loadingDialog = DialogUtils.createProgressDialog(this, R.string.personal_center_modify_submitting);
    }

    @Override
    public void onStateChanged(IphoneCheckBox checkBox, boolean newState) {
        // The master switch goes to the server as item "all"; the vibration switch is saved
        // locally and sends no request.
        switch (checkBox.getId()) {
            case R.id.m4399_activity_push_settings_push_msg_cbx:
                EventUtils.onEvent("setting_massage_total_massage_reminder", getSwitchText(newState));
                pushSettingRequest.setType(12);
                pushSettingRequest.setItem("all");
                // A switch that is on is sent as 1, one that is off as 0.
                pushSettingRequest.setValue(newState ? 1 : 0);
                dataProvider.loadData(pushSettingRequest);
                break;
            case R.id.m4399_activity_push_vibrate_cbx:
                EventUtils.onEvent("setting_massage_vibration", getSwitchText(newState));
                SharedPrefsUtil.putValue(SettingKey.SETTING_PUSH_VIBRATE, newState);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes made by refreshPushSettings, onLoadFailure or onLoadSuccess.
        if (updatingSettings) {
            return;
        }
        // Each checkbox maps to one item name, for example the group checkbox to "thread" and the
        // like checkbox to "good"; the type is not set here and stays 12.
        switch (buttonView.getId()) {
            case R.id.m4399_activity_push_settings_feed_msg_cbx:
                EventUtils.onEvent("setting_massage_feed_reminder", getSwitchText(isChecked));
                pushSettingRequest.setItem("feed");
                break;
            case R.id.m4399_activity_push_settings_follow_msg_cbx:
                EventUtils.onEvent("setting_massage_follows_massage_reminder", getSwitchText(isChecked));
                pushSettingRequest.setItem("follow");
                break;
            case R.id.m4399_activity_push_settings_group_msg_cbx:
                EventUtils.onEvent("setting_massage_group_massage_reminder", getSwitchText(isChecked));
                pushSettingRequest.setItem("thread");
                break;
            case R.id.m4399_activity_push_settings_short_msg_cbx:
                EventUtils.onEvent("setting_massage_short_massage_reminder\t", getSwitchText(isChecked));
                pushSettingRequest.setItem("pm");
                break;
            case R.id.m4399_activity_push_settings_friend_req_cbx:
                EventUtils.onEvent("setting_massage_short_massage_reminder\t", getSwitchText(isChecked));
                pushSettingRequest.setItem("friend");
                break;
            case R.id.m4399_activity_push_settings_at_cbx:
                EventUtils.onEvent("setting_massage_short_massage_reminder\t", getSwitchText(isChecked));
                pushSettingRequest.setItem("at");
                break;
            case R.id.m4399_activity_push_settings_like_cbx:
                EventUtils.onEvent("setting_massage_short_massage_reminder\t", getSwitchText(isChecked));
                pushSettingRequest.setItem("good");
                break;
        }
        // Example: turning the feed checkbox off sends item "feed" with value 0.
        pushSettingRequest.setValue(isChecked ? 1 : 0);
        dataProvider.loadData(pushSettingRequest);
    }

    @Override
    protected void onDestroy() {
        // A request may still be running when the screen closes, so the dialog is dismissed before
        // the activity goes away.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Closes the dialog that onLoadStart opened once the request finishes.
     */
    @Override
    public void onLoadEnd(ApiRequest request) {
        // 提交结束
        if (loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    @Override
    public void onLoading(ApiRequest request, int current, int total) {

    }

    @Override
    public void onLoadFailure(Throwable throwable, ApiRequest request) {
        // Shows the request's message, then undoes the user's toggle on the switch whose item was
        // sent last.
        ForumsToastUtil.showWarning(request.getMessage());
        // Raised so that flipping a checkbox back does not send a new request.
        updatingSettings = true;
        // Example: for item "pm" only shortMsgCheckBox flips, so if it had just been checked it
        // becomes unchecked again.
        if (pushSettingRequest.getItem().equals("all"))
            pushMsgCheckBox.setChecked(!pushMsgCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("thread"))
            groupMsgCheckBox.setChecked(!groupMsgCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("feed"))
            feedMsgCheckBox.setChecked(!feedMsgCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("follow"))
            followMsgCheckBox.setChecked(!followMsgCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("pm"))
            shortMsgCheckBox.setChecked(!shortMsgCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("friend"))
            friendReqCheckBox.setChecked(!friendReqCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("at"))
            atCheckBox.setChecked(!atCheckBox.isChecked());
        if (pushSettingRequest.getItem().equals("good"))
            likeCheckBox.setChecked(!likeCheckBox.isChecked());
        updatingSettings = false;
    }

    /**
     * Only profile requests open the dialog; other requests on this provider are ignored here.
     */
    @Override
    public void onLoadStart(ApiRequest request) {
        // 提交开始
        if (request instanceof SetZoneProfileRequest)
            loadingDialog.show();
    }

    /**
     * Reconciles the master switch with the small checkboxes, then writes all eight flags into the
     * current user and saves that user.
     */
    @Override
    public void onLoadSuccess(ApiRequest request) {
        // 提交成功
        if (request instanceof SetZoneProfileRequest) {
            UserInfoModel userInfo = accountManager.getCurrentUser().getUserInfo();
            // Example: with only feed on, turning feed off leaves all seven off, so uncheckedAll
            // is true and the master switch is turned off; any one checkbox on turns the master
            // back on.
            boolean uncheckedAll;
            //如果修改的是推送总按钮，让各个小按钮与总按钮一致
            if (pushSettingRequest.getItem().equals("all")) {
                // Turning the master switch on or off gives all seven small checkboxes the same
                // state without sending a request for each one.
                updatingSettings = true;
                feedMsgCheckBox.setChecked(pushMsgCheckBox.isChecked());
                groupMsgCheckBox.setChecked(pushMsgCheckBox.isChecked());
                followMsgCheckBox.setChecked(pushMsgCheckBox.isChecked());
                shortMsgCheckBox.setChecked(pushMsgCheckBox.isChecked());
                friendReqCheckBox.setChecked(pushMsgCheckBox.isChecked());
                atCheckBox.setChecked(pushMsgCheckBox.isChecked());
                likeCheckBox.setChecked(pushMsgCheckBox.isChecked());
                updatingSettings = false;
            }
            //检测是否小按钮都没打开
            uncheckedAll = !feedMsgCheckBox.isChecked() &&
                    !followMsgCheckBox.isChecked() &&
                    !groupMsgCheckBox.isChecked() &&
                    !shortMsgCheckBox.isChecked() &&
                    !friendReqCheckBox.isChecked() &&
                    !likeCheckBox.isChecked() &&
                    !atCheckBox.isChecked();
            //如果小按钮都没有打开，则要求把总按钮关闭
            pushMsgCheckBox.setChecked(!uncheckedAll);

            //记录到本地
            userInfo.getPrivacySetModel().getPushSetModel().setFeed(feedMsgCheckBox.isChecked());
            // The model is filled from the checkboxes after reconciliation, so it holds every
            // on-screen state and not only the item that was sent.
            userInfo.getPrivacySetModel().getPushSetModel().setFollow(followMsgCheckBox.isChecked());
            userInfo.getPrivacySetModel().getPushSetModel().setForums(groupMsgCheckBox.isChecked());
            userInfo.getPrivacySetModel().getPushSetModel().setPm(shortMsgCheckBox.isChecked());
            userInfo.getPrivacySetModel().getPushSetModel().setAll(pushMsgCheckBox.isChecked());
            userInfo.getPrivacySetModel().getPushSetModel().setFriend(friendReqCheckBox.isChecked());
            userInfo.getPrivacySetModel().getPushSetModel().setAt(atCheckBox.isChecked());
            userInfo.getPrivacySetModel().getPushSetModel().setLike(likeCheckBox.isChecked());

            // Saves the current user, now carrying the updated push flags, through the session.
            accountManager.saveUser(accountManager.getCurrentUser());
        }
    }

    @Override
    public void onAuthChanged(boolean authorized) {
        // Reloads the switches once a user is signed in, because refreshPushSettings needs a user
        // with profile info.
        if (authorized)
            refreshPushSettings();
    }

}
