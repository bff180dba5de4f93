/*
 * Lists every stored setting as a preferences key string, a value type and a default, so the code
 * that reads and writes settings shares one definition. getKey hands out the key string, not the
 * constant name, so changing that string leaves any value stored under the old string behind. The
 * boxed default has to fit the declared type, which is why Long entries use 0L and not 0.
 */
package com.m4399.forums.settings;

import com.m4399.forums.base.AppInfo;

/**
 * App设置项：SharedPreferences的键、值类型及默认值
 */
public enum SettingKey {
    APP_CHANNEL_ID("pref.app.channel_id", SpValueType.String, ""),
    APP_LAST_VERSION_CODE("pref.app.last_version_code", SpValueType.Integer, 0),
    /**
     * A Long entry; with the default 0L, an unset time reads as 0.
     */
    DEVICE_FIRST_LAUNCH_TIME("pref.device.first_launch_time", SpValueType.Long, 0L),
    DEVICE_SIGN_FROM_SERVER("pref.device.sign_from_server", SpValueType.String, ""),
    HAD_REGISTER_DEVICE_CPU_TYPE_AND_TYPE("pref.device.had_register_cpu_type", SpValueType.Boolean, false),

    /**
     * 内测版的服务器环境，默认取manifest中API_KIND的值
     */
    HTTP_ENVIRONMENT("pref.key.http.environment", SpValueType.String, AppInfo.getDefaultEnv()),
    SETTING_ENVIRONMENT_T1_ADDRESS("pref.setting.environment_t1_address", SpValueType.String, ""),
    /**
     * The host of the agreement and about pages
     */
    SETTING_PORTAL_SERVICES_HOST("pref.setting.portal_services_host", SpValueType.String, "https://portal.example"),

    /**
     * These three database flags are Boolean entries that read as false until written.
     */
    DB_USERS_TABLE_UP_GRADE_STATUS("pref.db.users_table_upgrade_status", SpValueType.Boolean, false),
    SETTING_DB_UPDATE_CACHE_TABLE_4("pref.db.update_cache_table_4", SpValueType.Boolean, false),
    SETTING_DB_UPDATE_CACHE_USER_INFO_4("pref.db.update_user_info_table_4", SpValueType.Boolean, false),

    /**
     * Defaults to true, unlike the other guide entries below it.
     */
    IS_SHOW_GUIDE_PAGE_START("pref.guide.show_start", SpValueType.Boolean, true),
    HAD_SHOW_GUIDE_PAGE_MAIN_FEED("pref.guide.had_show_main_feed", SpValueType.Boolean, false),
    HAD_SHOW_GUIDE_PAGE_MAIN_GROUP_QUICK_SIGN("pref.guide.had_show_main_group_quick_sign", SpValueType.Boolean, false),
    HAD_SHOW_GUIDE_PAGE_PERSONAL_HOME("pref.guide.had_show_personal_home", SpValueType.Boolean, false),

    IS_JOIN_GROUP("pref.user.is_join_group", SpValueType.Boolean, false),
    IS_SHOW_CHANNEL_AD("pref.online.is_show_channel_ad", SpValueType.Boolean, false),
    IS_WIFI_LOADIAMGE("pref.setting.is_wifi_load_image", SpValueType.Boolean, false),
    LOCAL_TEMPLATE_VERSION_CODE("pref.template.local_version_code", SpValueType.Integer, 0),
    /**
     * Array entries declare null as their default rather than an empty array.
     */
    USER_LOGIN_HISTORY("pref.user.login_history", SpValueType.Array, null),
    PICTURE_BUCKET_LIST("pref.picture.bucket_list", SpValueType.Array, null),

    /**
     * 启动页及Logo的在线配置，时间单位为秒
     */
    READ_ME_ICON_PIC("pref.online.read_me_icon_pic", SpValueType.String, ""),
    READ_ME_ICON_START("pref.online.read_me_icon_start", SpValueType.Long, 0L),
    READ_ME_ICON_END("pref.online.read_me_icon_end", SpValueType.Long, 0L),
    READ_ME_ICON_TYPE("pref.online.read_me_icon_type", SpValueType.Integer, 0),
    READ_ME_ICON_SKIP("pref.online.read_me_icon_skip", SpValueType.Integer, 0),
    READ_ME_ICON_URL("pref.online.read_me_icon_url", SpValueType.String, ""),
    LOGO_ICON_PIC("pref.online.logo_icon_pic", SpValueType.String, ""),
    LOGO_ICON_START("pref.online.logo_icon_start", SpValueType.Long, 0L),
    LOGO_ICON_END("pref.online.logo_icon_end", SpValueType.Long, 0L),

