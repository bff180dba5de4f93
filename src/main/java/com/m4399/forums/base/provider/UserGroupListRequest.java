/*
 * Fetches the groups a user has joined, page by page, and accumulates them in groups. No
 * parameters beyond PagedRequest's own are sent. handleData lets the base update paging state,
 * then appends the page's list. clear empties the list, and isEmpty reflects whether it holds
 * anything.
 */
package com.m4399.forums.base.provider;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取用户加入的圈子列表请求
 */
public class UserGroupListRequest extends PagedRequest {
    private List<GroupSimpleDataModel> groups = new ArrayList<>();


    public List<GroupSimpleDataModel> getGroups() {
        return groups;
    }


    @Override
    public void fillExtraParams(Map<String, Object> map) {

    }


    @Override
    public String getPath() {
        return "/fapi/user-mtag";
    }


    @Override
    public void handleData(JSONObject json) {
        super.handleData(json);
        List<GroupSimpleDataModel> models = ForumsJsonUtilPK.parseArray(json, "list",
                GroupSimpleDataModel.class);
        // New pages are appended after the earlier ones, so clear is needed before reloading from
        // the start.
        CollectionsUtil.addList(groups, models);
    }


    @Override
    public void clear() {
        groups.clear();
    }


    @Override
    public boolean isEmpty() {
        return groups.isEmpty();
    }
}
