/*
 * Shared base for the feed user-list requests. It sends an optional search keyword and parses the
 * response's "data" array into FeedCommonUserModel items, which it adds to users. clear empties
 * users and isEmpty tests it. Subclasses supply the path and may change the paging mode or add
 * parameters on top of fillExtraParams.
 */
package com.m4399.forums.base.request.feed2;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.feed.FeedCommonUserModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户列表
 */

public abstract class FeedUserListRequest extends PagedRequest {

    protected String keyword;

    protected ArrayList<FeedCommonUserModel> users = new ArrayList<>();

    public FeedUserListRequest() {
        // Offset paging is the default; NickSearchRequest and FeedRecommendRequest switch it to
        // pageSize.
        pagingMode = "offset";
    }

    @Override
    public void resetPage() {
        super.resetPage();
        // Resetting the page also drops the keyword, so a fresh first page is not filtered by an
        // earlier search.
        keyword = "";
    }

    public ArrayList<FeedCommonUserModel> getUsers() {
        return users;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        // This local list shadows the field; the accumulating list is this.users on the next line.
        List<FeedCommonUserModel> users = ForumsJsonUtilPK.parseArray(jsonObject, "data", FeedCommonUserModel.class);
        CollectionsUtil.addList(this.users, users);
    }

    @Override
    public void fillExtraParams(Map<String, Object> map) {
        // A blank keyword, including the "" set by resetPage, is left out of the request.
        if (!StringUtils.isBlank(keyword)) {
            map.put("keyword", keyword);
        }
    }

    @Override
    public void clear() {
        users.clear();
    }


    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public boolean isEmpty() {
        return users.isEmpty();
    }
}
