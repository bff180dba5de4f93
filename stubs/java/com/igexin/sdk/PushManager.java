package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for the Getui push SDK entry point (com.igexin.sdk.PushManager). The real SDK runs a
 * push service that delivers payloads (action 10001) and the client id (action 10002) to the
 * app's GetuiPushReceiver; that service can't be had here, so initialising only records the
 * context and nothing is delivered.
 */
public class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private Context context;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }
}
