package app.download;

/**
 * Download action listener
 */
public interface DownloadActionListener {

    /**
     * Called when the user starts a download.
     */
    void onStartDownload();

    /**
     * Called when the user cancels a download.
     */
    void onCancelDownload();

}
