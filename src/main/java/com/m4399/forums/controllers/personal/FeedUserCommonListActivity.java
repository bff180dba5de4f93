/*
 * Abstract base for user lists with search, follow/unfollow and an edit mode. handleIntent must
 * run first: it reads the owner uid, builds listApi and searchApi through the subclass factories,
 * the follow request, and userList. Each request reports back through onLoadStart, onLoadSuccess,
 * onLoadFailure and onLoadEnd, which route by identity or type: list or search results replace
 * userList's contents and set isSearchResult, and follow results update or remove selectedUser.
 * isLoading and a loading dialog block further follow clicks while a follow request is running,
 * and isEditing switches rows between follow buttons and a remove button.
 */
package com.m4399.forums.controllers.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.controller.ForumsCommonListActivity;
import com.m4399.forums.base.feed.FeedFollowRequest;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.ui.views.ForumsSearchView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.KeyboardUtils;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.adapter.BaseListAdapter;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnLoadCacheListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝和关注通用页面
 */
public abstract class FeedUserCommonListActivity extends ForumsCommonListActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener, UserSession.AuthListener, OnLoadCacheListener {
    /**
     * isSearchResult is true while userList holds search results; isLoading is true from the start
     * of a follow request until it ends or fails.
     */
    protected boolean isSearchResult, isLoading;
    /**
     * One list backs every adapter; its contents are replaced, never the reference.
     */
    protected List<FeedCommonUserModel> userList;
    protected ForumsSearchView searchView;
    /**
     * Compared by identity in the load callbacks, so they must stay the instances made in
     * handleIntent.
     */
    protected FeedUserListRequest listApi, searchApi;
    protected FeedFollowRequest followApi;
    protected boolean isOtherUser;
    protected String otherUid;
    /**
     * Row last tapped for follow or remove; read when the follow response arrives.
     */
    protected FeedCommonUserModel selectedUser;
    /**
     * When true, rows show only the remove button; set by the options menu and cleared when the
     * list empties.
     */
    private boolean isEditing = false;
    /**
     * Read only in onCreateOptionsMenu, so it must be set before the menu is built.
     */
    boolean editable;
    protected MenuItem editMenuItem, doneMenuItem;

    @Override
    protected BaseListAdapter createAdapter() {
        // Also kept in the adapter field, which the load callbacks and the options menu notify.
        adapter = new UserCommonListAdapter(this, userList, R.layout.m4399_view_common_user_info_list_item);
        return adapter;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_feed_user_common_list;
    }

    @Override
    protected int getListViewId() {
        return R.id.m4399_forums_abslistview_pk_lv;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        searchView = (ForumsSearchView) findViewById(R.id.m4399_fragment_all_group_search_view);
        // Search and clear clicks both arrive in this activity's onClick, told apart by view id.
        searchView.setOnSearchClickListener(this);
        searchView.setOnClearClickListener(this);
    }

    /**
     * 关注该用户
     *
     * @param uid 用户id
     */
    public void followUser(String uid) {
        // Action 0 means follow and 1 unfollow; applyFollowStatus and subclasses read getAction
        // back when the response arrives.
        followApi.setAction(0);
        followApi.setFollow(uid);
        dataProvider.loadData(followApi);
    }

    /**
     * 取消关注该用户
     *
     * @param uid 用户id
     */
    public void unfollowUser(String uid) {
        followApi.setAction(1);
        followApi.setFollow(uid);
        dataProvider.loadData(followApi);
    }

    protected class UserCommonListAdapter extends ForumsViewHolderAdapter<FeedCommonUserModel> {

        public UserCommonListAdapter(Context context, List<FeedCommonUserModel> data, int... layoutIds) {
            super(context, data, layoutIds);
        }

