package com.tendcloud.tenddata;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for TalkingData's TCAgent: analytics can't be had here; calls are accepted and do
 * nothing.
 */
public class TCAgent {

    /** Whether the agent would log; kept only so the app can switch it off. */
    public static boolean LOG_ON = true;

    private TCAgent() {
    }

    public static void init(Context context, String appId, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label,
            Map<String, ?> attributes) {
    }
}
