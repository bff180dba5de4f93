/*
 * Deletes a feed by posting its feed_id to a fixed path and ignores the reply body; getFeed
 * returns the feed set by setFeed, and buildUrl returns a string resource id.
 */
package com.m4399.forums.base.request.feed;

import com.m4399.forums.R;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.feed.FeedModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：删除说说
 */
public class FeedDeleteRequest extends ApiRequest {

    private FeedModel feed;

    public FeedModel getFeed() {
        return feed;
    }

    @Override
    public int buildUrl() {
        return R.string.m4399_common_deleting;
    }

    @Override
    public void fillParams(Map<String, Object> temp) {
        // setFeed must be called first; a null feed throws here.
        temp.put("feed_id", feed.getId());
    }

    @Override
    public String getPath() {
        return "/fapi/feed-delete";
    }

    @Override
    public void handleData(JSONObject jsonObject) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false, since nothing is parsed.
        return false;
    }

    public void setFeed(FeedModel feed) {
        this.feed = feed;
    }
}
