/*
 * Fetches a third-party login link for the type set through setType and keeps the converted
 * ThirdLoginLinkModel for getLink; clear and isEmpty act on that model.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.ThirdLoginLinkModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 第三方登录链接请求
 */
public final class ThirdLoginLinkRequest extends ApiRequest {

    /**
     * Static and not final, so one value is shared by every instance.
     */
    private static String loginUrl = "/fapi/user-loginUrl";

    private ThirdLoginLinkModel link = new ThirdLoginLinkModel();
    private String type;

    public ThirdLoginLinkModel getLink() {
        return link;
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        putParam(map,"type", type);
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public void clear() {
        link.clear();
    }

    @Override
    public boolean isEmpty() {
        return link.isEmpty();
    }

    @Override
    public String getPath() {
        return loginUrl;
    }

    @Override
    public void handleData(JSONObject data) {
        // Clears the old model first, so a link taken earlier from getLink is emptied when the new
        // one arrives.
        link.clear();
        link = Fson.convert2Model(data, ThirdLoginLinkModel.class);
    }
}
