/*
 * Posts a comment under a thread as a logged-in user, sending the text, the parent pid, the thread
 * and tag ids, and the uid being answered. pid defaults to "0", while content and toUid stay null
 * unless set. The captcha id and code are stored for the caller and are not sent by fillParams
 * here. The response is not parsed, and saveToCache does nothing with its argument.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 发表评论
 * json
 */
public class PostCommentRequest extends LoggedInRequest {

    private String content;
    private int tagId;
    private int threadId;
    private String pid = "0";
    private String toUid;
    private String captchaId;
    private String captchaCode;

    public PostCommentRequest(Context context, int tagId, int tid) {
        super(context);
        this.tagId = tagId;
        this.threadId = tid;
    }

    public String getCaptchaId() {
        return captchaId;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        // The values are read when the parameters are filled, not at construction, so setContent,
        // setPid and setToUid must run before the request is sent.
        putParam(params, "content", content);
        putParam(params, "pid", pid);
        putParam(params, "tid", threadId);
        putParam(params, "tagid", tagId);
        putParam(params, "to_uid", toUid);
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
        return "/fapi/post-comment";
    }

    @Override
    public void handleData(JSONObject response) {

    }

    public void saveToCache(String value) {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }
}
