/*
 * Registers an account by phone number, sending the phone, password and SMS captcha given through
 * the setters. The result object is converted into a new UserDataModel, which getUser then
 * returns. Before any response, getUser returns the empty instance created with the request.
 */
package com.m4399.forums.base.network.request.auth;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.ApiRequest;
import com.m4399.forums.models.auth.UserDataModel;

import java.util.Map;

import org.json.JSONObject;

public final class MobileRegisterRequest extends ApiRequest {
    private String phone;
    private String password;
    private String captchaSms;
    private UserDataModel user = new UserDataModel();

    public UserDataModel getUser() {
        return user;
    }

    @Override
    public void fillParams(Map<String, Object> map) {
        // All three keys are put even when a setter was never called; the value is then null.
        map.put("phone", phone);
        map.put("password", password);
        map.put("captcha_sms", captchaSms);
    }

    public void setCaptchaSms(String captchaSms) {
        this.captchaSms = captchaSms;
    }

    @Override
    public void clear() {
        // Clears the current model in place, which also affects references already taken from
        // getUser.
        user.clear();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public boolean isEmpty() {
        return user.isEmpty();
    }

    @Override
    public void handleData(JSONObject data) {
        // Replaces the user model as a whole, so getUser returns the new object and older
        // references keep the old one.
        user = Fson.convert2Model(data, UserDataModel.class);
    }

    @Override
    public String getPath() {
        return "/fapi/user-registerMobile";
    }
}
