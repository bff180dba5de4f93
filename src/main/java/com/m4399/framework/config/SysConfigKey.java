/*
 * Enumerates system configuration entries, each pairing a key string, a value type and a default
 * value that callers read through the ISysConfigKey getters. Defaults are evaluated once, when the
 * enum class initializes: several call BaseApplication's startup config or DeviceUtils, so the
 * enum must not be touched before the application object and its startup config can answer. Those
 * defaults then stay fixed for the life of the process, even if the underlying device values
 * change later.
 */
package com.m4399.framework.config;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.DeviceUtils;

/**
 * Each default's boxed type must fit its ConfigValueType, because defaultValue is held as a plain
 * Object and nothing here checks the pairing.
 */
public enum SysConfigKey implements ISysConfigKey {
    /**
     * 存储优先级
     */
    STORAGE_PRIORITY("pref.key.storage.priority",
            ConfigValueType.Integer, 0),

    /**
     * Taken from the startup config at class initialization, not at each read; the DeviceUtils
     * defaults below are captured the same way.
     */
    HTTP_ENVIRONMENT("pref.key.http.environment",
            ConfigValueType.String, BaseApplication.getApplication().getStartupConfig().getDefaultEnv()),
    /**
     * leakcanary开关
     */
    SETTING_LEAKCANARY_TOGGLE("prfe.serting.setting_leakcanary_toggle",
            ConfigValueType.Boolean, BaseApplication.getApplication().getStartupConfig().isLeakCanary()),
    /**
     * https开关
     */
    SETTING_HTTPS_TOGGLE("prfe.serting.setting_https_toggle",
            ConfigValueType.Boolean, false),
    /**
     * 设备名称
     */
    DEVICE_NAME("pref.device.name",
            ConfigValueType.String, DeviceUtils.getDeviceName()),

    /**
     * 设备唯一ID
     */
    UNIQUEID("pref.uniqueid",
            ConfigValueType.String, DeviceUtils.getUniqueID()),

    /**
     * 设备Mac地址
     */
    MAC_ADDRESS("pref.mac",
            ConfigValueType.String, DeviceUtils.getWifiMacAddress()),

    /**
     * 设备ANDROID_ID
     */
    ANDROID_ID("pref.android_id",
            ConfigValueType.String, DeviceUtils.getAndroidId()),
    /**
     * 设备UDID
     */
    APP_UDID("pref.app.udid", ConfigValueType.String, ""),
    /**
     * 设置请求是否为预览模式
     */
    IS_PREVIEW_MODE("pref.key.http.preview_model",
            ConfigValueType.Boolean, false),

    /**
     * HTTP ERROR HEADER
     */
    HTTP_ERROR_HEADER("pref.key.http.error.header",
            ConfigValueType.String, ""),

    /**
     * HTTP阈值配置
     */
    HTTP_THRESHOLD_CONFIG("pref.key.http.threshold.config",
            ConfigValueType.String, ""),

    /**
     * Typed as String rather than Boolean, so readers get a String and must tell the empty default
     * apart from any stored value.
     */
    DEVICE_IS_EMULATOR("pref.device.is.emulator", ConfigValueType.String,
            ""),

    /**
     * 是否进行错误日志上报开关
     */
    IS_REPORT_ERROR_LOG("prfe.my.report.error.log",
            ConfigValueType.Boolean, true),
    /**
     * Both GPU entries hold Integer values with a default of 0.
     */
    GPU_VERSION("pref.gpu.version", ConfigValueType.Integer, 0),
    GPU_TYPE("pref.gpu.type", ConfigValueType.Integer, 0),
    /**
     * The traffic entries use 0L because a plain 0 would box to Integer and no longer match
     * ConfigValueType.Long.
     */
    TRAFFIC_OPEN_APP("pref.traffic.open.app", ConfigValueType.Long, 0L),
    TRAFFIC_LOAD_RECOMMEND("pref.traffic.load.recommend", ConfigValueType.Long, 0L),
    TRAFFIC_BTN_START("pref.traffic.btn.start", ConfigValueType.Long, 0L),
    TRAFFIC_BTN_STOP("pref.traffic.btn.stop", ConfigValueType.Long, 0L),
    /**
     * 用户登录令牌
     */
    AUTH_LOGIN_TOKEN("pref.auth.login.token", ConfigValueType.String, ""),

    /**
     * 用户登录code
     */
    AUTH_LOGIN_CODE("pref.auth.login.code", ConfigValueType.String, ""),

    /**
     * 用户ID
     */
    AUTH_USER_ID("pref.auth.user.id", ConfigValueType.String, ""),

    /**
     * 用户pauth
     */
    AUTH_PAUTH("pref.auth.user.pauth", ConfigValueType.String, ""),

    /**
     * 个推开关
     */
    IS_OPEN_PUSH_GETUI("pref.push.open.getui", ConfigValueType.Boolean, true),

    /**
     * 小米推送开关
     */
    IS_OPEN_PUSH_XIAOMI("pref.push.open.xiaomi", ConfigValueType.Boolean, true),

    /**
     * 自有推送开关
     */
    IS_OPEN_PUSH_4399("pref.push.open.m4399", ConfigValueType.Boolean, true),

    /**
     * 个推pushid
     */
    GETUI_PUSH_ID("pref.getui.pushid", ConfigValueType.String, ""),

