/*
 * Checks user input before account actions and runs the nickname-change dialog. The checks show a
 * login dialog or a warning toast and return false when input is missing or invalid. The nickname
 * dialog sends the entered name through UserInfoOpeartionAPIUtil.updateNickName with a
 * SetNickListener. That listener shows a progress dialog while the request runs and, on failure,
 * shows the nickname dialog again with the keyboard. It needs setDialog and setNick to have been
 * called, which showSetNicknameDialog does right after showing the dialog.
 */
package com.m4399.forums.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.m4399.forums.R;
import com.m4399.forums.account.LoginManager;
import com.m4399.forums.ui.dialog.CommonDialog;
import com.m4399.forums.ui.dialog.CommonProgressDialog;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forums.utils.api.UserInfoOpeartionAPIUtil;
import com.m4399.forums.utils.broadcast.BroadcastUtil;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;
import com.m4399.forumslib.utils.StringUtils;

@SuppressLint("InflateParams")
public class VerifyUtil {

    /**
     * 验证信息的类型。
     */
    public enum VerifyInfoType {
        PASSWORD, USERNAME, PHONENUMBER, NICKNAME, CAPTCHA
    }

    /**
     * 授权的类型。
     */
    public enum AuthType {
        LOGIN, SIGNUP, OAUTH
    }

    /**
     * 验证登陆
     *
     * @param view
     */
    public static boolean verfiyLogin(Context view) {
        // When no session is logged in, the login prompt is shown and the caller gets false so it
        // can stop the action.
        if (!LoginManager.getInstance().getSession().isLoggedIn()) {
            CommonDialog dialog = DialogUtils.showLoginDialog(view);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * 验证登录、注册信息的有效性。
     *
     * @param info     待验证的信息。
     * @param typeInfo 验证信息的类型。
     * @return 验证是否成功。true：成功，false：失败。
     */
    public static boolean verifyAuthInfo(String info, VerifyInfoType typeInfo) {
        // Zero means no problem was found; each case sets it to the string resource of the first
        // failed check.
        int materialID = 0;
        switch (typeInfo) {
            case USERNAME:
                if (TextUtils.isEmpty(info)) {
                    materialID = R.string.alert_null_username;
                }
                break;
            case PASSWORD:
                if (TextUtils.isEmpty(info)) {
                    materialID = R.string.alert_null_password;
                }
                break;
            case NICKNAME:
                if (TextUtils.isEmpty(info)) {
                    materialID = R.string.alert_null_nickname;
                }
                break;
            case PHONENUMBER:
                if (TextUtils.isEmpty(info)) {
                    materialID = R.string.alert_null_phonenumber;
                }

                // Format is checked only when the field is not empty, so an empty number shows
                // just the empty-number warning.
                if (materialID == 0 && !StringUtils.isPhoneNum(info)) {
                    materialID = R.string.alert_illegal_phonenumber;
                }
                break;
            case CAPTCHA:
                if (TextUtils.isEmpty(info)) {
                    materialID = R.string.alert_null_captcha;
                }
                break;
            default:
                break;

        }

        // A non-empty value passes for every type except PHONENUMBER, which must also satisfy
        // StringUtils.isPhoneNum; any failure ends in one warning toast and false.
        if (materialID != 0) {
            ForumsToastUtil.showWarning(materialID);
            return false;
        }
        return true;
    }

    /**
     * Only the length and the first character are tested: "13800000000" passes, while
     * "23800000000" and any ten-character number fail.
     */
    public static boolean verifyPhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) return false;
        if (phoneNumber.length() != 11) return false;
        if (phoneNumber.startsWith("1")) return true;

        return false;
    }

    /**
     * 显示修改昵称对话框
     *
     * @param activity
     * @param nickName
     * @param dialogTitle
     * @return
     */
    public static CommonDialog showSetNicknameDialog(final BaseActivity activity, String nickName,
            int dialogTitle) {
        // A listener without an inner listener makes a successful update send the
        // personal-info-edit broadcast.
        SetNickListener dialogClickListener = new SetNickListener(activity);
        return showSetNicknameDialog(activity, nickName, dialogClickListener, dialogTitle);
    }

