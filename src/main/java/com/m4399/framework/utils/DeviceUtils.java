/*
 * Reads device properties: screen size in pixels, an OS version label, the Wi-Fi MAC address,
 * telephony identifiers, the Android ID, SIM presence, battery level, a manufacturer check and a
 * model name. Most methods get their Context from BaseApplication.getApplication(), while the
 * display methods and hasSimCard take one as a parameter. getImei, getImsi, getAndroidId and
 * getWifiMacAddress return "" instead of null, and the telephony reads are gated on
 * READ_PHONE_STATE from API 23 upward. getUniqueID chains these sources: the IMEI first, then the
 * Wi-Fi MAC (which falls back to the wlan0 interface and then the sysfs address file), then the
 * Android ID.
 */
package com.m4399.framework.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.m4399.framework.BaseApplication;
import com.m4399.framework.config.Config;
import com.m4399.framework.config.SysConfigKey;
import com.m4399.framework.manager.network.NetworkStatusManager;

import common.log.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Device相关参数
 */
public class DeviceUtils {
    
    /**
     * Get device height
     * 
     * @return
     */
    public static int getDeviceHeightPixels(Context ctx) {
        // Comes from the current display metrics, so it follows the screen orientation.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Get device width
     * @param ctx
     * @return
     */
    public static int getDeviceWidthPixels(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    
    /**
     * 获取手机最小边长，兼容横竖屏
     * @param ctx
     * @return
     */
    public static int getDeviceWidthPixelsAbs(Context ctx){
        // Returns the smaller side, so 1080x1920 and 1920x1080 both give 1080.
        int width = ctx.getResources().getDisplayMetrics().widthPixels;
        int height = ctx.getResources().getDisplayMetrics().heightPixels;
        if (width < height) {
            return width;
        }
        return height;
    }
    
    /**
     * 根据系统内部版本号转换为对外的版本号
     * @param versionCode
     * @return
     */
    public static String getOSVersionNameByVersionCode(int versionCode){
        // Maps an API level to its release name, with 19 and 20 both giving "4.4". Any level
        // outside 3 to 28 returns the running device's Build.VERSION.RELEASE instead, not a name
        // for versionCode, or "unknow" when that is empty.
        String version;
        switch (versionCode) {
        case 3:
            version = "1.5";
            break;
        case 4:
            version = "1.6";
            break;
        case 5:
            version = "2.0";
            break;
        case 6:
            version = "2.0.1";
            break;
        case 7:
            version = "2.1";
            break;
        case 8:
            version = "2.2";
            break;
        case 9:
            version = "2.3";
            break;
        case 10:
            version = "2.3.3";
            break;
        case 11:
            version = "3.0";
            break;
        case 12:
            version = "3.1";
            break;
        case 13:
            version = "3.2";
            break;
        case 14:
            version = "4.0";
            break;
        case 15:
            version = "4.0.3";
            break;
        case 16:
            version = "4.1";
            break;
        case 17:
            version = "4.2";
            break;
        case 18:
            version = "4.3";
            break;
        case 19:
        case 20:
            version = "4.4";
            break;
        case 21:
            version = "5.0";
            break;
        case 22:
            version = "5.1";
            break;
        case 23:
            version = "6.0";
            break;
        case 24:
            version = "7.0";
            break;
        case 25:
            version = "7.1";
            break;
        case 26:
            version = "8.0";
            break;
        case 27:
            version = "8.1";
            break;
        case 28:
            version = "9.0";
            break;
        default:
            version=Build.VERSION.RELEASE;
            if(TextUtils.isEmpty(version)){
                   version=("unknow");
            }
            break;
        }
        return version;
    }

    /**
     * 获取WIFI的MAC地址
     * 
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getWifiMacAddress() {
        // Above API 28 it returns "" without any lookup. On 23 to 28 it proceeds only while
        // NetworkStatusManager.checkIsWifi() is true.
        int sdk = Build.VERSION.SDK_INT;
        if (sdk > 28) {
            return "";
        }
        if (sdk >= 23 && !NetworkStatusManager.checkIsWifi()) {
            return "";
        }
        String macAddress = "";
        try {
            WifiManager wifiMgr = (WifiManager)BaseApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
            macAddress = wifiMgr.getConnectionInfo().getMacAddress();
            // 系统返回占位地址时，改用其他方式获取WIFI的MAC
            if ("02:00:00:00:00:00".equals(macAddress)) {
                // A null result means no wlan0 interface or a failure, and only null triggers the
                // sysfs fallback. An interface without a hardware address yields "" and skips it.
                macAddress = getWlan0MacAddress();
                if (macAddress == null) {
                    macAddress = getMacFromWifiManager(wifiMgr);
                }
                // When every source fails, the placeholder is restored. It passes the pattern
                // below, so callers such as getUniqueID must check for it themselves.
                if (TextUtils.isEmpty(macAddress)) {
                    macAddress = "02:00:00:00:00:00";
                }
            }
            if (!TextUtils.isEmpty(macAddress)) {
                //当MAC地址不符合规则时放回空值
                Pattern pattern = Pattern.compile("^[a-fA-F0-9]{2}((-[a-fA-F0-9]{2}){5}|(:[a-fA-F0-9]{2}){5})$");
                Matcher matcher = pattern.matcher(macAddress);
                if (!matcher.find()) {
                    macAddress = "";
                }
            }
        } catch (Throwable e) {
            // Any Throwable, including those from the sysfs fallback, is logged. macAddress keeps
            // whatever value it held last, and the format check is skipped.
            Logger.warn(e);
        }
        // getMacAddress itself can return null, which becomes "" here.
        if (macAddress == null) {
            macAddress = "";
        }
        return macAddress;
    }

    // 获取wlan0网卡地址
    private static String getWlan0MacAddress() {
        try {
            List<NetworkInterface> interfaceList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaceList) {
                // Only the interface named wlan0 (compared ignoring case) is read, and the method
                // returns from the first match.
                if (!intf.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder stringBuilder = new StringBuilder();
                for (byte aMac : mac) {
                    // Each byte becomes two uppercase hex digits and a colon. Formatter treats a
                    // negative byte as unsigned, so -1 prints "FF".
                    stringBuilder.append(String.format("%02X:", aMac));
                }
                // Removes the trailing colon. An empty address array leaves "".
                if (stringBuilder.length() > 0) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    // 获取WIFI MAC地址
    private static String getMacFromWifiManager(WifiManager manager) throws Exception {
        // Records the Wi-Fi state and turns Wi-Fi on before reading the address file. Afterwards
        // Wi-Fi stays on only if the recorded state was exactly WIFI_STATE_ENABLED, so a state
        // such as enabling ends up switched off.
        int wifiState = manager.getWifiState();
        manager.setWifiEnabled(true);
        File fl = new File("/sys/class/net/wlan0/address");
        if (!fl.exists()) {
            manager.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == wifiState);
            return "";
        }
        FileInputStream fin = new FileInputStream(fl);
        // The file text is returned unchanged, including any line break.
        String ret = readStreamAsString(fin);
        fin.close();
        manager.setWifiEnabled(WifiManager.WIFI_STATE_ENABLED == wifiState);
        return ret;
    }

    // 将输入流读取为字符串
    private static String readStreamAsString(InputStream in) throws IOException {
        // Decodes UTF-8 in 2048-char chunks and closes the input in finally. A null stream returns
        // "No Contents", which then fails the MAC pattern and becomes "".
        if (in != null) {
            Writer writer = new StringWriter();
            char[] buffer = new char[2048];
            try {
                Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            String outStr = writer.toString();
            return outStr;
        } else {
            return "No Contents";
        }
    }

    /**
     * 获取IMEI编号
     * 
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getImei() {
        String imei = "";
        // Below API 23 there is no runtime permission check. On 23 and above, an ungranted
        // READ_PHONE_STATE returns "".
        if (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // A throw from getDeviceId is logged, and the result stays "".
                imei = telephonyManager.getDeviceId();
            } catch (Throwable throwable) {
                Logger.error(throwable);
            }
            if (imei == null) {
                imei = "";
            }
        }
        return imei;
    }

    /**
     * 获取IMSI
     * 
     * @return
     */
    public static String getImsi() {
        String imsi = "";
        if (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.getApplication().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Uses the same permission gate as getImei, but failures are logged at info level.
                imsi = telephonyManager.getSubscriberId();
            } catch (Throwable throwable) {
                Logger.info(throwable);
            }
            if (imsi == null) {
                imsi = "";
            }
        }
        return imsi;
    }

    /**
     * 返回AndroidID
     * 
     * @return
     */
    public static String getAndroidId() {
        String id = "";
        try {
            // Any failure, or a null from the settings provider, yields "".
            Object tmpId = android.provider.Settings.Secure.getString(BaseApplication.getApplication().getApplicationContext()
                    .getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            id = (String) tmpId;
        } catch (Throwable e) {
            Logger.error(e);
        }
        if (id == null) {
            id = "";
        }
        return id;
    }

    /**
     * 获取设备唯一标识
     * 
     * @return
     */
    @SuppressLint("MissingPermission")
    public static String getUniqueID() {
        Context mContext = BaseApplication.getApplication();
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = "";
        try {
            // Uses the same permission gate as getImei. When it is not met, imei is "" and the MAC
            // fallback runs.
            imei = Build.VERSION.SDK_INT < 23
                    || ContextCompat.checkSelfPermission(BaseApplication.getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ? tm.getDeviceId() : "";
        } catch (Exception e) {
            Logger.error(e);
        }
        // 如果直接获取到了设备的编号
        if (!TextUtils.isEmpty(imei)) {
            // 存在纯零和带字母的问题
            if (imei.matches("[0-9]+")) {
                if (Long.valueOf(imei) != 0) {
                    return imei;
                }
            } else if (!imei.contains("unknow")) {
                return imei;
            }
        }
        String macAddress = getWifiMacAddress();
        // Read directly from settings, so unlike getAndroidId this can be null.
        String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty MAC or the placeholder goes straight to the Android ID.
        if (!TextUtils.isEmpty(macAddress) && !"02:00:00:00:00:00".equals(macAddress)) {
            // With the colons removed, an all-digit zero address such as "00:00:00:00:00:00" gives
            // 0 and falls back to the Android ID. Addresses containing hex letters or hyphens are
            // returned as they are.
            String macDigits = macAddress.replace(":", "");
            if (macDigits.matches("[0-9]+")) {
                return Long.valueOf(macDigits) != 0 ? macAddress : androidId;
            }
            return macAddress;
        } else {
            return androidId;
        }
    }

    /**
     * 检测是否有SIM卡.
     * 
     * @return the boolean
     */
    public static boolean hasSimCard(Context context) {
        // When this config flag is set, the SIM check is skipped and a card is assumed.
        if ((Boolean) Config.getValue(SysConfigKey.IS_CLOSE_SIM_KA_TEST)) {
            return true;
        }
        boolean result = false;
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        // States not listed here leave result false.
        switch (simState) {
        case TelephonyManager.SIM_STATE_ABSENT:
        case TelephonyManager.SIM_STATE_UNKNOWN:
            result = false; // 没有SIM卡
            break;
        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
        case TelephonyManager.SIM_STATE_READY:
            result = true;
            break;
        }
        return result;
    }

    /**
     * 获取当前的电池电量
     *
     * @return
     */
    public static float getBatteryLevel() {
        // A null receiver only returns the sticky battery broadcast and registers nothing.
        Intent batteryBroadcast = BaseApplication.getApplication().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryBroadcast == null) {
            return 0;
        }
        int level = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryBroadcast.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Falls back to 50 when either extra is missing, while a missing broadcast returns 0. For
        // example, level 3 with scale 4 gives 75.0.
        float batteryPct = 50f;
        if (level != -1 && scale != -1) {
            batteryPct = (float) level / scale * 100;
        }
        return batteryPct;
    }

    /**
     * 是否为小米机型
     *
     * @return
     */
    public static boolean isXiaoMiDevice() {
        // A case-sensitive prefix check on Build.MANUFACTURER.
        return Build.MANUFACTURER.startsWith("Xiaomi");
    }

    /**
     * 获取机型名字
     *
     * @return
     */
    public static String getDeviceName() {
        String deviceName = null;
        // Prefers the "model" value from model.json at the root of external storage. Build.MODEL
        // is used when that file is absent or yields an empty name.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "model.json";
        File file = new File(filePath);
        if (file.exists()) {
            String content = FileUtils.readFile(filePath);
            JSONObject jsonObject = JSONUtils.parseJSONObjectFromString(content);
            deviceName = JSONUtils.getString("model", jsonObject);
        }
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Build.MODEL;
        }
        return deviceName;
    }
}
