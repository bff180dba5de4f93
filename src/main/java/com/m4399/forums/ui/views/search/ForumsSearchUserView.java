/*
 * User search page whose preview is a paged list of recommended users. Search results and
 * recommendations each have their own request, list and adapter, and showingRecommend records
 * which adapter the shared result list view holds; refresh, paging, row clicks and follow updates
 * all branch on it. One FeedFollowRequest serves every follow button: onClick stores the row's
 * user, followUser sends the request, and the reply's status is written back to that user.
 * Follow-status broadcasts update a user in whichever list holds them.
 */
package com.m4399.forums.ui.views.search;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.adapter.ForumsViewHolderAdapter;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.base.feed.FeedFollowRequest;
import com.m4399.forums.base.request.feed2.FeedRecommendRequest;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.base.request.feed2.NickSearchRequest;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 用户搜索
 */
public class ForumsSearchUserView extends SearchContentWithPreview implements View.OnClickListener, OnRefreshListener {

    /**
     * Taken from the current NickSearchRequest; createSearchApi points it at each new request's
     * list.
     */
    protected List<FeedCommonUserModel> searchResults;
    /**
     * Taken from the recommendation request in createPreviewApi and bound by recommendAdapter.
     */
    protected List<FeedCommonUserModel> recommendUsers;
    /**
     * Single follow request reused for every follow tap; onLoadSuccess and onLoadEnd pick out its
     * replies by identity.
     */
    protected FeedFollowRequest followLoader;
    // 当前选择的用户
    protected FeedCommonUserModel selectedUser;

    private UserInfoAdapter recommendAdapter;// 推荐用户适配器

    /**
     * Created on the first follow request and reused; shown while a follow request runs and not
     * cancellable by the user.
     */
    private CommonProgressDialog loadingDialog;
    /**
     * True while recommendations are on screen, false while search results are.
     */
    private boolean showingRecommend;

    public ForumsSearchUserView(Context context) {
        super(context);
    }

