/*
 * Loads recommended feeds page by page, appending each page's feedList to items. On the first page
 * only, recommended users, if any, are wrapped into one FeedModel and inserted at the
 * recommend_order index from the reply, so later pages do not add the user block again.
 */
package com.m4399.forums.base.request.feed;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐详情，可获取推荐的说说和推荐的用户
 */
public class RecommendDetailRequest extends PagedRequest {

    List<FeedCommonUserModel> recommendUsers;

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);

        // Feeds are appended before the insertion below, so the index counts positions among this
        // page's and any earlier entries.
        items.addAll(ForumsJsonUtilPK.parseArray(jsonObject, "feedList", FeedModel.class));
        if (isFirstPage()) {
            recommendUsers = ForumsJsonUtilPK.parseArray(jsonObject, "recommend_user", FeedCommonUserModel.class);
            if (recommendUsers.size() > 0) {
                int index = ForumsJsonUtilPK.getInt("recommend_order", jsonObject);
                CollectionsUtil.add(items, index, new FeedModel(recommendUsers));
            }
        }
    }

    /**
     * No parameters beyond the paged ones are sent.
     */
    @Override
    public void fillExtraParams(Map<String, Object> temp) {

    }

    @Override
    public String getPath() {
        return "/fapi/feed-recommendDetail";
    }
}
