/*
 * When the server asks for a nickname, opens the nickname edit page over whatever activity is in
 * front, through a lazily created singleton.
 */
package com.m4399.forums.account;

import android.os.Bundle;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.controllers.personal.PersonalEditNickOrSignActivity;
import com.m4399.forums.router.RouteRegistry;
import com.m4399.forumslib.controllers.BaseActivity;

/**
 * 用户资料需要补充时的处理
 */
public class UserInfoChangeManager {

    private static UserInfoChangeManager instance;

    private UserInfoChangeManager() {
    }

    public static UserInfoChangeManager getInstance() {
        // The lock makes the null check and the creation one step, so all callers share one
        // instance.
        synchronized (UserInfoChangeManager.class) {
            if (instance == null) {
                instance = new UserInfoChangeManager();
            }
        }
        return instance;
    }

    /**
     * 服务器要求先设置昵称(code 121)时，从当前页面打开昵称编辑页
     */
    public void promptSetNickname() {
        BaseActivity activity = ForumsApplication.getApplication().getCurrentActivity2();
        // Nothing opens when no activity is current, and a second edit page is never stacked on
        // top of one already showing.
        if (activity == null || activity instanceof PersonalEditNickOrSignActivity) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("intent.extra.intent_extra_edit_nick", "");
        // The page opens through the auth router, starting from the current activity.
        RouteRegistry.getInstance().getAuthRouter()
                .open(RouteRegistry.editNickOrSignPath, bundle, activity, true);
    }
}
