/*
 * Posts a new thread to a group as an image-upload request. It carries subject, message, kind,
 * photo and poll fields on top of the parent's parameters. The whole server reply is converted
 * into a topic model that callers read through getThread.
 */
package com.m4399.forums.base.request.group;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.UploadRequest;
import com.m4399.forums.models.topic.TopicSimpleDataModel;
import com.m4399.forumslib.http.RequestType;

import java.util.Map;

import org.json.JSONObject;

public class PostThreadRequest extends UploadRequest {
    /**
     * Sent as the tagid parameter, not under its own name.
     */
    private int groupId;
    private int kindId;
    private String message;
    private String photo;
    /**
     * The poll and photo fields have no setters here, so they reach putParam with their Java
     * defaults: 0 for the numbers and null for the strings.
     */
    private int pollNum;
    private String pollOption;
    private long pollTime;
    private String subject;

    private TopicSimpleDataModel thread;


    public int getKindId() {
        return kindId;
    }

    public TopicSimpleDataModel getThread() {
        return thread;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        super.fillParams(params);
        putParam(params, "kind_id", kindId);
        putParam(params, "message", message);
        putParam(params, "poll_num", pollNum);
        putParam(params, "poll_option", pollOption);
        putParam(params, "poll_time", pollTime);
        putParam(params, "subject", subject);
        putParam(params, "tagid", groupId);
        putParam(params, "photo", photo);
    }


    public void setKindId(int kindId) {
        this.kindId = kindId;
    }

    /**
     * Fills the message parameter.
     */
    public void setMessage2(String content) {
        message = content;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    @Override
    public RequestType getRequestType() {
        return RequestType.UploadImage;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    @Override
    public void handleData(JSONObject httpData) {
        // The whole reply object is mapped, not a nested key; clear leaves the thread in place.
        thread = Fson.convert2Model(httpData, TopicSimpleDataModel.class);
    }

    @Override
    public void clear() {


    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/post-thread";
    }
}
