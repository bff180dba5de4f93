/*
 * Before installing, rebuilds a full APK from a downloaded patch and the currently installed copy
 * of the app. The merge runs in onPreInstall on the io thread through AppNativeHelper.applyPatch,
 * with at most three attempts, each logged through DownloadLogWriter. On success the task points
 * at the merged file and is no longer flagged as a patch, so DefaultInstaller's inherited steps
 * treat it as a plain APK.
 */
package app.install;

import app.download.DownloadDbHelper;
import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;
import app.util.AppUtils2;

import com.m4399.framework.helpers.ApkInstallHelper;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.utils.FileUtils;

import rx.Subscriber;

import java.io.File;

public class PatchInstaller extends DefaultInstaller {

    protected PatchInstaller(DownloadTask task) {
        super(task);
    }

    private boolean mergeInstalledPatch(DownloadTask downloadModel) {
        // A task not flagged as a patch counts as success, and nothing is merged.
        boolean result = true;
        if (downloadModel.isPatch()) {
            File installedAppFile = ApkInstallHelper.getInstalledAppFile(downloadModel.getPackageName());
            if(installedAppFile != null) {
                DownloadLogWriter.instantWriteLog(mDownloadModel, "本地安装的游戏路径:" + installedAppFile + ", exist:" + installedAppFile.exists() + ", canRead:" + installedAppFile.canRead());
            }
            // A null installed file is passed on, and mergePatch then returns false.
            result = mergePatch(installedAppFile, downloadModel);
        }
        return result;
    }

    public static final int PATCH_APPLY_RETRY_TIMES = 3;
    public static boolean mergePatch(File installedAppFile, DownloadTask downloadModel) {
        if(installedAppFile == null || !installedAppFile.exists()) {
            return false;
        }

        installedAppFile.setReadOnly(); //以只读方式，避免被修改

        String patchOldApkPath = downloadModel.getFileName();

        //合并后的新的输出文件路径
        String targetFileName = patchOldApkPath.replace("-patch", "");
        String parent = "";
        String filename = "";
        int splitIndex = targetFileName.lastIndexOf('/');
        // With no '/' in the path, parent and filename both stay empty, and the output name is
        // built from empty parts.
        if (splitIndex > -1) {
            parent = targetFileName.substring(0, splitIndex);
            filename = targetFileName.substring(splitIndex + 1);
        }

        String fileExtension = "";
        splitIndex = filename.lastIndexOf('.');
        // A name without '.' keeps its full text, and the extension stays empty.
        if (splitIndex > -1 && splitIndex < filename.length()) {
            fileExtension = filename.substring(splitIndex + 1);
            filename = filename.substring(0, splitIndex);
        }

        DownloadLogWriter logWriter = new DownloadLogWriter(downloadModel);

        //合并补丁包的结果
        int result = -1;
        int retryCount = 0;
        // retryCount is post-incremented, so attempts run with counts 1, 2 and 3, which means at
        // most three applyPatch calls. A successful attempt leaves the loop through the return
        // below.
        while (result != 0 && retryCount++ < PATCH_APPLY_RETRY_TIMES) {
            String fileName = AppUtils2.bulidFileNameAndCheckExist(parent, filename, fileExtension);

            File targetFile = new File(fileName);
            DownloadLogWriter.instantWriteLog(downloadModel, "合并后的输出文件路径:" + fileName + ", exist:" + targetFile.exists() + ", canWrite:" + targetFile.canWrite());

            long startTime = System.currentTimeMillis();
            DownloadLogWriter.instantWriteLog(downloadModel, "开始调用AppNativeHelper.applyPatch()方法");
            // A result of 0 means success. Any other value is logged and retried.
            result = AppNativeHelper.applyPatch(installedAppFile.getPath(), patchOldApkPath, fileName);
            long duration = System.currentTimeMillis() - startTime;

            DownloadLogWriter.instantWriteLog(downloadModel, "调用AppNativeHelper.applyPatch结束, result:" + result + ", duration:" + duration);


            if (result != 0) { //未成功合并，记录失败详情，待重试合并
                logWriter.onPatchApplyError(downloadModel, result, duration);
                try {
                    DownloadLogWriter.instantWriteLog(downloadModel,"合并失败 sleep 1秒后重试");
                    // An interrupt is swallowed, and the next attempt starts at once. The
                    // one-second pause also happens after the third failure, just before false is
                    // returned.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                }
                continue;
            }

            // Example: a failure followed by a success leaves retryCount at 2, so the successful
            // result is also reported through onPatchApplyError.
            if (retryCount > 1) { //当有重试后才成功 或 合并中途出现过失败（但是最后一次合并是成功） 时记录失败结果
                logWriter.onPatchApplyError(downloadModel, result, duration);
            }

            // The patch file is deleted only after a successful merge. On failure it stays on
            // disk, and the task keeps its patch path.
            FileUtils.deleteFile(patchOldApkPath);
            downloadModel.setFileName(fileName);
            downloadModel.setIsPatch(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onPreInstall(Subscriber<? super Integer> subscriber) {
        if (mDownloadModel.isPatch()) {
            DownloadLogWriter.instantWriteLog(mDownloadModel,"开始进行补丁文件合并");
            // Status 18 is saved to the database before merging. Status 4 follows whatever the
            // merge result was, and only in memory; a failed merge clears isInstall, so the
            // unmerged patch is never installed.
            subscriber.onNext(18);
            boolean result = mergeInstalledPatch(mDownloadModel);
            DownloadLogWriter.instantWriteLog(mDownloadModel,"补丁文件合并结束 result:" + result);
            subscriber.onNext(4);
            // super.onPreInstall still runs afterwards, so 17 can be emitted even when the merge
            // failed. The isInstall check in DefaultInstaller.install then stops the root step.
            isInstall = result;
        }
        super.onPreInstall(subscriber);
    }

    @Override
    protected void onNext(Integer integer) {
        switch (integer) {
            case 18:
                mDownloadModel.setStatus(integer);
                // Only code 18 is written to the database here. Status 4 stays in memory until a
                // later update saves the task.
                DownloadDbHelper.updateInfo(mDownloadModel);
                break;
            case 4:
                mDownloadModel.setStatus(integer);
                break;
            default:
                super.onNext(integer);
                break;
        }
    }
}
