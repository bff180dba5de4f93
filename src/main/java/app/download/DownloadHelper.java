/*
 * Entry points for starting a download and for mapping a task's state onto listener callbacks.
 * prepareDownload runs the config's checks in sequence (version, storage via checkStorage,
 * onPrepare, mobile network via checkMobileNet), stops at the first failure, and ends in either
 * onStartDownload or onCancelDownload. doDownload reuses an existing task for the same package and
 * URL, or it creates, registers and announces a new one. checkStorage looks for a volume that can
 * hold the file plus the space already reserved by running tasks. onDownloadStatusChanged turns a
 * task's numeric status into one listener callback.
 */
package app.download;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.ApkInstallHelper;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.framework.manager.storage.StorageVolume;
import com.m4399.framework.rxbus.RxBus;

import java.io.File;

/**
 * 下载任务创建帮助类，用户快速创建下载任务
 */
public class DownloadHelper {
    /**
     * 检查储存空间
     *
     * @param context
     * @param downloadConfig
     * @return
     */
    public static boolean checkStorage(Context context, DownloadConfig downloadConfig) {
        // Finds a volume first, then lets the config accept or reject it; the resulting type is
        // stored on the config so the task later uses that volume.
        StorageVolume storageVolume = checkStorage(downloadConfig);
        int storageType = -1;
        if (downloadConfig != null)
            storageType = downloadConfig.confirmStorage(context, storageVolume);
        downloadConfig.setStorageType(storageType);
        // Only -1 counts as failure; types 0, 1 and 2 all pass.
        return storageType != -1;
    }

    /**
     * 检查移动网络
     *
     * @param context
     * @param downloadConfig
     * @return
     */
    public static int checkMobileNet(Context context,
                                     DownloadConfig downloadConfig) {
        // 1、wifi网络下不需要处理
        if (NetworkStatusManager.checkIsWifi()) {
            // Return 0 means no mobile-network handling is needed; off Wi-Fi the config decides,
            // and without a config 2 is returned, which prepareDownload treats as cancel.
            return 0;
        } else {
            // 2、移动网络下的处理
            if (downloadConfig != null)
                return downloadConfig.confirmMobileNet(context);
            else
                return 2;
        }
    }

    /**
     * 检测储存设备的储存空间
     * 存储类型 0: 应用缓存 1: 内置存储 2: 外置SD卡
     *
     * @param downloadConfig 赛选条件
     * @return
     */
    public static StorageVolume checkStorage(DownloadConfig downloadConfig) {
        // Requires 20% headroom over the file size: a 100 MB download needs 120 MB free, plus
        // whatever running tasks already reserve on the candidate volume.
        long needStorageBytes = (long) (downloadConfig.getDownloadSize() * 1.2);
        DownloadManager downloadManager = DownloadManager.getInstance();
        // Per-storage-type totals of bytes held by running tasks; adding them to the requirement
        // keeps concurrent downloads from all claiming the same free space.
        RunningTaskMemory runningTaskMemory = downloadManager.getRunningTaskAllocMemory();
        StorageVolume freeSpace;
        // With priority setting 0 the internal store (type 1) is tried before the external SD card
        // (type 2); otherwise the order is reversed. A null result moves on to the next candidate.
        if ((Integer) Config.getValue(SysConfigKey.STORAGE_PRIORITY) == 0) {
            freeSpace = StorageManager.getStorageFreeSpace(
                    1,
                    needStorageBytes + runningTaskMemory.getIntSDcardMemory());
            if (freeSpace == null)
                freeSpace = StorageManager.getStorageFreeSpace(
                        2,
                        needStorageBytes + runningTaskMemory.getExtSDcardMemory());
        } else {
            freeSpace = StorageManager.getStorageFreeSpace(
                    2,
                    needStorageBytes + runningTaskMemory.getExtSDcardMemory());
            if (freeSpace == null)
                freeSpace = StorageManager.getStorageFreeSpace(
                        1,
                        needStorageBytes + runningTaskMemory.getIntSDcardMemory());
        }
        // App cache (type 0) is the last resort; if it also yields null, null is returned and the
        // default confirmStorage turns that into -1.
        if (freeSpace == null)
            freeSpace = StorageManager.getStorageFreeSpace(
                    0, needStorageBytes
                            + runningTaskMemory.getAppCacheMemory());
        return freeSpace;
    }


