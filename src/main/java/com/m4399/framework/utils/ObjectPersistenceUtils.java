/*
 * Stores and loads objects by string key in a single Paper book, after Paper is set up once in the
 * static block. Every method is synchronized on the class and logs failures instead of throwing.
 * On failure, getObject returns null, exist returns false, and putObject and remove do nothing.
 */
package com.m4399.framework.utils;

import com.m4399.framework.BaseApplication;

import common.log.Logger;

import io.paperdb.Paper;

public class ObjectPersistenceUtils {

    public static final String OBJECT_DB = "objectdb";

    static {
        // Runs once, when the class is first used, so Paper is set up before any book is opened.
        Paper.init(BaseApplication.getApplication());
    }

    @Deprecated
    public synchronized static <T> void putObject(String key, T value) {
        try {
            Paper.book(OBJECT_DB).write(key, value);
        } catch (Throwable e) {
            Logger.logWarning(e);
        }
    }

    public synchronized static <T> T getObject(String key) {
        T value = null;
        try {
            value = Paper.book(OBJECT_DB).read(key);
        } catch (Throwable e) {
            Logger.logWarning(e);
        }
        return value;
    }

    public synchronized static boolean exist(String key) {
        boolean exist;
        try {
            exist = Paper.book(OBJECT_DB).exist(key);
        } catch (Exception e) {
            Logger.logWarning(e);
            exist = false;
        }
        return exist;
    }

    public synchronized static void remove(String key) {
        try {
            Paper.book(OBJECT_DB).delete(key);
        } catch (Exception e) {
            Logger.logWarning(e);
        }
    }

}
