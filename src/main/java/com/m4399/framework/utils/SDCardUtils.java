/*
 * Picks an external storage root once, when the class loads, and answers path and free-space
 * queries against it. A secondary card, found in the system mount table or the SECONDARY_STORAGE
 * environment variable, is used only if it is a readable, writable directory that accepts a test
 * file and has more than 1024 free blocks. Otherwise the primary external storage directory is
 * used. storageType records which root was chosen, and getSDCardAvailable uses it to fall back to
 * primary storage. getAppPath creates the app directory under that root and tries numbered names
 * when creation fails.
 */
package com.m4399.framework.utils;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;

import common.log.Logger;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

@Deprecated
public class SDCardUtils {

    private static String[] sdCardPaths = checkSDCardPath();
    /**
     * It has no initializer, so the value that checkSDCardPath sets from the line above during
     * class setup stays in place. 1 means primary external storage and 2 the secondary card.
     */
    private static int storageType;

    /**
     * Makes sure the analytics event below is sent at most once per process.
     */
    private static boolean hasWarnedBroken = false;

    /**
     * Returns parent/dir if that directory exists or can be made. Otherwise it tries dir1, dir2
     * and so on up to dir100. For example, if "app" fails and "app1" succeeds, it returns the path
     * ending in app1. If all of them fail, it returns the string parent + dir as is.
     */
    private static String createUniqueDir(String parent, String dir, int count) {
        if (count > 0 && !hasWarnedBroken) {
            hasWarnedBroken = true;
            UMengEventUtils.onEvent("app_sd_m4399_dir_broken");
        }

        String productOld = dir;
        if (count != 0) {
            productOld += count;
        }

        File file = new File(parent, productOld);
        if (!file.exists() && !file.mkdir()) {
            if (count + 1 <= 100) {
                return createUniqueDir(parent, dir, count + 1);
            } else {
                return parent + dir;
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns an empty string when the variable is unset. The value is used whole, as one path.
     */
    private static String getSecondaryStorageFromEnv() {
        String secondary = "";
        Map<String, String> mapRet = System.getenv();
        Set<String> set = mapRet.keySet();
        Iterator<String> ite = set.iterator();
        while (ite.hasNext()) {
            String key = ite.next();
            String value = mapRet.get(key);
            if ("SECONDARY_STORAGE".equals(key)) {
                secondary = value;
            }
        }
        return secondary;
    }

    /**
     * 检查SD卡是否有可用空间
     *
     * @return 是否可用
     */
    public static boolean checkSDCard() {
        // True when the chosen root, or primary storage as the fallback, reports any free bytes.
        return getSDCardAvailable() > 0;
    }

    /**
     * 检测SD卡路径
     *
     * @return 路径
     */
    public static String[] checkSDCardPath() {
        // Called from the static field initializer, so it runs before any other method here and
        // sets storageType as it goes.
        String secondary = findSecondaryStorage();
        File file = null;
        if (TextUtils.isEmpty(secondary)) {
            file = Environment.getExternalStorageDirectory();
            storageType = 1;
        } else {
            boolean isCanRW = false;
            File f = new File(secondary);
            if (f.exists() && f.isDirectory() && f.canRead() && f.canWrite()) {
                isCanRW = true;
            }

            boolean isIt = false;
            if (isCanRW) {
                isIt = isWritable(secondary);
            }

            // Only the block count is checked, not the block size. For example, 1025 free blocks
            // pass whatever their size.
            if (isIt && new StatFs(secondary).getAvailableBlocks() > 1024) {
                file = new File(secondary);
                storageType = 2;
            } else {
                file = Environment.getExternalStorageDirectory();
                storageType = 1;
            }
        }
        // Index 0 is used for StatFs queries, and index 1, the absolute form, is what
        // getSDCardPath returns.
        return new String[]{file.getPath(), file.getAbsolutePath()};
    }

    /**
     * 获取程序内部缓存路径
     *
     * @return 路径
     */
    public static String getAppCachePath() {
        // Computed on the first call and then reused. The directory is created, and its
        // permissions set, only when it is missing.
        if (TextUtils.isEmpty(appCachePath)) {
            appCachePath = BaseApplication.getApplication().getCacheDir().getPath() + BaseApplication.getApplication().getRootPath();
            File dir = new File(appCachePath);
            if (!dir.exists()) {
                dir.mkdir();
                FileUtils.chmodAppCacheFile(dir);
            }
        }
        return appCachePath;
    }

    private static String appCachePath;

    /**
     * 获取应用程序在本地文件系统上的路径
     *
     * @return 返回SD卡上应用程序路径
     */
    public static String getAppPath() {
        return createUniqueDir(getSDCardPath(), BaseApplication.getApplication().getRootPath(), 0);
    }

    /**
     * 获取SD卡可用的容量大小
     *
     * @return 可用容量
     */
    public static long getSDCardAvailable() {
        long availableBlock = 0;
        try {
            StatFs statFs = new StatFs(sdCardPaths[0]);
            long blockSize = statFs.getBlockSize();
            // For example, a block size of 4096 and 1000 free blocks give 4,096,000 bytes.
            // blockSize is a long, so the product is computed in long.
            availableBlock = blockSize * statFs.getAvailableBlocks();
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        // If the secondary card was chosen but reports no free space or could not be measured,
        // primary external storage is measured instead.
        if (storageType == 2 && availableBlock == 0) {
            File file = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(file.getPath());
            long blockSize = statFs.getBlockSize();
            availableBlock = blockSize * statFs.getAvailableBlocks();
        }
        return availableBlock;
    }

    /**
     * 获取SD卡路径
     *
     * @return 返回SD卡绝对路径
     */
    public static String getSDCardPath() {
        return sdCardPaths[1];
    }

    /**
     * 获取SD卡容量信息
     *
     * @return long[0]为SD卡的总容量 long[1]为内存卡未使用的空间
     */
    public static long[] getSDCardUseInfo() {
        // Both entries stay 0 if StatFs fails.
        long[] sdCardInfo = new long[2];
        try {
            //得到SD卡根目录的文件系统信息
            StatFs statFs = new StatFs(sdCardPaths[0]);
            //得到每个block的大小，以byte为单位
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            long availableBlocks = statFs.getAvailableBlocks();
            sdCardInfo[0] = (totalBlocks * blockSize);
            sdCardInfo[1] = (availableBlocks * blockSize);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sdCardInfo;
    }

    /**
     * Succeeds only when the test file did not already exist and could be created and written. An
     * existing test file counts as not writable.
     */
    private static boolean isWritable(String path) {
        boolean isWriteable = false;
        try {
            File testFile = new File(path + "/test.txt");
            if (!testFile.exists()) {
                RandomAccessFile raf = new RandomAccessFile(testFile, "rw");
                raf.writeChars("ok");
                raf.close();
                // 删除测试文件，避免下次检测时误判为不可写
                testFile.delete();
                isWriteable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isWriteable = false;
        }
        return isWriteable;
    }

    private static String findSecondaryStorage() {
        String secondary = "";
        Scanner scanner = null;
        try {
            File mountFile = new File("/system/etc/vold.fstab");
            if (mountFile.exists()) {
                scanner = new Scanner(mountFile);
                DistinctArrayList<String> sdCards = new DistinctArrayList<>();
                while (scanner.hasNext()) {
                    String strLine = scanner.nextLine();
                    // In each dev_mount line, token 1 is the label and token 2 is the mount point.
                    // Mount points whose label contains sdcard are collected without duplicates. A
                    // line with fewer than three tokens throws, and the error is printed with
                    // secondary still empty.
                    if (strLine.startsWith("dev_mount")) {
                        String[] tokens = strLine.split(" ");
                        String mountPoint = tokens[2];
                        String mountType = tokens[1];
                        if (mountType.contains("sdcard")) {
                            sdCards.add(mountPoint);
                        }
                    }
                }

                // With two cards the second is taken, with one card that card is taken, and any
                // other count leaves it empty. A result equal to the primary external storage path
                // is dropped, so primary storage is not reported as secondary here.
                if (sdCards.size() == 2) {
                    secondary = sdCards.get(1);
                } else if (sdCards.size() == 1) {
                    secondary = sdCards.get(0);
                }
                if (secondary.equals(Environment.getExternalStorageDirectory().getPath())) {
                    secondary = "";
                }
            }

            // The environment variable is checked only when the mount table was missing or gave no
            // usable path.
            if (TextUtils.isEmpty(secondary)) {
                secondary = getSecondaryStorageFromEnv();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (scanner != null) {
                    scanner.close();
                }
            } catch (Exception ex) {
                Logger.logError(ex);
            }
        }
        return secondary;
    }

}
