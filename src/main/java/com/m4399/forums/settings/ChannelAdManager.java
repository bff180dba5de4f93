/*
 * Holds channel ad info taken from online config and preloads its image into DrawableCache so it
 * can be shown immediately; a saved flag decides whether channel ads are hidden.
 */
package com.m4399.forums.settings;

import com.m4399.forums.loader.DrawableCache;
import com.m4399.forums.models.online.ChannelAdInfo;

/**
 * 渠道广告管理工具类
 *
 */
public class ChannelAdManager {

    private static ChannelAdManager instance;

    public static boolean isChannelAdHidden() {
        return !(Boolean) SharedPrefsUtil.getValue(SettingKey.IS_SHOW_CHANNEL_AD);
    }

    public static ChannelAdManager getInstance() {
        if (instance == null) {
            instance = new ChannelAdManager();
        }

        return instance;
    }

    private ChannelAdInfo adInfo;

    /**
     * Null input keeps the current info, and loading starts only when the picture is not already
     * cached.
     */
    public void setAdInfo(ChannelAdInfo adInfo) {
        if (adInfo == null) {
            return;
        }

        this.adInfo = adInfo;

        // 预加载图片，用于立即显示
        DrawableCache imgCache = DrawableCache.getInstance();
        if (!imgCache.isCached(adInfo.getImage())) {
            imgCache.loadDrawable(adInfo.getImage(), null);
        }
    }

    public ChannelAdInfo getAdInfo() {
        return adInfo;
    }
}