    public static CommonDialog showSetNicknameDialog(final BaseActivity activity, String nickName,
            SetNickListener dialogClickListener, int dialogTitle) {
        final View nickNameView = LayoutInflater.from(activity).inflate(R.layout.m4399_dialog_set_nick, null);

        ((TextView) nickNameView.findViewById(R.id.m4399_dialog_set_nick_title_tv)).setText(dialogTitle);

        final EditText nickEdt = (EditText) nickNameView.findViewById(R.id.m4399_dialog_set_nick_nickname_edt);
        // A blank nickname leaves the field empty; otherwise the cursor is placed after the
        // prefilled text.
        if (StringUtils.isNotBlank(nickName)) {
            nickEdt.setText(nickName);
            nickEdt.setSelection(nickName.length());
        }

        KeyboardUtils.showKeyboardDelay(nickEdt, activity);

        nickEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for an Enter key event consumes it, so Enter does nothing in the
                // field; other actions go to the default handling.
                return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        CommonDialog dialog = DialogUtils.showViewDialog(activity, nickNameView, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                KeyboardUtils.hideKeyboard(activity, nickEdt);
                String text = nickEdt.getText().toString();
                // The blank check uses trimmed text, but the untrimmed text is what gets sent. On
                // a blank entry the field is cleared and the method returns before dismiss.
                if (null == text || TextUtils.isEmpty(text.trim())) {
                    nickEdt.setText("");
                    ForumsToastUtil.show(R.string.common_please_input_nickname);
                    return;
                }

                // 设置昵称
                UserInfoOpeartionAPIUtil.updateNickName(text, dialogClickListener, activity);
                // Dismissed as soon as the request is sent; SetNickListener shows it again if the
                // update fails.
                dialog.dismiss();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyboardUtils.hideKeyboard(activity, nickEdt);
                // Cancelling only hides the keyboard and sends the cancel broadcast; no request is
                // made.
                BroadcastUtil.sendPersonalInfoEditClickCancelBroadcast();
            }
        });
        dialog.show();
        // These give onLoadFailure the dialog and field it reopens; without them a failure only
        // shows the toast.
        dialogClickListener.setDialog(dialog);
        dialogClickListener.setNick(nickEdt);

        return dialog;
    }

    /**
     * 刷新昵称之后需要对界面进行处理
     */
    public static final class SetNickListener implements OnProviderLoadListener {
        /**
         * Created in the constructor from the given context, shown in onLoadStart and dismissed in
         * onLoadEnd.
         */
        private CommonProgressDialog loadingDialog;

        private Dialog dialog;
        private EditText nickEdit;

        /**
         * Optional. When set, every callback except onLoading is forwarded to it after this
         * class's own handling, and it takes the place of the success broadcast.
         */
        private OnProviderLoadListener listener;

        public SetNickListener(Context context) {
            this(context, null);
        }

        public SetNickListener(Context context, OnProviderLoadListener listener) {
            super();
            loadingDialog = DialogUtils.createProgressDialog(context, R.string.personal_center_nick_setting);
            this.listener = listener;
        }

        @Override
        public void onLoadStart(ApiRequest request) {
            loadingDialog.show();

            if (listener != null) {
                listener.onLoadStart(request);
            }
        }

        @Override
        public void onLoading(ApiRequest request, int progress, int max) {
        }

        @Override
        public void onLoadSuccess(ApiRequest request) {
            // Shows the server's message from the request, then either defers to the inner
            // listener or sends the personal-info-edit broadcast.
            ForumsToastUtil.show(request.getMessage());
            if (listener != null) {
                listener.onLoadSuccess(request);
            } else {
                BroadcastUtil.sendPersonalInfoEditBroadcast();
            }
        }

        @Override
        public void onLoadFailure(Throwable exception, ApiRequest request) {
            // Null until setDialog is called; when set, it must be a CommonDialog because of the
            // cast below.
            if (dialog != null) {
                ((CommonDialog) dialog).show();
                KeyboardUtils.showKeyboardDelay(nickEdit, dialog.getContext());
            }
            ForumsToastUtil.show(request.getMessage());
            if (listener != null) {
                listener.onLoadFailure(exception, request);
            }
        }

        @Override
        public void onLoadEnd(ApiRequest request) {
            loadingDialog.dismiss();
            if (listener != null) {
                listener.onLoadEnd(request);
            }
        }

        public void setDialog(Dialog dialog) {
            this.dialog = dialog;
        }

        public void setNick(EditText nickEdit) {
            this.nickEdit = nickEdit;
        }
    }
}
