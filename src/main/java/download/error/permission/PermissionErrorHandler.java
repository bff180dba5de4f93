/*
 * Base for file-system error handlers that first check the external-storage write permission.
 * handle tries handleWritePermission, and only when permission is granted does it fall through to
 * the subclass's handleWithPermission. Without permission, the download is marked failed with
 * status 7 and a file-system error is reported. It then sends a runtime request for storage read
 * and write permission through the app's current activity. Either branch's true result stops the
 * registry's handler loop.
 */
package download.error.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;
import download.error.BaseErrorHandler;
import app.download.log2.task.DownloadTaskRunner;

import com.m4399.framework.BaseApplication;

/**
 * <pre>
 *    Desc : 没有获取到写权限时不进行重试而是请求使用权限
 * </pre>
 */
public abstract class PermissionErrorHandler extends BaseErrorHandler {

    /**
     * 是否有写权限
     */
    public static boolean hasExternalPermission() {
        Context context = BaseApplication.getApplication();
        // Checks only WRITE_EXTERNAL_STORAGE, against the application context rather than an
        // activity.
        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求外部存储读写权限
     */
    public static void requestPermission(BaseApplication application) {
        Activity activity = application.getCurActivity();
        // With no current activity the request is skipped, yet the caller still treats the error
        // as handled.
        if (activity == null) return;
        // Request code 1 is the value the activity's permission-result callback receives.
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE
        }, 1);
    }

    public static boolean shouldShowRequestPermissionRationale(BaseApplication application) {
        Activity activity = application.getCurActivity();
        // Returns false when there is no current activity to ask.
        if (activity == null) return false;
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected boolean handle(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable) {
        if (handleWritePermission(task, download, log, throwable)) return true;
        return handleWithPermission(task, download, log, throwable);
    }

    /**
     * 没有写权限时标记下载出错并请求权限
     */
    protected boolean handleWritePermission(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable) {
        BaseApplication application = BaseApplication.getApplication();
        boolean hasPermission = hasExternalPermission();
        // The rationale flag is only logged and does not change the outcome.
        log.write("外部存储是否有写权限:{}, 是否拒绝过授权:{} ", hasPermission, shouldShowRequestPermissionRationale(application));
        if (!hasPermission) {
            // Returning true here means the subclass handler never runs and the task is not
            // requeued.
            download.setStatus(7, true);
            log.onFileSystemError(download, throwable);
            // 请求读写权限
            requestPermission(application);
            return true;
        }
        return false;
    }

    /**
     * 已有写权限时处理文件读写异常, 处理了就返回true
     */
    protected abstract boolean handleWithPermission(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable);


}
