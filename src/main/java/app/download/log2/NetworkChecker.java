/*
 * Decides whether downloads can reach the network. It first asks the system for the network
 * status, then opens a TCP connection to a probe host read from config. The callback form moves
 * the blocking probe off the main thread by starting a plain thread that calls itself again, and
 * it invokes the callback on that thread.
 */
package app.download.log2;

import android.os.Looper;
import android.text.TextUtils;

import app.download.DownloadConfig2;
import app.download.DownloadTask;

import com.m4399.framework.config.Config;
import com.m4399.framework.manager.network.NetworkStatusManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class NetworkChecker {

    public interface NetworkCheckCallback {
        void onCheck(NetworkState state);
    }

    public static void checkNetwork(final DownloadTask task, final NetworkCheckCallback callback) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    checkNetwork(task, callback);
                }
            });
            thread.start();
            return;
        }

        // A null task or callback means no callback is ever made.
        if (task != null && callback != null) {
            callback.onCheck(checkNetwork(task));
        }
    }


    public static NetworkState checkReachable(String host){
        NetworkState state = NetworkState.NoNet;
        if (TextUtils.isEmpty(host)) {
            // Both null and empty hosts throw here rather than returning NoNet, and checkNetwork
            // does not catch this.
            throw new NullPointerException("host can't null");
        } else {
            Socket httpSocket = null;

            try {
                httpSocket = new Socket();
                int port = 80;
                // Text after the last colon is the port, so h:8080 connects to h on port 8080.
                // Without a colon, or with a colon at index 0, port 80 is used. A non-numeric port
                // throws and the result is NoNet.
                int colon = host.lastIndexOf(':');
                if (colon > 0) {
                    port = Integer.parseInt(host.substring(colon + 1));
                    host = host.substring(0, colon);
                }
                SocketAddress socketAddress = new InetSocketAddress(host, port);
                // The connect waits at most 4000 ms. A timeout or any other exception leaves the
                // state NoNet, and the socket is closed either way.
                httpSocket.connect(socketAddress, 4000);
                state = NetworkState.HasNet;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (httpSocket != null) {
                    try {
                        httpSocket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        return state;
    }

    public static NetworkState checkNetwork(DownloadTask task) {

        if (task == null) {
            return NetworkState.NoNet;
        }

        if (!NetworkStatusManager.getCurrentNetwork().networkAvalible()) {
            return NetworkState.UnAvalible;
        }

        if (checkReachable((String) Config.getValue(DownloadConfig2.DOWNLOAD_NETWORK_PROBE_HOST)) == NetworkState.HasNet) {
            return NetworkState.HasNet;
        }

        return NetworkState.NoNet;
    }
}
