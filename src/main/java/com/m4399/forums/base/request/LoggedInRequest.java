/*
 * Base class for calls that need a logged-in user. The session is fetched when the request is
 * built. needsNetwork refuses to go online while that session is not logged in, and shows
 * LoginManager's progress dialog on the stored context instead.
 */
package com.m4399.forums.base.request;

import android.content.Context;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;

/**
 * 需要登录的接口，使用这个基类
 */
public abstract class LoggedInRequest extends ApiRequest {

    public LoggedInRequest(Context context) {
        this.context = context;
        accountManager = LoginManager.getInstance().getSession();
    }

    protected Context context;
    protected UserSession accountManager;

    @Override
    public boolean needsNetwork() {
        if (!accountManager.isLogin2()) {
            LoginManager.getInstance().showProgressDialog(context);
            return false;
        }
        return true;
    }


}
