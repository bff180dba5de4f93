/*
 * Describes one config entry by its storage key, value type and default value.
 */
package com.m4399.framework.config;

/**
 * 配置项：保存的key、值类型与默认值
 */
public interface ISysConfigKey {

    ConfigValueType getValueType();

    String getKey();

    Object getDefaultValue();
}
