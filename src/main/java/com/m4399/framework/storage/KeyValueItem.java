/*
 * A value holder for one index entry. All three fields are set once by the package-private
 * constructor and are only read back through the getters.
 */
package com.m4399.framework.storage;

/**
 * 键索引中的一项：键名、值类型及值在数据中的位置
 */
class KeyValueItem {

    private String key;
    private ValueType type;
    private int postion;

    KeyValueItem(String key, ValueType type, int postion) {
        this.key = key;
        this.type = type;
        this.postion = postion;
    }

    public String getKey() {
        return key;
    }

    public ValueType getType() {
        return type;
    }

    public int getPostion() {
        return postion;
    }
}