    /**
     * Convenience form without the add-to-queue animation.
     */
    public static DownloadTask doDownload(Context context, DownloadConfig downloadConfig) {

        return doDownload(context, downloadConfig, null, null);
    }

    /**
     * 创建下载任务
     *
     * @param context
     * @param downloadConfig   创建下载任务MODEL 下载单元对象
     * @param targetView       点击的View(用于添加到下载管理队列的动画)
     * @param imageViewPositon targetView顶点坐标
     * @return
     */
    public synchronized static DownloadTask doDownload(Context context, DownloadConfig downloadConfig, View targetView, Rect imageViewPositon) {
        // The method is synchronized on the class, so two callers cannot both miss an existing
        // task for the same package and each create one; a null config or model returns null.
        if (downloadConfig == null)
            return null;

        DownloadBasicInfo downloadModel = downloadConfig.getDownloadModel();

        if (downloadModel == null)
            return null;

        String url = downloadModel.getDownloadUrl();

        // An empty URL creates nothing and returns null.
        if (!TextUtils.isEmpty(url)) {

            // The animation runs only when the view and its position are both given, and it starts
            // before any task lookup.
            if (context != null && targetView != null && imageViewPositon != null) {
                downloadConfig.runIconMoveWithAnim(context, targetView, imageViewPositon);
            }

            DownloadManager manager = DownloadManager.getInstance();
            // Existing tasks are looked up by package name; a task is reused only if its URL also
            // matches, otherwise a new task is created below.
            DownloadTask task = manager.getDownloadInfo(downloadModel.getPackageName());
            if (task != null) {
                String urlTmp = task.getDownloadUrl();
                if (urlTmp.equals(url)) {
                    // For any status except 4, 5 and 11, the existing task is resumed and returned
                    // instead of starting over.
                    if (task.getStatus() != 4 &&
                            task.getStatus() != 5 &&
                            task.getStatus() != 11) {

                        manager.resumeDownload(task);
                        return task;
                    } else {
                        // For statuses 4, 5 and 11, the task is returned as is while its file
                        // still exists; if the file is gone, the old task is cancelled and a fresh
                        // one is created.
                        File file = new File(task.getFileName());
                        if (!file.exists()) {
                            // 文件已不存在，取消旧任务后重新创建
                            manager.cancelDownload(task);
                        } else {
                            return task;
                        }
                    }
                }
            }

            // 创建下载任务
            task = DownloadDbHelper.createDownloadTask(downloadModel, downloadConfig);
            // 添加任务
            manager.addDownloadTask(task);
            // 发送下载开始事件
            RxBus.get().post("tag.download.begin", task);
            return task;
        }
        return null;
    }

