/*
 * Screen that lists users and lets the viewer follow them or search among them, built on
 * FeedUserCommonListActivity. createListApi and createSearchApi supply the two requests the base
 * class drives, both scoped to otherUid. A private adapter replaces the base one and draws the
 * same userList with signature, level and follower count. Empty-state text and image are switched
 * depending on which request starts, or whether the list is empty after the search is cleared.
 * After a follow or unfollow succeeds, the selected user's follower count is adjusted locally.
 */
package com.m4399.forums.controllers.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forums.base.adapter.ForumsViewHolder;
import com.m4399.forums.base.request.feed2.FeedRecommendRequest;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.base.request.feed2.NickSearchRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;

/**
 * 添加关注
 */
public class AddFollowActivity extends FeedUserCommonListActivity {

    /**
     * Created in handleIntent, which runs before initViews, so it exists when initViews installs
     * it; it wraps the userList that the base class fills.
     */
    private RecommendUserAdapter recommendAdapter;

    @Override
    public FeedUserListRequest createListApi() {
        // otherUid is read from the intent extras in the base handleIntent just before this
        // factory is called, and may be null when no uid was passed.
        FeedRecommendRequest listApi = new FeedRecommendRequest();
        listApi.setOwnerUid(otherUid);
        return listApi;
    }

    @Override
    public FeedUserListRequest createSearchApi() {
        NickSearchRequest searchApi = new NickSearchRequest();
        searchApi.setOwnerUid(otherUid);
        return searchApi;
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Must come after super.handleIntent, because userList is only created there; built
        // earlier, the adapter would be given null.
        recommendAdapter = new RecommendUserAdapter(this, userList, R.layout.m4399_view_feed_recommend_user_info_list_item);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Starts with the search-style empty state; onLoadStart swaps it for the list-style one
        // once listApi loads.
        searchView.setHint(getResources().getString(R.string.m4399_feed_search_funs));
        ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_feed_add_follow_empty_search_tips);
        ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(0);
        ((ForumsPtrNetWorkView) ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty2);

        // Replaces the adapter from the base createAdapter, so rows are drawn by
        // RecommendUserAdapter.
        setListAdapter(recommendAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // super.onClick has already restored listApi's users and called onLoadSuccess; the base
        // search path had attached its own adapter, so it is swapped back here, or the list-style
        // empty view is shown when nothing is left.
        if (v.getId() == R.id.m4399_view_search_clear_btn) {
            if (recommendAdapter.getCount() == 0) {
                ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(R.string.m4399_feed_recommend_empty_tips);
                ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
                ((ForumsPtrNetWorkView) ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty);
                ((ForumsPtrNetWorkView) ptrView).showEmptyView(listApi);
            } else {
                ((ForumsPtrNetWorkView) ptrView).hideLoadState();
                setListAdapter(recommendAdapter);
            }

        }
        // isSearchResult is set by the base onLoadSuccess, so only follows made from the
        // unfiltered list are logged.
        if (v.getId() == R.id.m4399_activity_common_user_info_list_item_follow_tv && !isSearchResult) {
            EventUtils.onEvent("user_recommend_follow");
        }
    }

    /**
     * 请求开始，按请求类型设置空列表提示
     *
     * @param api 请求对象
     */
    @Override
    public void onLoadStart(ApiRequest api) {
        super.onLoadStart(api);
        // Requests are told apart by identity, so the empty state always matches the request in
        // flight.
        if (api == searchApi) {
            ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_feed_add_follow_empty_search_tips);
            ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(0);
            ((ForumsPtrNetWorkView) ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty2);
        }
        if (api == listApi) {
            ((ForumsPtrNetWorkView) ptrView).setSubEmptyResId(R.string.m4399_feed_recommend_empty_tips);
            ((ForumsPtrNetWorkView) ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
            ((ForumsPtrNetWorkView) ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty);
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest api) {
        super.onLoadSuccess(api);
        // When listApi reports empty, the adapter is attached again so the empty list is drawn by
        // this adapter.
        if (api == listApi && listApi.isEmpty()) {
            setListAdapter(recommendAdapter);
        }
        if (api == followApi) {
            try {
                // Example: "12" with action 0 becomes "13"; "0" with action 1 goes to -1 and is
                // clamped to 0; a non-numeric count makes valueOf throw and the count stays
                // unchanged.
                int num = Integer.valueOf(selectedUser.getFunsNum());
                if (followApi.getAction() == 0) {
                    num++;
                } else {
                    num--;
                    if (num < 0) num = 0;
                }
                selectedUser.setFunsNum(String.valueOf(num));
            } catch (NumberFormatException e) {

            }


        }
        // The base class only notifies its own adapter; both share userList, but rows here are
        // drawn by recommendAdapter, so it must be notified too.
        recommendAdapter.notifyDataSetChanged();
    }


    /**
     * 刷新时重置api的页数，并重新加载数据
     */
    @Override
    public void onRefreshStarted(View view) {
        // A refresh always reloads listApi from its first page, even while search results are
        // shown.
        listApi.resetPage();
        dataProvider.setDataApi(listApi);
        dataProvider.loadData(listApi);
    }

    @Override
    protected void onPrepareData() {
        super.onPrepareData();
    }

    private class RecommendUserAdapter extends UserCommonListAdapter {

        public RecommendUserAdapter(Context context, List<FeedCommonUserModel> data, int... layoutIds) {
            super(context, data, layoutIds);
        }

        @Override
        protected void convert(ForumsViewHolder holder, final FeedCommonUserModel item) {
            super.convert(holder, item);
            // Only the row at position 0 shows the tips view.
            if (holder.getPosition() == 0) {
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_tips_tv, View.VISIBLE);
            } else {
                holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_tips_tv, View.GONE);
            }
            // Unlike the base adapter, the signature is always shown, with a default string when
            // it is blank.
            holder.setVisibility2(R.id.m4399_activity_common_user_info_list_item_sign_tv, View.VISIBLE);
            holder.setText(R.id.m4399_activity_common_user_info_list_item_sign_tv, StringUtils.isBlank(item.getSign()) ? context.getString(R.string.personal_homepage_default_sign) : item.getSign());
            holder.setText(R.id.m4399_activity_common_user_info_list_item_lv_tv, item.getLevel());
            holder.setText(R.id.m4399_activity_common_user_info_list_item_funs_num_tv,
                    AddFollowActivity.this.getString(R.string.m4399_feed_recommend_funs_num, item.getFunsNum()));
           // Requests layout of the nickname view again after its text was set on a row that has a
           // view.
           if(holder.getConvertView()!=null){
            holder.getView(R.id.m4399_activity_common_user_info_list_item_nick_tv).requestLayout();
           }
        }
    }
}
