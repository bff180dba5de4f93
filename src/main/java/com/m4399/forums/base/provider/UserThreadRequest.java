/*
 * Fetches a user's threads page by page and accumulates them in threads. The tagid and digest
 * filters are sent with every page, and digest is fixed when the request is constructed.
 * handleData runs the base paging parse first, then appends the threads from threadList.normal.
 */
package com.m4399.forums.base.provider;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户帖子请求
 */
public class UserThreadRequest extends PagedRequest {
    /**
     * Protected so subclasses can reuse the accumulated list, which getThreads returns as the same
     * instance.
     */
    protected List<TopicSimpleDataModel> threads = new ArrayList<>();

    private int tagId;
    private int digest;


    public List<TopicSimpleDataModel> getThreads() {
        return threads;
    }


    public UserThreadRequest(int digest) {
        this.digest = digest;
    }


    @Override
    public void fillExtraParams(Map<String, Object> map) {
        putParam(map, "tagid", tagId);
        putParam(map, "digest", digest);
    }


    @Override
    public String getPath() {
        return "/fapi/user-thread";
    }


    @Override
    public void handleData(JSONObject json) {
        super.handleData(json);
        // Only the threads under threadList.normal are collected from each page.
        List<TopicSimpleDataModel> models = ForumsJsonUtilPK.parseArray(json, "threadList.normal", TopicSimpleDataModel.class);
        // Appending keeps earlier pages, so clear must run before starting again from the first
        // page.
        CollectionsUtil.addList(threads, models);
    }


    @Override
    public void clear() {
        threads.clear();
    }


    @Override
    public boolean isEmpty() {
        return threads.isEmpty();
    }
}
