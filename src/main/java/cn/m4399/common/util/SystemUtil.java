/*
 * Reads the network state, URL query parameters and device details for the SDK.
 */
package cn.m4399.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import cn.m4399.operate.core.Session;

public class SystemUtil {

    /**
     * Uses the context kept in Session, so Session.init must have run.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) Session.getInstance().getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case is treated as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /**
     * The decoded value of a query parameter, or "" when the url does not carry it.
     */
    public static String getQueryParam(String url, String name) {
        String value = Uri.parse(url).getQueryParameter(name);
        return value == null ? "" : value;
    }

    /**
     * Model, system version and API level of the device, and the host app's package.
     */
    public static String getDeviceInfo(Context context) {
        // The fields are joined by "|" in a fixed order, so any code that splits this string
        // depends on that order.
        return Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + Build.VERSION.SDK_INT + "|"
                + context.getPackageName();
    }
}
