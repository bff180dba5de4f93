/*
 * Tags stored values with one-byte type codes and converts between each constant, its code and its
 * name.
 */
package com.m4399.framework.storage;

/**
 * 标示了存储在文件中的数据类型
 */
public enum ValueType {
    Boolean(0x01), Int16(0x02), Int32(0x03), Int64(0x04), Float(0x05),
    /**
     * 字符串类型
     */
    String(0x06);

    private int value = 0;

    ValueType(int v) {
        value = v;
    }

    /**
     * Any code outside 0x01..0x06 falls back to String instead of failing.
     */
    public static ValueType valueOf(byte b) {
        switch (b) {
            case 0x01:
                return Boolean;
            case 0x02:
                return Int16;
            case 0x03:
                return Int32;
            case 0x04:
                return Int64;
            case 0x05:
                return Float;
            case 0x06:
                return String;
            default:
                return String;
        }
    }

    /**
     * Unlike valueOf(byte), an unknown name returns null, and a null name throws
     * NullPointerException from the string switch.
     */
    public static ValueType valueOfString(String value) {
        switch (value) {
            case "Boolean":
                return Boolean;
            case "Int16":
                return Int16;
            case "Int32":
                return Int32;
            case "Int64":
                return Int64;
            case "Float":
                return Float;
            case "String":
                return String;
            default:
                return null;
        }
    }

    /**
     * Each code fits in one byte, so the cast loses nothing.
     */
    public byte getValue() {
        return (byte) value;
    }

    @Override
    public String toString() {
        // The names returned here are exactly the ones valueOfString accepts, so a name converts
        // back to the same constant.
        switch (value) {
            case 0x01:
                return "Boolean";
            case 0x02:
                return "Int16";
            case 0x03:
                return "Int32";
            case 0x04:
                return "Int64";
            case 0x05:
                return "Float";
            case 0x06:
                return "String";
            default:
                return "String";
        }
    }
}
