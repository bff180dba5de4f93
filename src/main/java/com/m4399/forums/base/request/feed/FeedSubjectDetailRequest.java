/*
 * Loads a theme's detail and its feeds page by page into one items list that mixes header rows
 * with feeds. On the first page it parses the theme info and hot feeds, adds a hot header at the
 * top followed by those feeds, then a newest header if normal feeds exist; every page then appends
 * its normal feeds. Header rows are FeedModels built from a drawable and a string resource and
 * marked with type -1.
 */
package com.m4399.forums.base.request.feed;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.R;
import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedModel;
import com.m4399.forums.models.feed.FeedThemeModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.framework.utils.JSONUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主题详情中说说列表
 */
public class FeedSubjectDetailRequest extends PagedRequest {

    private FeedThemeModel theme;

    private List<FeedModel> hotFeeds = new ArrayList<>();
    private FeedModel hotHeader;
    private FeedModel newHeader;

    private int themeId;

    public FeedSubjectDetailRequest(int themeId) {
        this.themeId = themeId;
    }

    public FeedThemeModel getTheme() {
        return theme;
    }

    public List<FeedModel> getHotFeeds() {
        return hotFeeds;
    }

    /**
     * handleData adds this header only when page one has normal feeds; this method appends one at
     * the current end of items regardless and replaces newHeader.
     */
    public void addNewHeader() {
        newHeader = new FeedModel(R.drawable.m4399_ic_latest, R.string.m4399_feed_theme_new);
        newHeader.setType(-1);
        items.add(newHeader);
    }

    public FeedModel getNewHeader() {
        return newHeader;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);

        // Parsed outside the first-page branch because normal feeds are appended on every page.
        List<FeedModel> normalFeeds = ForumsJsonUtilPK.parseArray(jsonObject, "feedList.normal", FeedModel.class);
        if (isFirstPage()) {
            theme = Fson.convert2Model(JSONUtils.getJSONObject("subInfo", jsonObject), FeedThemeModel.class);

            // Replaced only on page one and kept on later pages, so getHotFeeds returns the first
            // page's set.
            hotFeeds = ForumsJsonUtilPK.parseArray(jsonObject, "feedList.hot", FeedModel.class);
            if (hotFeeds.size() > 0) {
                hotHeader = new FeedModel(R.drawable.m4399_ic_feed_hot, R.string.m4399_feed_theme_hot);
                hotHeader.setType(-1);
                // The header is inserted at index 0, while the hot feeds are appended at the end
                // of items.
                items.add(0, hotHeader);
                items.addAll(hotFeeds);
            }

            if (normalFeeds.size() > 0) {
                newHeader = new FeedModel(R.drawable.m4399_ic_latest, R.string.m4399_feed_theme_new);
                newHeader.setType(-1);
                items.add(newHeader);
            }
        }
        // Example: with items empty, page one with 2 hot and 3 normal feeds gives hot header, 2
        // hot feeds, newest header, 3 normal feeds; later pages append only their normal feeds.
        items.addAll(normalFeeds);
    }

    @Override
    public void fillExtraParams(Map<String, Object> temp) {
        temp.put("sid", themeId);
    }

    @Override
    public String getPath() {
        return "/fapi/feed-subjectDetail";
    }
}
