package app.download.log2;

import android.os.Looper;
import android.text.TextUtils;

import com.app.download.DownloadTask;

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

        if (task != null && callback != null) {
            callback.onCheck(checkNetwork(task));
        }
    }


    public static NetworkState checkReachable(String host){
        NetworkState state = NetworkState.NoNet;
        if (TextUtils.isEmpty(host)) {
            throw new NullPointerException("host can't null");
        } else {
            Socket httpSocket = null;

            try {
                httpSocket = new Socket();
                SocketAddress socketAddress = new InetSocketAddress(host, 80);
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

        if (checkReachable("www.baidu.com") == NetworkState.HasNet) {
            return NetworkState.HasNet;
        }

        return NetworkState.NoNet;
    }
}
