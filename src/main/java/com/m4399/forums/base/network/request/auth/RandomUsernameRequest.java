/*
 * Sends client_ip to /fapi/user-randName and exposes the converted RandomUsernameDataModel through
 * getRandomUsername. clear and handleData each put a different model object in the field.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.RandomUsernameDataModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 用户随机昵称请求
 */
public final class RandomUsernameRequest extends ApiRequest {
    /**
     * 客户端IP
     */
    private String clientIp;

    private RandomUsernameDataModel randomUsername = new RandomUsernameDataModel();

    public RandomUsernameDataModel getRandomUsername() {
        return randomUsername;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("client_ip", clientIp);
    }

    @Override
    public void clear() {
        // Builds a new model instead of clearing the current one. References taken earlier from
        // getRandomUsername keep their data.
        randomUsername = new RandomUsernameDataModel();
    }

    @Override
    public boolean isEmpty() {
        // True only when the field is null. That happens only if conversion in handleData returned
        // null, because clear always leaves a new model.
        return randomUsername == null;
    }

    @Override
    public void handleData(JSONObject data) {
        // Clears the previous model in place before replacing it, so references taken from
        // getRandomUsername before this response end up cleared.
        randomUsername.clear();
        randomUsername = Fson.convert2Model(data, RandomUsernameDataModel.class);
    }

    @Override
    public String getPath() {
        return "/fapi/user-randName";
    }
}
