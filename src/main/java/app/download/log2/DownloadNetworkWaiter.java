/*
 * Holds a download thread until the network lets it go on. checkNetworkWithWait polls every 2
 * seconds while no network is available. Then, on a non-Wi-Fi connection for a Wi-Fi-only model,
 * it either switches the task to status 21 or pauses it, and cancels the task. waitNetwork polls
 * every 3 seconds until NetworkChecker reports HasNet, then throws DownloadPausedException or
 * requeues the model. Both loops stop once the task is cancelled.
 */
package app.download.log2;

import android.os.SystemClock;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;

import app.download.DownloadConfig2;
import app.download.DownloadTask;
import net.jalrinor.DownloadPausedException;

public class DownloadNetworkWaiter {
    public static void checkNetworkWithWait(app.download.task.DownloadTask task) {
        if (task == null) {
            return;
        }

        DownloadTask downloadModel = task.getDownloadModel();

        if (downloadModel == null) {
            return;
        }

        // Only the continue repeats this loop; any pass that finds a network ends at the break
        // below.
        while (!task.isCancelled()) {

            if(!NetworkStatusManager.getCurrentNetwork().networkAvalible()) {
                downloadModel.setStatus(12);
                SystemClock.sleep(2000L);
                continue;
            }

            // 网络是移动网络，并且用户不允许2G/3G网络下载
            if (downloadModel.getPriority() != 1 && !NetworkStatusManager.getCurrentNetwork().checkIsWifi() && (boolean) Config.getValue(DownloadConfig2.IS_WIFI_DOWNLOAD) && downloadModel.isOnlyWifi()) {
                Integer waitState = (Integer) downloadModel.getExtra("wait_wifi_state");
                // A missing wait_wifi_state extra counts as 0, which pauses the model and sets
                // resume_download to 1 instead of waiting for Wi-Fi.
                int state = waitState != null ? waitState : 0;

                DownloadLogWriter log = task.getLog();

                if (state == 1) {
                    if (log != null) log.write("当前为移动网络, WAIT_WIFI_KEY 为1, 进入等待等待WIFI状态");
                    task.changeDownloadStatus(21, true);
                } else {
                    if (log != null) log.write("当前为移动网络, WAIT_WIFI_KEY 为0, 进入暂停状态");
                    downloadModel.setStatus(2);
                    downloadModel.putExtra("resume_download", 1);
                }
                task.cancel();
            }

            break;
        }
    }

    public static void waitNetwork(app.download.task.DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadTask downloadModel = task.getDownloadModel();
        if (downloadModel == null) {
            return;
        }
        while (!task.isCancelled()) {
            if (NetworkChecker.checkNetwork(downloadModel) != NetworkState.HasNet) {
                downloadModel.setStatus(12);
                SystemClock.sleep(3000L);
            } else {
                DownloadLogWriter log = task.getLog();
                // With fewer than 2 executions the exception lets the caller retry. Otherwise the
                // model goes back to DownloadDispatcher and the method returns normally.
                if (task.getExecutionCount() < 2) {
                    log.write("网络重新连接，抛出异常重试");
                    throw new DownloadPausedException();
                } else {
                    log.write("网络重新连接，超过最大错误次数，添加到下载队列末尾");
                    DownloadDispatcher.getInstance().request(downloadModel);
                }
                break;
            }
        }
    }
}
