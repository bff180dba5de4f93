package cn.m4399.operate.controller.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import cn.m4399.common.util.ResourceUtil;
import cn.m4399.common.controller.fragment.WebViewFragment;
import cn.m4399.common.view.webview.UrlInterceptor;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.core.LoginResult;
import cn.m4399.operate.core.LoginUrlLoader;
import cn.m4399.operate.core.Session;

import java.util.Map;

/**
 * Web register page. It is the login page opened with the "REGISTER" auth action; after the account
 * is made the page redirects with "code=", which is reported once, like a login.
 */
public class WebRegisterFragment extends WebViewFragment {
    private boolean registerHandled;

    private String buildRegisterUrl() {
        LoginUrlLoader loadLoginUrl = Session.getInstance().getLoginUrlLoader();
        OperateConfig config = OperateCenter.getInstance().getConfig();

        String domain = loadLoginUrl.getLoginUrl();
        domain = domain != null ? domain : loadLoginUrl.buildAuthorizeUrl();
        String reqUrl = String.format(domain,
                config.getClientID(),
                config.getRedirectUrl(),
                "CODE",
                "REGISTER"
        );

        Map<String, String> extra = config.getExtra();
        if (extra != null && !TextUtils.isEmpty(extra.get("css_control"))) {
            reqUrl = reqUrl + "&css=" + extra.get("css_control");
        }
        return reqUrl;
    }

    @Override
    public void loadInitialUrl() {
        webView.loadUrl(buildRegisterUrl());
    }

    @Override
    public void registerRedirectListener() {
        addUrlInterceptor(OperateCenter.getInstance().getConfig().getRedirectUrl(), new UrlInterceptor() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void intercept(WebView view, String url) {
                if (!url.contains("code=")) {
                    return;
                }

                if (!registerHandled) {
                    registerHandled = true;
                    LoginResult result = new LoginResult(1,
                            ResourceUtil.getMessage("m4399loginsdk_register_success_web_register"));
                    boolean parseResultFailed = result.parseCode(url);
                    if (parseResultFailed) {
                        result = new LoginResult(257,
                                ResourceUtil.getMessage("m4399loginsdk_register_failure_web_network_error"));
                    }

                    OperateCenter.ValidateListener listener = Session.getInstance().getValidateListener();
                    if (listener != null) {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null && getActivity().getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        listener.onValidateFinished(result);
                    }
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setTitle(ResourceUtil.getText("m4399loginsdk_login_account_register"));
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
