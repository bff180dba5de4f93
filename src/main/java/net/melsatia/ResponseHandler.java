/*
 * Declares two operations: cancel, and deleteFile for a given DownloadTask.
 */
package net.melsatia;

import app.download.DownloadTask;

public interface ResponseHandler {

    void cancel();

    void deleteFile(DownloadTask downloadTask);
}
