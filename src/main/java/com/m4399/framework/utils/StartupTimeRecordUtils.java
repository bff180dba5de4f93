/*
 * Measures app startup by storing a start timestamp and logging the elapsed milliseconds at the
 * end point.
 */
package com.m4399.framework.utils;

import common.log.Logger;

/**
 * APP启动时间记录工具
 * 
 * 注意：使用前，确定在什么时间开始计算和结束
 */
public class StartupTimeRecordUtils {

	private static long startTime = 0, endTime = 0;

	/**
	 * 开始点：begin
	 */
	public static void onBeginStartup() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * 结束点：end
	 */
	public static void onEndStartup() {
		endTime = System.currentTimeMillis();
		// A startTime of 0 means no begin mark was set. Beginning at 1000 and ending at 1350 logs
		// 350, and a second end call then logs nothing.
		if (startTime != 0) {
			// 日志直接记录
			long duration = endTime - startTime;
			// 重置开始时间，避免重复计算
			startTime = 0;
            Logger.log("APP启动耗时：%d（毫秒）", duration);
		}
	}
}
