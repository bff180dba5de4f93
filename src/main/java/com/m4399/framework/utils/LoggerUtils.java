/*
 * Appends timestamped lines to per-day log files at the root of a storage volume from
 * StorageManager. Volume 1 is tried first, then volume 0, and nothing is written if neither
 * exists. Crash messages are written on the caller's thread, while debug and leak messages pass
 * through dispatchLog onto an io scheduler thread. Write errors are reported to Logger, not
 * thrown.
 */
package com.m4399.framework.utils;

import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.storage.StorageVolume;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import common.log.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;

/**
 * 日志工具类
 */
public class LoggerUtils {

    /**
     * 写本地日志
     *
     * @param fileName 文件名
     * @param msg      写入文件的内容
     */
    private static void writeLog(String fileName, String msg) {
        StorageVolume storageVolume = StorageManager.getStoragVolume(1);
        if (storageVolume == null) {
            storageVolume = StorageManager.getStoragVolume(0);
        }
        if (storageVolume != null) {
            File pathRoot = new File(storageVolume.getPath());
            Date dateNow = new Date();
            // The file name is the date formatted as yyyy-MM-dd followed by the given name, e.g.
            // "<date>Crash.log", so each day gets a new file.
            String fullFileName = DateUtils.format("yyyy-MM-dd", dateNow) + fileName;
            BufferedWriter bw = null;
            try {
                File currentFile = new File(pathRoot.getPath() + File.separator + fullFileName);
                // Opened in append mode, so earlier lines of the same day are kept.
                FileWriter fw = new FileWriter(currentFile, true);
                bw = new BufferedWriter(fw);
                // Each line starts with a millisecond timestamp and a space before the message.
                bw.write(DateUtils.getFormateDateString(dateNow.getTime(), "yyyy-MM-dd HH:mm:ss.SSS") + " ");
                bw.write(msg);
                bw.newLine();
                bw.flush();

            } catch (Exception ex) {
                Logger.error(ex.toString());
            } finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                } catch (Exception e) {
                    Logger.log(e.toString());
                }
            }
        }
    }

    public static void writeCrashLog(String msg) {
        writeLog("Crash.log", msg);
    }

    public static void writeDebugLog(final String msg) {
        dispatchLog("Debug.log", msg, true);
    }

    public static void writeLeakLog(final String msg) {
        dispatchLog("Leak.log", msg, true);
    }

    /**
     * When isLog2File is true, the write runs later on an io scheduler thread; otherwise it runs
     * synchronously. Both callers shown pass true.
     */
    private static void dispatchLog(final String tag, final String msg, boolean isLog2File) {
        if (isLog2File) {
            Observable.just((Object) null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    writeLog(tag, msg);
                }
            });
        } else {
            writeLog(tag, msg);
        }
    }

    /**
     * Lets the caller choose the log file name; the write is synchronous.
     */
    public static void writeCrashLog(String tag, String msg) {
        writeLog(tag, msg);
    }

}
