/*
 * Shows the fans of the uid in otherUid, using the same FeedUserCommonListActivity base as the
 * follow list, with no import banner or long-press menu. createListApi and createSearchApi each
 * return a new FeedFansListRequest for that uid. initViews sets the title, search hint and empty
 * state, and onLoadSuccess switches the empty-state text and image depending on whether the
 * finished request is the search request.
 */
package com.m4399.forums.controllers.personal;

import android.os.Bundle;
import android.view.View;

import com.m4399.forums.R;
import com.m4399.forums.base.request.feed2.FeedFansListRequest;
import com.m4399.forums.base.request.feed2.FeedUserListRequest;
import com.m4399.forums.ui.views.ForumsPtrNetWorkView;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.EventUtils;

/**
 * 粉丝列表
 */
public class FunsListActivity extends FeedUserCommonListActivity implements View.OnClickListener{

    private FeedFansListRequest funsListModel;

    @Override
    public FeedUserListRequest createListApi() {
        funsListModel = new FeedFansListRequest();
        funsListModel.setOwnerUid(otherUid);
        return funsListModel;
    }

    @Override
    public FeedUserListRequest createSearchApi(){
        // A separate request from funsListModel with the same owner uid, so onLoadSuccess can tell
        // search results apart by identity.
        FeedFansListRequest searchApi = new FeedFansListRequest();
        searchApi.setOwnerUid(otherUid);
        return searchApi;
    }

    @Override
    protected void initViews(Bundle b) {
        super.initViews(b);
        // Another user's fans get a different title and no search box; the hint below is still
        // set.
        if(isOtherUser){
            setTitle(getResources().getString(R.string.m4399_feed_others_funs));
            setSearchVisible(false);
        }
        searchView.setHint(getResources().getString(R.string.m4399_feed_search_funs));

        ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
        ((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(R.string.m4399_feed_funs_empty_sub_tips);
        ((ForumsPtrNetWorkView)ptrView).setGoListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RouterUtil.goToAllGroup(FunsListActivity.this);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; this only adds the search analytics event.
        super.onClick(v);
        switch (v.getId()){
            case R.id.m4399_view_search_btn:
                EventUtils.onEvent("funs_click_search");
                break;
        }
    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // An empty search shows a search-specific message with no sub text and no go button. An
        // empty list offers a button to the all-groups page.
        if(request == searchApi){
            ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_funs_empty_search_tips);
            ((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(0);
            ((ForumsPtrNetWorkView)ptrView).setGoListener(null);
            ((ForumsPtrNetWorkView)ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty2);
        }else{
            ((ForumsPtrNetWorkView)ptrView).setEmptyTopDrawableResId(R.drawable.m4399_png_loadstate_empty);
            ((ForumsPtrNetWorkView)ptrView).setEmptyResId(R.string.m4399_feed_empty_tips);
            ((ForumsPtrNetWorkView)ptrView).setSubEmptyResId(R.string.m4399_feed_funs_empty_sub_tips);
            ((ForumsPtrNetWorkView)ptrView).setGoListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RouterUtil.goToAllGroup(FunsListActivity.this);
                }
            });
        }
        // The empty-state settings are applied before the superclass handles the result, so any
        // empty view it shows uses them.
        super.onLoadSuccess(request);
    }
}
