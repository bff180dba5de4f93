/*
 * Fetches the follow list with a GET request. Besides the users parsed by the base class, it reads
 * the response's showImport flag, which isShowImport returns. Each response overwrites that flag.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;

import org.json.JSONObject;

/**
 * 关注列表
 */

public class FeedFollowListRequest extends FeedUserListRequest {

    private boolean showImport;

    public boolean isShowImport() {
        return showImport;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        showImport = ForumsJsonUtilPK.getBoolean("showImport", jsonObject);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return "/fapi/feed-followList";
    }
}