        @Override
        protected void convert(ForumsViewHolder holder, final FeedCommonUserModel item) {
            holder.setUserIcon(R.id.m4399_activity_common_user_info_list_item_header_icon_imv, item.getAvatar(), isAbsListViewWrapperActive());
            holder.setText(R.id.m4399_activity_common_user_info_list_item_nick_tv, item.getMark());
            boolean isSignEmpty = StringUtils.isBlank(item.getSign());
            holder.setVisible(R.id.m4399_activity_common_user_info_list_item_sign_tv, !isSignEmpty);
            holder.setVisible(R.id.m4399_activity_common_user_info_list_item_v_iv, item.isVerified());
            if (!isSignEmpty) {
                holder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, item.getSign());
            }
            if (!isEditing) {
                // Status 0 shows the follow button, 1 the followed label, 3 the mutual label; any
                // other value, such as 2, hides all three.
                boolean isFollow = item.getFollowStatus() == 0;
                boolean isFollowing = item.getFollowStatus() == 1;
                boolean isEachFollow = item.getFollowStatus() == 3;

                // Stays empty when no one is logged in, so no row counts as the current user
                // unless its uid is empty too.
                String currentUserId = "";
                if (LoginManager.getInstance().getSession() != null && LoginManager.getInstance().getSession().getCurrentUser() != null) {
                    currentUserId = LoginManager.getInstance().getSession().getCurrentUser().getUid();
                }
                boolean isCurrentUser = item.getUid().equals(currentUserId);
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_follow_tv, isFollow && !isCurrentUser);
                holder.setVisible(R.id.m4399_activity_common_user_info_list_item_followed_tv, isFollowing && !isCurrentUser);

