/*
 * Works out the app's storage paths. The files directory is read from the application object on
 * every call. The cache and camera directories are looked up once through FileUtils and then kept
 * in static fields.
 */
package com.m4399.forums.base.cache;

import com.m4399.forums.base.ForumsApplication;
import com.m4399.forumslib.storage.BaseStorage;
import com.m4399.framework.utils.FileUtils;
import com.m4399.forumslib.utils.MemoryHandler;

public class CacheDirs extends BaseStorage {

	// 低内存时20MB, 否则100MB
	public static final int cacheSize = MemoryHandler.isLowMemory() ? 20971520 : 104857600;
	/**
	 * Null means the path has not been looked up yet. The first getter call fills it, and later
	 * calls return the stored string.
	 */
	private static String cameraPath = null;
	private static String cachePath = null;

	public static String getFilesPath() {
		return ForumsApplication.getApplication()
				.getFilesDir().getPath();
	}

	public static String getCachePath() {
		if(cachePath == null) {
			cachePath = FileUtils.getFileName(FileUtils.getDir("", "/cache"));
		}
		return cachePath;
	}

	public static String getCameraPath() {
		if(cameraPath == null) {
			cameraPath = FileUtils.getFileName(FileUtils.getDir("", "/camera"));
		}
		return cameraPath;
	}

}
