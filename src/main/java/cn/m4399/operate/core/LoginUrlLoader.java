/*
 * Fetches the remote login config over HTTPS and keeps the login URL, the entry status and which
 * host answered. fetchConfigWithFallback tries one host, and on failure fetchConfig tries a
 * second. Whichever succeeds sets backupHost, parses the response and reports true; failure of the
 * second request reports false. getHost later picks the authorize host from backupHost, so a login
 * URL built from a response depends on which request answered.
 */
package cn.m4399.operate.core;

import cn.m4399.common.util.JsonRequest;
import cn.m4399.operate.OperateCenter;

import java.util.Map;

import org.json.JSONObject;

/*
* A https request for authorization url needed by loading Home page.
* */
public class LoginUrlLoader {

    /**
     * Stays null until a response carries a non-empty status; isAccountEntryOpen needs it to equal
     * "up".
     */
    private String status;
    private String loginUrl;
    private JsonRequest request;
    /**
     * Set from outside by OperateCenter's config callback, not by this class's own requests.
     */
    private boolean ready = false;
    /**
     * Becomes true when the mirror request succeeds; a success of the second request resets it to
     * false.
     */
    private boolean backupHost = false;

    private void fetchConfig(ConfigCallback callback) {
        request = new JsonRequest(
                Session.getInstance().getSettings().getAuthHost("https://auth.example") + "/resource/game_center2.htm",
                new JsonRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Set before parseConfig, because a missing login URL is built from
                        // getHost, which reads this flag.
                        backupHost = false;
                        parseConfig(data);
                        callback.onFinished(true);
                    }

                    @Override
                    public void onFailure() {
                        callback.onFinished(false);
                    }
                });
    }

    public boolean isAccountEntryOpen() {
        // Needs OperateCenter to hold a config, so this must run after init.
        Map<String, String> extra = OperateCenter.getInstance().getConfig().getExtra();
        // The game's extra map can force the entry closed, e.g. entry_control=WEB closes it even
        // when the status is up, because the match ignores case.
        boolean closeByConfig = extra != null &&
                "web".equalsIgnoreCase(extra.get("entry_control"));
        return "up".equals(status) && !closeByConfig;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public JsonRequest getRequest() {
        return request;
    }

    public boolean isReady() {
        return ready;
    }

    public String buildAuthorizeUrl() {
        // The four %s placeholders are returned unfilled, in the order client_id, redirect_uri,
        // response_type, auth_action.
        return getHost() + "/oauth2/authorize.do" +
                "?client_id=%s" +
                "&redirect_uri=%s" +
                "&response_type=%s" +
                "&auth_action=%s" +
                "&show_topbar=false";
    }

    public String getHost() {
        if (backupHost) {
            return Session.getInstance().getSettings().getAuthHost("https://auth.example");
        } else {
            return Session.getInstance().getSettings().getAuthHost("https://auth-ext.example:8443");
        }
    }

    private void parseConfig(JSONObject data) {
        // Missing keys read as empty strings, which the checks below treat as absent.
        String status = data.optString("status", "");
        String loginUrl = data.optString("login_and_register_url", "");

        // An empty status keeps the previous value rather than clearing it.
        if (!status.isEmpty()) {
            this.status = status;
        }

        if (!loginUrl.isEmpty()) {
            this.loginUrl = loginUrl;
        } else {
            // Without a URL in the response, the authorize template for the host chosen by
            // backupHost is used.
            this.loginUrl = buildAuthorizeUrl();
        }
    }

    // Requests the config from the mirror host first and falls back to the other host when that fails.
    public void fetchConfigWithFallback(ConfigCallback callback) {
        // JsonRequest sends the request as soon as it is built.
        request = new JsonRequest(
                Session.getInstance().getSettings().getAuthHost("https://auth-mirror.example") + "/resource/game_center2.htm",
                new JsonRequest.Callback() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        // Records that the mirror answered, before parseConfig reads the host.
                        backupHost = true;
                        parseConfig(data);
                        callback.onFinished(true);
                    }

                    @Override
                    public void onFailure() {
                        // Moves on to the second host, and the same callback receives that
                        // request's outcome.
                        fetchConfig(callback);
                    }
                });
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public interface ConfigCallback {
        void onFinished(boolean success);
    }
}
