package app.download.task;

import com.app.download.DownloadTask;

public final class RequestFactory {

    /**
     * Tasks carrying a PPK model also fetch OBB files; all others use the plain request.
     */
    public static DownloadRequest createRequest(DownloadTask downloadModel) {
        if (downloadModel.getPPKModel() != null) {
            return new ObbDownloadRequest(downloadModel);
        } else {
            return new DownloadRequest(downloadModel);
        }
    }
}
