/*
 * Loads a paged feed stream for the inherited ownerUid with a subscribe filter. Each page's feeds
 * are appended to items, then recommended feeds are inserted at their own recommend-order
 * positions. The first page also collects themes and, when recommended users exist, inserts one
 * entry wrapping them at the index the reply gives. themes is filled only from page one and
 * emptied by clear.
 */
package com.m4399.forums.base.request.feed;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：获取说说列表
 */
public class FeedListRequest extends PagedRequest {

    List<FeedCommonUserModel> recommendUsers;
    List<FeedModel> recommendFeeds;

    public ArrayList<FeedThemeModel> getThemes() {
        return themes;
    }

    private ArrayList<FeedThemeModel> themes = new ArrayList<>();

    private int subscribe;  // 订阅筛选参数

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);

        // Normal feeds go in first, so the recommendation indexes below are applied to the
        // combined list.
        items.addAll(ForumsJsonUtilPK.parseArray(jsonObject, "data", FeedModel.class));
        //推荐列表
        recommendFeeds = ForumsJsonUtilPK.parseArray(jsonObject, "recommend.feedList", FeedModel.class);
        int size = recommendFeeds.size();
        FeedModel lastAdded = null;
        for (int i = 0; i < size; i++) {
            // Inserting in array order means each index is applied to a list that already holds
            // the earlier insertions; lastAdded ends as the last recommended feed.
            final FeedModel item = lastAdded = recommendFeeds.get(i);
            int index = item.getRecommendOrder();
            CollectionsUtil.add(items, index, item);
        }
        boolean isFirstPage = isFirstPage();
        // Example: a first page with one recommended feed and a non-empty list marks that feed to
        // show more; with two recommended feeds none is marked. size == 1 also guarantees
        // lastAdded is not null.
        if (isFirstPage && size == 1 && !items.isEmpty()) {
            //推荐列表仅有一条，可以显示查看更多
            lastAdded.setShowMoreRecommend(true);
        }
        if (isFirstPage) {
            //主题列表
            themes.addAll(ForumsJsonUtilPK.parseArray(jsonObject, "subject", FeedThemeModel.class));
            //推荐用户列表
            recommendUsers = ForumsJsonUtilPK.parseArray(jsonObject, "recommend.recommend_user", FeedCommonUserModel.class);
            // The users are wrapped in one FeedModel so they take a single list position.
            if (recommendUsers.size() > 0) {
                int index = ForumsJsonUtilPK.getInt("recommend.recommend_order", jsonObject);
                CollectionsUtil.add(items, index, new FeedModel(recommendUsers));
            }
        }
    }

    @Override
    public void fillExtraParams(Map<String, Object> temp) {
        temp.put("ouid", ownerUid);
        temp.put("subscribe", subscribe);
    }

    @Override
    public void clear() {
        super.clear();
        themes.clear();
    }

    @Override
    public String getPath() {
        return "/fapi/feed-list";
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both items and themes are empty, so a first page with themes but no
        // feeds is not empty.
        return super.isEmpty() && themes.isEmpty();
    }

}
