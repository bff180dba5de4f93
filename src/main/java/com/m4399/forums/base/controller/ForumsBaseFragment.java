/*
 * Base fragment that registers itself with the login session as an auth listener in onCreate and
 * removes itself in onDestroy, but only when the subclass implements UserSession.AuthListener. The
 * paired calls keep the session's listener list from holding a destroyed fragment.
 */
package com.m4399.forums.base.controller;

import android.os.Bundle;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.account.UserSession;
import com.m4399.forums.skin.SkinMarker;
import com.m4399.forumslib.controllers.BaseFragment;

/**
 * 主要负责处理一些共有的操作
 *
 */
public abstract class ForumsBaseFragment extends BaseFragment implements SkinMarker {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this instanceof UserSession.AuthListener) {
            LoginManager.getInstance().getSession().addListener((UserSession.AuthListener) this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this instanceof UserSession.AuthListener) {
            LoginManager.getInstance().getSession().removeListener((UserSession.AuthListener) this);
        }
    }
}
