/*
 * Saves a new nickname by sending nick and ignores the response body. Callers set nick with
 * setNick before the request is built. isEmpty is always false.
 */
package com.m4399.forums.base.provider;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

public class SaveNickRequest extends ApiRequest {
    private String nick;

    public String getNick() {
        return nick;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        // nick goes through putParam as set, including when setNick was never called.
        putParam(map, "nick", nick);
    }


    @Override
    public String getPath() {
        return "/fapi/user-saveNick";
    }


    public void setNick(String nick) {
        this.nick = nick;
    }


    @Override
    public void handleData(JSONObject json) {
    }


    @Override
    public void clear() {

    }
}
