/*
 * Shows the user's joined groups in a grid and a recommended-group list, and lets the user open a
 * group, leave it through a long-press menu, or page further with the "more" tile. One
 * UserGroupsRequest built in validateIntent feeds both views: the grid adapter reads the list
 * returned by getGroups(), and after each successful load the recommended groups are converted
 * into line items for the second adapter. Loads start from pull-to-refresh, from resume or a
 * visibility change while dataLoaded is true, from auth changes and from group broadcasts. The
 * load callbacks tell the list request apart by identity and leave requests by type. initView
 * binds the adapters, session and dialog that validateIntent creates.
 */
package com.m4399.forums.controllers.main;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.adapter.group.RecommendGroupAdapter;
import com.m4399.forums.base.controller.ForumsPtrNetWorkFragment;
import com.m4399.forums.base.provider.LeaveGroupRequest;
import com.m4399.forums.base.home.UserGroupsRequest;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.guide.GuidePageManager;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.ui.views.GridViewInScroll;
import com.m4399.forums.ui.views.HavntLoginedView;
import com.m4399.forums.ui.views.abslistview.ForumsListViewWrapper;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.utils.api.GroupOpeartionAPIUtil;
import com.m4399.forums.utils.group.GroupItemUtils;
import com.m4399.forums.utils.group.LineItem;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.ContextDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.DensityUtils;
import com.m4399.forumslib.utils.EventUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用首页中的我的群组
 */
