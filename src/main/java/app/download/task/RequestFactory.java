/*
 * Chooses the download implementation: models with a PPK model get the OBB-aware request, and all
 * others get the plain DownloadTask.
 */
package app.download.task;

public final class RequestFactory {

    public static DownloadTask createRequest(app.download.DownloadTask downloadModel) {
        if (downloadModel.getPPKModel() != null) {
            return new ObbDownloadRequest(downloadModel);
        } else {
            return new DownloadTask(downloadModel);
        }
    }
}
