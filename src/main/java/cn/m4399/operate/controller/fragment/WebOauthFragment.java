/*
 * Web page login: builds the authorize URL from the loader's template, loads it in the inherited
 * WebView and watches for the configured redirect URL. The first redirect that contains "code=" is
 * parsed into a LoginResult. That result goes to the validate listener after the keyboard is
 * hidden, and then the activity finishes; later redirects are ignored. Subclasses change the auth
 * action, the result and the title through the three protected hooks.
 */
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
import cn.m4399.common.SdkLogger;
import cn.m4399.common.controller.fragment.WebViewFragment;
import cn.m4399.common.model.UserNameHistory;
import cn.m4399.common.view.webview.UrlInterceptor;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.core.LoginResult;
import cn.m4399.operate.core.LoginUrlLoader;
import cn.m4399.operate.core.Session;

import java.util.Map;

public class WebOauthFragment extends WebViewFragment {
    /**
     * Set by the first code redirect, so the listener is told only once per fragment.
     */
    private boolean loginHandled;

    private String buildOauthUrl() {
        LoginUrlLoader loadLoginUrl = Session.getInstance().getLoginUrlLoader();
        OperateConfig config = OperateCenter.getInstance().getConfig();

        String redirectUrl = config.getRedirectUrl();
        String domain = loadLoginUrl.getLoginUrl();
        // The loader's login URL is used as the template when present, else the built authorize
        // URL.
        domain = domain != null ? domain : loadLoginUrl.buildAuthorizeUrl();
        // Positional values in order: client id, redirect URL, response type "CODE" and the auth
        // action.
        String reqUrl = String.format(domain,
                config.getClientID(),
                redirectUrl,
                "CODE",
                getAuthAction()
        );

        StringBuilder reqUrlBuilder = new StringBuilder(reqUrl);
        UserNameHistory userNameHistory = Session.getInstance().getAccountStore();
        // 账号缓存
        if (userNameHistory != null && userNameHistory.getUserName() != null
                && !userNameHistory.getUserName().equals("")) {
            // Commas in the stored history become "|", which is later encoded: e.g. "a,b" becomes
            // "a|b" and then "a%7Cb".
            reqUrlBuilder.append("&username_history=").append(userNameHistory.getUserName().replace(",", "|"));
            SdkLogger.info("web reqUrl : " + reqUrlBuilder);
        }

        Map<String, String> extra = config.getExtra();
        // The css_control extra is appended only when the config's extra map has it non-empty.
        if (extra != null && !TextUtils.isEmpty(extra.get("css_control"))) {
            reqUrlBuilder.append("&css=").append(extra.get("css_control"));
        }

        reqUrl = reqUrlBuilder.toString();
        // Every "|" in the finished URL becomes %7C, including any in the template or the css
        // value.
        return reqUrl.replace("|", "%7C");
    }

    @Override
    public void loadInitialUrl() {
        webView.loadUrl(buildOauthUrl());
    }

    @Override
    public void registerRedirectListener() {
        addUrlInterceptor(OperateCenter.getInstance().getConfig().getRedirectUrl(), new UrlInterceptor() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void intercept(WebView view, String url) {
                // Redirect URLs without "code=" are passed over without handling.
                if (!url.contains("code=")) {
                    return;
                }

                if (!loginHandled) {
                    loginHandled = true;
                    LoginResult result = newResult();
                    // A true return from parseCode is treated as failure, which replaces the
                    // result with code 257.
                    boolean parseResultFailed = result.parseCode(url);
                    if (parseResultFailed) {
                        result = new LoginResult(257,
                                ResourceUtil.getMessage("m4399loginsdk_register_failure_web_network_error"));
                    }

                    OperateCenter.ValidateListener listener = Session.getInstance().getValidateListener();
                    // The soft keyboard is hidden only when a listener is about to be told.
                    if (listener != null) {
                        if (getActivity() != null) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (imm != null && getActivity().getCurrentFocus() != null) {
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        }
                        listener.onValidateFinished(result);
                    }
                    // The activity finishes even when no listener is set.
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
        setTitle(getTitleText());
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /** The page's auth action; the register page opens the same page with "REGISTER". */
    protected String getAuthAction() {
        return "LOGIN";
    }

    /**
     * Code-0 success result that parseCode fills from the redirect URL; subclasses can supply
     * their own.
     */
    protected LoginResult newResult() {
        return new LoginResult(0, ResourceUtil.getMessage("m4399loginsdk_login_success_web_login"));
    }

    /**
     * Title shown in the navigation bar, set in onCreateView before the base view is built.
     */
    protected CharSequence getTitleText() {
        return ResourceUtil.getText("m4399loginsdk_login_account_login");
    }
}
