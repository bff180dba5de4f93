/*
 * Runs phone-number registration in two steps. The user first asks for an SMS code for the typed
 * number, then submits phone, password and code to create the account and log in. Both steps go
 * through one NetworkDataProvider whose listener is this fragment, so the onLoad callbacks tell
 * the SMS request and the register request apart by identity. A successful SMS request starts a
 * countdown on the send button, and while it runs the phone field and the button stay disabled.
 * FormTextWatcher enables the register button only while all three fields hold text, and it sets
 * the send button from VerifyUtil each time the phone field changes.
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
import com.m4399.forums.base.network.request.auth.MobileRegisterRequest;
import com.m4399.forums.base.network.request.auth.PhoneRegisterRequest;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.ui.views.ClearableEditText;
import com.m4399.forums.ui.views.ClearablePwdEditText;
import com.m4399.forums.ui.views.CountdownTextView;
import com.m4399.forums.utils.ClipboardUitls;
import com.m4399.forums.utils.ForumsStringUtil;
import com.m4399.forums.utils.ForumsToastUtil;
import com.m4399.forums.utils.VerifyUtil;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.EventUtils;

/**
 * 手机注册的界面
 */
public class RegisterPhoneFragment extends ForumsBaseFragment implements View.OnClickListener,
        UserSession.AuthListener, TextView.OnEditorActionListener, OnProviderLoadListener, CountdownTextView.CountdownListener {

    private ClearableEditText phoneNumLayout;
    private EditText phoneEdt;

    private ClearablePwdEditText passwordLayout;
    private EditText passwordEdt;

    private ClearableEditText captchaLayout;
    private EditText captchaEdt;

    private Button registerBtn;
    private CountdownTextView sendCaptchaBtn;

    private CommonProgressDialog loadingDialog;

    /**
     * Sends the SMS code. The provider is built around this request, but registerLoader is loaded
     * through the same provider.
     */
    private PhoneRegisterRequest captchaLoader;
    private MobileRegisterRequest registerLoader;
    /**
     * Shared by both requests; this fragment receives all of its callbacks.
     */
    private NetworkDataProvider dataProvider;
    private UserSession accountManager;

    @Override
    protected String getTitleSuffix() {
        return getActivity().getString(R.string.register_by_phonenum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m4399_fragment_register_phone_send_captcha_btn: //验证码获取点击
                // Requests an SMS code for whatever number is in the phone field at the moment of
                // the tap.
                registerReceiver2();
                break;
            case R.id.m4399_fragment_register_phone_register_btn:
                updatePageName();
                EventUtils.onEvent("auth_register_mobile_register");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v == passwordEdt && actionId == EditorInfo.IME_ACTION_SEND) {
            // Send on the password keyboard goes through performClick, so it follows the same
            // onClick path as tapping register, including the event log.
            registerBtn.performClick();
            return true;
        }

        return false;
    }

    @Override
    protected void validateIntent(Intent intent) {
        super.validateIntent(intent);

        accountManager = LoginManager.getInstance().getSession();

        captchaLoader = new PhoneRegisterRequest();
        dataProvider = new NetworkDataProvider(getBaseActivity(), captchaLoader);
        dataProvider.setOnProviderListener(this);
        registerLoader = new MobileRegisterRequest();
    }

    @Override
    protected void initView(View view, Bundle save) {
        loadingDialog = DialogUtils.createProgressDialog(getActivity(), R.string.register_captchaing);
        phoneNumLayout = (ClearableEditText) view.findViewById(R.id.m4399_fragment_register_phone_num_edt);
        phoneEdt = phoneNumLayout.getEditText();
        phoneEdt.addTextChangedListener(new FormTextWatcher(phoneEdt));

        passwordLayout = (ClearablePwdEditText) view.findViewById(R.id.m4399_fragment_register_phone_password_edt);
        passwordEdt = passwordLayout.getEditText();
        passwordEdt.addTextChangedListener(new FormTextWatcher(passwordEdt));
        passwordEdt.setOnEditorActionListener(this);

        captchaLayout = (ClearableEditText) view.findViewById(R.id.m4399_fragment_register_phone_captcha_edt);
        captchaEdt = captchaLayout.getEditText();
        captchaEdt.addTextChangedListener(new FormTextWatcher(captchaEdt));

        registerBtn = (Button) view.findViewById(R.id.m4399_fragment_register_phone_register_btn);
        sendCaptchaBtn = (CountdownTextView) view.findViewById(R.id.m4399_fragment_register_phone_send_captcha_btn);

        registerBtn.setOnClickListener(this);
        sendCaptchaBtn.setOnClickListener(this);
        sendCaptchaBtn.setOnCountDownListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.m4399_fragment_register_phone;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAuthChanged(boolean isAuthenticating) {
        // Closes the page only when the flag is true; false leaves the page open.
        if (isAuthenticating) {
            getBaseActivity().closePage(true);
        }
    }

    @Override
    public void onFinish() {
        // The phone field could not be edited during the countdown, so the number is still the one
        // the code was sent to when both are re-enabled.
        phoneEdt.setEnabled(true);
        sendCaptchaBtn.setEnabled(true);
    }

    @Override
    public void onTick2(long l) {
        // Disabling on every tick keeps both controls off for the whole countdown. With the phone
        // field disabled, its watcher cannot re-enable the send button early.
        phoneEdt.setEnabled(false);
        sendCaptchaBtn.setEnabled(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadStart(ApiRequest request) {
        // Each request sets its own dialog message; onLoadEnd dismisses the dialog for both.
        if (request == captchaLoader) {
            loadingDialog.setMessageResource(R.string.register_captchaing);
            loadingDialog.show();
        } else if (request == registerLoader) {
            loadingDialog.setMessageResource(R.string.registering);
            loadingDialog.show();
        }
    }

    @Override
    public void onLoading(ApiRequest request, int cur, int count) {

    }

    @Override
    public void onLoadSuccess(ApiRequest request) {
        if (request == captchaLoader) {
            // Shows the server's success message, hides the phone field's clear button, and starts
            // the countdown that locks the number and the send button.
            ForumsToastUtil.showSuccess(request.getMessage());
            phoneNumLayout.hideClearButton();
            sendCaptchaBtn.startCountDown();
        } else if (request == registerLoader) {
            UserDataModel user = registerLoader.getUser();
            // As on the username page, the returned user is applied to the session before the page
            // closes.
            accountManager.applyLogin(user, 2);
            getBaseActivity().closePage(true);

        }
    }

    @Override
    public void onLoadFailure(Throwable e, ApiRequest request) {
        if (request == captchaLoader) {
            // For code 116, the message is shown in a dialog whose button copies to the clipboard
            // the number ForumsStringUtil extracts from that message. Any other SMS failure is
            // shown as a plain warning toast.
            if (request.getCode() == 116) { //弹出复制号码的对话框
                final String message = request.getMessage();
                DialogInterface.OnClickListener onPositiveClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        String phoneNum = ForumsStringUtil.getNumberFromString(message);
                        ClipboardUitls.copyToClipboard(getActivity(), phoneNum);
                    }
                };

                DialogUtils.showMessageDialog(getActivity(), message
                        , R.string.m4399_login_copy_number, onPositiveClick).show();
            } else {
                ForumsToastUtil.showWarning(request.getMessage());
            }

        } else if (request == registerLoader) {
            // A failed register only shows the server message; the fields and countdown are left
            // as they are.
            ForumsToastUtil.showWarning(request.getMessage());
        }
    }

    @Override
    public void onLoadEnd(ApiRequest request) {
        // Runs after success and after failure for both requests, so the dialog never stays open.
        loadingDialog.dismiss();
    }

    /**
     * 返回手机号输入框
     *
     * @return 手机号输入框
     */
    public EditText cancelRequests() {
        return phoneEdt;
    }

    /**
     * 输入框信息发生变化监听
     */
    private class FormTextWatcher implements TextWatcher {

        private EditText watchedEditText;

        public FormTextWatcher(EditText editText) {
            this.watchedEditText = editText;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads all three fields rather than only the edited one, so any edit re-evaluates the
            // register button. For example, clearing the code disables it even when phone and
            // password are filled.
            String phone = phoneEdt.getText().toString();
            String password = passwordEdt.getText().toString();
            String captcha = captchaEdt.getText().toString();
            boolean isEnable = !TextUtils.isEmpty(phone) &&
                    !TextUtils.isEmpty(password) &&
                    !TextUtils.isEmpty(captcha);

            registerBtn.setEnabled(isEnable);

            // Only edits to the phone field change the send button, so typing in the password or
            // code fields never enables or disables it.
            if (watchedEditText == phoneEdt) {
                sendCaptchaBtn.setEnabled(VerifyUtil.verifyPhoneNumber(phone));
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * 用户注册
     */
    private void updatePageName() {

        String phoneNum = phoneEdt.getText().toString();
        String captcha = captchaEdt.getText().toString();
        String password = passwordEdt.getText().toString();

        // The SMS code is passed through setCaptchaSms, as the captcha is on the username page. No
        // local validation runs before this request is sent.
        registerLoader.setCaptchaSms(captcha);
        registerLoader.setPassword(password);
        registerLoader.setPhone(phoneNum);

        // The result arrives in the registerLoader branches of the onLoad callbacks, because the
        // same provider carries both requests.
        dataProvider.loadData(registerLoader); //注册
    }

    /**
     * 请求向手机号发送验证码
     */
    private void registerReceiver2() {
        // The phone number is read when the request is made, and the same captchaLoader instance
        // is reused for every send.
        captchaLoader.setPhone(phoneEdt.getText().toString());
        dataProvider.loadData(captchaLoader); //请求发送验证码
    }

}
