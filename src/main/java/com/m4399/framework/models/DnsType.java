/*
 * Names the three DNS sources a lookup can use, each with a fixed integer code that toString and
 * valueOf(Integer) map back and forth.
 */
package com.m4399.framework.models;

/**
 * dns类型
 */
public enum DnsType {
    LocalDns(0),
    TXDns(1),//腾讯
    ALDns(2);

    private int value = 0;

    private DnsType(int value) {
        this.value = value;
    }

    /**
     * 获取当前dns值
     *
     * @return
     */
    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        switch (value) {
            case 0:
                return "LocalDns";
            case 1:
                return "TXDns";
            case 2:
                return "ALDns";
        }
        return "LocalDns";
    }

    /**
     * Turns a stored code back into a type. null and any code other than 1 or 2 fall back to
     * LocalDns, so valueOf(7) gives LocalDns.
     */
    public static DnsType valueOf(Integer value) {
        if (value == null) {
            return LocalDns;
        }
        switch (value) {
            case 1:
                return TXDns;
            case 2:
                return ALDns;
        }
        return LocalDns;
    }
}
