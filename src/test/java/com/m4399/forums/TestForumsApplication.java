/*
 * Points every host setting the app reads at one local ForumsServer, before ForumsApplication's
 * start-up code reads them. server() starts that server on first use and hands the same instance
 * to every later caller; steps reach the server's state through it.
 */
package com.m4399.forums;

import android.content.Context;
import android.preference.PreferenceManager;

import com.m4399.forums.base.ForumsApplication;

import java.io.IOException;

import server.ForumsServer;

/**
 * The manifest's ForumsApplication, with its host settings pointed at the stand-in server before
 * it starts, as a tester would set them on a device (the internal build's T1 address, the
 * framework's hosts, the login SDK's sign-in host, the download engine's HTTP-DNS, probe and
 * DNS-info hosts).
 */
public class TestForumsApplication extends ForumsApplication {

    private static ForumsServer server;

    /**
     * synchronized, so concurrent first calls still start only one server.
     */
    public static synchronized ForumsServer server() {
        if (server == null) {
            try {
                server = ForumsServer.start(0);
            } catch (IOException e) {
                // A failed start becomes an unchecked exception; the field stays null, so the next
                // call tries to start the server again.
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before the application's onCreate, so the values written here are
        // in place before start-up reads them.
        super.attachBaseContext(base);
        String url = server().baseUrl();
        PreferenceManager.getDefaultSharedPreferences(base).edit()
                .putString("pref.setting.environment_t1_address", url)
                .putString("pref.setting.portal_services_host", url).commit();
        android.content.SharedPreferences.Editor framework = base.getSharedPreferences("framework_config", MODE_PRIVATE).edit();
        for (String key : new String[] {"pref.key.server.host.cdn", "pref.key.server.host.cdn.standby",
                "pref.key.server.host.dynamic", "pref.key.server.host.dynamic.standby"}) {
            framework.putString(key, url);
        }
        // The static wap host, unlike the other hosts, gets a trailing slash.
        framework.putString("pref.key.server.host.static.wap", url + "/");
        // the download engine's hosts (DownloadConfig2)
        framework.putString("pref.download.httpdns.tx.host", url).putString("pref.download.httpdns.al.host", url)
                .putString("pref.download.network.probe.host", url.substring("http://".length()))
                .putString("pref.download.dns.info.url", url + "/?key=wstong&form=json").commit();
        base.getSharedPreferences("m4399LoginSDK", MODE_PRIVATE).edit().putString("auth_host", url).commit();
    }
}
