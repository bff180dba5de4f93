/*
 * Logs a user in with a username, password, optional captcha and captcha id, all set through
 * setters before the parameters are filled. The response yields two models from the same result
 * object. One is a UserDataModel, given client ids when a clients array is present. The other is a
 * CaptchaDataModel. Both start as empty instances, so the getters return objects even before any
 * response.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.utils.CollectionsUtil;
import com.m4399.forums.utils.ForumsJsonUtilPK;

import java.util.Map;

import org.json.JSONObject;

public final class LoginRequest extends ApiRequest {

    private String captchaId;

    /**
     * 用户名
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 验证码
     */
    private String captcha;

    private CaptchaDataModel captchaData = new CaptchaDataModel();

    /**
     * 用户数据
     */
    private UserDataModel user = new UserDataModel();
    public CaptchaDataModel getCaptchaData() {
        return captchaData;
    }

    public UserDataModel getUser() {
        return user;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        // Values go through putParam rather than map.put, unlike RegisterRequest, which adds the
        // captcha keys itself only when they are non-null.
        putParam(map, "username", username);
        putParam(map, "password", password);
        putParam(map,"captcha", captcha);
        putParam(map, "captcha_id", captchaId);
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public void clear() {
        // Clears only the user model; captchaData keeps whatever the last response put into it.
        user.clear();
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public boolean isEmpty() {
        // Depends on the user model alone; captchaData plays no part in the result.
        return user.isEmpty();
    }

    @Override
    public void handleData(JSONObject data) {
        user = Fson.convert2Model(data, UserDataModel.class);
        if (user != null) {
            String[] clients = ForumsJsonUtilPK.getStringArray("clients", data);
            if (clients != null) {
                user.setClientIds(CollectionsUtil.asList(clients));
            }
        }
        // Replaces the captcha model, so getCaptchaData returns what this response carried.
        captchaData = Fson.convert2Model(data, CaptchaDataModel.class);
    }

    @Override
    public String getPath() {
        return "/fapi/user-login";
    }

    @Override
    protected boolean alwaysParseResult(){
        return true;
    }

}
