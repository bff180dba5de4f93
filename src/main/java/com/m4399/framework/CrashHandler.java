/*
 * Detects repeated crashes shortly after launch and asks the app to attempt a repair. The
 * singleton installs itself as the default uncaught exception handler; a crash within 20 seconds
 * of the recorded start time appends a CRASH entry to a comma-separated file in the package's data
 * directory, and then the process is killed. At the next launch checkCrashRateOnStartUp reloads
 * that file, may append a STARTUP entry, and picks a repair level from the entry count.
 * clearCrashTimeRecordOnCompleStart empties the file ten seconds after a launch, so only early
 * crashes close together accumulate; the nested recorder owns the file and both listeners.
 */
package com.m4399.framework;

import rx.schedulers.Schedulers;

import android.util.Log;

import common.log.Logger;

import com.m4399.framework.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Action1;

/**
 * 应用启动闪退次数记录
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	public static final String TAG = "CrashHandler";

	private static CrashHandler instance;

	/**
	 * Launch time in milliseconds, set only by checkCrashRateOnStartUp; the 20-second crash window
	 * is measured from it, so while it is still 0 no crash falls inside the window.
	 */
	private long startTime;

    /**
     * 正常(没有闪退)
     */
    public static final int CRASH_LEVEL_NORMAL = 0;
    /**
     * 闪退等级一
     */
    public static final int CRASH_LEVEL_ONE = 1;
    /**
     * 闪退等级二
     */
    public static final int CRASH_LEVEL_TWO = 2;

	private CrashHandler()
	{
	}

	public static CrashHandler getInstance()
	{
		if (instance == null)
		{
			instance = new CrashHandler();
		}
		return instance;
	}
	
	public void init() {
		// Any previously installed default handler is replaced, not kept or chained.
		if(Thread.getDefaultUncaughtExceptionHandler() != this)
			Thread.setDefaultUncaughtExceptionHandler(this);
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		Logger.error(ex, "");
		// The recorder exists only after checkCrashRateOnStartUp or the delayed clear has run; a
		// crash before that is logged but not recorded.
		if(crashTimeRecorder != null) {
			crashTimeRecorder.recordCrash(startTime, ex);
		}
		// The process ends here instead of passing the exception on to another handler.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	/**
	 * 启动时检查闪退
	 */
	public boolean checkCrashRateOnStartUp(final String packageName, OnClearCacheListener ClearCacheListener, OnStartUpCrashListener startUpCrashListener) {
		// Must be set before recordStartUp runs and before any crash can happen, because both the
		// STARTUP entry and the crash window use it.
		startTime = System.currentTimeMillis();
        if(crashTimeRecorder == null) {
            crashTimeRecorder = new CrashTimeRecorder(packageName);
        } else {
            crashTimeRecorder.loadCrashTimes();
        }
        crashTimeRecorder.setOnClearCacheListener(ClearCacheListener);
        crashTimeRecorder.setOnStartUpCrashListener(startUpCrashListener);
		// Order matters: recordStartUp and checkCrashRate both read the snapshot just loaded, and
		// checkCrashRate returns true only when a repair was signalled without the listener
		// throwing.
		crashTimeRecorder.recordStartUp(startTime);
		return crashTimeRecorder.checkCrashRate();
	}
	
	/**
	 * 成功启动后延时去掉闪退记录
	 */
	public void clearCrashTimeRecordOnCompleStart(final String packageName) {
		// Runs on an io scheduler thread. After clearCrashTimes the saved file holds no entries,
		// so the next launch starts counting from zero.
		Observable.timer(10, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe(new Action1<Long>() {
			@Override
			public void call(Long aLong) {
				if(crashTimeRecorder == null) {
		            crashTimeRecorder = new CrashTimeRecorder(packageName);
		        } else {
		            crashTimeRecorder.loadCrashTimes();
		        }
				Logger.debug("\u5b9a\u65f6\u5341\u79d2\u540e\u6e05\u9664\u95ea\u9000\u6570\u636e");
				crashTimeRecorder.clearCrashTimes();
			}
		});
	}
	/**
	 * Shared by the startup check, the delayed clear on an io thread and the crash handler; null
	 * until one of the first two has run.
	 */
	CrashTimeRecorder crashTimeRecorder;
	
	/**
	 * 尝试修复闪退
	 */
	public void tryRepairCrash(int crashLevel) {
	    // Listener failures are logged and swallowed, so callers need no exception handling.
	    if(crashTimeRecorder != null) {
	    	try {
				crashTimeRecorder.notifyRepair(crashLevel);
			} catch (Exception e) {
				Logger.error(e, "\u4fee\u590d\u95ea\u9000\u5931\u8d25\uff08\u95ea\u9000\u7b49\u7ea7\uff1a%d\uff09", crashLevel);
			}
	    }
	}

	/**
	 * 记录:
	 * <ul>
	 * 1. 应用启动时间
	 * </ul>
	 * <ul>
	 * 1. 已发生闪退计数
	 * </ul>
	 * 
	 *
	 */
	static class CrashTimeRecorder
	{

		private File crashTimeFile;
        private OnClearCacheListener clearCacheListener;
		private OnStartUpCrashListener startUpCrashListener;
		private File dataDir;
		/**
		 * Appended to and saved during a launch; it starts as a copy of the snapshot below.
		 */
		private ArrayList<String> mutableCrashTimes;
		/**
		 * Snapshot read at load time; every decision in recordStartUp and checkCrashRate uses it,
		 * so entries added during a launch never change that launch's outcome.
		 */
		private ArrayList<String> immutableCrashTimes;

		public CrashTimeRecorder(String packageName)
		{
			// For package com.example.app the file is /data/data/com.example.app/crash_time.
			String p = String.format("/data/data/%s", packageName);
			dataDir = new File(p);
			String pString = String.format("%s/%s", p, "crash_time");
			crashTimeFile = new File(pString);
			loadCrashTimes();
		}

		/**
		 * 加载闪退时间列表
		 */
		final void loadCrashTimes() {
			// 读取闪退时间列表
			immutableCrashTimes = readCrashTimes();
			// Null means the file did not exist, while an empty file gives an empty list; saving
			// the empty list creates the file.
			if (immutableCrashTimes == null) {
				immutableCrashTimes = new ArrayList<String>();
				saveCrashTimes(immutableCrashTimes);
			}

			mutableCrashTimes = new ArrayList<String>(immutableCrashTimes);
		}

		/**
		 * 读取闪退时间列表
		 */
		private ArrayList<String> readCrashTimes() {
			ArrayList<String> result = null;
			if (crashTimeFile.exists()) {

				String s = FileUtils.readFile(crashTimeFile.getAbsolutePath());
				result = new ArrayList<String>();
				// The emptiness check avoids turning an empty file into one empty entry;
				// "CRASH1000,STARTUP5000" yields two entries.
				if (s != null && !"".equals(s)) {
					Logger.debug("\u8bfb\u53d6\u95ea\u9000\u65f6\u95f4\u5217\u8868\uff1a%s", s);
					String[] array = s.split(",");
					for (int i = 0; i < array.length; i++) {
						result.add(array[i]);
					}
				}
			}
			return result;
		}

		/**
		 * 保存闪退时间列表
		 */
		private void saveCrashTimes(ArrayList<String> crashTimes) {

			try {
				// Joined with commas and no trailing comma, the format readCrashTimes splits on.
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < crashTimes.size(); i++) {
					sb.append(crashTimes.get(i));
					if (i < crashTimes.size() - 1) {
						sb.append(",");
					}
				}

				FileUtils.writeToFile(crashTimeFile, sb.toString(), false);
				Logger.debug("\u4fdd\u5b58\u95ea\u9000\u65f6\u95f4\u5217\u8868\uff1a%s", sb.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(e, "\u4fdd\u5b58\u95ea\u9000\u65f6\u95f4\u5931\u8d25");
			}
		}
		/**
		 * 记录启动
		 */
		private void recordStartUp(long startTime) {
			// A STARTUP marker is added only when the snapshot holds exactly one entry: [CRASH a]
			// becomes [CRASH a, STARTUP b]. With zero entries nothing is written, and from two
			// entries on only crashes extend the list.
			if (immutableCrashTimes.size() == 1) {
				// 将启动时间保存
				mutableCrashTimes.add("STARTUP" + startTime);
				saveCrashTimes(mutableCrashTimes);
			}
		}

		/**
		 * 检查app打开后的闪退率
		 */
		private boolean checkCrashRate() {
			Logger.debug("mImmutableCrashTimes=%s", immutableCrashTimes);
			Logger.debug("mMmutableCrashTimes=%s", mutableCrashTimes);
			// Trace: one crash gives 1 entry; startup plus a second crash gives 3, which means
			// level 2; a third crash gives 4, which means level 1. Only level 1 clears the records
			// first, and level 2 keeps them so the count can reach 4. If the listener throws,
			// control falls through and the method returns false.
			if (immutableCrashTimes.size() == 4) {
				Logger.error("APP\u5b58\u5728\u8fde\u7eed3\u6b21\u95ea\u9000\uff0c\u5728\u7b2c4\u6b21\u542f\u52a8\u65f6\u5019\uff0c\u9700\u8981\u6267\u884c\u7279\u6b8a\u903b\u8f91\u4ee5\u5c1d\u8bd5\u4fee\u590d\u95ea\u9000\uff08\u95ea\u9000\u7b49\u7ea71\uff09");
				clearCrashTimes();
				try {
					notifyRepair(1);
					return true;
				} catch (Exception e) {
					Logger.error(e, "\u4fee\u590d\u95ea\u9000\u5931\u8d25\uff08\u95ea\u9000\u7b49\u7ea7\uff1a%d\uff09", 1);
				}
			} else if(immutableCrashTimes.size() == 3) {
				Logger.error("APP\u5b58\u5728\u8fde\u7eed2\u6b21\u95ea\u9000\uff0c\u5728\u7b2c3\u6b21\u542f\u52a8\u65f6\u5019\uff0c\u9700\u8981\u6267\u884c\u7279\u6b8a\u903b\u8f91\u4ee5\u5c1d\u8bd5\u4fee\u590d\u95ea\u9000\uff08\u95ea\u9000\u7b49\u7ea72\uff09");
				try {
					notifyRepair(2);
					return true;
				} catch (Exception e) {
					Logger.error(e, "\u4fee\u590d\u95ea\u9000\u5931\u8d25\uff08\u95ea\u9000\u7b49\u7ea7\uff1a%d\uff09", 2);
				}
			}
			return false;
		}

		/**
		 * 记录闪退
		 */
		private void recordCrash(long startTime, Throwable throwable) {
			long currentTime = System.currentTimeMillis();
			// 尝试增加闪退记录，规则为，APP启动20秒内发生的闪退才被认为是闪退
			if ((currentTime - startTime) <= 20 * 1000) {
				mutableCrashTimes.add("CRASH" + currentTime);
				//更新闪退信息
				saveCrashTimes(mutableCrashTimes);
				if(startUpCrashListener != null) {
					//发生了一次闪退回调
					String trace = Log.getStackTraceString(throwable);
					// crashCount is list size minus one, floored at 1: [CRASH a] gives 1, [CRASH
					// a, STARTUP b, CRASH c] gives 2.
					startUpCrashListener.onCrash(
							trace,
							mutableCrashTimes.size() - 1 == 0 ? 1 : (mutableCrashTimes.size() - 1),
							currentTime);
				}
			}
		}

		/**
		 * 清除闪退记录
		 */
		final void clearCrashTimes() {
			// Only the mutable list is cleared; the snapshot keeps its entries for the rest of
			// this launch while the saved file becomes empty.
			mutableCrashTimes.clear();
			saveCrashTimes(mutableCrashTimes);
		}

		/**
		 * 通知使用者修复闪退错误
		 */
		private void notifyRepair(int crashLevel) throws Exception {
			Logger.error("\u5f00\u59cb\u4fee\u590d\u95ea\u9000");
			// Without a listener this only logs, yet checkCrashRate still returns true.
			if (clearCacheListener != null) {
				clearCacheListener.onClear(crashLevel);
			}
		}

		/**
		 * 设置修复闪退回调
		 */
        public void setOnClearCacheListener(OnClearCacheListener listener) {
            this.clearCacheListener = listener;
        }

        /**
         * 设置启动时闪退回调，传入闪退堆栈的堆栈信息
         */
		public void setOnStartUpCrashListener(OnStartUpCrashListener startUpCrashListener) {
			this.startUpCrashListener = startUpCrashListener;
		}
	}

	/**
	 * 闪退恢复通知使用者
	 */
	public interface OnClearCacheListener {

		/**
		 * 修复闪退的响应方法 
		 */
		void onClear(int crashLevel);
	}

	/**
	 * 启动时闪退通知使用者
	 */
	public interface OnStartUpCrashListener {

		/**
		 * 闪退时响应 
		 */
		void onCrash(String crashInfo, int crashCount, long crashTime);
	}
}
