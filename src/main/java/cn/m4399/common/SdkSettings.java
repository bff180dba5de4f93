/*
 * Reads the sign-in host override from the SDK's private preferences file, and falls back to the
 * host the caller passes.
 */
package cn.m4399.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.core.Session;

/**
 * The SDK's settings, kept in the same preferences file as the user name history.
 */
public class SdkSettings {

    /**
     * Base URL (scheme, host and port) that replaces every sign-in host the SDK names; when it is
     * not set, each request goes to the host its code names.
     */
    public static final String KEY_AUTH_HOST = "auth_host";

    public SdkSettings() {
    }

    public String getAuthHost(String defaultHost) {
        // Session must already hold a context. The file is opened again on every call, so the next
        // request sees a newly stored host.
        Context context = Session.getInstance().getContext();
        SharedPreferences spf = context.getSharedPreferences("m4399LoginSDK", Context.MODE_PRIVATE);
        String host = spf.getString(KEY_AUTH_HOST, "");
        return host.isEmpty() ? defaultHost : host;
    }
}