    public ForumsSearchUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForumsSearchUserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        setSearchHistoryType("seach_player");
        setNeedRefreshable(true);
        followLoader = new FeedFollowRequest(this.context);
        followLoader.setFollowable(false);
        // This view handles the load-state view's refresh, which reloads whichever list is
        // showing.
        loadStateView.setOnRefreshListener(this);
    }
    
    @Override
    public BaseAdapter createSearchAdapter() {
        // Binds whatever list searchResults refers to at creation, so createSearchApi must run
        // first.
        return new UserInfoAdapter(context, searchResults, R.layout.m4399_view_feed_recommend_user_info_list_item);
    }

    @Override
    public PagedRequest createSearchApi() {
        FeedUserListRequest api = new NickSearchRequest();
        searchResults = api.getUsers();
        return api;
    }

    @Override
    public com.m4399.forums.base.request.ApiRequest createPreviewApi() {
        FeedUserListRequest api = new FeedRecommendRequest();
        recommendUsers = api.getUsers();
        return api;
    }

    @Override
    public void hidePreview() {
        showingRecommend = false;
        // Back to search results: the result list view is given the search adapter again.
        resultListView.setAdapter(searchAdapter);
    }

    @Override
    public void showPreview() {
        showingRecommend = true;
        // The recommend adapter is made on first use and then reused.
        if (recommendAdapter == null) {
            recommendAdapter = new UserInfoAdapter(context, recommendUsers, R.layout.m4399_view_feed_recommend_user_info_list_item);
        }
        resultListView.setAdapter(recommendAdapter);
        // With no recommendations yet, the load-state view shows the recommend empty text and
        // image; otherwise it is hidden so the list shows.
        if (recommendUsers.isEmpty()) {
            loadStateView.setVisibility(VISIBLE);
            loadStateView.setSubEmptyResId(R.string.m4399_feed_recommend_empty_tips);
            loadStateView.setEmptyResId(R.string.m4399_feed_empty_tips);
            loadStateView.setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty);
            loadStateView.showEmpty(previewApi);
        } else {
            loadStateView.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.m4399_activity_common_user_info_list_item_follow_tv) {//关注
            // The tag is set in convert; the chosen user is kept so the result of the
            // follow call can be applied to it.
            selectedUser = (FeedCommonUserModel) v.getTag();
            followUser(selectedUser.getUid());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        Object obj = parent.getAdapter().getItem(position);
        if (obj == null) {
            return;
        }
        if (obj instanceof FeedCommonUserModel) {
            // The source label passed on depends on which list the row came from: the
            // recommendation list or the search results.
            String source = showingRecommend ? "搜索—用户推荐" : "搜索结果页";
            RouterUtil.goToPersonHomepage(context, ((FeedCommonUserModel) obj).getUid(), source);
        }
    }

    @Override
    public void onLastItemVisible() {
        // In recommend mode the preview request advances a page and reloads; otherwise the base
        // class handles paging of search results.
        if(showingRecommend){
            ((FeedRecommendRequest)previewApi).nextPage();
            dataProvider.loadData(previewApi);
        }else{
            super.onLastItemVisible();
        }
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        super.onLoadEnd(request);
        if(request == followLoader){
            // The follow dialog is closed when its request ends; success and failure also close
            // it.
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailure(Throwable throwable, ApiRequest request) {
        super.onLoadFailure(throwable, request);
        if(request == followLoader){
            loadingDialog.dismiss();
        }
        // A failed load sets the mode to the list it was for, so a pull to refresh retries that
        // same request.
        if(request == previewApi){
            showingRecommend = true;
        }
        if(request == searchApi){
            showingRecommend = false;
        }
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        super.onLoadStart(request);
        // Any FeedFollowRequest, matched by type here rather than identity, shows a blocking
        // progress dialog made on first use.
        if (request instanceof FeedFollowRequest) {
            if(loadingDialog == null){
                loadingDialog = DialogUtils.createProgressDialog(context, getResources().getString(R.string.m4399_common_following));
            }
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }
        // Before each load the empty-state text and image are set for that kind of list: a
        // search-specific tip with no sub-text, or the recommend tips.
        if(request == searchApi){
            loadStateView.setEmptyResId(R.string.m4399_feed_add_follow_empty_search_tips);
            loadStateView.setSubEmptyResId(0);
            loadStateView.setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty2);
        }
        if(request == previewApi){
            loadStateView.setSubEmptyResId(R.string.m4399_feed_recommend_empty_tips);
            loadStateView.setEmptyResId(R.string.m4399_feed_empty_tips);
            loadStateView.setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        super.onLoadSuccess(request);
        if(request == previewApi){
            // Relies on showPreview having created recommendAdapter before the first
            // recommendation reply.
            recommendAdapter.notifyDataSetChanged();
        }
        if (request == followLoader) {
            loadingDialog.dismiss();
            // The follow reply's status goes to the user stored by the last follow tap.
            updateSelectedFollowStatus(followLoader.getFollowStatus());
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        // Refresh reloads recommendations in recommend mode, otherwise reruns the search with the
        // current box text.
        if(showingRecommend){
            loadPreview();
        }else{
            performSearch(editText.getText().toString());
        }
    }

    @Override
    public void onSuggestionClick(AdapterView<?> parent, View view, int position, long id) {
        super.onSuggestionClick(parent, view, position, id);
        // After the base handling, a history tap is also logged as an analytics event.
        EventUtils.onEvent("search_user_click_history");
    }

    /**
     * 用户关注
     * @param uid
     */
    public void followUser(String uid) {
        // Action 0 is set before every call because the loader is shared. setFollow holds the
        // uid for the request.
        followLoader.setAction(0);
        followLoader.setFollow(uid);
        // onLoadStart then shows the progress dialog and onLoadSuccess applies the returned status
        // to selectedUser.
        dataProvider.loadData(followLoader);
    }

    /**
     * Row binder shared by both lists: avatar, nick, optional signature, verified badge or level,
     * and follow controls chosen from the user's follow status and whether the row is the
     * signed-in user.
     */
    private class BaseUserAdapter extends ForumsViewHolderAdapter<FeedCommonUserModel>{

        public BaseUserAdapter(Context context, List<FeedCommonUserModel> datas, int... layouts) {
            super(context, datas, layouts);
        }

        @Override
        protected void convert(ForumsViewHolder holder, FeedCommonUserModel user) {
            holder.setUserIcon(R.id.m4399_activity_common_user_info_list_item_header_icon_imv, user.getAvatar(), false);
            holder.setText(R.id.m4399_activity_common_user_info_list_item_nick_tv, user.getNick());

            // A blank signature hides its text view instead of showing an empty line.
            boolean signIsEmpty = StringUtils.isBlank(user.getSign());
            holder.setVisible(R.id.m4399_activity_common_user_info_list_item_sign_tv, !signIsEmpty);
            if (!signIsEmpty) {
                holder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, user.getSign());
            }

            // Verified users show the badge and hide the level; others show the level.
            int vStatus = user.isVerified() ? View.VISIBLE : View.GONE;
            int lvStatus = !user.isVerified() ? View.VISIBLE : View.GONE;
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_v_iv, vStatus);
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_lv_tv, lvStatus);

            // Status 0 shows the follow button, 1 the followed label, 3 the mutual label; any
            // other value shows none of them.
            boolean asFollow = user.getFollowStatus() == 0;
            boolean followed = user.getFollowStatus() == 1;
            boolean eachOther = user.getFollowStatus() == 3;
            UserSession session = LoginManager.getInstance().getSession();
            String myUid = session.isLogin2() ? session.getCurrentUser().getUid() : "";
            // Rows for the signed-in user show no follow controls at all.
            boolean isSelf = StringUtils.equals(user.getUid(), myUid);

            holder.setVisible(R.id.m4399_activity_common_user_info_list_item_follow_tv, asFollow && !isSelf);
            holder.setVisible(R.id.m4399_activity_common_user_info_list_item_followed_tv, followed && !isSelf);
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_remove_tv, View.GONE);
            if (eachOther && !isSelf) {
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_each_other_tv, View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mutual label's space in the row.
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_follow_each_other_tv, View.INVISIBLE);
            }
            // The row's user goes in the follow button's tag so onClick knows whom to follow.
            holder.getView(R.id.m4399_activity_common_user_info_list_item_follow_tv).setOnClickListener(ForumsSearchUserView.this);
            holder.setTag(R.id.m4399_activity_common_user_info_list_item_follow_tv, user);
        }
    }

    /**
     * Adapter used for both lists; extends the base binding with a tips line on the first
     * recommendation row, an always-shown signature with a default text, the level text and the
     * fans count.
     */
    private class UserInfoAdapter extends BaseUserAdapter{
        public UserInfoAdapter(Context context, List<FeedCommonUserModel> datas, int... layouts) {
            super(context, datas, layouts);
        }

        @Override
        protected void convert(ForumsViewHolder holder, FeedCommonUserModel user) {
            super.convert(holder, user);

            int pos = holder.getPosition();
            // The tips line is shown at position 0 only in recommend mode; every other position
            // hides it.
            if (pos == 0) {
                if(showingRecommend){
                    holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_tips_tv, View.VISIBLE);
                }
            } else {
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_tips_tv, View.GONE);
            }
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_sign_tv, View.VISIBLE);
            // Unlike the base, a blank signature falls back to the default signature string
            // instead of hiding the view.
            holder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, StringUtils.isBlank(user.getSign()) ? context.getString(R.string.personal_homepage_default_sign) : user.getSign());
            int vStatus = user.isVerified() ? View.VISIBLE : View.GONE;
            int lvStatus = !user.isVerified() ? View.VISIBLE : View.GONE;
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_v_iv, vStatus);
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_lv_tv, lvStatus);
            holder.setText(R.id.m4399_activity_common_user_info_list_item_lv_tv, user.getLevel());
            // Fans count is the stored string, put into its template as is.
            holder.setText(R.id.m4399_activity_common_user_info_list_item_funs_num_tv, getResources().getString(R.string.m4399_feed_recommend_funs_num, user.getFunsNum()));

            // For rows bound into an existing view, the nick view is asked to lay out again after
            // its text changed.
            if(holder.getConvertView() != null){
                holder.getView(R.id.m4399_activity_common_user_info_list_item_nick_tv).requestLayout();
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only follow-status broadcasts are handled; a missing state extra reads as 0.
        if (intent.getAction().equals("com.m4399.forums.base.constance.BroadcastAction.feed_follow_status_update")) {
            String uid = intent.getStringExtra("intent.extra.uid");
            int followStatus = intent.getIntExtra("intent.extra.state", 0);
            updateFollowStatus(uid, followStatus);
        }
    }

    /**
     * Looks in recommendUsers first, then searchResults, and stops at the first user with that
     * uid, so a user in both lists is updated only in the recommendations. That user's status and
     * fans count change and only that list's adapter is refreshed.
     */
    public void updateFollowStatus(String uid, int followStatus) {
        for(FeedCommonUserModel u : recommendUsers){
            if(StringUtils.equals(u.getUid(), uid)){
                u.setFollowStatus(followStatus);
                updateFunsNum(u, followStatus);
                recommendAdapter.notifyDataSetChanged();
                return;
            }
        }
        for(FeedCommonUserModel u : searchResults){
            if(StringUtils.equals(u.getUid(), uid)){
                u.setFollowStatus(followStatus);
                updateFunsNum(u, followStatus);
                searchAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    private void updateSelectedFollowStatus(int followStatus) {
        // Applies only if selectedUser is still in one of the lists, then refreshes the adapter of
        // the mode on screen.
        if (selectedUser != null && (searchResults.contains(selectedUser) || recommendUsers.contains(selectedUser))) {
            selectedUser.setFollowStatus(followStatus);
            updateFunsNum(selectedUser, followStatus);
            if(showingRecommend){
                recommendAdapter.notifyDataSetChanged();
            }else{
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Any non-zero status adds one fan and status 0 removes one, never below zero: "12" with
     * status 1 becomes "13", "0" with status 0 stays "0". A count that is not an integer is left
     * unchanged.
     */
    public void updateFunsNum(FeedCommonUserModel user, int followStatus) {
        try {
            if (followStatus != 0) {
                user.setFunsNum(String.valueOf(Integer.valueOf(user.getFunsNum()) + 1));
            } else {
                int num = Integer.valueOf(user.getFunsNum()) - 1;
                user.setFunsNum(String.valueOf(num < 0 ? 0 : num));
            }
        } catch (NumberFormatException e) {
        }
    }
}
