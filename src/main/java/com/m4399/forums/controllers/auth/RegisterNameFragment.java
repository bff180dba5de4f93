/*
 * Runs the page where a user registers with a username and password. It fills in a suggested
 * random username, gets a captcha, checks the form, and sends a register request that logs the
 * user in when it succeeds. A single NetworkDataProvider carries the register request and both
 * captcha requests, so all their callbacks go to registerListener, which tells them apart by
 * comparing request identity. The captcha id from either captcha request is written into
 * registerRequest's captcha model, and a submit attaches captcha text and id only when that model
 * is non-empty. validateIntent must run before initView, because initView loads through the
 * provider that validateIntent builds.
 */
package com.m4399.forums.controllers.auth;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.base.controller.ForumsBaseFragment;
import com.m4399.forums.base.network.request.auth.CaptchaRequest;
import com.m4399.forums.base.network.request.auth.RandomUsernameRequest;
import com.m4399.forums.base.network.request.auth.RegisterRequest;
import com.m4399.forums.models.auth.CaptchaDataModel;
import com.m4399.forums.models.auth.RandomUsernameDataModel;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.CaptchaView;
import com.m4399.forums.ui.views.ClearableEditText;
import com.m4399.forums.ui.views.ClearablePwdEditText;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 用户名注册界面
 *
 */

