/*
 * Sends a nickname-save request through a NetworkDataProvider and relays every load callback to
 * the caller's listener. On success it first writes the new nickname into the logged-in session's
 * user info, so later reads of the session match the server.
 */
package com.m4399.forums.utils.api;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.base.provider.SaveNickRequest;
import com.m4399.forumslib.controllers.BaseActivity;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.providers.listeners.OnProviderLoadListener;

/**
 * 名称：用户信息操作类
 */
public class UserInfoOpeartionAPIUtil {


    public static void updateNickName(String nickName, OnProviderLoadListener onProviderLoadListener, BaseActivity baseActivity) {
        NetworkDataProvider networkDataProvider = new NetworkDataProvider(baseActivity);
        // The wrapper is attached before loadData so that every callback of this request,
        // including the first start callback, goes through it.
        networkDataProvider.setOnProviderListener(new UserInfoOpeartionListener(onProviderLoadListener, nickName));

        SaveNickRequest saveNickRequest = new SaveNickRequest();
        saveNickRequest.setNick(nickName);
        networkDataProvider.loadData(saveNickRequest);
    }

    /**
     * Holds the caller's listener and the nickname captured when the request was made, so the
     * success callback knows which value to store locally.
     */
    private static final class UserInfoOpeartionListener implements OnProviderLoadListener{

        private OnProviderLoadListener onProviderLoadListener;
        private String nickName;
        private UserInfoOpeartionListener(OnProviderLoadListener onProviderLoadListener, String nickName) {
            this.onProviderLoadListener = onProviderLoadListener;
            this.nickName = nickName;
        }

        @Override
        public void onLoadEnd(ApiRequest request) {
            onProviderLoadListener.onLoadEnd(request);
        }

        @Override
        public void onLoadFailure(Throwable error, ApiRequest request) {
            onProviderLoadListener.onLoadFailure(error, request);
        }

        @Override
        public void onLoadStart(ApiRequest request) {
            onProviderLoadListener.onLoadStart(request);
        }

        @Override
        public void onLoadSuccess(ApiRequest request) {
            // The local session is changed only here, before the caller is told, so a caller
            // reading the session in its own onLoadSuccess already sees the new nickname; a failed
            // request leaves the old one in place.
            LoginManager.getInstance().getSession().getUser().getUserInfo().setNickName(nickName);
            onProviderLoadListener.onLoadSuccess(request);
        }

        @Override
        public void onLoading(ApiRequest request, int current, int total) {
            onProviderLoadListener.onLoading(request, current, total);
        }
    }
}
