/*
 * Three constants, each with a key string, a ConfigValueType and a boxed default matching that
 * type: the Integer entries default to 0 and the Long one to 0L.
 */
package com.m4399.upgrade.config;

import com.m4399.framework.config.ConfigValueType;
import com.m4399.framework.config.ISysConfigKey;

/**
 * The upgrade library's settings, read through Config: each constant pairs a preference key with
 * its value type and default.
 */
public enum UpgradeConfig implements ISysConfigKey {
    /**
     * 忽略的版本号("不再提醒"时记下的版本)
     */
    NO_REMIND_UPGRADE_VERSION("pref.upgrade.no.remind.version", ConfigValueType.Integer, 0),
    /**
     * 最近一次"稍后提醒"的时间(毫秒), 当天内不再提醒
     */
    NO_REMIND_TODAY_UPGRADE("pref.upgrade.no.remind.today", ConfigValueType.Long, 0L),
    /**
     * 新安装的插件版本号
     */
    NEW_PLUGIN_VERSION_CODE("pref.upgrade.new.plugin.version.code", ConfigValueType.Integer, 0),
    /**
     * The lone semicolon ends the constant list; new constants go above it.
     */
    ;

    /**
     * Set only in the constructor and never changed afterwards.
     */
    private String key;
    private ConfigValueType valueType;
    private Object defaultValue;

    UpgradeConfig(String key, ConfigValueType valueType, Object defaultValue) {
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

    @Override
    public Object getDefaultValue() {
        // Returned as Object, boxed exactly as written in the constant: an Integer for the Integer
        // entries and a Long for the Long one.
        return defaultValue;
    }
}
