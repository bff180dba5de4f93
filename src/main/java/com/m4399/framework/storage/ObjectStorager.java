/*
 * Routes save, load, existence and removal calls to one StorageBulider per storage name. Each is
 * built lazily and cached in a static map, so repeat calls reuse the same files and in-memory
 * index. The one-key overloads use the default storage name. The directory is the app files
 * directory unless changeStoragePosition ran first, and a storage already cached keeps the path it
 * was built with. Every public method is synchronized on the class, which also guards the map.
 */
package com.m4399.framework.storage;

import android.support.v4.util.ArrayMap;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.manager.storage.StorageManager;

import java.io.File;

/**
 * 数据缓存器。
 */
public class ObjectStorager {
    /**
     * Keyed by storage name; entries are never removed, so each storage lives as long as the
     * process.
     */
    private static ArrayMap<String, StorageBulider> storages = new ArrayMap<>();
    private static boolean useCustomPath;

    /**
     * Only reached from the class's synchronized methods, so the check-then-put on the map is not
     * raced.
     */
    private static StorageBulider getStorage(String storageName) {
        StorageBulider storage = storages.get(storageName);
        if (storage == null) {
            String appPath;
            if (useCustomPath) {
                appPath = StorageManager.getAppPath();
            } else {
                appPath = BaseApplication.getApplication().getFilesDir().getPath();
            }
            File appFile = new File(appPath);
            // mkdir creates only the last directory level, and its result is not checked.
            if (!appFile.exists()) {
                appFile.mkdir();
            }
            storage = new StorageBulider(appPath, storageName);
            storages.put(storageName, storage);
        }
        return storage;
    }

    /**
     * 修改存贮路径[此操作不可逆]
     */
    public static void changeStoragePosition() {
        // Affects only storages created after this call; cached ones keep their old directory.
        useCustomPath = true;
    }

    /**
     * @param storage 需要保存的数据
     * @param <T>     保存IStorage所支持结构的数据类
     */
    public synchronized static <T extends IStorage> void putObject(String keyName, T storage) {
        putObject(StorageBulider.STORAGE_NAME_DEFAULT, keyName, storage);
    }

    public synchronized static <T extends IStorage> void putObject(String storageName, String keyName, T storage) {
        StorageBulider store = getStorage(storageName);
        if (store != null) {
            store.putObject(keyName, storage);
        }
    }

    /**
     * @param storage 需要读取的数据
     * @param <T>     保存IStorage所支持结构的数据类
     */
    public synchronized static <T extends IStorage> void loadObject(String keyName, T storage) {
        loadObject(StorageBulider.STORAGE_NAME_DEFAULT, keyName, storage);
    }

    public synchronized static <T extends IStorage> void loadObject(String storageName, String keyName, T storage) {
        StorageBulider store = getStorage(storageName);
        if (store != null) {
            store.loadObject(keyName, storage);
        }
    }

    public synchronized static boolean exist(String keyName) {
        return exist(StorageBulider.STORAGE_NAME_DEFAULT, keyName);
    }

    public synchronized static boolean exist(String storageName, String keyName) {
        return getStorage(storageName).exist(keyName);
    }

    public synchronized static void remove(String key) {
        remove(StorageBulider.STORAGE_NAME_DEFAULT, key);
    }

    public synchronized static void remove(String storageName, String key) {
        getStorage(storageName).remove(key);
    }
}
