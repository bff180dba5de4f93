/*
 * Single-field model whose Resettable methods count a null or empty name as empty and reset it to
 * null.
 */
package com.m4399.forums.models.auth;

import android.text.TextUtils;

import com.jalnolia.fson.apt.FsonModel;
import com.m4399.forumslib.http.Resettable;

/**
 * 注册时服务器给出的随机用户名
 */
@FsonModel
public class RandomUsernameDataModel implements Resettable {

    String userName;

    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isEmpty() {
        return TextUtils.isEmpty(userName);
    }

    @Override
    public void clear() {
        userName = null;
    }
}
