/*
 * Lists the groups of either the logged-in user or the uid passed in the intent, with level icon
 * and experience progress. handleIntent decides between own and other's groups and sets groupList
 * to groupApi's own list, so createAdapter needs it set first. The adapter then shows whatever
 * groupApi loads. On the user's own list, an edit/done menu pair toggles isEditing, which shows
 * per-row quit buttons. A confirmed quit goes through GroupOpeartionAPIUtil with this activity as
 * callback, so the onLoad* methods split work between groupApi (list refresh) and other requests
 * (quit progress dialog and row removal). A join-group broadcast or a login reloads the list.
 */
package com.m4399.forums.controllers.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.provider.LeaveGroupRequest;
import com.m4399.forums.base.provider.UserGroupListRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.GroupUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.api.GroupOpeartionAPIUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 我的分组
 */

public class MyGroupActivity extends ForumsCommonListActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener, UserSession.AuthListener {

    /**
     * Uid from the intent extra; blank, "0" or the current user's uid all mean the user's own
     * groups.
     */
    private String otherUid;
    private boolean isOthersGroup;

    private List<GroupSimpleDataModel> groupList;
    private UserGroupListRequest groupApi;
    /**
     * The edit and done items are only created when isOthersGroup is false, so every use of them
     * is guarded by that flag.
     */
    private MenuItem editMenuItem;
    private MenuItem doneMenuItem;
    /**
     * While true, each row shows its quit button; toggled by the menu and reset by resetListState.
     */
    private boolean isEditing = false;
    /**
     * Shown while any request other than groupApi runs (the quit request), and dismissed in
     * onLoadEnd.
     */
    private CommonProgressDialog quitDialog;

    @Override
    protected BaseListAdapter createAdapter() {
        adapter = new ForumsViewHolderAdapter<GroupSimpleDataModel>(this, groupList, R.layout.m4399_activity_my_group_item) {

            @Override
            protected void convert(ForumsViewHolder viewHolder, GroupSimpleDataModel group) {
                viewHolder.setText(R.id.m4399_activity_my_group_item_name_tv, group.getTagName());
                // A resource id of 0 means there is no icon for the grade, so the level image is
                // hidden.
                int gradeResId = GroupUtil.getGradeIconRes(group.getGrade(), MyGroupActivity.this);
                if (gradeResId != 0) {
                    viewHolder.setImageResource(R.id.m4399_activity_my_group_item_level_imv, gradeResId);
                    viewHolder.setVisible(R.id.m4399_activity_my_group_item_level_imv, true);
                } else {
                    viewHolder.setVisible(R.id.m4399_activity_my_group_item_level_imv, false);
                }

                viewHolder.setImageUrl(R.id.m4399_activity_my_group_item_icon_imv, group.getIconUrl());
                // The group is stored as the button's tag so onClick knows which group to quit.
                viewHolder.setVisible(R.id.m4399_activity_my_group_item_quit_btn, isEditing);
                viewHolder.setTag(R.id.m4399_activity_my_group_item_quit_btn, group);
                viewHolder.setOnClickListener(R.id.m4399_activity_my_group_item_quit_btn, MyGroupActivity.this);
                ProgressBar progressBar = (ProgressBar) viewHolder.getView(R.id.m4399_activity_quick_sign_low_grade_group_item_exp_progress);
                // getNextExper must be a decimal integer string, because Integer.parseInt throws
                // NumberFormatException otherwise.
                progressBar.setMax(Integer.parseInt(group.getNextExper()));
                progressBar.setProgress(group.getExper());
                // For example, exper 30 and next "100" give the text "30/100" and a bar filled to
                // 30 of 100.
                viewHolder.setText(R.id.m4399_activity_quick_sign_low_grade_group_item_exp_tv,
                        new StringBuilder().append(group.getExper()).append("/").append(group.getNextExper()).toString());
            }

        };
        return adapter;
    }

