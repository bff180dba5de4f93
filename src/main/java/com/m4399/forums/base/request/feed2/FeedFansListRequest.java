/*
 * Fetches a user's fans list with a GET request, reusing the user-list parsing, the keyword filter
 * and the offset paging of FeedUserListRequest.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forumslib.http.HttpMethod;

/**
 * 粉丝列表
 */

public class FeedFansListRequest extends FeedUserListRequest {

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getPath() {
        return "/fapi/feed-fansList";
    }
}
