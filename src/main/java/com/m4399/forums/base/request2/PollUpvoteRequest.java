/*
 * Sends an upvote for a poll item to the poll-upvote endpoint, sending pid and the object id under
 * "oid". Both ids are 0 until their setters run. The ticket is stored for the caller only, and the
 * response is ignored.
 */
package com.m4399.forums.base.request2;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 投票
 * json
 */
public class PollUpvoteRequest extends ApiRequest {

    private int pid;
    private int objectId;
    private String ticket;

    public String getTicket() {
        return ticket;
    }
    @Override
    protected boolean isSaveJsonContent2() {
        return true;
    }
    @Override
    public String getPath() {
        return "/fapi/poll-Upvote";
    }

    @Override
    public void handleData(JSONObject response) {

    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params,"pid",pid);
        putParam(params,"oid",objectId);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }


    public void setTicket(String value) {
        this.ticket = value;
    }
    @Override
    public void clear() {

    }
}
