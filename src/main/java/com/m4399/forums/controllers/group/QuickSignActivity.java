/*
 * Shows sign-in status for the user's groups, and lets the user sign in to all high-grade groups
 * at once or to each low-grade group on its own. One ForumsSignRequest does both jobs. Its getInfo
 * flag picks between fetching status and signing, and the signing field records which one is
 * running so the load callbacks know whether to play the result. The sign button stays disabled
 * until showSignState enables it from server data. Single-group signs go through
 * GroupOpeartionAPIUtil with SingleSignListener, which refreshes the status on success.
 */
package com.m4399.forums.controllers.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.group.QuickSignAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.request.group.ForumsSignRequest;
import com.m4399.forums.models.group.GroupQuickSignInfo;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.ui.views.quicksign.SignAnimationView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.api.GroupOpeartionAPIUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.ViewUtils;

/**
 * 圈子一键签到：列出已加入圈子的签到情况，高等级圈子一键签到，低等级圈子逐个签到
 */
public class QuickSignActivity extends ForumsCommonListActivity implements View.OnClickListener {

    private ForumsSignRequest signApi;
    private View headerView;
    private SignAnimationView signAnimationView;
    private TextView signButton;
    private TextView tipsText;
    /**
     * 当前请求是否为一键签到（否则为获取签到信息）
     */
    private boolean signing;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        signApi = new ForumsSignRequest();
        // Starts in info mode so the first load only fetches status.
        signApi.setGetInfo(true);
        dataProvider.setApi(signApi);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        setTitle(R.string.m4399_quick_sign_title);
        listView.setDivider(null);
    }

    @Override
    protected View getHeaderView() {
        headerView = ViewUtils.getLayoutInflater(this).inflate(R.layout.m4399_activity_quick_sign_header, null);
        signAnimationView = (SignAnimationView) headerView.findViewById(R.id.m4399_activity_quick_sign_anim_view);
        signButton = (TextView) headerView.findViewById(R.id.m4399_activity_quick_sign_btn);
        signButton.setOnClickListener(this);
        // Stays disabled until a status load reports that a sign is possible.
        signButton.setEnabled(false);
        tipsText = (TextView) headerView.findViewById(R.id.m4399_activity_quick_sign_tips_tv);
        return headerView;
    }

    @Override
    protected BaseListAdapter createAdapter() {
        return new QuickSignAdapter(this, signApi.getSignItems());
    }

    @Override
    public void onRefreshStarted(View view) {
        // Every refresh returns to info mode, so a pull-to-refresh after a sign never signs again.
        signing = false;
        signApi.setGetInfo(true);
        super.onRefreshStarted(view);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_activity_quick_sign_btn) {
            EventUtils.onEvent("quick_sign_click_sign");
            signing = true;
            // Switches the shared request to signing mode and loads it directly; the button stays
            // disabled until the response arrives, so one tap sends one request.
            signApi.setGetInfo(false);
            signAnimationView.showFace();
            signButton.setEnabled(false);
            dataProvider.loadData(signApi);
        } else if (v.getId() == R.id.m4399_activity_quick_sign_low_grade_group_item_sign_btn) {
            // 低等级圈子单独签到
            GroupQuickSignInfo info = (GroupQuickSignInfo) v.getTag();
            // The button's tag holds the row's GroupQuickSignInfo, and its fields are copied into
            // a GroupSimpleDataModel, the type signGroup takes.
            GroupSimpleDataModel group = new GroupSimpleDataModel();
            group.setTagId(info.getTagId());
            group.setTagName(info.getTagName());
            group.setIconUrl(info.getIconUrl());
            GroupOpeartionAPIUtil.signGroup(group, this, new SingleSignListener());
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if (request == signApi) {
            // Only a sign response plays the result and shows the message; a status response just
            // redraws.
            if (signing) {
                signing = false;
                signAnimationView.showResult(true);
                ForumsToastUtil.showSuccess(request.getMessage());
            }
            // Runs in both modes; for example, after a sign the server may report canSign false,
            // and the button then shows the signed text.
            showSignState();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        super.onLoadFailure(e, request);
        // A failed status fetch leaves the button and animation unchanged; only a failed sign
        // shows the failure result and restores the button from the last known state.
        if (request == signApi && signing) {
            signing = false;
            signAnimationView.showResult(false);
            showSignState();
        }
    }

    /**
     * 按服务器返回的状态显示签到按钮
     */
    private void showSignState() {
        // Needs both the server flag and at least one high-grade group; canSign true with 0
        // high-grade groups still gives a disabled button with the signed label.
        boolean canSign = signApi.isCanSign() && signApi.getHighGradeCount() > 0;
        signButton.setEnabled(canSign);
        signButton.setText(canSign ? R.string.m4399_quick_sign_btn : R.string.m4399_quick_sign_btn_signed);
        // The tip shows the high-grade count, for example 3.
        tipsText.setText(getString(R.string.m4399_quick_sign_tips, signApi.getHighGradeCount()));
    }

    /**
     * 单个圈子签到的回调，成功后重新获取签到信息
     */
    private class SingleSignListener implements OnProviderLoadListener {

        @Override
        public void onLoadStart(ApiRequest request) {
            loadingDialog.setMessageResource(R.string.common_signing);
            loadingDialog.show();
        }

        @Override
        public void onLoadEnd(ApiRequest request) {
            loadingDialog.dismiss();
        }

        @Override
        public void onLoadSuccess(ApiRequest request) {
            ForumsToastUtil.showSuccess(request.getMessage());
            // Reloads status in info mode so the signed group's row updates.
            onRefreshStarted(null);
        }

        @Override
        public void onLoadFailure(Throwable throwable, ApiRequest request) {
            // Failure only shows the server message and does not reload the list.
            ForumsToastUtil.showWarning(request.getMessage());
        }

        @Override
        public void onLoading(ApiRequest request, int readBytes, int totalBytes) {
        }
    }
}
