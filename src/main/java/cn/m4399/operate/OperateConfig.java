/*
 * Holds the settings a game passes to the SDK, built only through the nested Builder because the
 * constructor is private. The client, redirect, game, orientation, full-screen and extra values
 * are fixed once built. The access token and uid are the only fields with setters, and they start
 * as null. The extra map is kept as the same reference the caller passed in.
 */
package cn.m4399.operate;

import android.content.pm.ActivityInfo;

import java.util.Map;

public class OperateConfig {

    private int orientation; // 根据横竖屏对应设置
    private String clientID;
    private String redirectUrl;
    private String gameID;
    private boolean fullScreen = true;
    /**
     * Read by LoginUrlLoader, where an entry_control value of web turns the account entry off.
     */
    private Map<String, String> extra;

    /**
     * Null until setAccessToken is called; not set through the Builder.
     */
    private String accessToken;
    private String uid;

    private OperateConfig(int orientation, String clientID, String redirectUrl, String gameId,
                          boolean fullScreen, Map<String, String> extra) {

        this.orientation = orientation;
        this.clientID = clientID;
        this.redirectUrl = redirectUrl;
        this.gameID = gameId;
        this.fullScreen = fullScreen;
        this.extra = extra;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getClientID() {
        return this.clientID;
    }

    public Map<String, String> getExtra() {
        return this.extra;
    }

    public String getGameID() {
        return this.gameID;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getUid() {
        return uid;
    }

    /**
     * 是否使用全屏效果
     */
    public boolean isFullScreen() {
        return this.fullScreen;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public static class Builder {
        /**
         * 0 equals ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, so landscape is the default when no
         * supported value is given.
         */
        private int orientation = 0;
        private String clientID;
        private String redirectUrl;
        private String gameID;
        private boolean fullScreen = true;
        private OperateConfig config;
        private Map<String, String> extra;

        public OperateConfig build() {
            // A missing game ID falls back to the client ID, e.g. setClientID("abc") alone builds
            // a config whose getGameID() returns "abc".
            if (this.gameID == null) {
                this.gameID = this.clientID;
            }

            // Each call builds a new config from the current fields; the field keeps only the
            // latest one.
            this.config = new OperateConfig(orientation, clientID, redirectUrl, gameID, fullScreen, extra);
            return this.config;
        }

        public Builder setClientID(String cid) {
            this.clientID = cid;
            return this;
        }

        public Builder setExtra(Map<String, String> params) {
            this.extra = params;
            return this;
        }

        public Builder setFullScreen(boolean fullScreen) {
            this.fullScreen = fullScreen;
            return this;
        }

        public Builder setGameID(String gid) {
            this.gameID = gid;
            return this;
        }

        /**
         * Values other than these four landscape and portrait constants are ignored and the
         * previous orientation is kept, e.g. SCREEN_ORIENTATION_UNSPECIFIED (-1) leaves the
         * default 0.
         */
        public Builder setOrientation(int orientation) {
            //only support landscape and portrait
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
                    orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT) {
                this.orientation = orientation;

                return this;
            }
            return this;
        }

        public Builder setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;

            return this;
        }
    }
}
