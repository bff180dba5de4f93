/*
 * Sends a logged-in request to delete one comment under a thread, identified by tag id, thread id
 * and a comment id set after construction. The response body is ignored. The author id is held for
 * the caller and is not sent.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 删除帖子下的评论
 * json
 */
public class DeleteCommentRequest extends LoggedInRequest {

    private int tagId;
    private int threadId;

    private String commentId;
    private String authorId;

    public DeleteCommentRequest(Context context, int tagId, int tid) {
        super(context);
        this.tagId = tagId;
        this.threadId = tid;
    }

    public String getAuthorId() {
        return authorId;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        // commentId stays null until setCommentId is called, and it is read only when the
        // parameters are filled, so it must be set before then.
        putParam(params, "cmt_id", commentId);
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
        return "/fapi/delete-comment";
    }

    @Override
    public void handleData(JSONObject response) {
    }

    public void setCommentId(String value) {
        this.commentId = value;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
