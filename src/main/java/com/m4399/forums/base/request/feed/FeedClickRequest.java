/*
 * Likes or unlikes a feed by posting feed_id and op, where op is taken from operation. The reply
 * is ignored; the feed and a TextView are only stored so callers can read them back through
 * getFeed and getTargetView.
 */
package com.m4399.forums.base.request.feed;

import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.feed.FeedModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：点赞取消说说数据结构
 */
public class FeedClickRequest extends ApiRequest {

    private FeedModel feed;
    /**
     * Not used when building the request; only held for getTargetView.
     */
    private TextView targetView;

    public TextView getTargetView() {
        return targetView;
    }

    public FeedModel getFeed() {
        return feed;
    }

    /**
     * Sent as "op"; it stays "add" until setOperation sets another value.
     */
    private String operation = "add";

    public void setOperation(String operation) {
        //增加点赞/取消点赞
        this.operation = operation;
    }

    public void setTargetView(TextView targetView) {
        this.targetView = targetView;
    }

    @Override
    public int buildUrl() {
        // A string resource id, not a URL.
        return R.string.common_sending;
    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        // setFeed must be called first; feed.getId() is read here and a null feed throws.
        temp.put("feed_id", feed.getId());
        temp.put("op", operation);
    }

    @Override
    public String getPath() {
        return "/fapi/feed-click";
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false, as no data is collected from the reply.
        return false;
    }

    public void setFeed(FeedModel feed) {
        this.feed = feed;
    }
}