    /**
     * 小米pushid
     */
    XIAOMI_PUSH_ID("pref.xiaomi.pushid", ConfigValueType.String, ""),

    /**
     * 个推pushid绑定的uid
     */
    GETUI_BIND_PUSH_UID("pref.getui.bind_pushid_uid", ConfigValueType.String, ""),
    IS_WIFI_LOAD_IMAGE("pref.wifi.load.image", ConfigValueType.Boolean, false),

    /**
     * 用户所在地区编码，获取udid时由服务器返回
     */
    USER_LAUNCHER_AREA("pref.user.launcher.area", ConfigValueType.String, ""),

    /**
     * 审核规则，获取udid时由服务器返回
     */
    AUDIT_RULES("pref.audit.rules", ConfigValueType.String, ""),

    /**
     * 服务器下发的自定义请求头(JSON)
     */
    CUSTOM_HEADER_DATA("pref.key.http.custom.header.data", ConfigValueType.String, ""),

    /**
     * 用户自定义的请求头(JSON)
     */
    USER_CUSTOM_REQUEST_HEADERS("pref.key.http.user.custom.headers", ConfigValueType.String, ""),

    /**
     * 接口重试次数：主域名 / 备用域名
     */
    HTTP_RETRY_COUNT_HOST("pref.key.http.retry.count.host", ConfigValueType.Integer, 3),
    /**
     * Together with the host entry above, this gives 3 retries on the main host and 1 on the
     * backup by default.
     */
    HTTP_RETRY_COUNT_BACKUP("pref.key.http.retry.count.backup", ConfigValueType.Integer, 1),

    /**
     * 接口HTTPDNS开关，1、2、3为开启
     */
    OPEN_API_HTTPDNS("pref.key.open.api.httpdns", ConfigValueType.Integer, 0),

    /**
     * HTTPDNS连接超时(毫秒)与解析结果缓存时间(秒)
     */
    HTTPDNS_TIMEOUT("pref.key.httpdns.timeout", ConfigValueType.Integer, 3000),
    /**
     * Integer like the timeout; 600 seconds is ten minutes.
     */
    HTTPDNS_TTL("pref.key.httpdns.ttl", ConfigValueType.Integer, 600),

    /**
     * HTTPDNS请求地址：腾讯 / 阿里
     */
    HTTPDNS_TX_LINK("pref.key.httpdns.tx.link", ConfigValueType.String,
            "http://119.29.29.29/d?dn=%s&id=YOUR_DNSPOD_ID&ttl=1"),
    /**
     * Format string whose placeholders %s, %d, %s expect a string, an integer and a string in that
     * order; String.format with a non-integer second argument throws
     * IllegalFormatConversionException. The Tencent link above takes a single %s.
     */
    HTTPDNS_AL_LINK("pref.key.httpdns.al.link", ConfigValueType.String,
            "http://203.107.1.33/YOUR_ACCOUNT_ID/sign_d?host=%s&t=%d&s=%s"),

    /**
     * 请求耗时超限的上报地址
     */
    HTTP_THRESHOLD_WARN_URL("pref.key.http.threshold.warn.url", ConfigValueType.String,
            "http://report.example/response_time/s"),

    /**
     * 服务器地址：CDN接口、CDN备用、动态接口、动态备用、静态wap
     */
    SERVER_HOST_CDN("pref.key.server.host.cdn", ConfigValueType.String, "http://cdn.cdnsite.example"),
    SERVER_HOST_CDN_STANDBY("pref.key.server.host.cdn.standby", ConfigValueType.String,
            "http://cdn.sj.mobilesite.example"),
    /**
     * The dynamic host defaults to https while its standby defaults to http.
     */
    SERVER_HOST_DYNAMIC("pref.key.server.host.dynamic", ConfigValueType.String, "https://mapi.apinet.example"),
    SERVER_HOST_DYNAMIC_STANDBY("pref.key.server.host.dynamic.standby", ConfigValueType.String,
            "http://m.api.mobilesite.example"),
    /**
     * The only host default here that ends in a slash, which matters when callers append paths.
     */
    SERVER_HOST_STATIC_WAP("pref.key.server.host.static.wap", ConfigValueType.String,
            "http://a.mobilesite.example/"),

    /**
     * 界面显示语言，空为跟随系统
     */
    DISPLAY_LANGUAGE("pref.key.display.language", ConfigValueType.String, ""),

    /**
     * 关闭SIM卡检测
     */
    IS_CLOSE_SIM_KA_TEST("pref.key.close.sim.test", ConfigValueType.Boolean, false),

    /**
     * 是否允许自动安装
     */
    IS_CAN_AUTO_INSTALL("pref.key.can.auto.install", ConfigValueType.Boolean, false),
    /**
     * The lone semicolon ends the constant list; new constants go above it, each followed by a
     * comma.
     */
    ;

    private String key;
    private ConfigValueType valueType;
    /**
     * Object so a single field can hold Integer, Long, Boolean or String defaults; getDefaultValue
     * returns it uncast.
     */
    private Object defaultValue;

    /**
     * Runs once per constant during class initialization, which is when the startup-config and
     * DeviceUtils calls above execute.
     */
    SysConfigKey(String key, ConfigValueType valueType, Object defaultValue) {
        this.key = key;
        this.valueType = valueType;
        this.defaultValue = defaultValue;
    }

    @Override
    public ConfigValueType getValueType() {
        return valueType;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the value captured at initialization, not a fresh lookup.
     */
    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }
}
