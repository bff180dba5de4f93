/*
 * Sends a logged-in request to delete a whole thread, passing only its tag id and thread id, both
 * fixed at construction. The response is not parsed, and clear has nothing to reset because the
 * request keeps no result.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 删帖
 * json
 */
public class DeleteThreadRequest extends LoggedInRequest {

    private int tagId;
    private int threadId;

    public DeleteThreadRequest(Context context, int tagId, int tid) {
        super(context);
        this.tagId = tagId;
        this.threadId = tid;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params, "tagid", tagId);
        putParam(params, "tid", threadId);
    }
    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public void clear() {

    }

    @Override
    public String getPath() {
        return "/fapi/delete-thread";
    }

    @Override
    public void handleData(JSONObject response) {
    }
}
