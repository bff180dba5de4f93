/*
 * Searches users by nickname through the shared user-list request, using pageSize paging instead
 * of the default offset paging.
 */
package com.m4399.forums.base.request.feed2;

public class NickSearchRequest extends FeedUserListRequest {

    public NickSearchRequest() {
        pagingMode = "pageSize";
    }

    @Override
    public boolean isEmpty() {
        return users.isEmpty();
    }

    @Override
    public String getPath() {
        return "/fapi/search-nickSearchAll";
    }
}
