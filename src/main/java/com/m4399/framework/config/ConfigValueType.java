/*
 * Value types a config key can have, from plain scalars to arrays.
 */
package com.m4399.framework.config;

/**
 * 配置值的类型，决定Config用哪种方式存取SharedPreferences
 */
public enum ConfigValueType {
    String,
    Integer,
    Long,
    Boolean,
    Float,
    Array
}
