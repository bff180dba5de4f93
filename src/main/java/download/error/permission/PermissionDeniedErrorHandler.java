/*
 * Handles EACCES errors once write permission is known to be granted. The first occurrence sets
 * the download.file.permission.deny extra and requeues the task. A later occurrence marks the
 * download failed with status 7 and reports a file-system error. Both paths return true.
 */
package download.error.permission;

import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;
import app.download.log2.task.DownloadTaskRunner;

/**
 * <pre>
 *    Desc : 文件权限出错时取消下载任务并重新下载, 再次出错则不再重试
 * </pre>
 */
public class PermissionDeniedErrorHandler extends PermissionErrorHandler {

    @Override
    protected boolean handleWithPermission(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable) {
        log.write("文件路径 {} ,权限出错 {}", download.getFileName(), throwable.getMessage());
        // The flag is never cleared here, so after the first requeue every later EACCES for this
        // task ends the download.
        boolean switchPermissionDeny = download.getExtra("download.file.permission.deny", false);
        if (switchPermissionDeny) {
            log.write("已切换下载路径仍然没有权限, 不在重试");
            // 切换下载文件的地址之后, 仍然有权限出错
            download.setStatus(7, true);
            log.onFileSystemError(download, throwable);
            return true;
        } else {
            download.putExtra("download.file.permission.deny", true);
            log.write(" 取消当前下载任务, 重新添加下载队列\n {}", throwable);
            cancelAndRestart(download);
            return true;
        }
    }

    @Override
    protected boolean match(Throwable throwable, String errorStack) {
        return errorStack.contains("EACCES (Permission denied)");
    }
}
