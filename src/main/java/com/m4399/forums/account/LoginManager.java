/*
 * Keeps the single user session and opens login or register, either through the login SDK or
 * through the forum's own pages. Results arrive in two ways: a refresh token from the forum login
 * page, or an SDKResult from the SDK. Both end in loadUser, which fetches the user and applies it
 * to the session. An expired login logs the user out and marks that the next resumed page should
 * return to the main page.
 */
package com.m4399.forums.account;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.base.network.request.auth.RefreshTokenRequest;
import com.m4399.forums.base.network.request.auth.UserCodeRequest;
import com.m4399.forums.base.network.request.auth.UserDataRequest;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.RouterUtil;
import com.m4399.forumslib.AccountLoginHandler;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.utils.MyLog;

import cn.m4399.common.model.SDKResult;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;

/**
 * 登录管理：持有用户会话，负责打开登录/注册，并把登录SDK的结果换成论坛账号
 */
public class LoginManager implements AccountLoginHandler, OperateCenter.ValidateListener {

    private static final String TAG = "LoginManager";

    /**
     * 登录SDK的应用标识及授权回调地址
     */
    private static final String SDK_CLIENT_ID = "YOUR_FORUMS_CLIENT_ID";
    private static final String SDK_REDIRECT_URL = "http://oauth-callback.example";

    /**
     * Created lazily by getInstance and kept in a static field afterwards.
     */
    private static LoginManager instance;

    private final UserSession session = new UserSession();
    /**
     * Set before the SDK screen opens and cleared in onValidateFinished; it is volatile so other
     * threads read the current value.
     */
    private volatile boolean loginInProgress = false;
    /**
     * Set by handleAuthInvalid and consumed once by returnToMainIfRequested.
     */
    private boolean returnToMainRequested = false;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        // The lock makes the null check and the creation one step, so concurrent callers share one
        // instance.
        synchronized (LoginManager.class) {
            if (instance == null) {
                instance = new LoginManager();
            }
        }
        return instance;
    }

    /**
     * 初始化登录SDK
     */
    public void initSdk() {
        OperateConfig config = new OperateConfig.Builder()
                .setClientID(SDK_CLIENT_ID)
                .setRedirectUrl(SDK_REDIRECT_URL)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .build();
        // Registers this object as the SDK's listener, so initSdk must run before login or
        // register take the SDK path.
        OperateCenter.getInstance().init(ForumsApplication.getApplication(), config, this);
    }

    public UserSession getSession() {
        return session;
    }

    public UserSession getCurrentUser() {
        // Returns the same object as getSession.
        return session;
    }

    public boolean isLoginInProgress() {
        return loginInProgress;
    }

    /**
     * 打开登录：内测设置开启SDK登录时走登录SDK，否则打开论坛登录页
     */
    public void login(Context context) {
        // isSdkLogin is false for any context that is not an Activity, which is why the casts
        // below cannot fail.
        if (isSdkLogin(context)) {
            loginInProgress = true;
            OperateCenter.getInstance().login((Activity) context, this);
        } else {
            RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.loginPath, context, true);
        }
    }

    public void register(Context context) {
        if (isSdkLogin(context)) {
            loginInProgress = true;
            OperateCenter.getInstance().register((Activity) context, this);
        } else {
            RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.registerPath, context, true);
        }
    }

    private boolean isSdkLogin(Context context) {
        // The instanceof test comes first, so the setting is read only for an Activity.
        return context instanceof Activity && (Boolean) SharedPrefsUtil.getValue(SettingKey.SETTING_SDK_LOGIN);
    }

    /**
     * 提示未登录，确定后打开登录
     */
    public void showProgressDialog(Context context) {
        DialogUtils.showLoginDialog(context).show();
    }

    /**
     * 登录失效(code 16)：退出当前账号，页面回到前台时仍未登录则返回主页
     */
    public void handleAuthInvalid(String message) {
        if (!TextUtils.isEmpty(message)) {
            ForumsToastUtil.showWarning(message);
        }
        // Only a logged-in session is logged out, so a repeated code 16 does nothing more than set
        // the flag again.
        if (session.isLogin2()) {
            session.logout();
        }
        returnToMainRequested = true;
    }

    public void returnToMainIfRequested(Activity activity) {
        if (!returnToMainRequested) {
            return;
        }
        // The flag is cleared before the check, so one invalid login causes at most one trip to
        // the main page. There is no trip at all if the user has logged in again in the meantime.
        returnToMainRequested = false;
        if (!session.isLogin2()) {
            RouterUtil.goToMainPage(activity);
        }
    }

    /**
     * 登录页以请求码4399返回的结果
     */
    @Override
    public void handleLoginResult(String refreshToken, String accountType, String uid, Context context) {
        MyLog.d(TAG, "login result uid:{}, accountType:{}", uid, accountType);
        // Without a refresh token there is nothing to exchange, so the result is dropped silently.
        if (TextUtils.isEmpty(refreshToken)) {
            return;
        }
        RefreshTokenRequest request = new RefreshTokenRequest();
        request.setRefreshToken(refreshToken);
        loadUser(request);
    }

    /**
     * 登录SDK的结果：网页登录带授权码，游戏盒登录带refresh token
     */
    @Override
    public void onValidateFinished(SDKResult result) {
        // Cleared before any check, so a failed or cancelled attempt also ends the in-progress
        // state.
        loginInProgress = false;
        MyLog.d(TAG, "sdk result:{}", result);
        if (!result.isSuccessful()) {
            ForumsToastUtil.showWarning(result.getResultMsg());
            return;
        }
        // The auth code wins when both are present; a successful result with neither loads no
        // user.
        if (!TextUtils.isEmpty(result.getAuthCode())) {
            UserCodeRequest request = new UserCodeRequest();
            request.setCode(result.getAuthCode());
            loadUser(request);
        } else if (!TextUtils.isEmpty(result.getRefreshToken())) {
            RefreshTokenRequest request = new RefreshTokenRequest();
            request.setRefreshToken(result.getRefreshToken());
            loadUser(request);
        }
    }

    private void loadUser(final UserDataRequest request) {
        NetworkDataProvider provider = new NetworkDataProvider(null, request);
        provider.setOnProviderListener(new SimpleLoadListener() {
            @Override
            public void onLoadSuccess(ApiRequest data) {
                // Runs only after the request has succeeded. The user comes from the request
                // object itself, and its name is then handed to OperateCenter.recordAccountName.
                session.applyLogin(request.getUser(), 1);
                OperateCenter.getInstance().recordAccountName(request.getUser().getUserName());
            }

            @Override
            public void onLoadFailure(Throwable throwable, ApiRequest data) {
                // The warning text is the failed request's own message.
                ForumsToastUtil.showWarning(data.getMessage());
            }
        });
        provider.loadData();
    }
}
