package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for ShareSDK's ShareSDK entry point: sharing services can't be had here. Setup calls
 * do nothing; getPlatform hands back one Platform per name, whose client is never installed and
 * whose shares fail (see Platform).
 */
public final class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();

    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }

    public static void closeDebug() {
    }

    public static void stopSDK(Context context) {
    }

    /**
     * Any name, known or not, gets a plain Platform, made once and cached, never an instance of
     * that platform's own subclass.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }
}
