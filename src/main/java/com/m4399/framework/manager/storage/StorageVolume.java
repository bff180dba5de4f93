/*
 * Wraps one storage directory with its type code (StorageManager uses 0 for the internal cache, 1
 * for the primary external storage and 2 for other mounts) and reports its free and total space
 * through StatFs. Building one creates the directory if it is missing, and checkIsAvalible pairs
 * the free space with a write test.
 */
package com.m4399.framework.manager.storage;

import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.StringUtils;

import common.log.Logger;

import java.io.File;

/**
 * 存储设备
 */

public class StorageVolume {
    private String path;
    private int storageType;

    /**
     * This constructor leaves storageType at 0; the mkdirs result is ignored.
     */
    public StorageVolume(String path) {
        this.path = path;
        File file = new File(this.path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 检测存储设备是否可用
     *
     * @param needFileByte 需要存储的字节
     */
    public boolean checkIsAvalible(long needFileByte) {
        // A request of 0 bytes is treated as 10 KB (10240 bytes), and free space must be strictly
        // greater. Example: needing 0 bytes with exactly 10240 bytes free returns false.
        long neeedSize = needFileByte == 0 ? 10 * 1024 : needFileByte;
        long storageSize = getFreeSpace();
        if (storageSize > neeedSize) {
            return FileUtils.checkPathAllowWrite(new File(path));
        }
        return false;
    }

    /**
     * 获取剩余空间
     */
    public long getFreeSpace() {
        long freeSpace = 0;
        try {
            // Returns 0 for an empty or missing path, or when StatFs throws, so checkIsAvalible
            // then reports the volume as unusable.
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                StatFs statFs = new StatFs(path);
                long blockSize;
                long blockCount;
                // Below API 18 the int getters are used, and free blocks include reserved ones;
                // from API 18 only blocks available to the app are counted. Both products are
                // computed in long.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSize();
                    blockCount = statFs.getFreeBlocks();
                } else {
                    blockSize = statFs.getBlockSizeLong();
                    blockCount = statFs.getAvailableBlocksLong();
                }
                freeSpace = blockCount * blockSize;
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return freeSpace;
    }

    public String getPath() {
        return path;
    }

    public int getStorageType() {
        return storageType;
    }

    public long getTotalSpace() {
        long totalSpace = 0;
        // Unlike getFreeSpace, the path is not checked for existence; a StatFs failure is logged
        // and gives 0.
        if (!TextUtils.isEmpty(this.path)) {
            try {
                StatFs statFs = new StatFs(this.path);
                long blockSize;
                long blockCount;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSize();
                    blockCount = statFs.getBlockCount();
                } else {
                    blockSize = statFs.getBlockSizeLong();
                    blockCount = statFs.getBlockCountLong();
                }
                totalSpace = blockCount * blockSize;
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
        return totalSpace;
    }

    @Override
    public String toString() {
        // Queries the file system twice, once for free space and once for total space, each time
        // it is called, for example in log lines.
        return "StorageVolume{" +
                "mPath='" + path + '\'' +
                ", mStorageType=" + storageType +
                ',' + "spaceInfo " +
                StringUtils.formatByteSize(getFreeSpace()) + "/"
                + StringUtils.formatByteSize(getTotalSpace()) +
                '}';
    }

    /**
     * The second argument holds the type code (0, 1 or 2), not a boolean.
     */
    public StorageVolume(String path, int isExternal) {
        this(path);
        this.storageType = isExternal;
    }
}
