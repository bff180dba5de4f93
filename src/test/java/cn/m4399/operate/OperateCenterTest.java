/*
 * Exercises the login SDK's sign-in, registration, account history, offline page, OAUTH hand-off
 * and redirect handling, from OperateCenter down to the web page inside OpeHostActivity. setUp
 * points the SDK's auth host at a local ForumsServer and inits OperateCenter with one listener
 * that appends every SDKResult to results. It then waits for the login URL loader to be ready.
 * Each test then calls login or register and opens the activity the SDK started with openHost(),
 * then drives or inspects it. results is a fresh instance field, so it holds only the current
 * test's outcomes, and the server is stopped after each test.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.m4399.common.SdkSettings;
import cn.m4399.common.model.SDKResult;
import cn.m4399.operate.controller.OpeHostActivity;
import cn.m4399.operate.core.Session;

import com.m4399.forums.LoginSteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.ForumsServer;

/**
 * The login SDK's jobs, through OperateCenter and OpeHostActivity, against the stand-in server. The
 * SDK runs in a plain Application here, so that the app's own start-up does not init it too.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class OperateCenterTest {

    /**
     * The redirect URL handed to the SDK; reaching it with a code parameter is the success path
     * the tests check.
     */
    private static final String REDIRECT = "http://oauth-callback.example";

    private ForumsServer server;
    private Application app;
    private final List<SDKResult> results = new ArrayList<>();
    /**
     * The same listener goes to init and to every login or register call, so results collects all
     * their outcomes in order.
     */
    private final OperateCenter.ValidateListener listener = results::add;

    @Before
    public void setUp() throws Exception {
        server = ForumsServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // Written before init runs, so the SDK already sees this host when it starts.
        app.getSharedPreferences("m4399LoginSDK", Context.MODE_PRIVATE).edit()
                .putString(SdkSettings.KEY_AUTH_HOST, server.baseUrl()).commit();
        OperateConfig config = new OperateConfig.Builder().setClientID("forums").setRedirectUrl(REDIRECT)
                .setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT).setFullScreen(true).build();
        OperateCenter.getInstance().init(app, config, listener);
        // Waits up to 200 rounds of 10 ms, idling the main looper each time, for the loader to
        // become ready; the test goes on either way.
        for (int i = 0; i < 200 && !Session.getInstance().getLoginUrlLoader().isReady(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private OpeHostActivity openHost() {
        // The next Intent the SDK started must target OpeHostActivity; the activity is built from
        // that same Intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OpeHostActivity.class.getName(), intent.getComponent().getClassName());
        OpeHostActivity host = Robolectric.buildActivity(OpeHostActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return host;
    }

    private static View view(Activity activity, String id) {
        // Views are looked up by resource name at run time; the offline test expects null for a
        // view the shown layout lacks.
        return activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
    }

    private String signIn(OpeHostActivity host, String... fields) throws Exception {
        // fields are name/value pairs for the page's inputs; the result is the redirect location
        // reached, or null when sign-in is refused.
        return LoginSteps.signIn((WebView) view(host, "webview_base_page"), fields);
    }

    @Test
    public void initFetchesTheSignInConfig() {
        assertTrue(Session.getInstance().getLoginUrlLoader().isReady());
        assertTrue(Session.getInstance().getLoginUrlLoader().isAccountEntryOpen());
    }

    @Test
    public void loginTradesTheRedirectCodeForAResult() throws Exception {
        server.state().addUser("alice", "secret1");
        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        OpeHostActivity host = openHost();

        String location = signIn(host, "username", "alice", "password", "secret1");

        // Success means the location starts with REDIRECT, exactly one successful result carries
        // the code parameter as its auth code, and the host finishes.
        assertTrue(location.startsWith(REDIRECT));
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccessful());
        assertEquals(Uri.parse(location).getQueryParameter("code"), results.get(0).getAuthCode());
        assertTrue(host.isFinishing());
    }

    @Test
    public void refusedPasswordGivesNoCode() throws Exception {
        server.state().addUser("alice", "secret1");
        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        OpeHostActivity host = openHost();

        // A wrong password yields no location and no result until the navigation button is
        // pressed, which then reports one failed result.
        assertNull(signIn(host, "username", "alice", "password", "wrong"));
        assertTrue(results.isEmpty());

        view(host, "navigation_btn").performClick();
        assertEquals(1, results.size());
        assertFalse(results.get(0).isSuccessful());
    }

    @Test
    public void registeredAccountCanThenLogIn() throws Exception {
        OperateCenter.getInstance().register(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        OpeHostActivity host = openHost();
        // Registration with a matching password confirmation gives result 0; logging in with the
        // new account then gives result 1.
        assertNotNull(signIn(host, "username", "carol", "password", "secret2", "password_confirm", "secret2"));
        assertTrue(results.get(0).isSuccessful());

        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        assertNotNull(signIn(openHost(), "username", "carol", "password", "secret2"));
        assertTrue(results.get(1).isSuccessful());
    }

    @Test
    public void recordedAccountNamesGoToTheSignInPage() {
        OperateCenter.getInstance().recordAccountName("alice");
        OperateCenter.getInstance().recordAccountName("bob");
        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        WebView web = (WebView) view(openHost(), "webview_base_page");
        // Names recorded alice then bob come back newest first, each followed by a bar:
        // "bob|alice|".
        assertEquals("bob|alice|", Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("username_history"));
    }

    @Test
    public void noNetworkShowsTheNetworkError() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is reported as disconnected Wi-Fi before login, so the host shows the
        // no-network text and no web view.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        OpeHostActivity host = openHost();
        assertNull(view(host, "webview_base_page"));
        assertEquals(app.getString(app.getResources().getIdentifier("m4399loginsdk_login_no_network", "string",
                app.getPackageName())), ((TextView) view(host, "check_network_info")).getText().toString());
    }

    @Test
    public void gameBoxLoginSendsTheOauthIntent() {
        android.content.pm.ResolveInfo box = new android.content.pm.ResolveInfo();
        box.activityInfo = new ActivityInfo();
        box.activityInfo.packageName = "com.example.gamebox";
        box.activityInfo.name = "com.example.gamebox.OauthActivity";
        Intent oauth = new Intent("com.m4399.gamecenter.action.OAUTH");
        // Once an activity resolves the OAUTH action, the host starts that action for a result
        // with the client ID "forums" as an extra.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(oauth, box);
        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        Intent sent = shadowOf(openHost()).getNextStartedActivityForResult().intent;
        assertEquals(oauth.getAction(), sent.getAction());
        assertEquals("forums", sent.getStringExtra("client_id"));
    }

    @Test
    public void redirectWithoutACodeIsIgnoredAndAnEmptyCodeFails() {
        OperateCenter.getInstance().login(Robolectric.buildActivity(Activity.class).setup().get(), listener);
        OpeHostActivity host = openHost();
        WebView web = (WebView) view(host, "webview_base_page");
        // Calls the web client directly: a redirect with no code parameter yields no result and
        // keeps the host open, while an empty code yields a failed result.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?state=1");
        assertTrue(results.isEmpty());
        assertFalse(host.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, REDIRECT + "?code=");
        assertFalse(results.get(0).isSuccessful());
    }
}
