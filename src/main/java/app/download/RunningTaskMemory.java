/*
 * Sums the total bytes of running tasks per storage type (0 app cache, 1 internal, 2 external SD);
 * DownloadHelper.checkStorage adds these to a new download's space requirement.
 */
package app.download;

public class RunningTaskMemory {

    private long appCacheMemory;
    private long intSdcardMemory;
    private long extSdcardMemory;

    protected RunningTaskMemory() {

    }

    protected void calculateRunningTask(DownloadTask task) {
        // Null or non-running tasks, and storage types other than 0, 1 and 2, add nothing.
        if (task != null&&task.isRuningTask()) {
            // 0: 应用缓存 1: 内置存储 2: 外置SD卡
            switch (task.getStorageType()) {
                case 0:
                    appCacheMemory += task.getTotalBytes();
                    break;
                case 1:
                    intSdcardMemory += task.getTotalBytes();
                    break;
                case 2:
                    extSdcardMemory += task.getTotalBytes();
                    break;
            }
        }
    }

    public long getAppCacheMemory() {
        return appCacheMemory;
    }

    public long getIntSDcardMemory() {
        return intSdcardMemory;
    }

    public long getExtSDcardMemory() {
        return extSdcardMemory;
    }
}
