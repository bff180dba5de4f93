/*
 * Recovers from a download file vanishing mid-transfer by cancelling and requeueing the task. The
 * download.file.missing.retry extra limits this to one retry in a row.
 */
package download.error.permission;

import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;
import app.download.log2.task.DownloadTaskRunner;

/**
 * <pre>
 *    Desc : 正在下载的文件丢失时, 取消并重新添加下载任务, 只重试一次
 * </pre>
 */
public class MissingFileErrorHandler extends PermissionErrorHandler {
    @Override
    protected boolean handleWithPermission(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable) {
        // The outcome alternates on each match. The first hit sets the flag, requeues and returns
        // true. The second clears the flag and returns false so the registry tries later handlers,
        // and a third hit would requeue again.
        if (!download.getExtra("download.file.missing.retry", false)) {
            log.write("正在下载的文件丢失, 取消当前下载任务, 重新添加下载队列\n {}", throwable);
            download.putExtra("download.file.missing.retry", true);
            cancelAndRestart(download);
            return true;
        } else {
            download.putExtra("download.file.missing.retry", false);
            return false;
        }
    }

    @Override
    protected boolean match(Throwable throwable, String errorStack) {
        return errorStack.contains("No such file or directory");
    }
}
