/*
 * Stops a download for good when the stack text shows the device is out of space. It runs only
 * after the inherited write-permission check passes. It logs the free space on the current storage
 * volume, sets status 9, reports a file-system error and returns true, so no retry follows.
 */
package download.error.permission;

import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;
import app.download.log2.task.DownloadTaskRunner;

import com.m4399.framework.manager.storage.StorageManager;
import com.m4399.forumslib.utils.StringUtils;

/**
 * <pre>
 *    Desc : 存储空间不足时标记下载出错, 不再重试
 * </pre>
 */
public class DiskFullErrorHandler extends PermissionDeniedErrorHandler {
    @Override
    protected boolean handleWithPermission(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable) {
        log.write("当前存储空间不足, 剩余{}, 不再重试 \n{}", StringUtils.formatByteSize(StorageManager.getCurrentStorageVolum().getFreeSpace()), throwable);
        download.setStatus(9, true);
        log.onFileSystemError(download, throwable);
        return true;
    }

    @Override
    protected boolean match(Throwable throwable, String errorStack) {
        return errorStack.contains("No space left on device");
    }
}
