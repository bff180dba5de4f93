/*
 * Sends a logged-in request to delete a reply under a thread, sending the reply's pid with the tag
 * and thread ids fixed at construction. pid stays "0" until setPid is called. The author id is
 * kept for the caller only and is never put into the parameters. Nothing is read from the
 * response.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 删除帖子下的回复
 * json
 */
public class DeleteReplyRequest extends LoggedInRequest {

    private int tagId;
    private int threadId;

    private String pid = "0";
    private String authorId;

    public DeleteReplyRequest(Context context, int tagId, int tid) {
        super(context);
        this.threadId = tid;
        this.tagId = tagId;
    }

    public String getAuthorId() {
        return authorId;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params, "pid", pid);
        putParam(params, "tagid", tagId);
        putParam(params, "tid", threadId);
    }
    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clear() {

    }

    @Override
    public String getPath() {
        return "/fapi/delete-reply";
    }

    @Override
    public void handleData(JSONObject response) {

    }

    public void setAuthorId(String value) {
        this.authorId = value;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
