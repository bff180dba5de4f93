/*
 * Checks an image captcha answer against the server. The captcha id comes from the constructor or
 * setCaptchaId, and setCaptcha supplies the typed answer before parameters are filled. After the
 * response, getCaptchaData returns the parsed result.
 */
package com.m4399.forums.base.network.request.safe;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 校验图片验证码
 */
public class CaptchaRequest extends ApiRequest {

    private String captchaId;
    private String captcha;
    /**
     * Null until handleData runs; clear resets it to null and empties both strings.
     */
    private CaptchaDataModel captchaData;

    public CaptchaRequest(String captchaId) {
        this.captchaId = captchaId;
    }

    public CaptchaDataModel getCaptchaData() {
        return captchaData;
    }

    @Override
    public void fillParams(Map<String, Object> params) {
        putParam(params, "captcha_id", captchaId);
        // Stays null if setCaptcha was never called before the parameters are built.
        putParam(params, "captcha", captcha);
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public void clear() {
        captchaId = "";
        captcha = "";
        captchaData = null;
    }

    public void setCaptchaId(final String captchaId) {
        this.captchaId = captchaId;
    }

    @Override
    public void handleData(final JSONObject result) {
        // Each response replaces the previous model instead of merging into it.
        captchaData = Fson.convert2Model(result, CaptchaDataModel.class);
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getPath() {
        return "/fapi/post-checkcaptcha";
    }

    @Override
    protected boolean alwaysParseResult() {
        return true;
    }
}
