/*
 * Reports the device's primary CPU ABI by scanning /system/build.prop once and caching every line
 * whose key contains ro.product.cpu.abi. analyze() loads the cache on first use and returns the
 * exact ro.product.cpu.abi value, or "unknown type".
 */
package com.m4399.framework.helpers;

import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 读取build.prop中的ro.product.cpu.abi,来得到cpu架构的字符串。
 * along parameter file specially Specifies the cpu architecture type
 */
public class CPUArchAnalzyHelper {

    /**
     * Null until the first analyze(); once set it is never reloaded, even if it ended up empty.
     */
    private static ArrayMap<String, String> cpuProps;

    private static ArrayMap<String, String> loadBuildProps() {
        ArrayMap<String, String> props = new ArrayMap<String, String>();
        BufferedReader bufferedReader = null;
        FileReader inputStreamReader = null;
        try {
            inputStreamReader = new FileReader("/system/build.prop");
            bufferedReader = new BufferedReader(inputStreamReader, 8192);
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                // Substring match, so related keys that contain this text are stored too, each
                // under its own full key.
                if (str.indexOf("ro.product.cpu.abi") != -1) {
                    // Only the text between the first and second '=' is kept as the value, and a
                    // line with nothing after '=' is skipped.
                    String[] cpuable = str.split("=");
                    if (cpuable != null && cpuable.length > 1) {
                        String key = cpuable[0].trim();
                        String value = cpuable[1].trim();
                        props.put(key, value);
                    }
                }
            }
        } catch (IOException e) {
            Log.e("CPUArchAnalzyHelper", "Error occoured when read /proc/info");
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    public static String analyze() {
        // loadBuildProps never returns null, so an unreadable file caches an empty map and every
        // later call returns "unknown type" without retrying.
        if (cpuProps == null) {
            cpuProps = loadBuildProps();
        }
        if (cpuProps != null && cpuProps.containsKey("ro.product.cpu.abi")) {
            return cpuProps.get("ro.product.cpu.abi");
        }
        return "unknown type";
    }

}
