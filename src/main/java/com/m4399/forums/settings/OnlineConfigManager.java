/*
 * Fetches online configuration through a network provider backed by a shared store. On success it
 * persists icon and logo windows to SharedPreferences, preloads their images and saves a
 * server-issued device sign. It also hands channel ad info to ChannelAdManager, downloads dynamic
 * APKs in the background and saves a minimum system version. Before each fetch it records the
 * first launch time and puts device identifiers into the store, depending on the saved sign.
 * Callers later read the saved windows back and pass them to isIconActive, which also evicts
 * expired images from DrawableCache.
 */
package com.m4399.forums.settings;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forums.loader.DrawableCache;
import com.m4399.forums.loader.SimpleLoadListener;
import com.m4399.forums.manager.dynamic.DynamicDownloadManager;
import com.m4399.forums.manager.push.ForumsPushManager;
import com.m4399.forums.models.dynamic.DynamicApkInfo;
import com.m4399.forums.models.online.OnlineConfigItemInfo;
import com.m4399.forumslib.providers.NetworkDataProvider;
import com.m4399.forumslib.http.ApiRequest;
import com.m4399.forumslib.utils.AsyncHttpClientUtil;
import com.m4399.forumslib.utils.AsyncTaskCompat;
import com.m4399.forumslib.utils.DeviceUtils;
import com.m4399.forumslib.utils.MyLog;
import com.m4399.forumslib.utils.StringUtils;

/**
 * 在线配置管理
 *
 */
public class OnlineConfigManager {
    /**
     * One request store is reused by every fetch: fetchOnlineConfig writes launch and device data
     * into it before loading, the success listener reads results back from it, and hasLocalConfig
     * and getPrivacyStatementVersion query it too.
     */
    com.m4399.forums.base.request.provider.online.OnlineConfigStore store =new com.m4399.forums.base.request.provider.online.OnlineConfigStore();

    /**
     * Holder idiom: the instance is created on the first call to getInstance, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        static final OnlineConfigManager instance = new OnlineConfigManager();
    }

    public static OnlineConfigManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Rebuilds the read-me icon config from six saved keys; until a save happens, each field takes
     * its key's default.
     */
    public OnlineConfigItemInfo getReadMeIconConfig() {
        String pic = SharedPrefsUtil.getValue(SettingKey.READ_ME_ICON_PIC);
        long start = SharedPrefsUtil.getValue(SettingKey.READ_ME_ICON_START);
        long end = SharedPrefsUtil.getValue(SettingKey.READ_ME_ICON_END);
        int type = SharedPrefsUtil.getValue(SettingKey.READ_ME_ICON_TYPE);
        int skip = SharedPrefsUtil.getValue(SettingKey.READ_ME_ICON_SKIP);
        String url = SharedPrefsUtil.getValue(SettingKey.READ_ME_ICON_URL);
        return new OnlineConfigItemInfo(pic, start, end, type, skip, url);
    }

    /**
     * Null input is ignored and the previous values stay. Each field is a separate put, each
     * followed by its own apply.
     */
    public void saveReadMeIconConfig(OnlineConfigItemInfo info) {
        if (info == null) {
            return;
        }
        SharedPrefsUtil.putValue(SettingKey.READ_ME_ICON_PIC, info.getPic());
        SharedPrefsUtil.putValue(SettingKey.READ_ME_ICON_START, info.getStart());
        SharedPrefsUtil.putValue(SettingKey.READ_ME_ICON_END, info.getEnd());
        SharedPrefsUtil.putValue(SettingKey.READ_ME_ICON_TYPE, info.getType());
        SharedPrefsUtil.putValue(SettingKey.READ_ME_ICON_SKIP, info.getSkip());
        SharedPrefsUtil.putValue(SettingKey.READ_ME_ICON_URL, info.getUrl());
    }

    /**
     * The logo config keeps only the picture and its time window, matching the three-argument
     * constructor.
     */
    public OnlineConfigItemInfo getLogoIconConfig() {
        String pic = SharedPrefsUtil.getValue(SettingKey.LOGO_ICON_PIC);
        long start = SharedPrefsUtil.getValue(SettingKey.LOGO_ICON_START);
        long end = SharedPrefsUtil.getValue(SettingKey.LOGO_ICON_END);
        return new OnlineConfigItemInfo(pic, start, end);
    }

    public void saveLogoIconConfig(OnlineConfigItemInfo info) {
        if (info == null) {
            return;
        }
        SharedPrefsUtil.putValue(SettingKey.LOGO_ICON_PIC, info.getPic());
        SharedPrefsUtil.putValue(SettingKey.LOGO_ICON_START, info.getStart());
        SharedPrefsUtil.putValue(SettingKey.LOGO_ICON_END, info.getEnd());

        // The local broadcast after saving lets in-process receivers reload the logo; it fires
        // only when a non-null config was saved.
        Intent intent = new Intent("com.m4399.forums.base.constance.BroadcastAction.online_config_update");
        LocalBroadcastManager.getInstance(ForumsApplication.getApplication()).sendBroadcast(intent);
    }

    /**
     * 是否存在本地可读配置
     */
    public boolean hasLocalConfig() {
        return !store.isNoUserSearch();
    }

    /**
     * The store's version wins when positive and the saved value is the fallback: store 0 with 3
     * saved gives 3, while store 5 gives 5 whatever is saved.
     */
    public long getPrivacyStatementVersion() {
        long version = store.getAgreementVersion();
        version = version > 0 ? version : (Long) SharedPrefsUtil.getValue(SettingKey.SETTING_PRIVACY_STATEMENT_VERSION_CODE_NEW);
        return version;
    }

