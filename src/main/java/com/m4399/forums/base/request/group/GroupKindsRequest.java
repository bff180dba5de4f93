/*
 * Requests the kind list of one group tag, identified by the tagId given to the constructor and
 * sent as tagid. handleData replaces the kind list, tag name and icon with the values from each
 * response. clear leaves them untouched, and isEmpty never reports an empty result.
 */
package com.m4399.forums.base.request.group;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class GroupKindsRequest extends PagedRequest {

    private int tagId;
    private List<GroupKindDataModel> kindList;
    private String tagName;
    private String icon;

    public GroupKindsRequest(int tagId) {
        this.tagId = tagId;
    }

    public List<GroupKindDataModel> getKindList() {
        return kindList;
    }

    public String getIcon() {
        return icon;
    }

    public String getTagName() {
        return tagName;
    }

    @Override
    public void handleData(JSONObject httpData) {
        super.handleData(httpData);
        // Each response replaces the list rather than appending to it, so kinds from earlier
        // responses do not accumulate here.
        kindList = ForumsJsonUtilPK.parseArray(httpData, "kindList", GroupKindDataModel.class);
        tagName = ForumsJsonUtilPK.getString("tagname", httpData);
        icon = ForumsJsonUtilPK.getString("icon", httpData);
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        // The constructor value is the only source of tagid; no setter changes it afterwards.
        putParam(params, "tagid", tagId);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/mtag-kinds";
    }
}