public class MainGroupFragment extends ForumsPtrNetWorkFragment implements View.OnClickListener,
        UserSession.AuthListener,
        AdapterView.OnItemLongClickListener,
        ContextDialog.ContextItemClickListener, AdapterView.OnItemClickListener {

    private GridViewInScroll myGroupGridView;
    private ListView listView;
    private ForumsListViewWrapper recommendListWrapper;
    private UserSession loginStateChecker;

    private View emptyView;
    private HavntLoginedView loginTipView;
    private LinearLayout myGroupContainer;
    private FrameLayout moreGroupView;

    private View interestingLayout;//群组兴趣推荐入口
    /**
     * 初始化群组List中的个数
     */
    private static final int DEFAULT_GROUP_SIZE = 7;
    private ForumsViewHolderAdapter<GroupSimpleDataModel> myGroupAdapter;//我的群组Adapter
    private RecommendGroupAdapter recommendAdapter;//推荐群组Adapter
    /**
     * The list returned by groupListApi.getGroups() and also the grid adapter's data, so removing
     * an entry here after a leave changes what the grid shows.
     */
    private List<GroupSimpleDataModel> myGroups;
    /**
     * Rebuilt by GroupItemUtils.convert2LineItem from the request's recommended groups after each
     * successful list load; backs recommendAdapter.
     */
    private List<LineItem> recommendLineItems;
    private ContextDialog groupMenuDialog;
    private UserGroupsRequest groupListApi;
    /**
     * Built once in validateIntent with ids matching the OP_CODE constants, and reused for every
     * long-press menu.
     */
    private List<ContextDialog.ContextDialogItem> groupMenuItems;
    //为true时表示尚未加载，可见时需要加载数据
    private boolean dataLoaded = true;
    /**
     * Shown when a LeaveGroupRequest starts and dismissed on its success or failure; onLoadEnd
     * also dismisses it after any request if it is still showing.
     */
    private CommonProgressDialog quitProgressDialog;

    /**
     * Ids of the three long-press menu entries, dispatched in onItemClick(ContextDialogItem,
     * Object).
     */
    private static final int OP_CODE_GROUP_MENU_ENTER_GROUP = 1;
    private static final int OP_CODE_GROUP_MENU_QUIT_GROUP = 2;
    private static final int OP_CODE_GROUP_MENU_CANCEL_OPERATION = 3;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_fragment_main_group_interesting_tv:
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.joinGroupPath, getActivity(), true);
                break;
            case R.id.m4399_fragment_main_group_my_group_quick_sign:
                RouteRegistry.getInstance().getAuthRouter().open(RouteRegistry.quickSignPath, getActivity(), true);
                EventUtils.onEvent("tab_group_click_quick_sign");
                break;
            case R.id.m4399_fragment_main_group_more_group_fl:
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.allGroupPath, getActivity(), true);
                EventUtils.onEvent("group_recommend_group_more");
                break;
        }
    }

    @Override
    public void onDestroy() {
        // 如果圈子列表为空 修改 加入圈子状态
        if (myGroups.isEmpty() && groupListApi.getCode() == 100) {
            SharedPrefsUtil.putValue(SettingKey.IS_JOIN_GROUP, false);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(ContextDialog.ContextDialogItem item, Object obj) {
        switch (item.getId()) {
            case OP_CODE_GROUP_MENU_ENTER_GROUP:
                GroupSimpleDataModel group = (GroupSimpleDataModel) obj;
                RouterUtil.goToGroupDetail(getActivity(), group);
                break;
            case OP_CODE_GROUP_MENU_QUIT_GROUP:
                GroupSimpleDataModel groupModel = (GroupSimpleDataModel) obj;
                showQuitConfirm(groupModel);
                EventUtils.onEvent("group_my_group_long_press_quit");
                break;
            case OP_CODE_GROUP_MENU_CANCEL_OPERATION:
                groupMenuDialog.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        GroupSimpleDataModel group = (GroupSimpleDataModel) parent.getAdapter().getItem(position);
        if(group == null) return true;

        String title = group.getTagName();
        groupMenuDialog = DialogUtils.showContextDialog(
                getActivity(),
                title,
                groupMenuItems,
                group,
                this);
        groupMenuDialog.show();

        if (parent == myGroupGridView) {
            EventUtils.onEvent("group_my_group_long_press");
        }
        return true;
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        if (quitProgressDialog.isShowing()) quitProgressDialog.dismiss();
    }

    @Override
    public void onLoadFailure(Throwable error, ApiRequest api) {
        if (api == groupListApi) {
            super.onLoadFailure(error, api);
        } else if (api instanceof LeaveGroupRequest) {
            quitProgressDialog.dismiss();
            ForumsToastUtil.showWarning(api.getMessage());
        }

    }

    @Override
    public void onLoadStart(ApiRequest api) {
        if (api == groupListApi) {
            dataLoaded = false;
            super.onLoadStart(api);
        } else if (api instanceof LeaveGroupRequest) {
            quitProgressDialog.show();
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest api) {
        if (api == groupListApi) {
            super.onLoadSuccess(api);
            if (!loginStateChecker.isLogin2()) {//未登录
                showLoginView();
                SharedPrefsUtil.putValue(SettingKey.IS_JOIN_GROUP, false);
            } else {//已登录,如果面板不为空
                if (myGroups.isEmpty()) {
                    showEmptyView();
                    SharedPrefsUtil.putValue(SettingKey.IS_JOIN_GROUP, false);
                } else {
                    showContent();
                    SharedPrefsUtil.putValue(SettingKey.IS_JOIN_GROUP, true);
                    if (getUserVisibleHint()) {
                        GuidePageManager.getInstance().show(getActivity(),
                                SettingKey.HAD_SHOW_GUIDE_PAGE_MAIN_GROUP_QUICK_SIGN);
                    }
                }
            }
            //转化为有Header的数据
            GroupItemUtils.convert2LineItem(recommendLineItems, groupListApi.getRecommendGroups());
            myGroupAdapter.notifyDataSetChanged();
            recommendAdapter.notifyDataSetChanged();
            recommendListWrapper.removeFooter();
        } else if (api instanceof LeaveGroupRequest) {
            // Removes the left group locally instead of reloading; when it was the last one, the
            // same views as showEmptyView are switched directly.
            myGroups.remove(((LeaveGroupRequest) api).getGroup());
            if (!myGroups.isEmpty()) {
                myGroupAdapter.notifyDataSetChanged();
            } else {
                myGroupContainer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                interestingLayout.setVisibility(View.VISIBLE);
                loginTipView.setVisibility(View.GONE);
            }
            ForumsToastUtil.showSuccess(api.getMessage());
            quitProgressDialog.dismiss();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // While resumed, userVisible makes the receiver ignore exit_group broadcasts, since a
        // leave done from this page already removed the group in onLoadSuccess.
        userVisible = false;
    }

    @Override
    public void onRefreshStarted(View view) {
        // Resetting the page first makes a pull reload start from the first page of groups even
        // after the "more" tile advanced it.
        groupListApi.resetPage();
        dataProvider.loadData(groupListApi);
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前fragment可见且尚未加载时加载数据
        if (dataLoaded && isUserVisible()) {
            dataLoaded = false;
            groupListApi.resetPage();
            dataProvider.loadData(groupListApi);
        }
        userVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (ptrView != null) {
            ptrView.setIsNeedShowEmpty(loginStateChecker.isLogin2());
        }
        if (dataLoaded && isVisibleToUser && ptrView != null) {
            dataLoaded = false;
            groupListApi.resetPage();
            dataProvider.loadData(groupListApi);
        }

        // 圈子界面切换至可见状态时显示快速签到引导浮层
        if (myGroups != null && !myGroups.isEmpty() && isVisibleToUser) {
            GuidePageManager.getInstance().show(getActivity(),
                    SettingKey.HAD_SHOW_GUIDE_PAGE_MAIN_GROUP_QUICK_SIGN);
        }
    }

    @Override
    protected void refreshData() {
        groupListApi.resetPage();
        dataProvider.loadData(groupListApi);
    }

    @Override
    protected void validateIntent(Intent intent) {
        super.validateIntent(intent);
        loginStateChecker = LoginManager.getInstance().getSession();

        groupListApi = new UserGroupsRequest();
        groupListApi.setPageSize(DEFAULT_GROUP_SIZE);
        myGroups = groupListApi.getGroups();
        recommendLineItems = new ArrayList<>();
        dataProvider.setApi(groupListApi);
        myGroupAdapter = new ForumsViewHolderAdapter<GroupSimpleDataModel>(
                getActivity(),
                myGroups,
                R.layout.m4399_fragment_main_group_my_group_item) {
            @Override
            protected void convert(ForumsViewHolder holder, GroupSimpleDataModel member) {
                TextView groupItemNameView = (TextView) holder
                        .getView(R.id.m4399_fragment_main_group_mygroup_item_name_tv);
                groupItemNameView.setText(member.getTagName());
                // An item with tag id 99999999 is drawn as the "more" tile, a wrap-sized label
                // with a plus icon; onItemClick loads the next page for it instead of opening a
                // group.
                if (member.getTagId() == 99999999) {
                    // 换成更多加号
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) groupItemNameView.getLayoutParams();
                    // -2 is WRAP_CONTENT and -1 MATCH_PARENT in Android layout params, so the
                    // "more" label shrinks to its content while group names span the cell.
                    layoutParams.width = -2;
                    layoutParams.height = -2;
                    groupItemNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_more_2, 0);
                    groupItemNameView.setTextColor(getResources().getColor(R.color.m4399_hei_333333));
                    groupItemNameView.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 6));
                    // Touching the "more" tile removes the grid's long-click listener so no menu
                    // opens for it; returning false leaves the touch to the grid.
                    holder.getConvertView().setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            myGroupGridView.setOnItemLongClickListener(null);
                            return false;
                        }
                    });
                } else {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) groupItemNameView.getLayoutParams();
                    // 换成文字
                    layoutParams.width = -1;
                    layoutParams.height = -2;
                    groupItemNameView.setCompoundDrawablePadding(DensityUtils.dip2px(getActivity(), 0));
                    holder.setTextColorResource(R.id.m4399_fragment_main_group_mygroup_item_name_tv, R.color.m4399_hei_333333);

                    // A nonzero last-signed time shows the signed badge and zero clears the
                    // drawable; both branches set it so a reused view does not keep another
                    // group's badge.
                    if (member.getLastSignedTime() != 0) {
                        groupItemNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.m4399_ic_has_signed, 0);
                    } else {
                        groupItemNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    // Touching a normal tile puts the long-click listener back after the "more"
                    // tile removed it.
                    holder.getConvertView().setOnTouchListener(new View.OnTouchListener() {
                        @SuppressLint("ClickableViewAccessibility")
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            myGroupGridView.setOnItemLongClickListener(MainGroupFragment.this);
                            return false;
                        }

                    });
                }
            }
        };

        // Menu order is enter, quit, cancel.
        groupMenuItems = new ArrayList<ContextDialog.ContextDialogItem>();
        groupMenuItems.add(new ContextDialog.ContextDialogItem(OP_CODE_GROUP_MENU_ENTER_GROUP, getString(R.string.group_enter_group)));
        groupMenuItems.add(new ContextDialog.ContextDialogItem(OP_CODE_GROUP_MENU_QUIT_GROUP, getString(R.string.group_quit_group)));
        groupMenuItems.add(new ContextDialog.ContextDialogItem(OP_CODE_GROUP_MENU_CANCEL_OPERATION, getString(R.string.common_cancel)));
        quitProgressDialog = DialogUtils.createProgressDialog(getActivity(), R.string.group_quiting);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_fragment_main_group;
    }

    @Override
    protected BroadcastReceiver createReceiver() {
        // The receiver handles the five actions listed in getFilterActions.
        return new GroupActionReceiver();
    }

    /**
     * 监听群组广播事件
     */
    private class GroupActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("com.m4399.forums.base.constance.BroadcastAction.join_group")) {
                reloadGroups();
            } else if (action.equals("com.m4399.forums.base.constance.BroadcastAction.join_batch_group")) {
                reloadGroups();
            } else if (action.equals("com.m4399.forums.base.constance.BroadcastAction.sign_group")) {
                GroupSimpleDataModel group = intent.getParcelableExtra("intent.extra.group_simple_data");
                for (final GroupSimpleDataModel resource : myGroups) {
                    if (resource.getTagId() == group.getTagId()) {
                        resource.setLastSignedTime(group.getLastSignedTime());
                    }
                }
                refreshGroupView();
            } else if (action.equals("com.m4399.forums.base.constance.BroadcastAction.sign_batch_group")) {
                reloadGroups();
            } else if (action.equals("com.m4399.forums.base.constance.BroadcastAction.exit_group")) {
                if (userVisible) return;
                reloadGroups();
            }
        }
    }

    private void reloadGroups() {
        groupListApi.resetPage();
        dataProvider.loadData(groupListApi);
    }

    /**
     * Redraws from the groups already held, choosing the empty or content layout, without touching
     * the network.
     */
    private void refreshGroupView() {
        if (myGroups == null || myGroups.isEmpty()) {
            showEmptyView();
        } else {
            showContent();
        }
        myGroupAdapter.notifyDataSetChanged();
    }

    /**
     * showContent, showLoginView and showEmptyView each set the same four views, so exactly one
     * state shows after any of them.
     */
    private void showContent() {
        myGroupContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        interestingLayout.setVisibility(View.GONE);
        loginTipView.setVisibility(View.GONE);
    }

    private void showLoginView() {
        myGroupContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        interestingLayout.setVisibility(View.GONE);
        loginTipView.setVisibility(View.VISIBLE);
    }

    private void showEmptyView() {
        myGroupContainer.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        interestingLayout.setVisibility(View.VISIBLE);
        loginTipView.setVisibility(View.GONE);
    }

    @Override
    protected void initView(View v, Bundle savedInstanceState) {
        myGroupGridView = (GridViewInScroll) v.findViewById(R.id.m4399_fragment_main_group_my_group_gridview);
        //我的群组容器
        myGroupContainer = (LinearLayout) v.findViewById(R.id.m4399_fragment_main_group_my_group_ll);
        //未登陆视图
        loginTipView = (HavntLoginedView) v.findViewById(R.id.m4399_fragment_main_group_havent_login_ll);
        loginTipView.setLoginTip(R.string.main_topic_havent_login_title, R.string.main_group_havent_login);
        //没有加入任何群视图
        emptyView = v.findViewById(R.id.m4399_fragment_main_group_havent_join_any_group_tv);
        //找圈子入口
        moreGroupView = (FrameLayout) v.findViewById(R.id.m4399_fragment_main_group_more_group_fl);
        moreGroupView.setOnClickListener(this);
        v.findViewById(R.id.m4399_fragment_main_group_my_group_quick_sign).setOnClickListener(this);

        //我的群组点击、长按事件监听
        myGroupGridView.setOnItemLongClickListener(this);
        myGroupGridView.setOnItemClickListener(this);
        myGroupGridView.setAdapter(myGroupAdapter);

        //热门群组列表
        recommendListWrapper = (ForumsListViewWrapper) v.findViewById(R.id.m4399_common_abslistview_lv);

        // The recommended list shows one unpaged result, so paging and its footer are turned off.
        recommendListWrapper.setPageable(false);
        recommendListWrapper.setDisableFooterView(true);

        recommendAdapter = new RecommendGroupAdapter(getActivity(), recommendListWrapper, recommendLineItems, "group_recommend_group", true);
        listView = (ListView) recommendListWrapper.getAbsListView();
        listView.setAdapter(recommendAdapter);
        listView.setDivider(null);
        
        //兴趣页
        interestingLayout = v.findViewById(R.id.m4399_fragment_main_group_interesting_ll);
        v.findViewById(R.id.m4399_fragment_main_group_interesting_tv).setOnClickListener(this);
        if (!loginStateChecker.isLogin2()) {
            myGroupContainer.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            interestingLayout.setVisibility(View.GONE);
            loginTipView.setVisibility(View.VISIBLE);
        }
        ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.personal_center_no_group);
    }

    @Override
    public void onAuthChanged(boolean isRead) {
        groupListApi.resetPage();
        dataProvider.loadData(groupListApi);
        ptrView.setIsNeedShowEmpty(isRead);


    }

    private void showQuitConfirm(final GroupSimpleDataModel group) {
        // Confirming closes the dialog and starts the leave with this fragment as listener, so the
        // LeaveGroupRequest branches of the load callbacks show progress and update the grid.
        DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GroupOpeartionAPIUtil.quitGroup(group, getBaseActivity(), MainGroupFragment.this);
            }
        };
        Dialog dialog = DialogUtils.showMessageDialog(getActivity(),
                R.string.personal_center_alert_quit_group, onPositiveClick);
        dialog.show();
    }

    @Override
    protected String[] getFilterActions() {
        // Keep in step with the branches of GroupActionReceiver.onReceive.
        return new String[]{
                "com.m4399.forums.base.constance.BroadcastAction.join_group",
                "com.m4399.forums.base.constance.BroadcastAction.exit_group",
                "com.m4399.forums.base.constance.BroadcastAction.join_batch_group",
                "com.m4399.forums.base.constance.BroadcastAction.sign_group",
                "com.m4399.forums.base.constance.BroadcastAction.sign_batch_group"};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GroupSimpleDataModel group = (GroupSimpleDataModel) parent.getAdapter().getItem(position);
        if (group.getTagId() != 99999999) {
            RouterUtil.goToGroupDetail(getActivity(), group);
            if (parent == myGroupGridView) {
                EventUtils.onEvent("group_my_group");
            }
        } else {
            groupListApi.nextPage();
            NetworkDataProvider p = new NetworkDataProvider((BaseActivity) getActivity(), groupListApi);
            p.setOnProviderListener(MainGroupFragment.this);
            p.loadData(groupListApi);
            if (parent == myGroupGridView) {
                EventUtils.onEvent("group_my_group_more");
            }
        }
    }
}
