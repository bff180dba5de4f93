/*
 * Fetches recommended groups and collects them across pages into one list, which is empty until a
 * reply arrives. Every group is marked selected as it is loaded.
 */
package com.m4399.forums.base.request.group;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupSimpleDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 推荐圈子的请求
 */
public class RecommendGroupRequest extends PagedRequest {

    private ArrayList<GroupSimpleDataModel> recommendedGroups = new ArrayList<>();

    public ArrayList<GroupSimpleDataModel> getRecommendedGroups() {
        return recommendedGroups;
    }

    @Override
    public void handleData(JSONObject httpData) {
        super.handleData(httpData);
        List<GroupSimpleDataModel> models = ForumsJsonUtilPK.parseArray(httpData, "recom", GroupSimpleDataModel.class);
        recommendedGroups.addAll(models);
        // The loop walks the whole accumulated list, so groups from earlier pages are marked
        // selected again, and any deselection made between pages is reset.
        for (GroupSimpleDataModel model : recommendedGroups) {
            model.setMSelected(true);
        }
    }

    @Override
    public void clear() {
        recommendedGroups.clear();
    }

    @Override
    public boolean isEmpty() {
        return recommendedGroups.isEmpty();
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
    }

    @Override
    public String getPath() {
        return "/fapi/mtag-recommend";
    }
}
