/*
 * Posts a comment or a reply to the zone feed and keeps the server's answer as a FeedCommentModel.
 * Callers set content and pid, and for a reply also toUid and toPid, before the request is sent.
 * fillParams copies all five fields into the request map, including the fixed type "feed".
 * handleData then stores the parsed result for getComment.
 */
package com.m4399.forums.base.request.feed2;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.R;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.feed.FeedCommentModel;

import java.util.Map;

import org.json.JSONObject;

public class FeedCommentSendRequest extends ApiRequest {

    private String type = "feed";

    private String content;

    private String toUid;

    private int toPid;

    private int pid;

    //回复数据
    private FeedCommentModel comment;

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("content", content);
        map.put("toUid", toUid);
        map.put("toPid", toPid);
        map.put("type", type);
        map.put("pid", pid);
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public FeedCommentModel getComment() {
        return comment;
    }

    @Override
    public void handleData(JSONObject jsonObject) {
        // Maps the whole response object onto the model, not a nested key; comment stays null
        // until a response arrives and is replaced by each later one.
        comment = Fson.convert2Model(jsonObject, FeedCommentModel.class);
    }


    @Override
    public int buildUrl() {
        return R.string.common_sending;
    }

    public void setToUid(String toUid) {
        this.toUid = toUid;
    }

    public void setToPid(int toPid) {
        this.toPid = toPid;
    }

    @Override
    public void clear() {

    }

    public String getToUid() {
        return toUid;
    }

    public int getToPid() {
        return toPid;
    }

    @Override
    public String getPath() {
        return "/fapi/comment-zoneSend";
    }
}
