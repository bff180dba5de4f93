/*
 * Fetches an existing thread for editing, by its thread id, from the thread-edit endpoint. When
 * shouldSaveCache is true, the "threadInfo" object is converted into threadDetail, which
 * getThreadDetail returns. Otherwise threadDetail keeps its previous value, which is null before
 * any parse.
 */
package com.m4399.forums.base.request2;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.group.GroupKindDataModel;
import com.m4399.forums.models.topic.TopicDetailDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑帖子
 * json
 */
public class ThreadEditRequest extends ApiRequest {

    private int threadId;
    private TopicDetailDataModel threadDetail;
    public ThreadEditRequest(int tid) {
        this.threadId = tid;
    }
    public TopicDetailDataModel getThreadDetail() {
        return threadDetail;
    }
    @Override
    public String getPath() {
        return "/fapi/post-threadEdit";
    }

    @Override
    public void handleData(JSONObject response) {
        // Parsing follows the caching switch inherited from ApiRequest, which this class does not
        // override.
        if (shouldSaveCache()) {
            threadDetail = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("threadInfo",response),TopicDetailDataModel.class);
            ForumsJsonUtilPK.parseArray(response,"kindInfo",GroupKindDataModel.class);
        }
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params,"tid",threadId);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
