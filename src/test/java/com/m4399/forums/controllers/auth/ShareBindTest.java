/*
 * Checks binding a Weibo or QQ account to the logged-in user for sharing. sharePage opens
 * ThirdLoginActivity through a pushed CLASS link on UrlSkinActivity, redirect plays the platform's
 * redirect to the WebViewClient, and closes waits for the page to finish. The bound values are
 * then read from the server's record of the user, keyed by platform number. A logged-out user's
 * bind is refused with a toast, and nothing is stored.
 */
package com.m4399.forums.controllers.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.m4399.forums.AppStartTest;
import com.m4399.forums.LoginSteps;
import com.m4399.forums.SandboxPerTest;
import com.m4399.forums.ScreenSteps;
import com.m4399.forums.TestForumsApplication;
import com.m4399.forums.controllers.activities.UrlSkinActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import server.ServerState;

/** Binding a Weibo or QQ account for sharing: ThirdLoginActivity's share mode, opened by a CLASS link. */
@RunWith(SandboxPerTest.class)
@Config(application = TestForumsApplication.class)
public class ShareBindTest {

    /** The share page that a push's CLASS link (jump type 5) opens for the platform (1 Sina, 2 Tencent). */
    private static ThirdLoginActivity sharePage(Activity from, int platform) throws InterruptedException {
        // The page's parameters travel in the query string of the skip URL rather than as intent
        // extras of their own.
        Intent push = new Intent(from, UrlSkinActivity.class)
                .putExtra("intent.extra.readme_ad_skip", 5)
                .putExtra("intent.extra.readme_ad_url", "http://forums/third_login/?PARAMS_THIRD_OAUTH_TYPE=2"
                        + "&PARAMS_THIRD_ACOUNT_TYPE=" + platform);
        UrlSkinActivity skin = Robolectric.buildActivity(UrlSkinActivity.class, push).setup().get();
        ThirdLoginActivity page = ScreenSteps.open(skin, ThirdLoginActivity.class);
        // The page is ready once its WebView has loaded the platform's authorisation page.
        AppStartTest.idleUntil(() -> shadowOf(page.webView).getLastLoadedUrl() != null);
        return page;
    }

    /** The platform's token page redirects to its redirect URI with the token (no page loads here). */
    private static void redirect(ThirdLoginActivity page, String url) {
        // Calling onPageStarted by hand is enough: the token values in the URL fragment end up
        // bound on the server without any further page load.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, url, null);
    }

    /** The page closes once the bind is answered. */
    private static void closes(ThirdLoginActivity page) throws InterruptedException {
        AppStartTest.idleUntil(page::isFinishing);
        assertTrue(page.isFinishing());
    }

    @Test
    public void weiboThenQqAccountIsBoundToTheUser() throws InterruptedException {
        Activity home = LoginSteps.homeLoggedIn("alice", "secret1");
        ServerState.User alice = TestForumsApplication.server().state().user("alice");

        ThirdLoginActivity weibo = sharePage(home, 1);
        assertEquals("微博登录", weibo.getTitle().toString());
        // before and after bracket the redirect, so the computed expiry can be checked without a
        // fixed clock.
        long before = System.currentTimeMillis();
        redirect(weibo, "http://oauth-callback.example/#access_token=wbtoken&expires_in=3600&uid=5001");
        closes(weibo);
        long after = System.currentTimeMillis();
        Map<String, String> sina = alice.binding("1");
        // the token's end, two minutes early: now + (3600 - 120) s
        long expire = Long.parseLong(sina.get("expire")) - 3480 * 1000L;
        assertTrue(before <= expire && expire <= after);
        assertEquals("wbtoken", sina.get("token"));
        // Weibo's uid fills both tokenid and tokenname.
        assertEquals("5001", sina.get("tokenid"));
        assertEquals("5001", sina.get("tokenname"));

        ThirdLoginActivity qqPage = sharePage(home, 2);
        redirect(qqPage, "http://www.portal.example/#access_token=qqtoken&expires_in=3600&openid=OPEN42&openkey=KEY42&name=alice_qq");
        closes(qqPage);
        Map<String, String> qq = alice.binding("2");
        // For QQ, openid becomes tokenid, openkey becomes tokenname, and name becomes accountname.
        assertEquals("qqtoken", qq.get("token"));
        assertEquals("OPEN42", qq.get("tokenid"));
        assertEquals("KEY42", qq.get("tokenname"));
        assertEquals("alice_qq", qq.get("accountname"));
        // Binding QQ leaves the Weibo binding in place.
        assertEquals("wbtoken", alice.binding("1").get("token"));
    }

    @Test
    public void loggedOutBindIsRefused() throws InterruptedException {
        ServerState.User alice = LoginSteps.user("alice", "secret1");
        // There is no login here, so the bind is sent without a session and the refusal shows as a
        // toast.
        redirect(sharePage(AppStartTest.startToHome(), 1), "http://oauth-callback.example/#access_token=wbtoken&uid=5001");
        AppStartTest.idleUntil(() -> ScreenSteps.toast() != null);
        assertEquals("登录已失效，请重新登录", ScreenSteps.toast());
        // The server keeps no binding from the refused attempt.
        assertNull(alice.binding("1"));
    }
}