    @Override
    protected void initViews(Bundle b) {
        super.initViews(b);
        listView.setFooterDividersEnabled(true);
        quitDialog = DialogUtils.createProgressDialog(this, R.string.group_quiting);

        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.personal_center_no_group);
        ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(R.string.personal_center_no_group_sub);
        ((ForumsPtrNetWorkView) ptrView).setGoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterUtil.goToAllGroup(MyGroupActivity.this);
                EventUtils.onEvent("my_group_empty_click_goto_list");
            }
        });
        // The empty view is not shown by default; resetListState calls showEmptyView itself when a
        // group load comes back empty.
        ptrView.setIsNeedShowEmpty(false);
    }

    /**
     * Reloads the list when a group is joined; the action string must match the one in
     * getReceiverActions.
     */
    class JoinGroupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.m4399.forums.base.constance.BroadcastAction.join_group".equals(intent.getAction())) {
                onRefreshStarted(null);
            }
        }
    }

    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new JoinGroupReceiver();
    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.join_group"};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_my_group_item_quit_btn:

                EventUtils.onEvent("userinfo_mygroup_click_delete");

                // The tag was set in the adapter's convert to the row's GroupSimpleDataModel.
                GroupSimpleDataModel item = (GroupSimpleDataModel) v.getTag();
                confirmQuitGroup(item);
                break;
        }
    }

    private void confirmQuitGroup(final GroupSimpleDataModel item) {
        DialogUtils.showMessageDialog(this, R.string.personal_center_alert_quit_group,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        // This activity is passed as the load callback, so the quit request
                        // reaches onLoadStart, onLoadEnd and onLoadSuccess.
                        GroupOpeartionAPIUtil.quitGroup(item, MyGroupActivity.this, MyGroupActivity.this);
                    }
                }).show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Another user's groups get no menu items, and true is returned either way.
        if (!isOthersGroup) {
            getSupportMenuInflater().inflate(R.menu.m4399_menu_edit_done, menu);
            doneMenuItem = menu.findItem(R.id.m4399_menu_done);
            doneMenuItem.setVisible(false);
            editMenuItem = menu.findItem(R.id.m4399_menu_edit);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (isOthersGroup) {
            EventUtils.onEvent("others_userinfo_mygroup_click_group");
        } else {
            EventUtils.onEvent("userinfo_mygroup_click_group");
        }

        // The item comes from the parent's adapter, not from groupList, so the position is
        // resolved by the adapter in use.
        GroupSimpleDataModel model = (GroupSimpleDataModel) parent.getAdapter().getItem(position);
        if (model == null) {
            return;
        }
        RouterUtil.goToGroupDetail(this, model);
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        // Any finished request, list or quit, closes the progress dialog if it is open.
        if (quitDialog.isShowing()) {
            quitDialog.dismiss();
        }
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        // Only the list request gets the base loading behaviour; every other request shows the
        // quit progress dialog.
        if (request == groupApi) {
            super.onLoadStart(request);
        } else {
            quitDialog.show();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        if (request == groupApi) {
            super.onLoadSuccess(request);

            adapter.notifyDataSetChanged();

            // An empty result resets the menu and editing state and shows the empty view.
            // Otherwise only the user's own list restores the edit/done item that matches
            // isEditing.
            if (groupList.isEmpty()) {
                resetListState(request);
            } else if (!isOthersGroup) {
                editMenuItem.setVisible(!isEditing);
                doneMenuItem.setVisible(isEditing);
            }


        } else if (request instanceof LeaveGroupRequest) {
            ForumsToastUtil.showSuccess(request.getMessage());
            // The group held by the quit request is removed from groupList; this works only if it
            // is the same or an equal object to the list entry.
            groupList.remove(((LeaveGroupRequest) request).getGroup());
            adapter.notifyDataSetChanged();
            if (groupList.isEmpty()) {
                // When the last group is removed, a full refresh runs, so the empty state comes
                // through the groupApi path.
                onRefreshStarted(null);
            } else {
                listWrapper.updateFooter();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no groups, edit and done are not handled here and go to the superclass.
        if (groupList.isEmpty()) {
            return super.onOptionsItemSelected(item);
        }

        if (item == doneMenuItem) {
            isEditing = false;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
        } else if (item == editMenuItem) {

            EventUtils.onEvent("userinfo_mygroup_click_edit");

            isEditing = true;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(true);
            editMenuItem.setVisible(false);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The extra may be absent, in which case otherUid stays null and the user's own groups
            // are shown.
            otherUid = bundle.getString("intent.extra.others_info_ouid");
        }

        groupApi = new UserGroupListRequest();
        // groupApi is created here, so groupApi and groupList must not be used before handleIntent
        // runs.
        dataProvider.setApi(groupApi);

        UserSession userSession = LoginManager.getInstance().getCurrentUser();
        // Stays empty when no user is logged in, so it only matches a non-blank otherUid when a
        // session uid exists.
        String myUid = "";
        if (userSession != null) {
            if (userSession.getCurrentUser() != null) {
                myUid = userSession.getCurrentUser().getUid();
            }

        }

        // For example, otherUid null, "" or "0" gives false; "123" gives true, unless the
        // logged-in uid is also "123".
        isOthersGroup = !StringUtils.isBlank(otherUid) && !otherUid.equals("0");

        if ((isOthersGroup) && (otherUid.equals(myUid))) {
            isOthersGroup = false;
        }

        if (isOthersGroup) {
            setTitle(getResources().getString(R.string.others_info_other_group));
            // The owner uid is only set for other users, so the user's own list sends none.
            groupApi.setOwnerUid(otherUid);
        }
        // groupList is the request's own list, so every load through groupApi updates what the
        // adapter shows.
        groupList = groupApi.getGroups();
    }

    /**
     * Handles an empty group load: it hides both menu items on the user's own list, ends the pull
     * refresh, shows the empty view for this request and leaves editing mode.
     */
    private void resetListState(ApiRequest api) {
        if (!isOthersGroup) {
            doneMenuItem.setVisible(false);
            editMenuItem.setVisible(false);
        }
        ptrView.setRefreshComplete();
        ptrView.showLoadState(true);
        ptrView.showEmptyView(api);
        isEditing = false;
    }

    /**
     * Only a login triggers a reload; a logout does nothing here.
     */
    @Override
    public void onAuthChanged(boolean isLogin) {
        if (isLogin) {
            onRefreshStarted(null);
        }
    }
}
