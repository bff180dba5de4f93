/*
 * Runs the forum login screen. It wires the username, password and captcha inputs, validates them
 * and submits a LoginRequest through a single NetworkDataProvider. The provider's load callbacks
 * then show or hide a progress dialog, update the captcha image or hand the returned user to the
 * session. handleIntent builds the three requests and the provider and fills historyList, which
 * initViews uses to prefill the username field and the history popup; onPrepareData then asks for
 * a captcha. The nested LoginHistory keeps used account names in shared preferences, newest first,
 * and a login reported through onAuthChanged closes the page.
 */
package com.m4399.forums.controllers.auth;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.controller.ForumsBaseActivity;
import com.m4399.forums.base.network.request.auth.CaptchaRequest;
import com.m4399.forums.base.network.request.auth.LoginRequest;
import com.m4399.forums.user.dao.UserDao;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forums.settings.SettingKey;
import com.m4399.forums.settings.SharedPrefsUtil;
import com.m4399.forums.share.ActionType;
import com.m4399.forums.share.SharePlatform;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.CaptchaView;
import com.m4399.forums.ui.views.ClearableEditText;
import com.m4399.forums.ui.views.auth.SpinnerPopup;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.MyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录页面
 *
 */
public class LoginActivity extends ForumsBaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener,
        UserSession.AuthListener,
        SpinnerPopup.ValueSelectListener,
        TextView.OnEditorActionListener,
        OnProviderLoadListener {

    private EditText usernameEdit;

    private EditText passwordEdit;

    private EditText captchaEdit;

    private ImageView usernameClearBtn;

    private ImageButton passwordClearBtn;

    private ImageButton lookPwdBtn;

    private ImageView historyBtn;

    /**
     * Dropdown anchored to the username field that lists historyList; choices made in it come back
     * through the ValueSelectListener callbacks.
     */
    private SpinnerPopup historyPopup;

    /**
     * Working copy of the stored history, rebuilt by unlockScreenOrientation; index 0 is the most
     * recently saved account.
     */
    private List<String> historyList;

    /**
     * One provider runs all three requests of this page, so the load callbacks tell them apart by
     * type or by identity.
     */
    private NetworkDataProvider loginProvider;

    private Button loginButton;

    /**
     * Reused for every login attempt; it also holds the captcha model (id and image URL) that the
     * captcha callbacks update.
     */
    private LoginRequest loginData;

    private UserSession accountManager;

    /**
     * captchaLoader is fetched when the captcha view is tapped and shows the progress dialog;
     * captchaRefreshLoader is fetched once at start and loads silently, because onLoadStart reacts
     * only to captchaLoader.
     */
    private CaptchaRequest captchaLoader;
    private CaptchaRequest captchaRefreshLoader;

    /**
     * Created in initViews, shown by onLoadStart and dismissed by onLoadEnd and onPause.
     */
    private CommonProgressDialog loadingDialog = null;

    private CaptchaView captchaView = null;

    /**
     * 初始化用户登录历史记录
     */
    private void unlockScreenOrientation() {
        // The result is wrapped in a new ArrayList so later removes act on this page's own list; a
        // null result yields an empty list.
        ArrayList<String> arrayList = (ArrayList) LoginHistory.getHistory();
        if (arrayList != null) {
            this.historyList = new ArrayList<String>(arrayList);
        } else {
            this.historyList = new ArrayList<String>();
        }
    }

    /**
     * Shared by the username, password and captcha fields; the EditText it is built with picks
     * which clear button it refreshes.
     */
    private class LoginTextWatcher implements TextWatcher {

        private EditText editText;

        public LoginTextWatcher(EditText editText) {
            super();
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read whichever field changed, so the button is enabled only while
            // neither is empty; the captcha text plays no part in this.
            String userName = usernameEdit.getText().toString();
            String passWord = passwordEdit.getText().toString();
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(passWord)) {
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
            }

            // 设置清楚按钮的可见性
            updateClearButtons(this.editText, true);
        }
    };

    /**
     * 验证登录信息
     */
    private void isTranslucentActivity() {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // When a session is already logged in and a stored user has the same account name, a
        // warning is shown and nothing is sent.
        if (this.accountManager.isLogin2()) {
            //当前已登录该账号
            UserDataModel accountData = new UserDao().findByAccountName(username);
            if (accountData != null) {
                ForumsToastUtil.showWarning(getString(R.string.login_has_logined, username));
                return;
            }
        }
        // A false result from either check ends the attempt without sending a request.
        if (!VerifyUtil.verifyAuthInfo(username, VerifyUtil.VerifyInfoType.USERNAME)) {
            return;
        }

        if (!VerifyUtil.verifyAuthInfo(password, VerifyUtil.VerifyInfoType.PASSWORD)) {
            return;
        }

        // 获取验证码
        CaptchaDataModel cookie = this.loginData.getCaptchaData();
        // A non-empty captcha model means a captcha is required, so an empty answer blocks the
        // request; with an empty model the captcha is skipped entirely.
        if (!cookie.isEmpty() && TextUtils.isEmpty(captchaView.getInputedCaptcha())) {
            ForumsToastUtil.showWarning(R.string.alert_null_captcha);
            return;
        }

        // 保存验证码数据
        if (!cookie.isEmpty()) {
            this.loginData.setCaptcha(captchaView.getInputedCaptcha());
            // 设置请求cookie数据
            this.loginData.setCaptchaId(cookie.getCaptchaId());
        }

        this.loginData.setPassword(password);
        this.loginData.setUsername(username);
        // Both clear calls run after the credentials are set and before loadData. They empty the
        // page's captcha model and the last user; the captcha and its id copied above are still
        // sent.
        cookie.clear();
        this.loginData.clear();
        // The outcome arrives through onLoadStart, then onLoadSuccess or onLoadFailure, then
        // onLoadEnd.
        loginProvider.loadData(loginData);
    }

    @Override
    public void onClick(View view) {
        // One handler for every view registered in initViews, chosen by view id.
        switch (view.getId()) {
            case R.id.m4399_activity_login_username_clear_text_btn:
                this.usernameEdit.getText().clear();
                break;
            case R.id.m4399_activity_login_password_clear_text_btn:
                this.passwordEdit.getText().clear();
                break;
            case R.id.m4399_activity_login_look_pwd:
                // The selected state records the toggle; each branch sets a different input type,
                // and afterwards the caret is put back at the end of the text.
                if (!lookPwdBtn.isSelected()) {
                    lookPwdBtn.setSelected(true);
                    this.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    lookPwdBtn.setSelected(false);
                    this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                this.passwordEdit.setSelection(this.passwordEdit.length());
                break;
            case R.id.m4399_activity_login_user_history_btn:
                // Reloads historyList from storage, shows the popup only when it holds items
                // (getItemCount counts what was last passed to setItems), then moves focus to the
                // username field.
                unlockScreenOrientation();
                if (this.historyPopup.getItemCount() != 0)
                    this.historyPopup.show();

                usernameEdit.setFocusable(true);
                usernameEdit.setFocusableInTouchMode(true);
                usernameEdit.requestFocus();
                usernameEdit.requestFocusFromTouch();
                break;
            case R.id.m4399_activity_login_login_button:
                // The analytics event is sent whether or not validation let the request through.
                isTranslucentActivity();
                EventUtils.onEvent("auth_login_login");
                break;
            case R.id.captcha_form:
                // Fetches a new captcha; the result is handled in the captchaLoader branch of
                // onLoadSuccess.
                loginProvider.loadData(captchaLoader);
                break;
            case R.id.m4399_activity_login_forget_pwd_btn://忘记密码
                // Opens the common web route with a page address and a title as extras.
                Bundle forgetPwdParams = new Bundle();
                forgetPwdParams.putString("intent.extra.activities_url", "http://account-security.example/pwd/?from=phone");
                forgetPwdParams.putString("intent.extra.webview.title", getString(R.string.found_my_pwd));
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.commonCelebrationPath, forgetPwdParams, this, true);
                EventUtils.onEvent("auth_login_forgot_password");
                break;
            case R.id.m4399_activity_login_regesiter_btn:
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.registerPath, this, true);
                EventUtils.onEvent("auth_login_register");
                break;
            case R.id.m4399_activity_login_login_qq_ll://qq登录
                // The QQ and Weibo entries open the same third-party route and differ only in the
                // platform code; both ask for the LOGIN action.
                Bundle qqLoginData = new Bundle();
                qqLoginData.putString("PARAMS_THIRD_ACOUNT_TYPE", SharePlatform.TENCENT.getCode());
                qqLoginData.putString("PARAMS_THIRD_OAUTH_TYPE", ActionType.LOGIN.getCode());
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.thirdLoginPath, qqLoginData, this, true);
                EventUtils.onEvent("auth_login_qq_login");
                break;
            case R.id.m4399_activity_login_login_weibo_ll://微博登录
                Bundle weiboLoginData = new Bundle();
                weiboLoginData.putString("PARAMS_THIRD_ACOUNT_TYPE", SharePlatform.SINA.getCode());
                weiboLoginData.putString("PARAMS_THIRD_OAUTH_TYPE", ActionType.LOGIN.getCode());
                RouteRegistry.getInstance().getBaseRouter().open(RouteRegistry.thirdLoginPath, weiboLoginData, this, true);
                EventUtils.onEvent("auth_login_weibo_login");
                break;
        }
    }

    @Override
    protected int getLayoutId2() {
        return R.layout.m4399_activity_login;
    }

    @Override
    protected boolean isResumeCheckSkipped() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Taken here so isTranslucentActivity can check the login state and onLoadSuccess can
        // apply the new user.
        this.accountManager = LoginManager.getInstance().getSession();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only SEND matters. With the captcha visible, SEND from the password field returns false
        // so default handling runs, and the captcha field submits; with it hidden, the password
        // field submits. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (captchaView.getVisibility() == View.VISIBLE) {
                if (view == this.passwordEdit) {
                    return false;
                } else if (view == this.captchaEdit) {
                    isTranslucentActivity();
                    return true;
                }
            } else {
                if (view == this.passwordEdit) {
                    isTranslucentActivity();
                    return true;
                }
            }
        }

        return false;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        updateClearButtons(v, hasFocus);
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        // Runs after each request ends, so the dialog opened in onLoadStart closes whatever the
        // outcome; the isShowing check tolerates it being closed already.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        // After the request's message is shown, the captcha is revealed with its current image
        // URL, but only when the model is non-empty after the failed request.
        ForumsToastUtil.showWarning(request.getMessage());
        // 刷新验证码
        CaptchaDataModel cookie = this.loginData.getCaptchaData();
        if (!cookie.isEmpty()) {
            captchaView.setVisibility(View.VISIBLE);
            captchaView.setCaptchaImage(cookie.getCaptchaUrl());
        }
    }

    @Override
    protected void onPrepareData() {
        // The start-up fetch; its success branch shows the captcha only if one came back,
        // otherwise the view keeps its layout state.
        loginProvider.loadData(captchaRefreshLoader);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        this.usernameEdit = (EditText) findViewById(R.id.m4399_activity_login_username_edittext);
        this.passwordEdit = (EditText) findViewById(R.id.m4399_activity_login_password_edittext);

        this.captchaView = (CaptchaView) findViewById(R.id.captcha_form);
        ClearableEditText captchaInputView = (ClearableEditText) findViewById(R.id.captcha_input_view);
        // The captcha text box lives inside the ClearableEditText, so listeners go on its inner
        // EditText.
        this.captchaEdit = captchaInputView.getEditText();
        this.usernameClearBtn = (ImageView) findViewById(R.id.m4399_activity_login_username_clear_text_btn);
        this.passwordClearBtn = (ImageButton) findViewById(R.id.m4399_activity_login_password_clear_text_btn);
        this.lookPwdBtn = (ImageButton) findViewById(R.id.m4399_activity_login_look_pwd);
        this.historyBtn = (ImageView) findViewById(R.id.m4399_activity_login_user_history_btn);
        this.loginButton = (Button) findViewById(R.id.m4399_activity_login_login_button);

        // 密码和用户名输入框输入事件
        this.usernameEdit.addTextChangedListener(new LoginTextWatcher(this.usernameEdit));
        this.passwordEdit.addTextChangedListener(new LoginTextWatcher(this.passwordEdit));

        // 关闭输入法联想提示
        this.usernameEdit.setInputType(this.usernameEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.passwordEdit.setInputType(this.passwordEdit.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // 焦点变化事件
        this.usernameEdit.setOnFocusChangeListener(this);
        this.passwordEdit.setOnFocusChangeListener(this);

        // 登录输入验证输入事件
        this.passwordEdit.setOnEditorActionListener(this);
        // 验证码输入框事件
        this.captchaEdit.setOnFocusChangeListener(this);
        this.captchaEdit.addTextChangedListener(new LoginTextWatcher(this.captchaEdit));
        this.captchaEdit.setOnEditorActionListener(this);
        // Stays disabled until LoginTextWatcher sees text in both username and password.
        this.loginButton.setEnabled(false);

        // 清除按钮注册点击事件
        this.usernameClearBtn.setOnClickListener(this);
        this.passwordClearBtn.setOnClickListener(this);
        this.lookPwdBtn.setOnClickListener(this);
        this.historyBtn.setOnClickListener(this);
        this.loginButton.setOnClickListener(this);
        this.captchaView.setOnClickListener(this);

        this.findViewById(R.id.m4399_activity_login_regesiter_btn)
                .setOnClickListener(this);
        this.findViewById(R.id.m4399_activity_login_forget_pwd_btn)
                .setOnClickListener(this);

        this.findViewById(R.id.m4399_activity_login_login_qq_ll).setOnClickListener(this);
        this.findViewById(R.id.m4399_activity_login_login_weibo_ll).setOnClickListener(this);

        this.loadingDialog = DialogUtils.createProgressDialog(this, R.string.logining);

        this.historyPopup = new SpinnerPopup(this, this.usernameEdit, 0);
        this.historyPopup.setListener(this);
        // The history button is shown only when history exists, and the newest name (index 0)
        // prefills the username field with the caret at its end.
        if (this.historyList != null && !this.historyList.isEmpty()) {
            this.historyBtn.setVisibility(View.VISIBLE);
        } else {
            this.historyBtn.setVisibility(View.GONE);
        }

        if (this.historyList != null && this.historyList.size() != 0) {
            String username = "" + this.historyList.get(0);
            this.usernameEdit.setText(username);
            this.usernameEdit.setSelection(username.length());
        }
        if (this.historyPopup != null)
            this.historyPopup.setItems(this.historyList);
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Both captcha requests are marked with setRegister(false); loginData is passed to the
        // provider's constructor, and the history is loaded here for initViews to read.
        this.captchaLoader = new CaptchaRequest();
        this.captchaLoader.setRegister(false);
        this.captchaRefreshLoader = new CaptchaRequest();
        this.captchaRefreshLoader.setRegister(false);
        this.loginData = new LoginRequest();
        loginProvider = new NetworkDataProvider(this, this.loginData);
        this.loginProvider.setOnProviderListener(this);
        this.unlockScreenOrientation();
    };

    @Override
    public void onLoadSuccess(ApiRequest request) {
        // The login is matched by type, the two captcha requests by identity.
        if (request instanceof LoginRequest) {
            LoginRequest redLord = (LoginRequest) request;
            UserDataModel user = redLord.getUser();
            // A response without a user ends handling with no message.
            if (user == null) {
                return;
            }
            // 设置当前用户修改
            user.setLogin(true);
            // The user is marked logged in and handed to the session; closing the page is left to
            // onAuthChanged.
            accountManager.applyLogin(user, 1);
        } else if (request == captchaLoader) {
            // On success the fetched id is copied into loginData's captcha model so the next
            // submit sends it; on an empty result the image is cleared and a warning shown. The
            // view is made visible in both cases.
            CaptchaDataModel loginCaptchaModel = this.loginData.getCaptchaData();
            CaptchaDataModel registCaptchaModel = this.captchaLoader.getCaptcha();
            if (loginCaptchaModel != null
                    && registCaptchaModel != null
                    && !registCaptchaModel.isEmpty()) {
                loginCaptchaModel.setCaptchaId(registCaptchaModel.getCaptchaId());
                captchaView.setCaptchaImage(registCaptchaModel.getCaptchaUrl());
            } else {
                captchaView.setCaptchaImage("");
                ForumsToastUtil.showWarning(R.string.auth_form_captcha_fetch_fail);
            }
            captchaView.setVisibility(View.VISIBLE);
        } else if (request == captchaRefreshLoader) {
            // The start-up captcha is revealed only when one came back, and an empty result gives
            // no warning.
            CaptchaDataModel registCaptchaModel = this.captchaRefreshLoader.getCaptcha();
            if (registCaptchaModel != null && !registCaptchaModel.isEmpty()) {
                CaptchaDataModel loginCaptchaModel = this.loginData.getCaptchaData();
                loginCaptchaModel.setCaptchaId(registCaptchaModel.getCaptchaId());
                captchaView.setVisibility(View.VISIBLE);
                captchaView.setCaptchaImage(registCaptchaModel.getCaptchaUrl());
            }
        }
    }

    @Override
    public void onLoading(ApiRequest request, int progress, int maximum) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onLoadStart(ApiRequest request) {
        // Only the login and the tap-triggered captcha show the dialog, each with its own message;
        // captchaRefreshLoader loads without it.
        if (request == loginData) {
            if (loadingDialog != null) {
                loadingDialog.setMessageResource(R.string.logining);
                loadingDialog.show();
            }
        } else if (request == this.captchaLoader) {
            if (loadingDialog != null) {
                loadingDialog.setMessageResource(R.string.common_loading);
                loadingDialog.show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the page pauses.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onAuthChanged(boolean isLogin) {
        // Only a login closes the page; a logout report does nothing here.
        if (isLogin) {
            closePage(true);
        }
    }

    /**
     * A field's clear button is visible only while that field has focus and text: focus with "abc"
     * shows it, losing focus hides it. Any other view, such as the captcha field, changes neither
     * button.
     */
    private void updateClearButtons(View v, boolean hasFocus) {
        if (this.usernameEdit == v) {
            if (!hasFocus) {
                usernameClearBtn.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(this.usernameEdit.getText())) {
                usernameClearBtn.setVisibility(View.VISIBLE);
            } else {
                usernameClearBtn.setVisibility(View.GONE);
            }
        } else if (this.passwordEdit == v) {
            if (hasFocus == false) {
                passwordClearBtn.setVisibility(View.GONE);
            } else {
                if (!TextUtils.isEmpty(this.passwordEdit.getText())) {
                    passwordClearBtn.setVisibility(View.VISIBLE);
                } else {
                    passwordClearBtn.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Removes the name from the popup and from storage, then reloads historyList and hides the
     * history button once nothing is left. With history [a, b], choosing a leaves [b] and the
     * button visible; choosing b then hides it.
     */
    @Override
    public void onValueSelected(String value) {
        if (this.historyList != null) {
            this.historyList.remove(value);
            this.historyPopup.setItems(this.historyList);
        }
        LoginHistory.removeHistory(value);
        unlockScreenOrientation();
        if (this.historyList != null && !this.historyList.isEmpty()) {
            this.historyBtn.setVisibility(View.VISIBLE);
        } else {
            this.historyBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the given name into the username field with the caret at its end.
     */
    @Override
    public void onValueDeleted(String value) {
        this.usernameEdit.setText(value);
        this.usernameEdit.setSelection(value.length());
        // 选择成功
        MyLog.d(value, "");
    }

    /**
     * Static helpers over the list stored under USER_LOGIN_HISTORY, ordered newest first.
     */
    public static class LoginHistory {

        private static final String TAG = "LoginActivity";

        /**
         * 当前登录上的用户名
         *
         * @param account
         */
        public static void saveHistory(String account) {
            // Blank names and the literal text "null" are never stored.
            if (account == null || account.trim().length() == 0 || "null".equals(account)) {
                return;
            }
            ArrayList<String> arrayList = (ArrayList) SharedPrefsUtil.getValue(SettingKey.USER_LOGIN_HISTORY);
            if (arrayList == null) {
                arrayList = new ArrayList<String>(0);
            } else {
                // Removing before inserting at 0 keeps each name once: saving b into [a, b, c]
                // gives [b, a, c].
                arrayList.remove(account);
            }

            arrayList.add(0, account);
            SharedPrefsUtil.putValue(SettingKey.USER_LOGIN_HISTORY, arrayList);
            MyLog.w(TAG, "添加-登录历史:" + SharedPrefsUtil.getValue(SettingKey.USER_LOGIN_HISTORY));
        }

        public static void removeHistory(String username) {
            // Blank input is ignored, and the list is written back only when a non-empty list was
            // stored.
            if (username == null || TextUtils.isEmpty(username.trim())) {
                return;
            }
            ArrayList<String> arrayList = (ArrayList) SharedPrefsUtil.getValue(SettingKey.USER_LOGIN_HISTORY);
            if (arrayList != null && arrayList.size() > 0) {
                arrayList.remove(username);
                SharedPrefsUtil.putValue(SettingKey.USER_LOGIN_HISTORY, arrayList);
            }
        }

        /**
         * @return the HISTORY
         */
        public static ArrayList<String> getHistory() {
            // Drops blank or "null" entries, walking backward so removals do not shift indexes
            // still to be visited, and writes back only if something was removed: [a, "", null] is
            // saved as [a]. The return value is never null.
            boolean saveFlag = false;
            String fhis = "获取-登录历史:" + SharedPrefsUtil.getValue(SettingKey.USER_LOGIN_HISTORY);
            MyLog.w(TAG, fhis);
            ArrayList<String> history = (ArrayList<String>) SharedPrefsUtil.getValue(SettingKey.USER_LOGIN_HISTORY);
            if (history == null) {
                history = new ArrayList<String>(0);
            } else {
                for (int i = history.size() - 1; i >= 0; --i) {
                    String username = history.get(i);
                    if (username == null || username.trim().length() == 0 || "null".equals(username)) {
                        history.remove(i);
                        saveFlag = true;
                    }

                }

                if (saveFlag) {
                    SharedPrefsUtil.putValue(SettingKey.USER_LOGIN_HISTORY, history);
                }
            }
            return history;
        }
    }

}
