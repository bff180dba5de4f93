/*
 * Lets error handlers and interceptors reach a running download's log writer and its DownloadTask
 * without depending on the runner's own class.
 */
package app.download.log2.task;

import app.download.DownloadTask;
import app.download.log2.DownloadLogWriter;

/**
 * A running download: the log it writes to and the download task it works on. The error handlers
 * and interceptors see the runner (app.download.task.DownloadTask) through this.
 */
public interface DownloadTaskRunner {

    DownloadLogWriter getLog();

    DownloadTask getDownloadModel();
}
