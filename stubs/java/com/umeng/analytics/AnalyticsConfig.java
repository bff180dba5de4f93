package com.umeng.analytics;

/**
 * Stand-in for Umeng analytics' AnalyticsConfig: analytics can't be had here; the channel is
 * accepted and ignored.
 */
public class AnalyticsConfig {

    private AnalyticsConfig() {
    }

    public static void setChannel(String channel) {
    }
}
