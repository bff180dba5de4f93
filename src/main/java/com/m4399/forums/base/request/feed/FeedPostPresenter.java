/*
 * Posts a new feed: UploadRequest fills its parameters first, content is added after them, and the
 * whole reply is converted into the FeedModel that getResult returns.
 */
package com.m4399.forums.base.request.feed;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.R;
import com.m4399.forums.base.request.UploadRequest;
import com.m4399.forums.models.feed.FeedModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 准备移动端说说：发送说说
 */
public class FeedPostPresenter extends UploadRequest {

    /**
     * Null until handleData runs.
     */
    private FeedModel result; // 发送成功后返回的新说说

    private String content;

    @Override
    public int buildUrl() {
        return R.string.common_sending;
    }


    @Override
    public void fillParams(Map<String, Object> temp) {
        // Parent parameters go in first; content is put afterwards, so it replaces any value the
        // parent stored under the same key.
        super.fillParams(temp);
        temp.put("content", content);
    }

    @Override
    public String getPath() {
        return "/fapi/feed-send";
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        result = Fson.convert2Model(jsonObject, FeedModel.class);
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isEmpty() {
        // Always false; the reply is a single object.
        return false;
    }

    public FeedModel getResult() {
        return result;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
