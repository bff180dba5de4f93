/*
 * Validates a finished download and prepares its destination file. doFileValid runs
 * checkDownloadFileMD5 on the task's model. On a match it renames the file with renameDownloadFile
 * and moves the task to status 4. Otherwise it moves the task to status 8, clears the ETag and
 * byte count, and passes the model to HttpsRedirector.kidnapFromHttps. Before a transfer,
 * checkStartDownloadFile creates a presized destination file through retryCreateDestFile, which
 * wraps createDestFile in repeated attempts.
 */
package app.download.log2;

import android.os.Build;
import android.text.TextUtils;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.helpers.AppNativeHelper;
import com.m4399.framework.helpers.CPUArchAnalzyHelper;
import com.m4399.framework.utils.FileUtils;
import com.m4399.framework.utils.JSONUtils;
import com.m4399.framework.utils.UMengEventUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import app.download.DownloadConfig2;
import app.download.DownloadTask;
import app.download.redirect.HttpsRedirector;
import app.storage.SyncedFileWriter;
import app.util.AppUtils2;
import net.jalrinor.DownloadNetworkException;
import download.error.permission.PermissionErrorHandler;

public class DownloadFileHelper {

    /**
     * Builds the final name stem from the package name when the source is 4, and from the app name
     * otherwise, adding "-patch" for patch downloads. The extension parsed from the MIME type is
     * kept only if the download URL ends with it; otherwise it becomes "apk", and source 2 always
     * forces "jar". The new path is built by AppUtils2.bulidFileNameAndCheckExist in the current
     * file's directory. If FileUtils.renameTo fails, the model keeps its old file name.
     */
    private static void renameDownloadFile(DownloadTask downloadModel) {
        String filePre;
        if (downloadModel.getSource() == 4) {
            filePre = downloadModel.getPackageName();
        } else {
            filePre = downloadModel.getAppName();
        }
        if (downloadModel.isPatch()) {
            filePre += "-patch";
        }
        String fileExtension = AppUtils2.paseFileExtension(downloadModel.getMimeType());
        String downloadUrl = downloadModel.getDownloadUrl();
        if (!downloadUrl.endsWith(fileExtension)) {
            fileExtension = "apk";
        }
        if (downloadModel.getSource() == 2) {
            fileExtension = "jar";
        }
        File f = new File(downloadModel.getFileName());
        String fileName = AppUtils2.bulidFileNameAndCheckExist(f.getParent(), filePre, fileExtension);
        if (FileUtils.renameTo(f.getAbsolutePath(), fileName)) {
            downloadModel.setFileName(fileName);
        }
    }

    /**
     * 校验下载文件的md5，依次用java和native方式计算，都不匹配时等待后再用java算一次
     */
    public static boolean checkDownloadFileMD5(app.download.task.DownloadTask downloadTask, DownloadTask downloadModel) {
        // This gate runs before the empty-MD5 and file-exists checks. So under release mode 2, an
        // online or ot environment and kidnap kind 3, even a model with no expected MD5 returns
        // false until its url_try_count extra reaches 1.
        if (BaseApplication.getApplication().getStartupConfig().getReleaseMode() == 2) {
            String httpKind = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
            if (("online".equals(httpKind) || "ot".equals(httpKind))) {
                int kidnapKind = (Integer) Config.getValue(DownloadConfig2.KIDNAP_DO_KIND);
                if (kidnapKind == 3) {
                    int kidnap = JSONUtils.getInt("url_try_count", downloadModel.getExtras());
                    if (kidnap < 1) {
                        // 没有试过重定向的，直接返回false，走重定向流程
                        // 试过重定向还有出错的，才放过去
                        return false;
                    }
                }
            }
        }
        String downloadMd5 = downloadModel.getDownloadMd5();
        // An empty expected MD5 counts as valid without looking at the file, so a missing file
        // still passes here.
        if (TextUtils.isEmpty(downloadMd5)) {
            // 下载没有设置md5
            return true;
        }

        File f = new File(downloadModel.getFileName());
        if (!f.exists()) {
            // 文件都不存在，返回false
            return false;
        }

        DownloadLogWriter log = downloadTask.getLog();

        String md5 = AppUtils2.getFileMd5(f);
        log.write("java md5 {}", md5);

        // Hex digests are compared ignoring case, so "ABC1…" and "abc1…" both match.
        if (downloadMd5.equalsIgnoreCase(md5)) {
            // java 算的success
            return true;
        }

        // The native hash is computed only when the Java hash did not match, and it replaces md5
        // for the next checks.
        md5 = AppNativeHelper.getFileMd5(f);
        log.write("native md5 {}", md5);

        if (downloadMd5.equalsIgnoreCase(md5)) {
            // c 算的success
            return true;
        }

        // Here md5 holds the native result, so the event records that the native call returned
        // nothing.
        if (TextUtils.isEmpty(md5)) {
            UMengEventUtils.onEvent("dev_download_success_md5_JNI_empty");
        }

        try {
            // A third pass re-hashes in Java after a 500 ms pause; a match at this point is still
            // accepted.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }

        // 等待后再试一次
        md5 = AppUtils2.getFileMd5(f);

        log.write("等待一秒后的 java md5 {}", md5);

        // A match only on the late retry is reported with the CPU architecture, device name and OS
        // release before returning true.
        if (downloadMd5.equalsIgnoreCase(md5)) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("cpu", CPUArchAnalzyHelper.analyze());
            hashMap.put("model", (String) Config.getValue(SysConfigKey.DEVICE_NAME));
            hashMap.put("os_v", android.os.Build.VERSION.RELEASE);
            UMengEventUtils.onEvent("download_success_md5_check_not_equals2", hashMap);
            return true;
        }

        // md5 ,所有的都不匹配，需要重新下载
        log.writeMd5(downloadModel, md5, downloadTask);

        // Reached only when all three hashes differ; the last Java hash is what was passed to
        // log.writeMd5.
        return false;
    }