    /**
     * 动态apk信息的键前缀，实际键为前缀加id
     */
    SETTING_DYNAMIC_DIALOG_INFO("pref.setting.dynamic_dialog_info", SpValueType.String, ""),
    SETTING_DECO_TIMESTAMP("pref.setting.deco_timestamp", SpValueType.Long, 0L),
    SETTING_KEYBOARD_HEIGHT("pref.setting.keyboard_height", SpValueType.Integer, 0),
    /**
     * Integer entries use a plain int literal, which is boxed to Integer.
     */
    SETTING_MIN_API_LEVEL_CODE("pref.setting.min_api_level_code", SpValueType.Integer, 0),
    SETTING_NEWEST_VERSION_CODE("pref.setting.newest_version_code", SpValueType.Integer, 0),
    SETTING_NEWEST_VERSION_NAME("pref.setting.newest_version_name", SpValueType.String, ""),
    /**
     * Set to true by NotifyManager.start() right after it creates the notification channel.
     */
    SETTING_NOTIFICATION_CHANNEL("pref.setting.notification_channel", SpValueType.Boolean, false),
    SETTING_MOBILE_NETWORK("pref.setting.mobile_network", SpValueType.Boolean, false),
    SETTING_USER_BROWSE_TYPE("pref.setting.user_browse_type", SpValueType.Integer, 0),
    /**
     * Defaults to true, as does SETTING_PUSH_VIBRATE.
     */
    SETTING_VIDEO_IN_3G_REMIND("pref.setting.video_in_3g_remind", SpValueType.Boolean, true),
    SETTING_PUSH_VIBRATE("pref.setting.push_vibrate", SpValueType.Boolean, true),
    SETTING_PRIVACY_PUSH("pref.setting.privacy_push", SpValueType.String, ""),
    SETTING_PRIVACY_STATEMENT_AGREE("pref.setting.privacy_statement_agree", SpValueType.Boolean, false),
    SETTING_PRIVACY_STATEMENT_VERSION_CODE_AGREE("pref.setting.privacy_statement_version_agree", SpValueType.Long, 0L),
    SETTING_PRIVACY_STATEMENT_VERSION_CODE_NEW("pref.setting.privacy_statement_version_new", SpValueType.Long, 0L),
    SETTING_SKIN_FILE_PATH("pref.setting.skin_file_path", SpValueType.String, ""),

    /**
     * 内测设置页的开关
     */
    SETTING_OPEN_LOG("pref.setting.open_log", SpValueType.Boolean, false),
    SETTING_UMENG_EVENT_TOAST("pref.setting.umeng_event_toast", SpValueType.Boolean, false),
    /**
     * AppInfo.isLeakCanary() is evaluated once, when this enum class loads, which fixes this
     * default for the rest of the process.
     */
    SETTING_LEAKCANARY_TOGGLE("pref.setting.leakcanary_toggle", SpValueType.Boolean, AppInfo.isLeakCanary()),
    SETTING_SDK_LOGIN("pref.setting.sdk_login", SpValueType.Boolean, false),
    SETTING_FRONT_PUSH("pref.setting.front_push", SpValueType.Boolean, false),
    SETTING_TOAST_GETUI("pref.setting.toast_getui", SpValueType.Boolean, false),
    /**
     * One of the few numeric entries whose default is not 0: here it is 20.
     */
    SETTING_PAGE_SIZE("pref.setting.page_size", SpValueType.Integer, 20),
    /**
     * Defaults to -1 rather than 0.
     */
    SETTING_PICTURE_NUM("pref.setting.picture_num", SpValueType.Integer, -1),
    SETTING_THREAD_TEMPLATE_TOGGLE("pref.setting.thread_template_toggle", SpValueType.Boolean, false),
    SETTING_TEST_SERVER_ERROR_MODE("pref.setting.test_server_error_mode", SpValueType.Boolean, false),
    SETTING_TEST_DOWNLOAD_TEMPLATE_MODE("pref.setting.test_download_template_mode", SpValueType.Boolean, false),
    SETTING_TEST_TEMPLATE_DOWNLOAD_FAILED("pref.setting.test_template_download_failed", SpValueType.Boolean, false),
    SETTING_TEST_TEMPLATE_NOT_EXIST("pref.setting.test_template_not_exist", SpValueType.Boolean, false),
    SETTING_TEST_TEMPLATE_UNZIP_FAILED("pref.setting.test_template_unzip_failed", SpValueType.Boolean, false),
    SETTING_TEST_TEMPLATE_RENAME_FAILED("pref.setting.test_template_rename_failed", SpValueType.Boolean, false);

    /**
     * Private and assigned only in the constructor, so each constant's key, type and default stay
     * exactly as declared.
     */
    private String key;
    private SpValueType type;
    /**
     * Held as Object so that one field can carry String, Integer, Long, Boolean or null defaults;
     * callers have to cast it to the type named by getType.
     */
    private Object defaultValue;

    /**
     * Runs once per constant, in declaration order, when the enum class first loads. Defaults
     * computed by method calls, such as those of HTTP_ENVIRONMENT and SETTING_LEAKCANARY_TOGGLE,
     * are evaluated at that moment.
     */
    SettingKey(String key, SpValueType type, Object defaultValue) {
        this.key = key;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    /**
     * Package-private, unlike getKey and getDefaultValue, so only code in the settings package can
     * see the value type.
     */
    SpValueType getType() {
        return type;
    }

    /**
     * Returns the same object every time, so computed defaults keep the value they had when the
     * class loaded.
     */
    public Object getDefaultValue() {
        return defaultValue;
    }
}