                // The mutual label uses INVISIBLE rather than GONE, so it keeps its space when
                // hidden.
                int visibility = View.INVISIBLE;
                if (isEachFollow && !isCurrentUser) {
                    visibility = View.VISIBLE;
                }
                // Set every time because rows are reused and a previous edit-mode binding may have
                // shown it.
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_remove_tv, View.GONE);
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_each_other_tv, visibility);
            } else {
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_each_other_tv, View.GONE);
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_followed_tv, View.GONE);
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_tv, View.GONE);

                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_remove_tv, View.VISIBLE);
                // The tag is read back in onClick to know which user to unfollow.
                holder.setTag(R.id.m4399_activity_common_user_info_list_item_follow_remove_tv, item);
                holder.setOnClickListener(R.id.m4399_activity_common_user_info_list_item_follow_remove_tv, FeedUserCommonListActivity.this);
            }
            // Listener and tag are set in both modes because the row view is reused.
            holder.getView(R.id.m4399_activity_common_user_info_list_item_follow_tv).setOnClickListener(FeedUserCommonListActivity.this);
            holder.setTag(R.id.m4399_activity_common_user_info_list_item_follow_tv, item);
        }
    }

    /**
     * 设置是否可编辑状态，如果可编辑状态则创建右上角按钮
     *
     * @param editable 是否可编辑
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 设置搜索框显示/隐藏
     *
     * @param visible 是否显示搜索框
     */
    public void setSearchVisible(boolean visible) {
        if (!visible) {
            findViewById(R.id.m4399_activity_feed_common_list_search_fl).setVisibility(View.GONE);
        } else {
            findViewById(R.id.m4399_activity_feed_common_list_search_fl).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected BroadcastReceiver createLocalReceiver() {
        return new FollowStatusReceiver();
    }

    private class FollowStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uid and state are taken from the extras, state defaulting to 0 when absent, and
            // handed to the hook.
            if (intent.getAction().equals("com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update")) {
                String uid = intent.getStringExtra("intent.extra.uid");
                int state = intent.getIntExtra("intent.extra.state", 0);
                onFollowStatusUpdate(uid, state);
            }
        }

    }

    /**
     * 关注状态更新
     *
     * @param uid   用户id
     * @param state 关注状态
     */
    protected void onFollowStatusUpdate(String uid, int state) {

    }

    @Override
    protected String[] getReceiverActions() {
        return new String[]{"com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update"};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_activity_common_user_info_list_item_follow_tv://加关注
                // Ignored while a follow request runs, so selectedUser is not replaced before its
                // response is applied.
                if (isLoading) return;
                FeedCommonUserModel model = (FeedCommonUserModel) v.getTag();
                if (model != null) {
                    selectedUser = model;
                    followUser(model.getUid());
                    // The logged event depends on the concrete subclass.
                    if (this instanceof FunsListActivity) {
                        EventUtils.onEvent("funs_click_follow");
                    }
                    if (this instanceof FollowListActivity) {
                        EventUtils.onEvent("follows_click_follow");
                    }
                }
                break;
            case R.id.m4399_activity_common_user_info_list_item_follow_remove_tv:
                if (isLoading) return;
                FeedCommonUserModel model2 = (FeedCommonUserModel) v.getTag();
                if (model2 != null) {
                    selectedUser = model2;
                    unfollowUser(model2.getUid());
                    if (this instanceof FollowListActivity) {
                        EventUtils.onEvent("follows_click_edit_unfollow");
                    }
                }
                break;
            case R.id.m4399_view_search_btn://搜索
                String content = searchView.getEditContent();
                // A blank keyword does nothing.
                if (!StringUtils.isBlank(content)) {
                    // Order matters: switch the data api, clear rows, reset the page before
                    // setting the keyword, bind and reset the paging wrapper to searchApi, attach
                    // the base adapter, then load.
                    dataProvider.setDataApi(searchApi);
                    userList.clear();
                    searchApi.resetPage();
                    searchApi.setKeyword(content);
                    listWrapper.setPagedAPI(searchApi);
                    listWrapper.reset();
                    listWrapper.setAdapter(adapter);
                    dataProvider.loadData(searchApi);
                    //hide keyboard
                    KeyboardUtils.hideKeyboard(this, searchView.getEditText());
                    EventUtils.onEvent("follow_search", this);
                }

                break;
            case R.id.m4399_view_search_clear_btn://返回原列表
                // Restores listApi's cached users without a new request, then runs onLoadSuccess
                // directly to set isSearchResult and redraw.
                dataProvider.setDataApi(listApi);
                userList.clear();
                userList.addAll(listApi.getUsers());
                listWrapper.setPagedAPI(listApi);
                listWrapper.reset();
                onLoadSuccess(listApi);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu.
        if (!editable) {
            // 不可编辑时，跳过。
            return false;
        }
        // Only the viewer's own list gets edit and done items; otherwise they stay null, which
        // applyFollowStatus checks.
        if (!isOtherUser) {
            getSupportMenuInflater().inflate(R.menu.m4399_menu_edit_done, menu);
            doneMenuItem = menu.findItem(R.id.m4399_menu_done);
            editMenuItem = menu.findItem(R.id.m4399_menu_edit);
            doneMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Object object = adapterView.getAdapter().getItem(position);
        // Clicks on items that are not user models are ignored.
        if (object != null && object instanceof FeedCommonUserModel) {
            RouterUtil.goToPersonHomepage(this, ((FeedCommonUserModel) object).getUid());
            if (this instanceof FunsListActivity) {
                EventUtils.onEvent("funs_click_funs");
            } else if (this instanceof FollowListActivity) {
                EventUtils.onEvent("follows_click_user");
            }
        }
    }

    @Override
    public void onLoadCache(ApiRequest api) {
        // Cached data takes the same path as a fresh response.
        onLoadSuccess(api);
    }

    /**
     * 请求结束，加载中dimiss
     *
     * @param api 请求对象
     */
    @Override
    public void onLoadEnd(ApiRequest api) {
        super.onLoadEnd(api);
        // Only follow requests own the dialog and the isLoading flag.
        if (api instanceof FeedFollowRequest) {
            loadingDialog.dismiss();
            isLoading = false;
        }
    }

    /**
     * 请求失败
     *
     * @param error 错误对象详情对象
     * @param api   请求对象
     */
    @Override
    public void onLoadFailure(Throwable error, ApiRequest api) {
        super.onLoadFailure(error, api);
        if (api instanceof FeedFollowRequest) {
            loadingDialog.dismiss();
            isLoading = false;
            // On code 531 the status returned by followApi is still applied and rows redrawn.
            if (api.getCode() == 531) {
                applyFollowStatus(followApi.getFollowStatus());
                adapter.notifyDataSetChanged();
            }
        }
        // The server message is toasted for every failure, list and search failures included.
        ForumsToastUtil.showSuccess(api.getMessage());
    }//end onLoadFailure

    /**
     * 请求开始
     *
     * @param api 请求对象
     */
    @Override
    public void onLoadStart(ApiRequest api) {
        super.onLoadStart(api);
        if (api instanceof FeedFollowRequest) {
            // Set before the dialog shows, so follow clicks are blocked at once.
            isLoading = true;
            loadingDialog.setMessage(getResources().getString(R.string.m4399_common_following));
            loadingDialog.show();
        }
    }

    /**
     * 请求成功
     */
    @Override
    public void onLoadSuccess(ApiRequest api) {
        super.onLoadSuccess(api);
        if (api instanceof FeedFollowRequest) {
            loadingDialog.dismiss();
            isLoading = false;
            // Either updates selectedUser's status or removes it from the list, depending on the
            // action.
            applyFollowStatus(followApi.getFollowStatus());
        } else if (api == searchApi) {
            //搜索数据存入列表
            userList.clear();
            userList.addAll(searchApi.getUsers());
            isSearchResult = true;
        } else if (api == listApi) {
            //原列表数据存入列表
            userList.clear();
            userList.addAll(listApi.getUsers());
            isSearchResult = false;
        }
        // Runs for every request type, so each success redraws rows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == doneMenuItem) {
            // Leaving edit mode redraws rows with follow buttons again.
            isEditing = false;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(false);
            editMenuItem.setVisible(true);
            return true;
        } else if (item == editMenuItem) {
            if (this instanceof FollowListActivity) {
                EventUtils.onEvent("follows_click_edit");
            }
            // The event is logged even when the list is empty, but edit mode is not entered then.
            if (userList.isEmpty()) return true;
            isEditing = true;
            adapter.notifyDataSetChanged();
            doneMenuItem.setVisible(true);
            editMenuItem.setVisible(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // otherUid stays null when the intent has no extras.
            otherUid = bundle.getString("intent.extra.others_info_ouid");
        }
        UserSession session = LoginManager.getInstance().getSession();
        // myUid is empty when logged out; isOtherUser is true only when otherUid is non-blank and
        // differs from it.
        String myUid = session.isLogin2() ? session.getCurrentUser().getUid() : "";
        isOtherUser = !StringUtils.isBlank(otherUid) && !otherUid.equals(myUid);
        listApi = createListApi();
        dataProvider.setApi(listApi);
        searchApi = createSearchApi();
        followApi = new FeedFollowRequest(this);
        followApi.setFollowable(false);
        // Created last, after the requests, so the first load fills an empty list.
        userList = new ArrayList<FeedCommonUserModel>();
    }

    /**
     * 应用关注状态；取消关注时从列表移除该用户
     *
     * @param followStatus 关注状态
     */
    private void applyFollowStatus(int followStatus) {
        FeedCommonUserModel userModel = selectedUser;
        // contains uses the model's equals, so a user no longer in the list is skipped.
        if (userModel != null && userList.contains(userModel)) {
            // Unfollow removes the row and returns without touching its status; when the last row
            // goes, listApi is cleared, edit mode ends and the empty view shows, and in search
            // results edit mode ends after any removal.
            if (followApi.getAction() == 1) {
                userList.remove(selectedUser);
                if (userList.isEmpty()) {
                    listApi.clear();
                    isEditing = false;
                    if (doneMenuItem != null) {
                        doneMenuItem.setVisible(false);
                        editMenuItem.setVisible(true);
                    }
                    ptrView.showLoading();
                    ptrView.showEmptyView(listApi);
                }
                if (isSearchResult) {
                    isEditing = false;
                    if (doneMenuItem != null) {
                        doneMenuItem.setVisible(false);
                        editMenuItem.setVisible(true);
                    }
                }
                return;
            }
            // A follow keeps the row and stores the new status, so convert shows e.g. status 1 as
            // the followed label.
            selectedUser.setFollowStatus(followStatus);
        }
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // A login change reloads listApi from its first page.
        listApi.resetPage();
        dataProvider.loadData(listApi);
    }

    /**
     * Called once from handleIntent; the result is compared by identity afterwards.
     */
    public abstract FeedUserListRequest createListApi();

    public abstract FeedUserListRequest createSearchApi();

}
