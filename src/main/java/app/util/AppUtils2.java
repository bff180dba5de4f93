/*
 * Static helpers for downloads: building unique file names, MD5 hashes of files, resolving server
 * IPs with a per-network cache, stack-trace text and quiet closing. parseIp uses the shared cache
 * and is synchronized with the file-name builder on the class lock. getFileMd5 depends on
 * closeSilent and toHexString.
 */
package app.util;

import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import app.download.log2.DownloadLogWriter;

import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;
import com.m4399.framework.utils.NetUtils;
import com.m4399.framework.utils.UMengEventUtils;

import common.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.MessageDigest;
import java.util.Random;

public class AppUtils2 {

    /**
     * Maps "networkTypeName:url" to a resolved IP; only non-empty IPs are stored, so failed
     * lookups are tried again on the next call.
     */
    private static ArrayMap<String, String> mServerIpCache = new ArrayMap();

    /**
     * Resolves a host by opening a TCP connection to port 80 with a 1000 ms timeout and reading
     * the connected peer's address; any failure gives an empty string, and the socket is closed in
     * finally either way.
     */
    private static String resolveIpBySocket(String host) {
        String result = "";
        Socket socket = null;
        try {
            socket = new Socket();
            int port = 80;
            SocketAddress socketAddress = new InetSocketAddress(host, port);
            socket.connect(socketAddress, 1000);
            result = socket.getInetAddress().getHostAddress();
        } catch (Exception e) {
            Logger.error("Error while closing socket.", e);
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (Exception e) {
                    Logger.error("Error while closing socket.", e);
                }
            }
        }
        return result;
    }

    /**
     * Returns "" for null or when printing fails; otherwise returns the full printStackTrace text.
     */
    public static String buildStackTrace(Throwable throwable) {
        StringWriter sw = null;
        String stackTrace = "";
        try {
            if (throwable == null) {
                return "";
            }
            sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.close();
            stackTrace = sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
            stackTrace = "";
        }
        return stackTrace;
    }

    /**
     * Example: path "/sd", gamename "foo", filePkg "application/zip" gives "/sd/foo.zip" if that
     * file is free; otherwise it tries "/sd/foo-1.zip". If all 999 candidates exist, the last one
     * tried is returned.
     */
    public static synchronized String bulidFileNameAndCheckExist(String path, String gamename, String filePkg) {
        if (TextUtils.isEmpty(gamename)) {
            gamename = "temp" + System.currentTimeMillis();
        }
        File saveTargetFile;
        String extension = paseFileExtension(filePkg);
        String filePath = path + File.separator + gamename + "." + extension;
        saveTargetFile = new File(filePath);
        if (!saveTargetFile.exists()) {
            return filePath;
        }
        String preName = gamename + "-";
        // Seeded with uptime so the suffix jumps differ between runs.
        Random rand = new Random(SystemClock.uptimeMillis());
        int i = 1;
        for (int j = 1; j < 1000; j++) {
            gamename = preName + i + "." + extension;
            filePath = path + File.separator + gamename;
            saveTargetFile = new File(filePath);
            if (!saveTargetFile.exists()) {
                return filePath;
            }
            // nextInt(j)+1 adds 1..j, so the suffixes grow quickly: 1, then 2, then 3 or 4, and so
            // on.
            i += rand.nextInt(j) + 1;
        }
        return filePath;
    }

    /**
     * A null array is ignored, null entries are skipped, and an IOException from one entry does
     * not stop the later entries from being closed.
     */
    public static void closeSilent(Closeable... cs) {
        if (cs == null) {
            return;
        }
        for (Closeable c : cs) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Returns null if the file is missing or any read or digest error occurs (the error is
     * logged); otherwise returns 32 lowercase hex characters.
     */
    public static String getFileMd5(File file) {
        if (!file.exists()) {
            return null;
        }
        String value = null;
        FileInputStream in = null;
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] bytes = new byte[8192];
            while (true) {
                int byteCount = in.read(bytes);
                // read returns -1 at end of file; the loop stops on 0 as well.
                if (byteCount <= 0) {
                    break;
                }
                digester.update(bytes, 0, byteCount);
            }
            value = toHexString(digester.digest());
        } catch (Exception e) {
            DownloadLogWriter.writeLog("java md5 error {}", e);
        } finally {
            closeSilent(in);
        }
        return value;
    }

    /**
     * Returns the cached IP for the current network type and URL when one exists. Otherwise it
     * resolves the host only when HTTP_ENVIRONMENT is "online" or "ot", and returns "" in every
     * other case.
     */
    public static synchronized String parseIp(String mUrl) {
        String sIp;
        if (mServerIpCache == null) {
            mServerIpCache = new ArrayMap();
        }
        // Cache entries are kept per network type and url
        String cacheKey = NetworkStatusManager.getCurrentNetwork().getNetworkTypeName() + ":" + mUrl;
        sIp = mServerIpCache.get(cacheKey);
        if (sIp != null) {
            return sIp;
        }
        String serverType = (String) Config.getValue(SysConfigKey.HTTP_ENVIRONMENT);
        boolean isOnline = false;
        if (serverType != null && ("online".equals(serverType) || "ot".equals(serverType))) {
            isOnline = true;
        }
        if (isOnline) {
            String hostname;
            if (mUrl.startsWith("https://")) {
                mUrl = mUrl.replace("https://", "");
            } else {
                mUrl = mUrl.replace("http://", "");
            }
            hostname = mUrl.split("/")[0];
            sIp = NetUtils.getInetAddress(hostname);
            if (TextUtils.isEmpty(sIp)) {
                // The events record that normal resolution failed and whether the socket fallback
                // then found an address.
                UMengEventUtils.onEvent("url_serverip_empty");
                sIp = resolveIpBySocket(hostname);
                if (!TextUtils.isEmpty(sIp)) {
                    UMengEventUtils.onEvent("url_serverip_by_socket");
                }
            }
            if (!TextUtils.isEmpty(sIp)) {
                try {
                    mServerIpCache.put(cacheKey, sIp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return sIp;
            }
        }
        sIp = "";
        return sIp;
    }

    /**
     * Maps three MIME types to extensions; any other value is returned unchanged and used as the
     * extension.
     */
    public static String paseFileExtension(String filetype) {
        switch (filetype) {
            case "application/vnd.android.package-archive":
                return "apk";
            case "application/zip":
                return "zip";
            case "application/ppk":
                return "ppk";
        }
        return filetype;
    }

    /**
     * Each byte becomes two lowercase hex digits, high nibble first. The & 0xf masks away sign
     * extension, so byte -1 gives "ff".
     */
    private static String toHexString(byte[] bytes) {
        final char[] hex = {'0', '1', '2', '3', '4',
                '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        int count = bytes.length;
        char[] c = new char[count * 2];
        int index = 0;
        for (byte b : bytes) {
            c[index++] = hex[(b >>> 4) & 0xf];
            c[index++] = hex[b & 0xf];
        }
        return new String(c);
    }
}
