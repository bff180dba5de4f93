/*
 * Fetches notice counts with a GET and maps the whole response object into a ForumsMsgNumModel.
 * The optional msg parameter is sent only when it is not blank. isEmpty reports true until
 * handleData has assigned a counter.
 */
package com.m4399.forums.base.notice;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.msg.ForumsMsgNumModel;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forumslib.utils.StringUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 获取通知数量接口请求
 */
public class NoticeCounterRequest extends ApiRequest {
    private long lastTime;
    private String msg;
    private ForumsMsgNumModel counter;


    public NoticeCounterRequest() {
    }


    public long getLastTime() {
        return lastTime;
    }


    public ForumsMsgNumModel getCounter() {
        return counter;
    }


    @Override
    public boolean isEmpty() {
        return counter == null;
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }


    @Override
    public void handleData(JSONObject json) {
        // Each response replaces the previous counter instead of merging into it.
        counter = Fson.convert2Model(json, ForumsMsgNumModel.class);
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        // A blank msg leaves the key out of the query, so the server sees no msg at all.
        if (!StringUtils.isBlank(msg)) {
            map.put("msg", msg);
        }
    }


    @Override
    public String getPath() {
        return "/fapi/notice-counter";
    }


    @Override
    public void clear() {

    }


    /**
     * 设置请求参数 msg，为空时不发送
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }
}
