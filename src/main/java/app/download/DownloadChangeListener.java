/*
 * Callback that receives which kind of change happened and the affected download task.
 */
package app.download;

/**
 * 下载监听
 */
public interface DownloadChangeListener {
    void onDownloadChanged(DownloadChangeKind changedKind,
                           DownloadTask downloadModel);
}
