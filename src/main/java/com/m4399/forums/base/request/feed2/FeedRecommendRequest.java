/*
 * Requests recommended users. Its constructor switches the base class's offset paging to pageSize
 * paging, and it sends a caller-set isList value alongside the optional keyword.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forumslib.http.HostType;

import java.util.Map;

public class FeedRecommendRequest extends FeedUserListRequest {
    private int isList;

    public FeedRecommendRequest() {
        setPagingMode("pageSize");
    }

    @Override
    public void fillExtraParams(Map<String, Object> map) {
        super.fillExtraParams(map);
        // Added after the keyword; isList is sent as 0 when setIsList was never called.
        map.put("isList", isList);
    }

    public void setIsList(int isList) {
        this.isList = isList;
    }

    @Override
    public HostType getHostType() {
        return super.getHostType();
    }

    @Override
    public String getPath() {
        return "/fapi/zone-Recommend";
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
