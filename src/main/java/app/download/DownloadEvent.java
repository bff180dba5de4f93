/*
 * Immutable pairing of a download task with the kind of change it underwent; the protected
 * constructor limits creation to this package and subclasses.
 */
package app.download;

/**
 * 下载对象改变事件
 */
public class DownloadEvent {
    private DownloadTask downloadModel;

    private DownloadChangeKind changedKind;

    protected DownloadEvent(DownloadTask downloadModel,
                         DownloadChangeKind changedKind) {
        this.downloadModel = downloadModel;
        this.changedKind = changedKind;
    }

    /**
     * 下载状态改变
     *
     * @return
     */
    public DownloadChangeKind getDownloadChangedKind() {
        return changedKind;
    }

    /**
     * 下载对象
     *
     * @return
     */
    public DownloadTask getDownloadModel() {
        return downloadModel;
    }
}
