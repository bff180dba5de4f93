/*
 * Submits a logged-in vote in a thread's poll, sending the selected options string, the poll id
 * and the thread id. The thread id is fixed at construction. The poll id and options must be set
 * before the parameters are filled, or 0 and null are sent. pollData is only held for the caller,
 * and the response is ignored.
 */
package com.m4399.forums.base.request2;

import android.content.Context;

import com.m4399.forums.base.request.LoggedInRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 投票
 * json
 */
public class ThreadPollRequest extends LoggedInRequest {

    private int tid;
    private int pollId;
    private String options;
    private String pollData;
    public ThreadPollRequest(Context context, int tid) {
        super(context);

        this.tid = tid;
    }
    public String getPollData() {
        return pollData;
    }
    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params, "options", options);
        putParam(params, "poll_id", pollId);
        putParam(params, "tid", tid);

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
        return "/fapi/thread-poll";
    }

    @Override
    public void handleData(JSONObject response) {

    }


    public void setPollId(int pollId) {
        this.pollId = pollId;
    }

    public void setPollData(String value) {
        this.pollData = value;
    }

    public void setOptions(String options) {
        this.options = options;
    }
}
