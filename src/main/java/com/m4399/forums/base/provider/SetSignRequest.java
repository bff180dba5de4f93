/*
 * Updates the user's personal signature by sending sign to the zone endpoint and discards the
 * response. setSign should be called before parameters are filled, otherwise the field's initial
 * null is what putParam receives.
 */
package com.m4399.forums.base.provider;

import com.m4399.forums.base.request.ApiRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个性签名接口请求
 */
public class SetSignRequest extends ApiRequest {
    private String sign;


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public void fillParams(Map<String, Object> map) {
        putParam(map, "sign", sign);
    }


    @Override
    public String getPath() {
        return "/fapi/zone-setSign";
    }


    public void setSign(String sign) {
        this.sign = sign;
    }


    @Override
    public void handleData(JSONObject json) {
    }


    @Override
    public void clear() {

    }
}
