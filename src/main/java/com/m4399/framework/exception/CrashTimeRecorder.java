/*
 * Keeps a comma-separated list of "CRASH<millis>" and "STARTUP<millis>" entries in a crash_time
 * file under the app's data directory. The length of that list decides when the clear-cache
 * listener is called, and with which level. immutableCrashTimes is the snapshot from the last
 * load, while crashTimes is the working copy that grows and is written back on each change.
 * CrashHandler reloads it, records the start-up, checks for repair at launch, appends crashes
 * within 20 seconds of start, and erases the list after ten seconds of uptime.
 */
package com.m4399.framework.exception;

import android.text.TextUtils;

import com.m4399.framework.utils.DateUtils;
import com.m4399.framework.utils.FileUtils;

import common.log.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 闪退时间记录器
 */
public class CrashTimeRecorder {

    /**
     * Only reloadCrashTimes replaces it. Recording and clearing leave it alone, so recordStartUp
     * sees the list as it was when loaded.
     */
    private ArrayList<String> immutableCrashTimes;
    private ArrayList<String> crashTimes;

    private CrashHandler.OnClearCacheListener clearCacheListener;
    private CrashHandler.OnStartUpCrashListener startUpCrashListener;

    private File crashTimeFile;

    public CrashTimeRecorder(String packageName) {
        // For example, package "a.b" gives "/data/data/a.b/crash_time".
        String path = String.format("%s/%s", String.format(
                "/data/data/%s", packageName), "crash_time" );
        crashTimeFile = new File(path);
        reloadCrashTimes();
    }

    /**
     * Writes entries joined by single commas with no trailing one, overwriting the file because
     * the append flag is false. Failures are logged and swallowed.
     */
    void saveCrashTimes(ArrayList<String> crashTimes) {
        try {
            StringBuilder joinTimes = new StringBuilder();
            for (int i = 0; i < crashTimes.size(); i++) {
                String time = crashTimes.get(i);
                joinTimes.append(time);
                if (i < crashTimes.size() - 1) {
                    joinTimes.append(",");
                }
            }
            FileUtils.writeToFile(crashTimeFile, joinTimes.toString(), false);
            Logger.debug( "CrashTimeRecorder 保存闪退时间列表：%s", joinTimes.toString());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorException( e, "CrashTimeRecorder 保存闪退时间失败");
        }
    }

    /**
     * The snapshot keeps its old entries until the next reload.
     */
    void clearCrashTimes() {
        crashTimes.clear();
        crashTimeFile.delete();
    }

    void reloadCrashTimes() {
        immutableCrashTimes = readCrashTimes();
        // A missing file gives null, which becomes an empty list. The working copy is a separate
        // list, so additions never change the snapshot.
        if (immutableCrashTimes == null) {
            immutableCrashTimes = new ArrayList<>();
        }
        crashTimes = new ArrayList<>(immutableCrashTimes);
    }

    ArrayList<String> readCrashTimes() {
        String crashTimesString;
        ArrayList<String> crashTimes;
        if (!crashTimeFile.exists()) {
            return null;
        }
        crashTimesString = FileUtils.readFile(crashTimeFile.getAbsolutePath());
        crashTimes = new ArrayList<>();
        // The emptiness check stops an empty file from producing a single empty entry.
        if (!TextUtils.isEmpty(crashTimesString)) {
            Logger.debug( "CrashTimeRecorder 读取闪退时间列表：%s", crashTimesString);
            for (String time : crashTimesString.split(",")) {
                crashTimes.add(time);
            }
        }
        return crashTimes;
    }

    public void setOnClearCacheListener(CrashHandler.OnClearCacheListener clearCacheListener) {
        this.clearCacheListener = clearCacheListener;
    }

    public void setOnStartUpCrashListener(CrashHandler.OnStartUpCrashListener startUpCrashListener) {
        this.startUpCrashListener = startUpCrashListener;
    }

    void recordStartUp(long currentTime) {
        // A start marker is added only when the last run left exactly one entry. Trace: one early
        // crash saves ["CRASH…"], and the next launch makes it size 2, which is below the repair
        // threshold.
        if (immutableCrashTimes.size() == 1) {
            Logger.info("CrashTimeRecorder 上一次出现闪退, 记录启动时间:"
                    + DateUtils.getFormateDateString(currentTime, "yyyy-MM-dd HH:mm:ss.SSS"));
            crashTimes.add("STARTUP" + currentTime);
            saveCrashTimes(crashTimes);
        }
    }

    boolean tryRepairOnStartUp() {
        Logger.debug("CrashTimeRecorder mImmutableCrashTimes=%s", immutableCrashTimes);
        Logger.debug("CrashTimeRecorder mMmutableCrashTimes=%s", crashTimes);
        boolean isReapired = false;
        // 处理恢复逻辑
        if (crashTimes.size() >= 4) {
            Logger.info("CrashTimeRecorder APP存在连续3次闪退，在第4次启动时候，需要执行特殊逻辑以尝试修复闪退（闪退等级1）");
            clearCrashTimes();

            try {
                repairCrash(CrashHandler.CRASH_LEVEL_ONE);
                isReapired = true;
            } catch (Exception e) {
                Logger.errorException(e, "修复闪退失败（闪退等级：%d）", CrashHandler.CRASH_LEVEL_ONE);
            }
        } else if (crashTimes.size() == 3) {
            Logger.info("CrashTimeRecorder APP存在连续2次闪退，在第3次启动时候，需要执行特殊逻辑以尝试修复闪退（闪退等级2）");
            try {
                repairCrash(CrashHandler.CRASH_LEVEL_TWO);
                isReapired = true;
            } catch (Exception e) {
                Logger.errorException(e, "修复闪退失败（闪退等级：%d）", CrashHandler.CRASH_LEVEL_TWO);
            }
        }
        return isReapired;
    }

    void recordCrash(long startTime, String stackTrace) {
        long currentTime = System.currentTimeMillis();
        long crashExceptionExist = currentTime - startTime;
        Logger.info("CrashTimeRecorder 启动到闪退时间:" + (double) crashExceptionExist / 1000 + "s");
        if (crashExceptionExist <= 20 * 1000) {
            Logger.info("CrashTimeRecorder 启动到闪退时间小于 20秒, 记录闪退时间:"
                    + DateUtils.getFormateDateString(startTime, "yyyy-MM-dd HH:mm:ss.SSS"));
            crashTimes.add("CRASH" + currentTime);
            saveCrashTimes(crashTimes);
            Logger.info("CrashTimeRecorder 闪退信息为:" + crashTimes);

            if (startUpCrashListener != null) {
                int startUpCrashTime;
                // Subtracting one discounts the start marker, so the crash sizes 1 and 3 from the
                // trace report counts 1 and 2.
                if (crashTimes.size() - 1 == 0) {
                    startUpCrashTime = 1;
                } else {
                    startUpCrashTime = crashTimes.size() - 1;
                }
                startUpCrashListener.onCrash(stackTrace, startUpCrashTime, currentTime);
            }
            // 判断是否需要执行修复逻辑
            tryRepairOnStartUp();
        }
    }

    void repairCrash(int level) {
        Logger.info("CrashTimeRecorder 开始修复闪退");
        // Without a listener this does nothing, yet the callers still report a repair.
        if (clearCacheListener != null) {
            clearCacheListener.onClear(level);
        }
    }
}
