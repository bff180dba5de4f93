/*
 * Fetches a page of comments on one thread and adds each parsed page to a shared list. The
 * constructor fixes the thread id and a page size of 10, and setParentId chooses whose comments
 * are loaded ("0" by default). Call clear before loading afresh, because handleData appends rather
 * than replaces; isEmpty reports whether anything has been collected.
 */
package com.m4399.forums.base.request2;

import com.m4399.forums.base.request.PagedRequest;
import com.m4399.forums.models.topic.CommentDataModel;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 评论列表
 */
public class CommentListRequest extends PagedRequest {

    private List<CommentDataModel> comments = new ArrayList<>();
    private String parentId = "0";
    private int threadId;
    private String cursor;
    public String getCursor(){
        return cursor;
    }
    public CommentListRequest(int tid) {
        threadId = tid;
        setPageSize(10);
    }

    @Override
    public String getPath() {
        return "/fapi/comment-list";
    }

    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    @Override
    public void handleData(JSONObject jsonObject) {
        super.handleData(jsonObject);
        List<CommentDataModel> list = ForumsJsonUtilPK.parseArray(jsonObject, "comment", CommentDataModel.class);
        // A missing or empty "comment" array leaves the list as it was, so an empty page does not
        // erase earlier pages.
        if (list != null && !list.isEmpty()) {
            comments.addAll(list);
        }
    }

    @Override
    public void fillExtraParams(Map<String, Object> params) {
        putParam(params,"pid",parentId);
        putParam(params,"tid",threadId);
    }

    @Override
    public void clear() {
        comments.clear();
    }

    public void setCursor(String cursor){
        this.cursor = cursor;
    }
    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    @Override
    public boolean isEmpty() {
        return comments.isEmpty();
    }
}
