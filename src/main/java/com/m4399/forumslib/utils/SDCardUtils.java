/*
 * Chooses the storage root the app writes under and reports how much space it has. The root is
 * computed once, by the static initializer, when the class is first used. The app and cache folder
 * paths are built lazily from it and the application's root-dir name, cached in static fields, and
 * created as a single directory if absent. Space figures come from StatFs on that root.
 */
package com.m4399.forumslib.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.m4399.forumslib.ApplicationBase;
import com.m4399.framework.BaseApplication;
import com.m4399.framework.utils.FileUtils;

import java.io.File;

/**
 * SD卡路径
 * 
 * 
 */
public class SDCardUtils {

	public static enum SDCardType {
		INTERNAL, EXTERNAL
	}

	private static SDCardType sdCardType;
	private static String[] sdCardPaths;
	private static String appPath;
	private static String appCachePath;

	static {
		// This runs at class load, so BaseApplication's application must already exist, and the
		// root stays fixed for the rest of the process.
		sdCardPaths = checkSDCardPath();
	}

	public static boolean checkSDCard() {
		// True when any free bytes are reported; a failed StatFs query counts as zero and so as no
		// card.
		return getSDCardAvailable() > 0 ? true : false;
	}

	public static String[] checkSDCardPath() {
		String[] sdCardPaths = null;
		// API 19 and up use the app-specific external files directory when it is available; otherwise,
		// and on lower levels, the shared external storage root is used.
		if (Build.VERSION.SDK_INT >= 19) // 4.4 or higher
		{
			sdCardPaths = new String[1];
			// ANDROID 4.4版本及以上，使用应用外部文件目录
			File filesDir = BaseApplication.getApplication().getExternalFilesDir(null);
			// getExternalFilesDir returns null when shared storage is unavailable, so the shared
			// storage root is used instead.
			if (filesDir == null) {
				filesDir = Environment.getExternalStorageDirectory();
			}
			sdCardPaths[0] = filesDir.getAbsolutePath();
		} else {
			sdCardPaths = new String[1];
			// ANDROID 4.4以下版本的处理方式
			File file1 = null;
			file1 = Environment.getExternalStorageDirectory();
			sdCardPaths[0] = file1.getAbsolutePath();
		}

		return sdCardPaths;
	}

	public static String getAppCachePath() {
		if (TextUtils.isEmpty(appCachePath)) {
			appCachePath = ApplicationBase.getApplication().getCacheDir().getPath() + ApplicationBase.getApplication().getRootDir();
			File file = new File(appCachePath);
			if (!file.exists()) {
				// mkdir creates only the last level, so the parent must already exist; the
				// permission change is applied only when the folder is newly made.
				file.mkdir();
				FileUtils.chmodAppCacheFile(file);
			}

		}
		return appCachePath;
	}

	public static String getAppPath() {
		if (TextUtils.isEmpty(appPath)) {
			appPath = getSDCardPath() + ApplicationBase.getApplication().getRootDir();
			File file = new File(appPath);
			if (!file.exists()) {
				file.mkdir();
			}
		}
		return appPath;
	}

	public static long getSDCardAvailable() {
		long size = 0;
		try {
			StatFs stat = new StatFs(sdCardPaths[0]);
			// Casting one factor to long makes the product a long: 4096-byte blocks times
			// 1,000,000 free blocks is 4,096,000,000, beyond the int maximum of 2,147,483,647.
			size = stat.getBlockSize() * (long) stat.getAvailableBlocks();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// When the type is EXTERNAL and the first query gave zero (including a failed one), the
		// shared storage root is measured instead; an exception from this second query is not
		// caught.
		if (sdCardType == SDCardType.EXTERNAL && size == 0) {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			size = stat.getBlockSize() * (long) stat.getAvailableBlocks();
		}

		return size;
	}

	public static String getSDCardPath() {
		return sdCardPaths[0];
	}

	/**
	 * 
	 * @return 0: 总 1: 可用
	 */
	public static long[] getSDCardUseInfo() {
		// Stays {0, 0} if StatFs fails. For example, 4096-byte blocks with 1000 in total and 250
		// free give {4096000, 1024000}.
		long[] ret = new long[2];
		try {
			StatFs stat = new StatFs(sdCardPaths[0]);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			long availBlocks = stat.getAvailableBlocks();

			ret[0] = totalBlocks * blockSize;
			ret[1] = availBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}
}
