/*
 * Searches threads by keyword through /fapi/search-thread, optionally narrowed to a tag id, and
 * collects each response's threads into one list for getThreads.
 */
package com.m4399.forums.base.network.request.search;

import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 帖子搜索
 */
public class ThreadSearchRequest extends KeywordSearchRequest {

    private List<TopicSimpleDataModel> threads;
    /**
     * Zero means no tag filter, since only a nonzero value adds the tagid parameter.
     */
    private int tagId;

    public ThreadSearchRequest() {
        setPreview(0);
        threads = new ArrayList<>();
    }

    public List<TopicSimpleDataModel> getThreads() {
        return threads;
    }

    @Override
    public void handleData(final JSONObject result) {
        super.handleData(result);
        // Threads are read only from the normal array nested under threadList; any sibling entries
        // there are ignored.
        List<TopicSimpleDataModel> topicSimpleDataModels = ForumsJsonUtilPK.parseArray(result, "threadList.normal", TopicSimpleDataModel.class);
        // handleData never clears threads, so results build up across responses and a fresh search
        // needs clear first.
        CollectionsUtil.addList(threads, topicSimpleDataModels);
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        // Keeps the keyword parameters from the parent before adding the optional tag.
        super.fillExtraParams(params);
        if (tagId != 0) {
            params.put("tagid", tagId);
        }
    }

    @Override
    public void clear() {
        threads.clear();
    }

    @Override
    public boolean isEmpty() {
        return threads.isEmpty();
    }

    @Override
    public String getPath() {
        return "/fapi/search-thread";
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
