/*
 * Value kinds that decide how SharedPrefsWriter reads a setting.
 */
package com.m4399.forums.settings;

enum SpValueType {
    Boolean, Integer, String, Long, Float, // 原始类型
    Array, // 各种集合对象类型
    APITYPE
}
