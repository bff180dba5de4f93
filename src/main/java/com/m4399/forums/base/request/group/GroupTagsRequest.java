/*
 * Requests the hot tags of one group tag and exposes them through the inherited hotWords list.
 * After the parent parsing, each parsed tag becomes a hot word carrying only the tag text as its
 * title, appended after whatever the parent added. The tagid parameter is added on top of the
 * parent's parameters.
 */
package com.m4399.forums.base.request.group;

import com.m4399.forums.base.network.request.search.HotWordRequest;
import com.m4399.forums.models.group.GroupTag;
import com.m4399.forums.models.search.HotWordInfo;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 圈子热点标签的网络请求
 */

public class GroupTagsRequest extends HotWordRequest {

    private int tagId;
    private List<GroupTag> tags;

    public GroupTagsRequest(int tagId) {
        this.tagId = tagId;
    }

    @Override
    public void handleData(JSONObject httpData) {
        super.handleData(httpData);
        tags = ForumsJsonUtilPK.parseArray(httpData, "tags", GroupTag.class);

        // Titles are gathered in a list sized to the tag count and added in one call; an empty
        // tags array adds nothing.
        if (tags.size() > 0) {
            List<HotWordInfo> hots = new ArrayList<>(tags.size());
            for (GroupTag tag : tags) {
                HotWordInfo hot = new HotWordInfo();
                hot.setTitle(tag.getTag());
                hots.add(hot);
            }
            hotWords.addAll(hots);
        }
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        super.fillExtraParams(params);
        params.put("tagid", tagId);
    }

    @Override
    public String getPath() {
        return "/fapi/mtag-Tags";
    }
}
