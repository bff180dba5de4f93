/*
 * Holds the signed-in user in memory and keeps it in step with the users table through UserDao,
 * telling registered listeners when someone logs in or out. The constructor reads the logged-in
 * row once. After that, applyLogin, saveUser and logout change currentUser and write the row, and
 * only applyLogin and logout fire notifications. The listener list is guarded by its own lock,
 * while currentUser is read and written without one.
 */
package com.m4399.forums.account;

import com.m4399.forums.controllers.auth.LoginActivity;
import com.m4399.forums.models.auth.UserDataModel;
import com.m4399.forums.user.dao.UserDao;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;

import java.util.ArrayList;

/**
 * 当前登录用户的会话，登录状态保存在users表的is_login字段
 */
public class UserSession {

    /**
     * 登录状态变化监听
     */
    public interface AuthListener {
        void onAuthChanged(boolean isLogin);
    }

    /**
     * Guarded by synchronizing on the list itself; add skips null and duplicates, so each listener
     * hears each change once.
     */
    private final ArrayList<AuthListener> listeners = new ArrayList<>();
    private final UserDao userDao = new UserDao();
    private UserDataModel currentUser;

    UserSession() {
        currentUser = userDao.getLoggedInUser();
    }

    public void addListener(AuthListener listener) {
        synchronized (listeners) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(AuthListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * 未登录时返回null
     */
    public UserDataModel getCurrentUser() {
        return currentUser;
    }

    public UserDataModel getUser() {
        return getCurrentUser();
    }

    public boolean isLogin2() {
        // Copied to a local so the null check and isLogin() act on the same object even if logout
        // clears the field in between.
        UserDataModel user = currentUser;
        return user != null && user.isLogin();
    }

    public boolean isLogin() {
        return isLogin2();
    }

    public boolean isLoggedIn() {
        return isLogin2();
    }

    /**
     * 保存用户资料，是当前用户时同时替换会话中的用户
     */
    public void saveUser(UserDataModel user) {
        if (user == null) {
            return;
        }
        // Only a different object with the same uid takes over, and it inherits the session's
        // login flag, so saving fresh profile data never logs the user in or out. Example: the
        // session holds uid "7" logged in and a new object with uid "7" arrives, so its flag is
        // set true and it becomes currentUser; an object with uid "8" is only saved.
        if (currentUser != null && user != currentUser && user.getUid() != null && user.getUid().equals(currentUser.getUid())) {
            user.setLogin(currentUser.isLogin());
            currentUser = user;
        }
        userDao.save(user);
    }

    /**
     * 登录或注册成功后设为当前用户
     *
     * @param type 1为登录，2为注册
     */
    public void applyLogin(UserDataModel user, int type) {
        if (user == null || user.isEmpty()) {
            return;
        }
        user.setLogin(true);
        // 之前登录的其他账号标记为未登录
        if (currentUser != null && !currentUser.getUid().equals(user.getUid())) {
            currentUser.setLogin(false);
            userDao.save(currentUser);
        }
        // The field is set before the save and the notification, so listeners reading
        // getCurrentUser() already see the new account.
        currentUser = user;
        userDao.save(user);
        LoginActivity.LoginHistory.saveHistory(user.getUserName());
        notifyAuthChanged(true);
    }

    public void logout() {
        UserDataModel user = currentUser;
        if (user == null) {
            return;
        }
        user.setLogin(false);
        userDao.save(user);
        currentUser = null;
        // Runs after the row is saved and the field cleared, and before listeners hear of the
        // logout.
        AsyncHttpClientUtil.getInstance().clearCookies();
        notifyAuthChanged(false);
    }

    private void notifyAuthChanged(boolean isLogin) {
        // Listeners are copied under the lock and called outside it, so a callback may add or
        // remove listeners without a ConcurrentModificationException and without holding the lock.
        AuthListener[] snapshot;
        synchronized (listeners) {
            snapshot = listeners.toArray(new AuthListener[listeners.size()]);
        }
        for (AuthListener listener : snapshot) {
            listener.onAuthChanged(isLogin);
        }
    }
}
