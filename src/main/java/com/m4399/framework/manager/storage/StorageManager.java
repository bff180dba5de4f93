/*
 * Finds writable storage volumes once, when the class loads, and chooses where app files go.
 * initVolumes sets the internal cache directory as the fallback volume (type 0) and fills the
 * volume list with type 1 for the primary external storage and type 2 for other mounts, using a
 * different discovery path for each API level. getCurrentStorageVolum caches a choice driven by
 * the STORAGE_PRIORITY config, and getStorageFreeSpace can replace that cached choice with a
 * volume that has enough room. getAppPath joins a volume with the application root path and
 * creates the directory through createLivestrongPath.
 */
package com.m4399.framework.manager.storage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.IStatEvent;
import com.m4399.framework.utils.UMengEventUtils;

import common.log.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 存储管理器，用于维护存储目录
 */
public class StorageManager {
    private static String appCachePath;
    /**
     * Filled only by initVolumes and never holds defaultVolume, so type 0 lookups go to
     * defaultVolume directly.
     */
    private static List<StorageVolume> volumes;
    /**
     * Stays null until getCurrentStorageVolum or getStorageFreeSpace first sets it.
     */
    private static StorageVolume currentVolume;
    private static StorageVolume defaultVolume;

    static {
        // Runs on first use of the class, so BaseApplication.getApplication() must already return
        // the application by then.
        initVolumes();
    }

    /**
     * 初始化存储设备
     */
    private static void initVolumes() {
        volumes = new ArrayList<>();
        String internalCache = BaseApplication.getApplication().getCacheDir().getPath();
        defaultVolume = new StorageVolume(internalCache, 0);
        // Below API 14 only the primary external directory is registered, whatever its state.
        if (Build.VERSION.SDK_INT < 14) {
            File externalFile = Environment.getExternalStorageDirectory();
            StorageVolume externalVolume = new StorageVolume(externalFile.getAbsolutePath(), 1);
            volumes.add(externalVolume);
        } else if (Build.VERSION.SDK_INT < 19) {
            // API 14 to 18 discover secondary volumes by reflection; API 19 and up use
            // getExternalFilesDirs.
            collectLegacyVolumes();
        } else {
            collectExternalFilesDirVolumes();
        }
    }

