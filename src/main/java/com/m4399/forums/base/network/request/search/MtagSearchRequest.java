/*
 * Searches groups by keyword through /fapi/search-mtag and collects each response's groups into
 * one list, which clear empties and isEmpty checks.
 */
package com.m4399.forums.base.network.request.search;

import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * mtag搜索
 */
public class MtagSearchRequest extends KeywordSearchRequest {
    private List<GroupSimpleDataModel> groups;

    public MtagSearchRequest() {
        // Sets preview to 0 before any parameters are built.
        setPreview(0);
        groups = new ArrayList<>();
    }

    public List<GroupSimpleDataModel> getGroups() {
        return groups;
    }

    @Override
    public void handleData(final JSONObject result) {
        super.handleData(result);
        List<GroupSimpleDataModel> groupInfos = ForumsJsonUtilPK.parseArray(result, "list", GroupSimpleDataModel.class);
        // Merges this page into groups through a helper that adds at the tail; handleData never
        // clears the list, so results build up until clear is called.
        CollectionsUtil.addTailAndSkipIfExist(groups, groupInfos);
    }

    @Override
    public void clear() {
        groups.clear();
    }

    @Override
    public boolean isEmpty() {
        return groups.isEmpty();
    }

    @Override
    public String getPath() {
        return "/fapi/search-mtag";
    }
}