    /**
     * 创建要下载的文件
     */
    public static void createDestFile(long fileBuilderSize, File out) throws IOException {
        // Sets the file length to fileBuilderSize, then flushes and syncs. The finally block
        // closes the writer even when setLength or the sync throws.
        SyncedFileWriter writer = null;
        try {
            writer = new SyncedFileWriter(out);
            writer.setLength(fileBuilderSize);
            writer.flushAndSync();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Uses three attempts.
     */
    public static void retryCreateDestFile(long fileBuilderSize, File out) throws IOException {
        retryCreateDestFile(fileBuilderSize, out, 3);
    }

    public static void retryCreateDestFile(long fileBuilderSize, File out, int retryNumber) throws IOException {
        if (retryNumber > 3) return;

        IOException exception = null;
        // The first successful attempt clears the saved exception and stops the loop, so only the
        // final failure is kept.
        for (int i = 0; i < retryNumber; i++) {
            try {
                createDestFile(fileBuilderSize, out);
                exception = null;
                break;
            } catch (IOException e) {
                exception = e;
            }
        }

        if (exception != null) {
            // 如果没权限了弹框让用户处理权限问题
            if (PermissionErrorHandler.hasExternalPermission()) {
                throw exception;
            } else {
                throw new DownloadNetworkException(exception);
            }
        }
    }

    public static void checkStartDownloadFile(long fileBuilderSize, DownloadTask downloadModel) throws IOException {
        File destFile = new File(downloadModel.getFileName());

        // An existing file is left untouched, so a resumed download keeps its partial data and its
        // download.tasks.key extra.
        if (destFile.exists()) return;

        retryCreateDestFile(fileBuilderSize, destFile, 3);

        // The download.tasks.key extra is cleared only after a new file has been created.
        JSONArray jsonArray = (JSONArray) downloadModel.getExtra("download.tasks.key");
        if (jsonArray != null) {
            downloadModel.putExtra("download.tasks.key", null);
        }
    }

    public static boolean doFileValid(app.download.task.DownloadTask task) {
        // A null task or model returns false without any status change.
        if (task == null) return false;

        DownloadTask downloadModel = task.getDownloadModel();

        if (downloadModel == null) {
            return false;
        }

        long start = System.currentTimeMillis();
        boolean checkFileMd5 = checkDownloadFileMD5(task, downloadModel);
        task.getLog().write("checkDownloadFileMD5 is {}, time:{}", checkFileMd5, (System.currentTimeMillis() - start));

        if (checkFileMd5) {
            renameDownloadFile(downloadModel);
            task.changeDownloadStatus(4, false);
        } else {
            // 检查失败
            task.changeDownloadStatus(8, true);
            // An empty stored ETag differs from any non-empty server ETag. The next
            // parseETagWithFileName call therefore picks a fresh file and resets the bytes again.
            downloadModel.setHeaderETag("");
            downloadModel.setCurrentBytes(0);
            HttpsRedirector.kidnapFromHttps(downloadModel);
            return false;
        }
        return true;
    }
}
