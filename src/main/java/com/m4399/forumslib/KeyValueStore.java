/*
 * String key-value store offering direct reads and callback-delivered reads via ValueCallback.
 */
package com.m4399.forumslib;

public interface KeyValueStore {
    boolean saveValue(String key, String value);

    void requestValue(String key, ValueCallback callback);

    String getString(String key);


    interface ValueCallback {
        void handle(String value);
    }
}
