/*
 * Sends a logged-in sign-in request and reads the result back as a UserSignInfo. No parameters are
 * added beyond what LoggedInRequest supplies. The response is not cached, and alwaysParseResult
 * returns true.
 */
package com.m4399.forums.base.provider;

import android.content.Context;

import com.jalnolia.fson.apt.Fson;
import com.m4399.forums.base.request.LoggedInRequest;
import com.m4399.forums.models.personal.UserSignInfo;
import com.m4399.framework.utils.JSONUtils;

import java.util.Map;

import org.json.JSONObject;

public class UserSignRequest extends LoggedInRequest {
    private UserSignInfo signInfo;



    public UserSignRequest(Context context) {
        super(context);

    }


    public UserSignInfo getSignInfo() {
        return signInfo;
    }


    @Override
    public boolean isEmpty() {
        return false;
    }


    @Override
    public void fillParams(Map<String, Object> map) {

    }


    @Override
    public String getPath() {
        return "/fapi/user-sign";
    }


    @Override
    public void handleData(JSONObject json) {
        // The whole response object is converted, not a nested field.
        signInfo = Fson.convert2Model(json, UserSignInfo.class);
        // If conversion gives null, a new model is filled with credit and days read directly, so
        // signInfo is non-null after any handled response.
        if (signInfo == null) {
            signInfo = new UserSignInfo();

            signInfo.setCredit(JSONUtils.getInt("credit", json));
            signInfo.setDays(JSONUtils.getInt("days", json));
        }
    }


    @Override
    public void clear() {

    }


    @Override
    public boolean shouldSaveCache() {
        return false;
    }


    @Override
    protected boolean alwaysParseResult() {
        return true;
    }
}
