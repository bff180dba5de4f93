/*
 * Reuses the web login flow with the register action, its own success message and its own title.
 */
package cn.m4399.operate.controller.fragment;

import cn.m4399.common.util.ResourceUtil;
import cn.m4399.operate.core.LoginResult;

/**
 * Web register page. It is the login page opened with the "REGISTER" auth action; after the account
 * is made the page redirects with "code=", which is reported once, like a login.
 */
public class WebRegisterFragment extends WebOauthFragment {

    @Override
    protected String getAuthAction() {
        return "REGISTER";
    }

    @Override
    protected LoginResult newResult() {
        // Reports code 1, with the register success text looked up by its string name.
        return new LoginResult(1, ResourceUtil.getMessage("m4399loginsdk_register_success_web_register"));
    }

    @Override
    protected CharSequence getTitleText() {
        return ResourceUtil.getText("m4399loginsdk_login_account_register");
    }
}
