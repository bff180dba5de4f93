/*
 * Requests a captcha from /fapi/user-captcha, sending whether it is for registration, and keeps
 * the converted CaptchaDataModel for getCaptcha. setRegister should be called before the
 * parameters are filled.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.CaptchaDataModel;

import java.util.Map;

import org.json.JSONObject;

/**
 * 验证码请求
 */
public class CaptchaRequest extends ApiRequest {

    private boolean register;

    private CaptchaDataModel captcha;

    public CaptchaDataModel getCaptcha() {
        return captcha;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        // The flag is sent as an integer: true sends is_reg=1, and the default false sends
        // is_reg=0.
        map.put("is_reg", register ? 1 : 0);
    }

    public void setRegister(boolean register) {
        this.register = register;
    }

    @Override
    public void handleData(JSONObject data) {
        captcha = Fson.convert2Model(data, CaptchaDataModel.class);
    }

    @Override
    public void clear() {
        //do nothing
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/user-captcha";
    }
}
