/*
 * Loads the profile data of a personal zone for the user whose id is set with setOuid. fillParams
 * posts that ouid, and handleData maps the whole response object onto a
 * PersonalHomepageUserInfoModel kept for getUserInfo. The request also opts in to async execution
 * and to saving the raw JSON result. isValid and isEmpty both return false.
 */
package com.m4399.forums.base.request.feed2;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.personal.PersonalHomepageUserInfoModel;
import com.m4399.forumslib.http.HttpMethod;

import java.util.Map;

import org.json.JSONObject;

/**
 * @describe 个人圈子，用户信息
 */

public class PersonalZoneRequest extends ApiRequest {

    private String ouid;
    private PersonalHomepageUserInfoModel userInfo;

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("ouid", ouid);
    }

    @Override
    public void handleData(JSONObject data) {
        // userInfo is null before the first response and is replaced by each later one.
        userInfo = Fson.convert2Model(data, PersonalHomepageUserInfoModel.class);
    }

    public PersonalHomepageUserInfoModel getUserInfo() {
        return userInfo;
    }

    @Override
    public boolean isAsyncAllowed() {
        return true;
    }

    public void setOuid(String ouid) {
        this.ouid = ouid;
    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    protected boolean isSaveJsonResult() {
        return true;
    }

    @Override
    public String getPath() {
        return "/fapi/zone";
    }
}
