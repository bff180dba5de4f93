/*
 * Forwards a feed with new content, posting the content, a 1/0 comment flag, the forwarded feed id
 * and an original feed id. The whole reply is converted into the new FeedModel, which getFeed
 * returns.
 */
package com.m4399.forums.base.request.feed;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.R;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.feed.FeedModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：转发说说
 */
public class FeedTranspondRequest extends ApiRequest {

    /**
     * Defaults to true, so comments are allowed unless setCommentEnabled(false) is called.
     */
    private boolean commentEnabled = true; // 是否允许评论（0：禁止，1：允许）

    private int feedId; // 转发说说id
    private int origFeedId; // 原创说说id

    private String content; // 转发内容

    private FeedModel result; // 转发成功后返回的新说说

    public FeedModel getFeed() {
        return result;
    }

    @Override
    public int buildUrl() {
        return R.string.common_sending;
    }


    @Override
    public String getPath() {
        return "/fapi/feed-transpond";
    }


    @Override
    public void handleData(JSONObject jsonObject) {
        // The whole reply becomes the newly created feed, which getFeed returns.
        result = Fson.convert2Model(jsonObject, FeedModel.class);
    }

    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        temp.put("content", content);
        // The boolean is converted because the parameter is sent as 1 or 0.
        temp.put("comment", commentEnabled ? 1 : 0);
        temp.put("feed_id", feedId);
        temp.put("orl_feed_id", origFeedId);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false; the reply is one object.
        return false;
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setCommentEnabled(boolean commentEnabled) {
        this.commentEnabled = commentEnabled;
    }
}
