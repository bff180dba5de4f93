/*
 * Collects device facts: identifiers, screen metrics, memory and storage sizes, battery level and
 * lock state. Identifier getters read system services through the application context and check
 * permissions and SDK levels. They turn failures or placeholder values into empty strings.
 * getUniqueID combines device ID, Wi-Fi MAC and Android ID into one fallback chain.
 */
package com.m4399.forumslib.utils;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.m4399.forumslib.ApplicationBase;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

public class DeviceUtils {

	/**
	 * Any IOException from closing is printed and swallowed, so cleanup cannot replace the
	 * caller's result.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * 获取 AndroidID
	 */
	public static String getAndroidId() {
		return Settings.Secure.getString(ApplicationBase.getApplication().getApplicationContext().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static float getDeviceDensity(Context context) {
		DisplayMetrics divice = context.getResources().getDisplayMetrics();
		return divice.density;
	}

	public static int getDeviceHeightPixels(Context context) {
		DisplayMetrics divice = context.getResources().getDisplayMetrics();
		return divice.heightPixels;
	}

	/**
	 * 需要android.permission.READ_PHONE_STATE权限
	 */
	public static String getDeviceId() {
		final Context app = ApplicationBase.getApplication().getApplicationContext();
		String deviceId = null;
		//6.0 针对没有READ_PHONE_STATE权限的设备直接返回
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && app.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
				!= PackageManager.PERMISSION_GRANTED){

			// On API 23 and above without READ_PHONE_STATE, the method returns an empty string
			// instead of attempting the telephony call.
			return "";
		}

		TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Any Throwable from the telephony service is logged and leaves deviceId null.
		try {
			deviceId = telephonyManager.getDeviceId();
		}catch (Throwable throwable){
			MyLog.w("DeviceUtils","Require the unique device ID error." + throwable.getMessage());
		}

		// Null, any value containing "unknow", and all-zero strings such as "000000" are all
		// turned into an empty string.
		if(deviceId == null
				||deviceId.contains("unknow")
				|| deviceId.matches("0+")){
			deviceId = "";
		}

		return deviceId;
	}
	
	/**
	 * 获取设备号
	 * @return 设备号
	 */
	public static String getDeviceName() {
		String DeviceName = Build.MODEL;
		return DeviceName;
	}

	public static int getDeviceWidthPixels(Context context) {
		DisplayMetrics divice = context.getResources().getDisplayMetrics();
		return divice.widthPixels;
	}
	/**
	 * 获取mac地址，Android 9.0 以上不获取
	 */
	public static String getMAC() {

		// Above API 28 the MAC is not queried at all, and an empty string is returned.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P){
			return "";
		}
		String MAC = "";
		WifiManager wm = (WifiManager) ApplicationBase.getApplication().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			MAC = wm.getConnectionInfo().getMacAddress();
		}catch (Throwable throwable){
			MyLog.w("DeviceUtils","Require the unique device ID error." + throwable.getMessage());
		}

		return MAC;
	}


	public static String getMemoryTotalSize() {

		FileReader localFileReader = null;
		BufferedReader localBufferedReader = null;

		String str1 = "/proc/meminfo";
		String str2 = null;
		try {
			localFileReader = new FileReader(str1);
			localBufferedReader = new BufferedReader(localFileReader, 8192);
			str2 = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

			// The first meminfo line has the form "MemTotal:   2048 kB", so splitting on the colon
			// and trimming the second part yields "2048 kB", with its unit.
			if (str2 != null) {
				String[] arrayOfString = str2.split(":");
				str2 = arrayOfString[1].trim();// 获得系统总内存
			}
		} catch (IOException e) {
			MyLog.e("DeviceUtils", "获取内存大小 :{}", e);
			// An IOException can only happen before readLine succeeds, so this returns null.
			return str2;
		} finally {
			closeQuietly(localFileReader);
			closeQuietly(localBufferedReader);
		}

		return str2;
	}


	/**
	 * 获取Android版本
	 * @return android 版本
	 */
	public static String getSdkVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 通过反射获取手机状态栏高度值
	 *
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		try {
			// Reads the internal status_bar_height resource id by reflection, then resolves it to
			// pixels for this context's display.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int size = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(size);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any reflection or lookup failure leaves the result at 0.
		return result;
	}


	public static long[] getSystem() {
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		long block = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();

		// Sizes are for the data partition, in bytes: index 0 holds the total and index 1 the
		// available space. Example: 1,000 blocks of 4,096 bytes give 4,096,000.
		long[] str = new long[2];
		str[0] = blockCount * block;
		str[1] = availCount * block;

		return str;
	}

	public static String getUniqueID() {
		Context context = ApplicationBase.getApplication()
				.getApplicationContext();
		WifiManager wm = (WifiManager) context.getSystemService(
				Context.WIFI_SERVICE);
		String Wlan_mac = "";
		try {
			Wlan_mac = wm.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String m_szAndroidID = "";
		m_szAndroidID += Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String m_szDevIDShort = "";
		try {
			// The device ID is read only on API 23 and above with READ_PHONE_STATE granted; on
			// lower releases it stays empty and the chain moves on.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
					&& context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid())
					== PackageManager.PERMISSION_GRANTED) {
				TelephonyManager TelephonyMgr =
						(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				m_szDevIDShort = TelephonyMgr.getDeviceId();
			} else {
				m_szDevIDShort = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A device ID wins if it is a nonzero number or a non-numeric value without "unknow"; an
		// all-zero or "unknow" value falls through to the MAC.
		if (!TextUtils.isEmpty(m_szDevIDShort)) {
			// 取不到有效设备号时优先mac地址,若mac地址也没有,则取androidid
			if (m_szDevIDShort.matches("[0-9]+")) {
				if (Long.parseLong(m_szDevIDShort) != 0l) {
					return m_szDevIDShort;
				}
			} else {
				if (m_szDevIDShort.contains("unknow")) {

				} else {
					return m_szDevIDShort;
				}
			}
		}

		if (!TextUtils.isEmpty(Wlan_mac)) {
			String str = Wlan_mac;
			// Colons are stripped only for this check. An all-zero MAC becomes the number 0 and
			// yields the Android ID. Any nonzero or hex-letter MAC is returned in its original
			// form.
			str = str.replace(":", "");
			if (str.matches("[0-9]+")) {
				if (Long.valueOf(str) != 0l) {
					return Wlan_mac;
				} else {
					return m_szAndroidID;
				}
			} else {
				return Wlan_mac;
			}
		}

		// Reached when neither a usable device ID nor a MAC was found.
		return m_szAndroidID;
	}

	/**
	 * 判断屏幕是否锁定
	 * @return
	 */
	public static boolean isScreenLocked(Context context) {
		KeyguardManager keyguardManager =
				(KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean flag = keyguardManager.inKeyguardRestrictedInputMode();
		return flag;
	}

	/**
	 * 获取设备当前电量
	 *
	 * @param context
	 * @return
	 */
	public static float getBatteryLevel(Context context) {
		// Registering a null receiver for the sticky battery broadcast returns its last value
		// without subscribing.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent == null) {
			return 0;
		}
		int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level == -1 || scale == -1) {
			// Missing extras give a fixed 50, while a null intent gives 0.
			return 50.0f;
		}
		MyLog.d("PhoneINfoUtil",
				"getBatteryLevel " + level + " scale " + scale);
		// Scaled to a percentage: level 45 of scale 50 gives 90.0.
		return ((float) level / (float) scale) * 100.0f;
	}
}