    public static synchronized String createLivestrongPath(String path, String paganName, int index) {
        // Tries paganName, then paganName1, paganName2, and so on up to paganName100, returning
        // the first directory that exists after ensureDirectory. Without write permission on API
        // 23+, it stops after three tries: index goes 0, 1, 2, reaches 3 and breaks. When every
        // try fails it returns path + paganName, a plain string join with no separator and no
        // directory created.
        while (index <= 100) {
            String pageName = index == 0 ? paganName : paganName + index;
            File file = ensureDirectory(path, pageName);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
            boolean sdCardAllowWrite = true;
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    sdCardAllowWrite = false;
                }
            }
            index++;
            // The broken-directory event is sent only on the first failure in the process, no
            // matter which path failed.
            if (!dirBrokenReported) {
                UMengEventUtils.onEvent("app_sd_m4399_dir_broken", paganName + "," + sdCardAllowWrite);
                dirBrokenReported = true;
            }
            if (index > 2 && !sdCardAllowWrite) {
                break;
            }
        }
        return path + paganName;

    }


    /**
     * 获取并返回App私有目录
     *
     * @return 私有目录
     */
    public static String getAppCachePath() {
        // Computed once and then cached; mkdir creates only the last directory level, and the
        // permissions are adjusted only when the directory was missing.
        if (TextUtils.isEmpty(appCachePath)) {
            appCachePath = BaseApplication.getApplication().getCacheDir().getPath() + BaseApplication.getApplication().getRootPath();
            File cacheFile = new File(appCachePath);
            if (!cacheFile.exists()) {
                cacheFile.mkdir();
                FileUtils.chmodAppCacheFile(cacheFile);
            }
        }
        return appCachePath;
    }

    /**
     * Shared by all createLivestrongPath calls.
     */
    private static boolean dirBrokenReported = false;

    /**
     * 获取公共存储目录
     */
    public static String getAppPath() {
        StorageVolume volume = getCurrentStorageVolum();
        return getAppPath(volume);
    }

    /**
     * 获取当前使用存储设备
     */
    public static StorageVolume getCurrentStorageVolum() {
        // Once chosen, the volume is kept even if the config changes later; only
        // getStorageFreeSpace replaces it. Priority 0 prefers the first type 1 volume, and any
        // other value prefers the first type 2 volume.
        if (currentVolume == null) {
            Integer priority = (Integer) Config.getValue(SysConfigKey.STORAGE_PRIORITY);
            for (StorageVolume volume : volumes) {
                if (priority == 0) {
                    if (volume.getStorageType() == 1) {
                        currentVolume = volume;
                        break;
                    }
                } else {
                    if (volume.getStorageType() == 2) {
                        currentVolume = volume;
                        break;
                    }
                }
            }
            // 没有符合优先级的设备，选第一个
            if (currentVolume == null && volumes.size() > 0) {
                currentVolume = volumes.get(0);
            }
            // 默认走内部存储
            if (currentVolume == null) {
                currentVolume = defaultVolume;
            }
        }
        // Never null, because the internal cache volume is the last fallback.
        return currentVolume;
    }

    /**
     * 获取指定类型的存储设备
     */
    public static StorageVolume getStoragVolume(int storageType) {
        StorageVolume volume = null;
        // Type 0 maps to defaultVolume, which is not in the list; any other type returns the first
        // matching volume, or null if none matches.
        switch (storageType) {
            case 0:
                volume = defaultVolume;
                break;
            default:
                for (StorageVolume volumeTemp : volumes) {
                    if (volumeTemp.getStorageType() == storageType) {
                        volume = volumeTemp;
                        break;
                    }
                }
                break;
        }
        return volume;
    }

    /**
     * 获取有足够空间的设备
     */
    public static StorageVolume getStorageFreeSpace(int storageType, long needFileByte) {
        // 类型为0时优先使用默认存储目录
        if (storageType == 0 && defaultVolume.checkIsAvalible(needFileByte)) {
            return defaultVolume;
        }
        // For a type other than 0, defaultVolume is never considered. Example: asking for type 2
        // when no type 2 volume has room falls through to the first volume of any type with room;
        // if none has room, null is returned and currentVolume stays as it was.
        StorageVolume resultVolume = null;
        // 首先在选择类型中找有足够空间的存储路径
        for (StorageVolume volume : volumes) {
            if (volume.getStorageType() == storageType && volume.checkIsAvalible(needFileByte)) {
                resultVolume = volume;
                break;
            }
        }
        // 选择类型没有适合的目录，那就找一个空闲目录
        if (resultVolume == null) {
            for (StorageVolume volume : volumes) {
                if (volume.checkIsAvalible(needFileByte)) {
                    resultVolume = volume;
                    break;
                }
            }
        }
        // 如果找到的设备和当前设备不一致，更改当前状态，不更改配置
        if (resultVolume != null && resultVolume != currentVolume) {
            // Later getAppPath and getStorageRootPath calls then use this volume.
            currentVolume = resultVolume;
        }
        return resultVolume;
    }

    /**
     * 获取存储根目录
     */
    public static String getStorageRootPath() {
        StorageVolume volume = getCurrentStorageVolum();
        return volume.getPath();
    }

    /**
     * 获取存储设备
     */
    public static List<StorageVolume> getStorageVolumes() {
        // Returns the list itself, so a change made by a caller changes what every lookup here
        // sees.
        return volumes;
    }

    /**
     * 获取公共存储目录
     */
    public static String getAppPath(StorageVolume volume) {
        if (volume != null) {
            String rootPath = BaseApplication.getApplication().getRootPath();
            // Index 0, so the unsuffixed root directory name is tried first.
            return createLivestrongPath(volume.getPath(), rootPath, 0);
        }
        // Returns an empty string for a null volume, such as a null from getStoragVolume.
        return "";
    }

    /**
     * 收集公共存储目录
     */
    private static void collectLegacyVolumes() {
        //内置存储总是被添加
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The primary external directory is added as type 1 without any writability check.
        StorageVolume volume = new StorageVolume(externalPath, 1);
        volumes.add(volume);
        Logger.log("添加内部存储目录 " + volume);
        String mapExternalPath = "";
        ArrayList<String> mapVolumePathNames = new ArrayList<>();
        try {
            android.os.storage.StorageManager mStorageManager = (android.os.storage.StorageManager) BaseApplication.getApplication().getSystemService(Context.STORAGE_SERVICE);
            // getVolumePaths is a hidden method, so it is reached by reflection; any failure is
            // logged and leaves only the primary volume.
            Method getVolumePaths = android.os.storage.StorageManager.class.getDeclaredMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            Object value = getVolumePaths.invoke(mStorageManager);
            if (value != null && value instanceof String[]) {
                String[] sdCardList = (String[]) value;
                for (String sdPath : sdCardList) {
                    if (!TextUtils.isEmpty(externalPath)) {
                        // Paths under the primary root are counted as the primary itself; others
                        // become type 2 candidates. Example: with primary /mnt/sdcard,
                        // /mnt/sdcard/ext is skipped while /mnt/extSd is a candidate.
                        if (!sdPath.startsWith(externalPath) && !sdPath.equals(externalPath)) {
                            mapVolumePathNames.add(sdPath);
                        } else {
                            //外部存储的 加进去
                            if (!TextUtils.isEmpty(mapExternalPath)) {
                                mapExternalPath += ",";
                            }
                            mapExternalPath += sdPath;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        TextUtils.isEmpty(mapExternalPath);
        // More than one secondary candidate is reported, but all of them are still checked below.
        if (mapVolumePathNames.size() > 1) {
            reportStorageEvent(BaseApplication.getApplication(), "external4.0 size > 1", mapVolumePathNames.toString());
        }
        for (String mapVolumePathName : mapVolumePathNames) {
            File tempVolumeFile = new File(mapVolumePathName);
            boolean allowWrite = false;
            // Only candidates that exist, are directories and pass the write test become type 2
            // volumes.
            if (tempVolumeFile.exists() && tempVolumeFile.isDirectory()) {
                allowWrite = FileUtils.checkPathAllowWrite(tempVolumeFile);
            }
            if (allowWrite) {
                StorageVolume externalStorageVolume = new StorageVolume(tempVolumeFile.getAbsolutePath(), 2);
                volumes.add(externalStorageVolume);
                Logger.log("添加外部存储目录 " + externalStorageVolume);
            }
        }
    }

    /**
     * 收集公共存储目录
     */
    private static void collectExternalFilesDirVolumes() {
        BaseApplication context = BaseApplication.getApplication();
        // The array holds one app-specific directory per storage volume; an entry can be null when
        // that volume is unavailable, which is why each entry is checked.
        File[] files = context.getExternalFilesDirs(null);
        Logger.log("application.getExternalFilesDirs 返回 " + (files != null ? Arrays.toString(files) : "null"));
        if (files != null) {
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            ArrayList<StorageVolume> mapInternalStorages = new ArrayList<>();
            ArrayList<StorageVolume> mapExternalStorages = new ArrayList<>();

            for (File file : files) {
                if (file != null) {
                    if (!file.exists()) {
                        // The mkdirs result is ignored; the directory and write checks below
                        // decide whether the path is used.
                        file.mkdirs();
                    }
                    String path = file.getAbsolutePath();
                    boolean allowWrite = false;
                    if (file.isDirectory()) {
                        allowWrite = FileUtils.checkPathAllowWrite(file);
                    }
                    if (allowWrite) {
                        // Paths under the primary external root become type 1, all others type 2;
                        // type 1 volumes are added to the list first, so an any-type search meets
                        // them before type 2.
                        if (path.startsWith(externalPath)) {
                            StorageVolume volume = new StorageVolume(path, 1);
                            mapInternalStorages.add(volume);
                        } else {
                            StorageVolume volume = new StorageVolume(path, 2);
                            mapExternalStorages.add(volume);
                        }
                    }
                }
            }
            // Unusual counts are reported, but the volumes found are still registered.
            if (mapInternalStorages.size() > 1) {
                reportStorageEvent(context, "internal4.4 size > 1", mapInternalStorages.toString());
            }
            if (mapInternalStorages.size() == 0) {
                reportStorageEvent(context, "internal4.4 size 0", Arrays.toString(files));
            }
            for (StorageVolume mapInternalStorage : mapInternalStorages) {
                volumes.add(mapInternalStorage);
                Logger.log("添加内部存储目录 " + mapInternalStorage);
            }
            if (mapExternalStorages.size() > 1) {
                reportStorageEvent(context, "external4.4", mapExternalStorages.toString());
            }
            for (StorageVolume mapExternalStorage : mapExternalStorages) {
                volumes.add(mapExternalStorage);
                Logger.log("添加外部存储目录 " + mapExternalStorage);
            }
        } else {
            reportStorageEvent(context, "external4.4", "context.getExternalFilesDirs return null");
        }
    }

    /**
     * 上报指定类型事件
     *
     * @param context 上下文
     * @param type    事件类型
     * @param msg     事件信息
     */
    private static void reportStorageEvent(BaseApplication context, String type, String msg) {
        // The message is always logged; a stat event is sent only when the application provides an
        // IStatEvent, and any exception while sending is printed, not thrown.
        Logger.e(type + ", " + msg);
        IStatEvent statEvent = context.getStatEvent();
        if (statEvent != null) {
            HashMap<String, Object> eventMap = new HashMap<>();
            try {
                JSONObject object = new JSONObject();
                object.put("type", type);
                object.put("msg", msg);
                statEvent.onEventLog("storage_manager_monitor", eventMap, true);
            } catch (Exception e) {
                Logger.printThrowable(e);
            }

        }
    }

    /**
     * 确保存在目录，最多尝试创建两次
     *
     * @param savePath     保存路径
     * @param dirPageNmae  目录名称
     * @return 创建的目录
     */
    private static File ensureDirectory(String savePath, String dirPageNmae) {
        // Makes at most two attempts and returns the last File even when creation failed, so
        // callers must check exists() as createLivestrongPath does; it never returns null because
        // the loop runs at least once.
        File file = null;
        int tryTimes = 2;
        while (tryTimes-- > 0) {
            //创建文件目录
            file = new File(savePath, dirPageNmae);
            if (file.exists()) {
                break;
            }
            file.mkdirs();
            if (file.exists()) {
                break;
            }
        }
        return file;
    }

}
