package download.error;

import app.download.log2.task.DownloadTaskRunner;

/**
 * <pre>
 *    Desc : 处理下载中异常
 * </pre>
 */
public interface ErrorHandler {
    /**
     * 处理异常
     * 想要处理这个异常, 必须match(匹配到这个异常),
     * 处理完异常后，不需要再次调用 DownloadDispatcher#request(DownloadTask)
     *
     * @return 该方法处理了异常就返回true
     */
    boolean handle(DownloadTaskRunner task, Throwable throwable, String errorStack);
}