public class RegisterNameFragment extends ForumsBaseFragment implements View.OnClickListener,
        TextView.OnEditorActionListener, View.OnFocusChangeListener {

    private ClearableEditText usernameLayout;
    private EditText usernameEdt;
    private ClearablePwdEditText passwordLayout;
    private EditText passwordEdt;
    private Button registerBtn;
    private CommonProgressDialog loadingDialog;
    /**
     * registerRequest is the one request object the whole page reuses. Its getCaptchaData()
     * model also carries the captcha id that later submits depend on.
     */
    private RegisterRequest registerRequest;
    /**
     * Built around registerRequest but also used to load captchaLoader and captchaRefreshLoader,
     * so the results of the register call and both captcha calls all go to registerListener.
     */
    private NetworkDataProvider registerProvider;

    /**
     * Loaded when the captcha view is tapped; its start shows the loading dialog, unlike
     * captchaRefreshLoader.
     */
    private CaptchaRequest captchaLoader;
    /**
     * Loaded once from initView without the loading dialog; its captcha is shown only when the
     * returned model is non-empty.
     */
    private CaptchaRequest captchaRefreshLoader;
    private UserSession accountManager;

    private EditText captchaEdt = null;
    private CaptchaView captchaView = null;

    /**
     * Set through setListener; the positive button of the phone-number dialog calls it, so it must
     * be set before a phone-like username is submitted.
     */
    private RegisterActivity.OnNameSelectedListener listener;

    @Override
    protected String getTitleSuffix() {
        return getActivity().getString(R.string.register_by_username);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the captcha view fetches a new captcha image and id through the shared
            // provider.
            case R.id.captcha_form:
                registerProvider.loadData(captchaLoader);
                break;
            case R.id.m4399_fragment_register_name_register_btn:
                registerReceiver2();
                EventUtils.onEvent("auth_register_username_register");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // When the captcha is visible, Send on the password field returns false and is not
        // consumed here, and only Send on the captcha field submits. When the captcha is hidden,
        // Send on the password field submits.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            if (captchaView.getVisibility() == View.VISIBLE) {
                if (v == passwordEdt) {
                    return false;
                } else if (v == captchaEdt) {
                    registerReceiver2();
                    return true;
                }
            } else if (v == passwordEdt) {
                registerReceiver2();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    protected void validateIntent(Intent intent) {
        super.validateIntent(intent);
        accountManager = LoginManager.getInstance().getSession();
        // Each request object is created once and reused, because the listener callbacks compare
        // against these exact instances with ==.
        registerRequest = new RegisterRequest();
        registerProvider = new NetworkDataProvider(getBaseActivity(), registerRequest);
        registerProvider.setOnProviderListener(registerListener);
        captchaLoader = new CaptchaRequest();
        captchaLoader.setRegister(true);
        captchaRefreshLoader = new CaptchaRequest();
        captchaRefreshLoader.setRegister(true);
    }

    @Override
    protected void initView(View view, Bundle save) {
        usernameLayout = (ClearableEditText) view.findViewById(R.id.m4399_fragment_register_name_username_edt);
        usernameEdt = usernameLayout.getEditText();
        passwordLayout = (ClearablePwdEditText) view.findViewById(R.id.m4399_fragment_register_name_password_edt);
        passwordEdt = passwordLayout.getEditText();
        usernameEdt.addTextChangedListener(new FieldWatcher(usernameEdt));
        passwordEdt.addTextChangedListener(new FieldWatcher(passwordEdt));

        usernameEdt.setOnFocusChangeListener(this);
        passwordEdt.setOnFocusChangeListener(this);
        //提交
        passwordEdt.setOnEditorActionListener(this);

        //验证码相关
        captchaView = (CaptchaView) view.findViewById(R.id.captcha_form);
        captchaEdt = captchaView.getCaptchaEditView();
        captchaEdt.setOnFocusChangeListener(this);
        captchaEdt.addTextChangedListener(new FieldWatcher(captchaEdt));
        captchaEdt.setOnEditorActionListener(this);
        captchaView.setOnClickListener(this);

        registerBtn = (Button) view.findViewById(R.id.m4399_fragment_register_name_register_btn);
        registerBtn.setOnClickListener(this);

        loadingDialog = DialogUtils.createProgressDialog(getActivity(), R.string.registering);

        // cancelRequests starts the random-username fetch on its own provider; the captcha refresh
        // then runs on the shared provider.
        cancelRequests();
        registerProvider.loadData(captchaRefreshLoader);

    }

    public void setListener(RegisterActivity.OnNameSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_fragment_register_name;
    }

    private OnProviderLoadListener registerListener = new OnProviderLoadListener() {
        public void onLoadStart(ApiRequest request) {
            // Only the register request and the tap-to-load captcha show the dialog; the initial
            // refresh runs silently, and onLoadEnd dismisses the dialog either way.
            if (request == registerRequest) {
                loadingDialog.setMessageResource(R.string.registering);
                loadingDialog.show();
            } else if (request == captchaLoader) {
                loadingDialog.setMessageResource(R.string.common_loading);
                loadingDialog.show();
            }
        }

        public void onLoading(ApiRequest request, int cur, int count) {
        }

        public void onLoadSuccess(ApiRequest request) {
            if (request == registerRequest) {
                UserDataModel user = registerRequest.getUser();
                accountManager.applyLogin(user, 2);
                // The page closes only after the session has applied the returned user.
                getBaseActivity().closePage(true);
            } else if (request == captchaLoader) {
                // The new id goes into registerRequest's own captcha model, so updatePageName
                // sends the id that matches the image shown. When that model is null, the image is
                // still shown but no id is stored.
                CaptchaDataModel model = registerRequest.getCaptchaData(); //从返回信息中获取验证码信息
                if (model != null) {
                    model.setCaptchaId(captchaLoader.getCaptcha().getCaptchaId());
                }
                captchaView.setVisibility(View.VISIBLE);
                captchaView.setCaptchaImage(captchaLoader.getCaptcha().getCaptchaUrl());
            } else if (request == captchaRefreshLoader) {
                // Nothing is shown when the returned captcha is empty; otherwise its id replaces
                // the one in registerRequest's captcha model.
                CaptchaDataModel model = captchaRefreshLoader.getCaptcha();
                if (!model.isEmpty()) {
                    registerRequest.getCaptchaData().setCaptchaId(model.getCaptchaId());
                    captchaView.setVisibility(View.VISIBLE);
                    captchaView.setCaptchaImage(model.getCaptchaUrl());
                }
            }
        }

        public void onLoadFailure(Throwable e, ApiRequest request) {
            // Every failed load, whether register or captcha, shows the server message. If
            // registerRequest's captcha model is non-empty afterwards, its image is shown, and the
            // next submit then requires captcha text.
            ForumsToastUtil.showWarning(request.getMessage());

            CaptchaDataModel model = registerRequest.getCaptchaData(); //从返回信息中获取验证码信息
            if (!model.isEmpty()) {
                captchaView.setVisibility(View.VISIBLE);
                captchaView.setCaptchaImage(model.getCaptchaUrl());
            }
        }

        public void onLoadEnd(ApiRequest request) {
            // Runs for every request, so it also dismisses the dialog after the silent refresh,
            // which never showed it.
            loadingDialog.dismiss();
        }
    };

    private OnProviderLoadListener usernameListener = new OnProviderLoadListener() {
        public void onLoadStart(ApiRequest request) {}

        public void onLoading(ApiRequest request, int cur, int count) {}

        // The suggestion is applied only while the username field is still empty, so a late reply
        // never overwrites what the user typed. The cursor is placed after the suggested name.
        public void onLoadSuccess(ApiRequest request) {
            RandomUsernameRequest randomUsernameRequest = (RandomUsernameRequest) request;
            RandomUsernameDataModel randomUsername = randomUsernameRequest.getRandomUsername();

            if (usernameEdt.getText().toString().equals("") && randomUsername != null) {
                usernameEdt.setText(randomUsername.getUserName());
                usernameEdt.setSelection(randomUsername.getUserName().length());
            }
        }

        public void onLoadFailure(Throwable e, ApiRequest request) {
            // A failed suggestion only prints its stack trace and leaves the field untouched.
            e.printStackTrace();
        }

        public void onLoadEnd(ApiRequest request) {}
    };

    private void cancelRequests() {
        // Uses a fresh request and provider on each call, separate from registerProvider, so the
        // suggestion's callbacks never reach registerListener.
        RandomUsernameRequest loader = new RandomUsernameRequest();
        NetworkDataProvider provider = new NetworkDataProvider(getBaseActivity(), loader);
        provider.setOnProviderListener(usernameListener);
        provider.loadData();
    }

    private void updatePageName() {
        String username = usernameEdt.getText().toString();
        String password = passwordEdt.getText().toString();

        //验证用户输入信息
        if (!VerifyUtil.verifyAuthInfo(username, VerifyUtil.VerifyInfoType.USERNAME)) {
            return;
        }

        if (!VerifyUtil.verifyAuthInfo(password, VerifyUtil.VerifyInfoType.PASSWORD)) {
            return;
        }


        //验证码验证
        CaptchaDataModel model = registerRequest.getCaptchaData(); //从返回信息中获取验证码Id
        // A captcha is required only when the captcha model holds data. For example, once a
        // captcha load has stored an id, an empty captcha input shows a warning and the submit
        // stops.
        if (!model.isEmpty() && TextUtils.isEmpty(captchaView.getInputedCaptcha())) {
            ForumsToastUtil.showWarning(R.string.alert_null_captcha);
            return;
        }

        registerRequest.setUsername(username);
        registerRequest.setPassword(password);
        // Captcha text and id are attached only in that same case, so a page that never received a
        // captcha sends just the username and password.
        if (!model.isEmpty()) {
            registerRequest.setCaptcha(captchaView.getInputedCaptcha());
            registerRequest.setCaptchaId(model.getCaptchaId());
        }
        registerRequest.clear();
        registerProvider.loadData(registerRequest);
    }

    /**
     * 弹出对话弹重复手机号注册
     */
    private void registerReceiver2() {
        // If StringUtils treats the typed name as a phone number, a choice dialog replaces the
        // submit. The positive button passes the number to the listener, and the negative button
        // empties the username field. Any other name goes straight to updatePageName.
        if (StringUtils.isPhoneNum(usernameEdt.getText().toString())) {

            DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNameSelected(usernameEdt.getText().toString());
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener onNegativeClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    usernameEdt.getText().clear();
                    dialog.dismiss();
                }
            };

            DialogUtils.showCustomDialog(getActivity(), R.string.register_phone_confirm_content
                    , null, R.string.resiger_by_phonenumber, R.string.re_write_username, onPositiveClick, onNegativeClick).show();
        } else {
            updatePageName();
        }
    }

    private class FieldWatcher implements TextWatcher {

        public FieldWatcher(EditText view) {

        }

        /**
         * Every watched field uses the same rule: the register button is enabled only when both
         * username and password are non-empty. Captcha text is checked at submit time, not here.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String username = usernameEdt.getText().toString();
            String password = passwordEdt.getText().toString();
            boolean isEnable = !TextUtils.isEmpty(username) &&
                    !TextUtils.isEmpty(password);

            registerBtn.setEnabled(isEnable);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    }
}
