/*
 * Implemented by the app; BaseActivity passes login result extras here.
 */
package com.m4399.forumslib;

import android.content.Context;

/**
 * 处理用户登录成功完成后的动作
 */
public interface AccountLoginHandler {
    void handleLoginResult(String refreshToken, String accountType, String uid, Context context);
}
