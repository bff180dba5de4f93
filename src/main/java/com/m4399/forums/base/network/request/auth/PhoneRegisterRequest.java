/*
 * Sends a phone number to /fapi/user-registerSms and keeps the converted PhoneCaptchaDataModel,
 * which clear and isEmpty act on.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.PhoneCaptchaDataModel;

import java.util.Map;

import org.json.JSONObject;

public final class PhoneRegisterRequest extends ApiRequest {
    private String phone;
    private PhoneCaptchaDataModel phoneCaptcha = new PhoneCaptchaDataModel();

    @Override
    public void fillParams(Map<String, Object> map) {
        map.put("phone", phone);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void clear() {
        phoneCaptcha.clear();
    }

    @Override
    public boolean isEmpty() {
        return phoneCaptcha.isEmpty();
    }

    @Override
    public void handleData(JSONObject data) {
        // The old model is cleared before it is replaced. Any reference still held to it loses its
        // data, while the field points to the new model.
        phoneCaptcha.clear();
        phoneCaptcha = Fson.convert2Model(data, PhoneCaptchaDataModel.class);
    }

    @Override
    public String getPath() {
        return "/fapi/user-registerSms";
    }
}
