/*
 * Fetches a user's profile with a GET, optionally for the user named by ouid. One UserInfoModel is
 * assembled from three parts of the response: the userInfo object, the separate signInfo object,
 * and the medal array nested inside userInfo. Results are not cached because shouldSaveCache
 * returns false.
 */
package com.m4399.forums.base.provider;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.personal.MedalInfo;
import com.m4399.forums.models.personal.UserInfoModel;
import com.m4399.forums.models.personal.UserSignInfo;
import com.m4399.forums.utils.ForumsJsonUtilPK;
import com.m4399.forumslib.http.HttpMethod;
import com.m4399.forumslib.utils.StringUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息接口请求
 */
public class UserDetailRequest extends ApiRequest {
    private UserSignInfo signInfo;
    private String ouid;
    private UserInfoModel userInfo;

    public UserDetailRequest() {
    }


    public UserInfoModel getUserInfo() {
        // Before any response, each call returns a new empty model, so changes made to it are not
        // kept.
        return userInfo == null ? new UserInfoModel() : userInfo;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }


    @Override
    public void fillParams(Map<String, Object> map) {

        // A blank ouid sends no ouid parameter at all.
        if (!StringUtils.isBlank(ouid)) {
            map.put("ouid", ouid);
        }
    }


    @Override
    public String getPath() {
        return "/fapi/user-detail";
    }


    @Override
    public boolean shouldSaveCache() {
        return false;
    }


    @Override
    public void handleData(JSONObject json) {
        // Both fields are reset first, so nothing from an earlier response survives this parse.
        clear();
        //解析数据
        userInfo = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("userInfo", json), UserInfoModel.class);
        signInfo = Fson.convert2Model(ForumsJsonUtilPK.getJSONObject("signInfo", json), UserSignInfo.class);
        // Sign info is attached to the user model, so callers need only getUserInfo.
        userInfo.setSignInfo(signInfo);
        // Medals are read from inside the userInfo object, not from the top level, so that object
        // is looked up a second time.
        List<MedalInfo> medalInfoList = ForumsJsonUtilPK.parseArray(ForumsJsonUtilPK.getJSONObject("userInfo", json), "medal",
                MedalInfo.class);
        userInfo.setMedalInfo(medalInfoList);
    }


    @Override
    public void clear() {
        userInfo = null;
        signInfo = null;
    }
}
