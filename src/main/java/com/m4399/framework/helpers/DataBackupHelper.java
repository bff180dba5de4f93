/*
 * Copies the app's shared_prefs, databases, cache and files directories from /data/data/<package>
 * to a backup folder under SDCardUtils.getAppPath() and back again. Paths are fixed when the
 * instance is built, so the application must exist before getInstance() is first called. doBackup
 * can run on the caller's thread or on the Rx io scheduler; doRestore always runs on the io
 * scheduler and does nothing when no backup folder exists.
 */
package com.m4399.framework.helpers;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.SDCardUtils;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

import java.io.File;

/**
 * 数据备份助手
 */
public class DataBackupHelper {
    private final String dataRootPath;
    private final String backupRootPath;

    private String sharedPrefsDir;
    private String databasesDir;
    private String cacheDir;
    private String filesDir;

    private String backupSharedPrefsDir;
    private String backupDatabasesDir;
    private String backupCacheDir;
    private String backupFilesDir;

    /**
     * Lazily created by getInstance() without synchronization, so simultaneous first calls from
     * two threads can build two instances.
     */
    private static DataBackupHelper instance;

    /**
     * 获取实例
     * @return
     */
    public static DataBackupHelper getInstance() {
        if (instance == null) {
            instance = new DataBackupHelper();
        }
        return instance;
    }

    /**
     * 初始化路径
     */
    public DataBackupHelper() {
        dataRootPath = "/data/data/" + BaseApplication.getApplication().getPackageName();
        backupRootPath = SDCardUtils.getAppPath() + "/backup";

        sharedPrefsDir = dataRootPath + "/shared_prefs";
        databasesDir = dataRootPath + "/databases";
        cacheDir = dataRootPath + "/cache";
        filesDir = dataRootPath + "/files";

        backupSharedPrefsDir = backupRootPath + "/shared_prefs";
        backupDatabasesDir = backupRootPath + "/databases";
        backupCacheDir = backupRootPath + "/cache";
        backupFilesDir = backupRootPath + "/files";
    }

    /**
     * 复制文件夹
     */
    private final void copyDirectory(boolean backup, String srcDir, String destDir, String successMsg, String failedMsg) {
        // Backup deletes the old copy first so it mirrors the current data exactly; restore copies
        // over the existing data, so files absent from the backup remain in place.
        if (backup) {
            // 备份时先删除原有目标目录
            FileUtils.deleteDir(new File(destDir));
        }
        // Only the outcome is logged; the success and failure messages passed in are not used, and
        // the caller gets no result.
        if (FileUtils.copyFolder(srcDir, destDir)) {
            Timber.i("copy succeed");
        } else {
            Timber.i("copy failed");
        }
    }

    /**
     * 恢复缓存文件
     */
    private void restoreCache() {
        copyDirectory(false, backupCacheDir, cacheDir, "恢复缓存文件成功", "恢复缓存文件失败");
    }

    /**
     * 备份缓存文件
     */
    private void backupCache() {
        copyDirectory(true, cacheDir, backupCacheDir, "备份缓存文件成功:" + backupCacheDir, "备份缓存文件失败");
    }

    /**
     * 恢复缓存文件files
     */
    private void restoreFiles() {
        copyDirectory(false, backupFilesDir, filesDir, "恢复缓存files文件成功", "恢复缓存files文件失败");
    }

    /**
     * 备份缓存文件files
     */
    private void backupFiles() {
        copyDirectory(true, filesDir, backupFilesDir, "备份缓存files文件成功:" + backupFilesDir, "备份缓存files文件失败");
    }

    /**
     * 恢复数据库文件
     */
    private void restoreDatabases() {
        copyDirectory(false, backupDatabasesDir, databasesDir, "恢复数据库文件成功", "恢复数据库文件失败");
    }

    /**
     * 备份数据库文件
     */
    private void backupDatabases() {
        copyDirectory(true, databasesDir, backupDatabasesDir, "备份数据库文件成功:" + backupDatabasesDir, "备份数据库文件失败");
    }

    /**
     * 恢复配置文件
     */
    private void restoreSharedPrefs() {
        copyDirectory(false, backupSharedPrefsDir, sharedPrefsDir, "恢复配置文件成功", "恢复配置文件失败");
    }

    /**
     * 备份配置文件
     */
    private void backupSharedPrefs() {
        copyDirectory(true, sharedPrefsDir, backupSharedPrefsDir, "备份配置文件成功:" + backupSharedPrefsDir, "备份配置文件失败");
    }

    /**
     * 验证备份目录是否存在
     * @return
     */
    private boolean backupDirExists() {
        return new File(backupRootPath).exists();
    }

    /**
     * 确保备份目录存在
     */
    private void ensureBackupDir() {
        File backupDir = new File(backupRootPath);
        if (!backupDir.exists()) {
            backupDir.mkdirs();
        }
    }

    /**
     * 备份文件到sd卡
     */
    public void doBackup() {
        doBackup(true);
    }

    /**
     * 备份文件到sd卡
     * @param isAsync true为异步方式，false为同步
     */
    public void doBackup(boolean isAsync) {
        // Creates the backup root before any copy, so the subdirectory copies have a parent to
        // write into.
        if (!backupDirExists()) {
            ensureBackupDir();
        }
        if (isAsync) {
            // The subscriber never receives onNext or onCompleted; the Observable only runs the
            // four copies on an io thread, and doBackup returns before they finish.
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(rx.Subscriber<? super Object> subscriber) {
                    backupDatabases();
                    backupSharedPrefs();
                    backupCache();
                    backupFiles();
                }
            }).subscribeOn(Schedulers.io()).subscribe();
        } else {
            // Synchronous path: the same four copies in the same order, databases first, blocking
            // the caller until they complete.
            backupDatabases();
            backupSharedPrefs();
            backupCache();
            backupFiles();
        }
    }

    /**
     * 还原数据
     */
    public void doRestore() {
        // Without a backup root there is nothing to restore, so it returns silently; otherwise the
        // restore always runs asynchronously, with no completion signal.
        if (!backupDirExists()) {
            return;
        }
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(rx.Subscriber<? super Object> subscriber) {
                restoreDatabases();
                restoreSharedPrefs();
                restoreCache();
                restoreFiles();
            }
        }).subscribeOn(Schedulers.io()).subscribe();
    }

}
