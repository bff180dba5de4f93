/*
 * Routes to pages that need a signed-in session: the four-argument open passes on to BaseRouter
 * only when the session reports a login, and otherwise shows the login dialog and opens nothing.
 */
package com.m4399.forums.router;

import android.content.Context;
import android.os.Bundle;

import com.m4399.forums.account.LoginManager;
import com.m4399.forums.ui.dialog.DialogUtils;
import com.m4399.forumslib.router.LoginRequiredRouter;

public class AuthRouter extends BaseRouter implements LoginRequiredRouter {

    /**
     * BaseRouter's two- and three-argument open overloads also reach this override through virtual
     * dispatch.
     */
    @Override
    public void open(String routeName, Bundle information, Context context, boolean isPresent) {
        boolean hasLoggedIn = LoginManager.getInstance().getSession().isLoggedIn();
        if (hasLoggedIn) {
            super.open(routeName, information, context, isPresent);
        }else{
            showLoginPrompt(context);
        }
    }

    public void showLoginPrompt(Context context) {
        DialogUtils.showLoginDialog(context).show();
    }

}
