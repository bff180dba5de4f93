/*
 * Reads one entry of the app's manifest meta-data as the type chosen by MetaDataType. The
 * ApplicationInfo is fetched once and then kept in a static field.
 */
package com.m4399.framework.utils;

import android.content.pm.ApplicationInfo;

public class MetaDataUtils {
    /**
     * Filled on the first call and reused after that. If the fetch fails, it stays null and the
     * fetch is tried again on the next call.
     */
    private static ApplicationInfo applicationInfo;

    public static Object getMetaDataByKeyName(String keyName, MetaDataType type) {
        Object value = null;
        try {
            if (applicationInfo == null) {
                applicationInfo = AppUtils.getApplicationMetaInfo();
            }
            // A missing key gives the Bundle default (false, 0, null, 0L, 0f), not null. Any
            // exception, such as a null metaData bundle, is printed and null is returned.
            switch (type) {
                case BOOLEAN:
                    value = applicationInfo.metaData.getBoolean(keyName);
                    break;
                case INTEGER:
                    value = applicationInfo.metaData.getInt(keyName);
                    break;
                case STRING:
                    value = applicationInfo.metaData.getString(keyName);
                    break;
                case LONG:
                    value = applicationInfo.metaData.getLong(keyName);
                    break;
                case FLOAT:
                    value = applicationInfo.metaData.getFloat(keyName);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public enum MetaDataType {
        BOOLEAN, INTEGER, STRING, LONG, FLOAT
    }
}
