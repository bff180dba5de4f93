/*
 * Runs a third-party OAuth flow in a WebView, either to log in or to bind an account for sharing,
 * chosen by the type codes in the intent extras. For LOGIN, startLogin asks the server for a login
 * link, keeps that link's redirect_uri parameter in redirectUri, and loads the link; once the
 * WebView reaches a URL starting with that prefix, requestLoginByUrl sends the whole URL to the
 * server and applies the returned user to the session. For SHARE, a fixed authorize URL is loaded,
 * and the callback URL is parsed by handleOAuthCallback into a UserBindRequest. initViews relies
 * on the oauthType and accountType fields that handleIntent fills in, and LoginWebViewClient reads
 * the same fields together with redirectUri.
 */
package com.m4399.forums.controllers.auth;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.base.request.SocialPlatform;
import com.m4399.forums.base.network.request.auth.AuthUrlRequest;
import com.m4399.forums.base.network.request.auth.ThirdLoginLinkRequest;
import com.m4399.forums.base.network.request.auth.UserBindRequest;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.models.auth.ThirdLoginLinkModel;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.models.auth.UserInfoBindDataModel;
import com.m4399.forums.share.ActionType;
import com.m4399.forums.share.SharePlatform;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.widgets.webview.MyWebView;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.UrlUtils;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ThirdLoginActivity extends ForumsBaseActivity {

    /**
     * SINA_AUTH_URL is concatenated from these two values when the class is initialised, and it
     * asks for response_type=token so the token comes back inside the redirect URL; in SHARE mode
     * onPageStarted also tests pages against SINA_REDIRECT_URI as a prefix.
     */
    private static String SINA_CLIENT_ID = "YOUR_SINA_CLIENT_ID";
    private static String SINA_REDIRECT_URI = "http://oauth-callback.example";
    private static String SINA_AUTH_URL = "https://api.t.sina.com.cn/oauth2/authorize" +
            "?client_id=" + SINA_CLIENT_ID +
            "&redirect_uri=" + SINA_REDIRECT_URI +
            "&response_type=token&display=mobile";

    public MyWebView webView;
    private CommonProgressDialog loadingDialog = null;
    private ViewGroup webViewContainer;
    /**
     * Stays empty until the login link has been parsed; every callback check first tests it with
     * TextUtils.isEmpty, so while it is empty no URL counts as the login callback.
     */
    private String redirectUri = "";

    /**
     * These defaults (LOGIN with SINA) stay in effect when the intent has no extras.
     */
    private ActionType oauthType = ActionType.LOGIN;
    private SharePlatform accountType = SharePlatform.SINA;
    /**
     * Zero means no title; setTitle is called only for a non-zero id.
     */
    private int titleResId = 0;

    @Override
    protected boolean isResumeCheckSkipped() {
        return true;
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_thirdlogin;
    }

    @Override
    protected void handleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            oauthType = ActionType.fromCode(bundle.getString("PARAMS_THIRD_OAUTH_TYPE"));
            accountType = SharePlatform.fromCode(bundle.getString("PARAMS_THIRD_ACOUNT_TYPE"));

            // Only SINA and TENCENT get a title resource; any other platform leaves the default
            // activity title.
            switch (accountType) {
                case SINA:
                    titleResId = R.string.login_by_weibo;
                    break;
                case TENCENT:
                    titleResId = R.string.login_by_qq;
                    break;
                default:
                    titleResId = 0;
                    break;
            }
            if (titleResId != 0) {
                setTitle(titleResId);
            }
        }
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadingDialog = DialogUtils.createProgressDialog(this, R.string.common_loading);
        webViewContainer = (ViewGroup) findViewById(R.id.m4399_activity_topic_detail_webview_container);
        webView = (MyWebView) findViewById(R.id.sinaloginwebView);
        // The client is installed before anything loads, so even the first page passes through the
        // callback checks.
        webView.setWebViewClient(new LoginWebViewClient());

        // LOGIN needs a server round trip to get its link, while SHARE loads a fixed provider URL
        // at once; any other type loads nothing.
        switch (oauthType) {
            case LOGIN:
                startLogin();
                break;

            case SHARE:
                // Starts from the SINA URL, so account types not listed below also open the SINA
                // authorize page.
                String url = SINA_AUTH_URL;
                switch (accountType) {
                    case SINA:
                        url = SINA_AUTH_URL;
                        break;
                    case TENCENT:
                        url = "https://open.t.qq.com/cgi-bin/oauth2/authorize?client_id=YOUR_QQ_CLIENT_ID&response_type=token&redirect_uri=http://www.portal.example";
                        break;
                }

                final String currentUrl = url;

                // Posting queues the load on the view's message queue, so it runs after the rest
                // of initialisation has finished.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(currentUrl);
                    }
                });
                break;
            default:
                break;
        }
    }

    private void startLogin() {
        ThirdLoginLinkRequest request = new ThirdLoginLinkRequest();

        // The request type is the SocialPlatform constant's name; for any other account type it is
        // never set.
        switch (accountType) {
            case SINA:
                request.setType(SocialPlatform.weibo.name());
                break;
            case TENCENT:
                request.setType(SocialPlatform.qq.name());
                break;
        }

        NetworkDataProvider dataProvider = new NetworkDataProvider(this, request);
        dataProvider.setOnProviderListener(new OnProviderLoadListener() {
            @Override
            public void onLoadStart(ApiRequest mRequest) {
                // The same dialog is dismissed later by onPageFinished or onLoadFailure, because
                // onLoadEnd here does nothing.
                loadingDialog.show();
            }

            @Override
            public void onLoadSuccess(ApiRequest mRequest) {
                ThirdLoginLinkModel model = ((ThirdLoginLinkRequest) mRequest).getLink();

                // If the link cannot be parsed, redirectUri keeps its earlier value (empty at
                // first) while the link is still loaded, and then no page is recognised as the
                // login callback.
                try {
                    String temp = model.getLoginLink();
                    URL url = new URL(temp);
                    Map<String, String> params = UrlUtils.splitQuery(url);
                    redirectUri = params.get("redirect_uri");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

                /** 调用加载连接来进行授权登陆 */
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl(model.getLoginLink());
                    }
                });
            }

            @Override
            public void onLoadFailure(Throwable error, ApiRequest mRequest) {
                ForumsToastUtil.showWarning(mRequest.getMessage());
                loadingDialog.dismiss();
            }

            @Override
            public void onLoading(ApiRequest mRequest, int total, int progress) {

            }

            @Override
            public void onLoadEnd(ApiRequest mRequest) {

            }
        });
        dataProvider.loadData();
    }

    /**
     * WEBVIEW页面跳转监听
     */
    private class LoginWebViewClient extends WebViewClient {
        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, which balances the show() in onPageStarted.
            loadingDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadingDialog.show();
            try {
                switch (oauthType) {
                    case LOGIN:
                        // The callback page is hidden so that only the app's result is shown; the
                        // URL must start with the redirect prefix the server gave.
                        if (!TextUtils.isEmpty(redirectUri) && url.startsWith(redirectUri)) {
                            webView.setVisibility(View.GONE);
                            // Below API level 11 the callback is sent from here. From 11 up,
                            // shouldOverrideUrlLoading sends it and returns true without loading
                            // the page, so this branch never fires for it.
                            if (Build.VERSION.SDK_INT < 11) {
                                requestLoginByUrl(url);
                            }
                        }
                        break;

                    case SHARE:
                        // Either provider's callback prefix triggers the bind, because both SHARE
                        // authorize URLs redirect to one of these two prefixes.
                        if (url.startsWith(SINA_REDIRECT_URI) || url.startsWith("http://www.portal.example")) {
                            handleOAuthCallback(url);
                            webView.setVisibility(View.GONE);
                        }
                        super.onPageStarted(view, url, favicon);
                        break;

                    default:
                        break;

                }
            } catch (IllegalArgumentException e) {
                ForumsToastUtil.show(R.string.error_login_comment_fail);
                webView.goBack();
                e.printStackTrace();
            }
        }

        /**
         * The full callback URL, carrying the provider's parameters, goes to the server in an
         * AuthUrlRequest; success and failure both end with closePage(true), and onLoadEnd hides
         * the dialog for both.
         */
        private void requestLoginByUrl(String url) {
            final AuthUrlRequest authRequest = new AuthUrlRequest(url);
            NetworkDataProvider dataProvider = new NetworkDataProvider(ThirdLoginActivity.this, authRequest);
            dataProvider.setOnProviderListener(new SimpleLoadListener() {

                @Override
                public void onLoadStart(ApiRequest mRequest) {
                    loadingDialog.show();
                }

                @Override
                public void onLoadFailure(Throwable error, ApiRequest mRequest) {
                    ForumsToastUtil.show(R.string.m4399_login_failed);
                    closePage(true);
                }

                @Override
                public void onLoadSuccess(ApiRequest mRequest) {
                    // 如果登录成功，保存cookie
                    LoginManager.getInstance().getSession().applyLogin(authRequest.getUser(), 1);

                    closePage(true);
                }

                @Override
                public void onLoadEnd(ApiRequest mRequest) {
                    loadingDialog.dismiss();
                }
            });
            dataProvider.loadData();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            // Stopping the load keeps a failed page from going on; the dialog is dismissed because
            // onPageFinished may not follow.
            view.stopLoading();
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingDialog.dismiss();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load and never proceeds, so the page stays blank apart
            // from dismissing the dialog.
            handler.cancel();
            loadingDialog.dismiss();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true means the WebView never navigates by itself: from API 11 up a
            // callback URL goes to the server instead of loading, and every other URL is loaded
            // explicitly in this same view.
            if (!TextUtils.isEmpty(redirectUri) && url.startsWith(redirectUri)
                    && Build.VERSION.SDK_INT >= 11) {
                requestLoginByUrl(url);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        // removeJavascriptInterface is only available from API level 11.
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("androidAPI");
        }
        // The view is detached from its container before being destroyed, and the field is then
        // nulled so the onPause and onResume guards skip it.
        if (webViewContainer != null) {
            webViewContainer.removeAllViews();
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // pauseTimers and resumeTimers act on all WebViews in the process, not only this one.
            webView.pauseTimers();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Reads the token and account fields out of the callback URL's parameters, builds a
     * UserInfoBindDataModel, and posts it with a UserBindRequest; success or failure both close
     * the page.
     */
    private void handleOAuthCallback(String url) {
        final UserSession session = LoginManager.getInstance().getSession();
        final UserDataModel current = session.getCurrentUser();

        UserInfoBindDataModel bindModel = new UserInfoBindDataModel();
        final HashMap<String, String> tokenMap = UrlUtils.parseParams(url);

        String token = tokenMap.get("access_token");
        String expire = tokenMap.get("expires_in");
        String accountId = "";
        String tonkenId = "";
        String tokenName = "";
        long expireTime = 0;

        // Two minutes are taken off the lifetime. For example, expires_in "3600" gives now + (3600
        // − 120) × 1000 = now + 3,480,000 ms, while a missing or non-numeric value leaves 0.
        if (expire != null) {
            try {
                expireTime = System.currentTimeMillis() + (Long.parseLong(expire) - 2 * 60) * 1000;
            } catch (Exception e) {
                expireTime = 0;
            }
        }

        // A missing or empty access_token is sent as an empty string, and the expiry goes as
        // decimal milliseconds.
        bindModel.setToken(TextUtils.isEmpty(token) ? "" : token);
        bindModel.setExpire(Long.toString(expireTime));

        // SINA is sent with id "1" and uses uid as both token id and token name; TENCENT is sent
        // with id "2" and uses openid, openkey and the name parameter as account name. Other types
        // send empty strings.
        switch (accountType) {
            case SINA:
                accountId = "1";
                tonkenId = tokenMap.get("uid");
                tokenName = tokenMap.get("uid");
                break;
            case TENCENT:
                accountId = "2";
                tonkenId = tokenMap.get("openid");
                tokenName = tokenMap.get("openkey");
                bindModel.setAccountName(tokenMap.get("name"));
                break;
        }

        bindModel.setId(accountId);
        bindModel.setTokenid(tonkenId);
        bindModel.setTokenName(tokenName);

        UserBindRequest request = new UserBindRequest();
        NetworkDataProvider dataProvider = new NetworkDataProvider(this, request);

        // A separate dialog from loadingDialog, owned only by this bind request and hidden in
        // onLoadEnd.
        final CommonProgressDialog progressDialog = DialogUtils.createProgressDialog(this, R.string.common_loading);

        OnProviderLoadListener listener = new OnProviderLoadListener() {

            @Override
            public void onLoadStart(ApiRequest mRequest) {
                progressDialog.show();
            }

            @Override
            public void onLoadSuccess(ApiRequest mRequest) {
                // Saves the user object that was read from the session before the request started.
                session.saveUser(current);
                closePage(true);
            }

            @Override
            public void onLoadFailure(Throwable error, ApiRequest mRequest) {
                ForumsToastUtil.showWarning(mRequest.getMessage());
                closePage(true);
            }

            @Override
            public void onLoading(ApiRequest mRequest, int total, int progress) {

            }

            @Override
            public void onLoadEnd(ApiRequest mRequest) {
                progressDialog.dismiss();
            }
        };
        // The bind data has to be attached before loadData starts the request.
        request.setUserInfo(bindModel);
        dataProvider.setOnProviderListener(listener);
        dataProvider.loadData();
    }
}