    /**
     * 检测下载任务状态的改变
     *
     * @param downloadInfo
     * @param downloadStatusListener
     */
    public static void onDownloadStatusChanged(String downloadInfo,
                                               DownloadStatusListener downloadStatusListener) {
        // Nothing happens without a listener or with an empty string; otherwise exactly one
        // callback fires. The string is used as a package name, both to find the task and to check
        // installation.
        if (downloadStatusListener != null && !TextUtils.isEmpty(downloadInfo)) {
            DownloadTask task = DownloadManager.getInstance()
                    .getDownloadInfo(downloadInfo);
            boolean isInstalled = ApkInstallHelper
                    .checkInstalled(downloadInfo);
            // An installed package with no task reports onInstalled with a null task, and the
            // final else reports onCancel with a null task when neither exists, so listeners must
            // accept null.
            if (isInstalled && task == null) {
                downloadStatusListener.onInstalled(task);
            } else if (task != null) {
                switch (task.getStatus()) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 7:
                    case 12:
                    case 21:
                        downloadStatusListener.onRunning(task);
                        break;
                    case 4:
                        // For a non-upgrade task whose package is already installed, onInstalled
                        // fires and the status is rewritten: 5 if the downloaded file still
                        // exists, otherwise 11. Upgrade tasks report onSuccess.
                        if (!task.isUpgrade()) {
                            if (ApkInstallHelper.checkInstalled(downloadInfo)) {
                                downloadStatusListener.onInstalled(task);
                                if (!TextUtils.isEmpty(task.getFileName())
                                        && new File(task.getFileName())
                                        .exists()) {
                                    task.setStatus(5);
                                } else {
                                    task.setStatus(11);
                                }
                            } else {
                                downloadStatusListener.onSuccess(task);
                            }
                        } else {
                            downloadStatusListener.onSuccess(task);
                        }
                        break;
                    case 5:
                        // An installed package wins; otherwise a missing or unnamed file reports
                        // onCancel and an existing file reports onSuccess.
                        if (ApkInstallHelper.checkInstalled(downloadInfo)) {
                            downloadStatusListener.onInstalled(task);
                        } else {
                            if (task.getFileName() == null
                                    || !new File(task.getFileName()).exists()) {
                                downloadStatusListener.onCancel(task);
                            } else {
                                downloadStatusListener.onSuccess(task);
                            }
                        }
                        break;
                    case 11:
                        // Status 11 has no file check: it reports onInstalled if the package is
                        // installed and onCancel otherwise.
                        if (ApkInstallHelper.checkInstalled(downloadInfo)) {
                            downloadStatusListener.onInstalled(task);
                        } else {
                            downloadStatusListener.onCancel(task);
                        }
                        break;
                    case 6:
                        downloadStatusListener.onCancel(task);
                        break;
                    case 8:
                        downloadStatusListener.onFileMd5Error(task);
                        break;
                    case 9:
                        downloadStatusListener.onSpaceError(task);
                        break;
                    case 10:
                        downloadStatusListener.onSuccess(task);
                        break;
                    case 14:
                        downloadStatusListener.onUnpackPPKReady(task);
                        break;
                    case 15:
                        downloadStatusListener.onUnpackPPKing(task);
                        break;
                    case 16:
                        downloadStatusListener.onUnpackPPKFail(task);
                        break;
                    case 17:
                        downloadStatusListener.onInstalling(task);
                        break;
                    case 18:
                        downloadStatusListener.onPatching(task);
                        break;
                    case 19:
                        // These two callbacks receive the package name rather than the task.
                        downloadStatusListener.onRequesting(task.getPackageName());
                        break;
                    case 20:
                        downloadStatusListener.onRequestFail(task.getPackageName());
                        break;
                    // Any status not listed above, including 13, reports onFailure.
                    default:
                        downloadStatusListener.onFailure(task);
                        break;
                }
            } else {
                downloadStatusListener.onCancel(task);
            }
        }

    }

    /**
     * 准备下载
     * 检查版本
     * 检查网络
     * 下载前准备操作
     *
     * @param context
     * @param downloadConfig
     */
    public static void prepareDownload(Context context,
                                       DownloadConfig downloadConfig) {
        // A null context or config skips everything, so neither onStartDownload nor
        // onCancelDownload is called.
        if (context != null&&downloadConfig != null) {
            boolean isCanDownload = downloadConfig.checkRunVersion(context);

            if (isCanDownload) {
                // Each check runs only if all earlier ones passed; checkStorage also records the
                // chosen storage type on the config.
                isCanDownload = DownloadHelper.checkStorage(context,
                        downloadConfig);

            }

            if (isCanDownload) {
                isCanDownload = downloadConfig.onPrepare(context);
            }

            if (isCanDownload) {
                // Only result 2 cancels; any other value, including 0 on Wi-Fi, lets the download
                // proceed.
                int stutas = DownloadHelper.checkMobileNet(context,
                        downloadConfig);
                // 2: 取消移动网络下载
                if (stutas == 2) {
                    isCanDownload = false;
                }
            }

            // Exactly one of the two outcome hooks is called.
            if (isCanDownload) {
                downloadConfig.onStartDownload();
            } else {
                downloadConfig.onCancelDownload();
            }
        }

    }
}