    /**
     * 获取在线配置， 并缓存到SP
     */
    public void fetchOnlineConfig() {
        // First launch time is recorded once: while the saved value is 0, it is set to now in SP
        // and copied into the store for this request.
        Long firstLaunchTime = SharedPrefsUtil.getValue(SettingKey.DEVICE_FIRST_LAUNCH_TIME);
        if (firstLaunchTime == 0) {
            SharedPrefsUtil.putValue(SettingKey.DEVICE_FIRST_LAUNCH_TIME, System.currentTimeMillis());
            store.setFirstOpenTime(System.currentTimeMillis());
        }
        // With no saved sign, the system identifiers go into the request. With a sign starting
        // with the prefix below and at least one non-blank identifier, the identifiers go in and
        // the saved sign is cleared so the server issues a new one. Any other sign leaves the
        // store's identifiers as they are.
        String signFromServer = SharedPrefsUtil.getValue(SettingKey.DEVICE_SIGN_FROM_SERVER);
        if (TextUtils.isEmpty(signFromServer)) {
            // 系统api获取
            store.setDeviceId(DeviceUtils.getDeviceId());
            store.setMac(DeviceUtils.getMAC());
            store.setAndroidId(DeviceUtils.getAndroidId());
        } else if (signFromServer.startsWith("27|")) { //id是"27|"开头, 需要从system中取deviceid, mac, android_id
            String deviceId = DeviceUtils.getDeviceId(); //可能为空
            String mac = DeviceUtils.getMAC(); //可能为空
            String android_id = DeviceUtils.getAndroidId(); //可能为空
            if (StringUtils.isNotBlank(deviceId) || StringUtils.isNotBlank(mac) || StringUtils.isNotBlank(android_id)) {
                store.setDeviceId(deviceId);
                store.setMac(mac);
                store.setAndroidId(android_id);
                SharedPrefsUtil.putValue(SettingKey.DEVICE_SIGN_FROM_SERVER,"");//置空 需要重新从服务器获取
                // The shared HTTP client's agent is refreshed whenever the saved sign changes; the
                // success listener makes the same call after saving a new sign.
                AsyncHttpClientUtil.getInstance().refreshAgent();
                MyLog.verbose("当前服务器设备id:{}id是\"27|\"开头, 舍弃重新从服务器获取");
            }
        }

        // Runs after a successful load and reads every result back from store.
        SimpleLoadListener listener = new SimpleLoadListener() {
            @Override
            public void onLoadSuccess(ApiRequest data) {
                OnlineConfigManager manager = getInstance();
                manager.saveReadMeIconConfig(store.getIcon());
                manager.saveLogoIconConfig(store.getLogo());

                // Images are preloaded only for windows active right now; the check also removes
                // cached images of windows that have ended.
                if (manager.isIconActive(store.getIcon())) {
                    DrawableCache.getInstance().loadDrawable(store.getIcon().getPic(), null);
                }

                if (manager.isIconActive(store.getLogo())) {
                    DrawableCache.getInstance().loadDrawable(store.getLogo().getPic(), null);
                }

                // A non-empty sign from the server replaces the saved one, then the agent is
                // refreshed and push device registration runs again.
                if (!TextUtils.isEmpty(store.getDeviceLoginSn())) {
                    SharedPrefsUtil.putValue(SettingKey.DEVICE_SIGN_FROM_SERVER, store.getDeviceLoginSn());
                    AsyncHttpClientUtil.getInstance().refreshAgent();
                    ForumsPushManager.getInstance().registerDevice();
                }
                // 渠道广告的配置
                if (!ChannelAdManager.isChannelAdHidden()) {
                    ChannelAdManager.getInstance().setAdInfo(store.getChannelAd());
                }

                // 预加载动态apk
                final DynamicDownloadManager downloadManager = DynamicDownloadManager.getInstance();
                // Downloads run on a parallel AsyncTask so the listener returns without waiting;
                // store.getEggs() is iterated on that background thread.
                AsyncTaskCompat.executeParallel(new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        ForumsApplication app = ForumsApplication.getApplication();
                        for (DynamicApkInfo model : store.getEggs()) {
                            downloadManager.downloadAPK(app, model);
                        }
                        return null;
                    }
                });

                // Only a positive minimum is saved, so 0 keeps the previous setting.
                if (store.getMinSysVer() > 0) {
                    SharedPrefsUtil.putValue(SettingKey.SETTING_MIN_API_LEVEL_CODE, store.getMinSysVer());
                }
            }
        };

        // The listener is attached before loadData starts the request.
        NetworkDataProvider provider = new NetworkDataProvider(null, store);
        provider.setOnProviderListener(listener);
        provider.loadData();
    }

    private OnlineConfigManager() {
    }

    /**
     * Times are compared in seconds (millis / 1000), so start and end must be stored in seconds.
     * Bounds are exclusive: with start 100 and end 200, the window is active at 150 but not at 100
     * or 200, and never with an empty picture. An end already before now also deletes the cached
     * picture.
     */
    public boolean isIconActive(OnlineConfigItemInfo info) {
        if (info == null) {
            return false;
        }
        long currentTime = System.currentTimeMillis() / 1000;
        MyLog.debug("info {},currentTime:{}", info, currentTime);
        if (info.getEnd() < currentTime) {
            DrawableCache.getInstance().deleteDrawable(info.getPic());
        }
        return info.getStart() < currentTime && info.getEnd() > currentTime
                && !TextUtils.isEmpty(info.getPic());
    }

}
