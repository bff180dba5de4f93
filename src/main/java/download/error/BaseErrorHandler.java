/*
 * Template for download error handlers. The public handle first asks the subclass's match whether
 * the error fits. On a match it unpacks the runner's log writer and download model and passes them
 * to the subclass's handle. That handle's boolean decides whether the registry stops trying
 * further handlers.
 */
package download.error;

import app.download.DownloadTask;
import app.download.log2.DownloadDispatcher;
import app.download.log2.DownloadLogWriter;
import app.download.log2.task.DownloadTaskRunner;

/**
 * <pre>
 *    Desc : 解决下载错误的处理器基类
 * </pre>
 */
public abstract class BaseErrorHandler implements ErrorHandler {
    /**
     * Cancels the running task before handing the same task back to the dispatcher singleton.
     * Handlers that call this need no further requeue.
     */
    protected void cancelAndRestart(DownloadTask download) {
        download.cancel();
        DownloadDispatcher.getInstance().request(download);
    }

    @Override
    public boolean handle(DownloadTaskRunner task, Throwable e, String message) {
        if (!match(e, message)) return false;
        DownloadLogWriter log = task.getLog();
        DownloadTask download = task.getDownloadModel();
        return handle(task, download, log, e);
    }

    protected abstract boolean handle(DownloadTaskRunner task, DownloadTask download, DownloadLogWriter log, Throwable throwable);

    /**
     * 是否匹配到这个错误
     */
    protected abstract boolean match(Throwable throwable, String stack);
}
