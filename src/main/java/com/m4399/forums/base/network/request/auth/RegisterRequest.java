/*
 * Registers an account with a username, password and an optional captcha and captcha id. Each
 * response is converted twice from the same object, once into a UserDataModel and once into a
 * CaptchaDataModel. parseResponse also passes the result object to handleData when the code is not
 * 100, so a response with another code still fills both models. clear and isEmpty treat the two
 * models together.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.framework.utils.JSONUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号注册
 */
public final class RegisterRequest extends ApiRequest {

    /**
     * 用户名
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 验证码,选填
     */
    private String captcha;

    private String captchaId;

    /**
     * 用户数据
     */
    private UserDataModel user = new UserDataModel();
    private CaptchaDataModel captchaData = new CaptchaDataModel();

    public CaptchaDataModel getCaptchaData() {
        return captchaData;
    }

    public UserDataModel getUser() {
        return user;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        // username and password are always put, even when null, while the captcha keys are added
        // only when set. For example, with captcha null and captchaId set, the map holds username,
        // password and captcha_id.
        map.put("username", username);
        map.put("password", password);
        if (captcha != null) {
            map.put("captcha", captcha);
        }
        if (captchaId != null){
            map.put("captcha_id", captchaId);
        }
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public void clear() {
        user.clear();
        captchaData.clear();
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
        // True only when both models report empty; if either one holds data, the request is not
        // empty.
        return user.isEmpty() && captchaData.isEmpty();
    }

    @Override
    public JSONObject parseResponse(String response) throws JSONException {
        JSONObject rootJson = super.parseResponse(response);
        // 结果码不为100时也解析result
        if (getCode() != 100) {
            handleData(JSONUtils.getJSONObject("result", rootJson));
        }
        return rootJson;
    }

    @Override
    public void handleData(JSONObject data) {
        // Both models are replaced from the same result object. getCaptchaData and getUser then
        // return the new instances.
        user = Fson.convert2Model(data, UserDataModel.class);
        captchaData = Fson.convert2Model(data,CaptchaDataModel.class);
    }

    @Override
    public String getPath() {
        return "/fapi/user-register";
    }

    @Override
    protected boolean alwaysParseResult(){
        return true;
    }

}
