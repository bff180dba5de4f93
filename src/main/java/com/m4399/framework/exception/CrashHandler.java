/*
 * Installs a process-wide uncaught-exception handler that logs each crash, lets registered
 * ExceptionHandler objects choose a bit-flag result, and then ignores the crash, passes it to the
 * handler that was the default before, and/or kills the process. init must run first. It saves the
 * old default, makes this object the default, and re-enters the main Looper inside a catch loop.
 * Five seconds later it swaps in FirstUncaughtExceptionHandler, which records the crash time and
 * runs the dispatch. The handleResult field is shared: that inner handler writes it, and
 * handleCrash acts on it on the main thread after a three-second wait. checkCrashRateOnStartUp and
 * clearCrashTimeRecordOnCompleStart drive the CrashTimeRecorder, which counts crashes that happen
 * soon after start.
 */
package com.m4399.framework.exception;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import common.log.Logger;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * 异常和闪退处理类.
 * <p>
 * 异常处理结果按位表示：1 忽略异常，2 调用原有的 UncaughtExceptionHandler，4 杀掉进程，默认为 6。
 * <p>
 * 异常会依次分发给通过 {@link #registerExceptionHandler(ExceptionHandler)} 注册的 {@link ExceptionHandler}，
 * 第一个匹配且返回非默认结果的处理器决定处理方式；没有注册处理器时使用默认结果。
 * <p>
 * 启动后 20 秒内发生的闪退由 {@link CrashTimeRecorder} 记录，连续闪退时通过清除缓存监听器尝试修复。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "CrashHandler";

    /** 闪退等级：正常 */
    public static final int CRASH_LEVEL_NORMAL = 0;
    /** 闪退等级1：连续3次启动闪退后的第4次启动 */
    public static final int CRASH_LEVEL_ONE = 1;
    /** 闪退等级2：连续2次启动闪退后的第3次启动 */
    public static final int CRASH_LEVEL_TWO = 2;

    private static CrashHandler sInstance;

    /**
     * The default handler found when init first replaced it. Once it is non-null, init returns
     * early.
     */
    Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Kept in registration order, which is the order dispatchToHandlers asks them in.
     * registerExceptionHandler skips null and anything already present according to contains.
     */
    ArrayList<ExceptionHandler> exceptionHandlers = new ArrayList<>();

    private Handler mainHandler;

    /**
     * Stays null until checkCrashRateOnStartUp or the ten-second timer creates it. Until then,
     * crashes are not recorded and tryRepairCrash does nothing.
     */
    private CrashTimeRecorder crashRecorder;

    /**
     * Bit flags: 1 means ignore, 2 means call previousHandler, 4 means kill the process. It is
     * reset to 6 after an ignored crash so the next crash starts from the default.
     */
    private int handleResult;

    /**
     * Reset by checkCrashRateOnStartUp. recordCrash measures the 20-second window from this value.
     */
    private long startTime;

    private CrashHandler() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.handleResult = 6;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The lock makes concurrent first calls share one instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    /**
     * 检测闪退情况
     *
     * @param packageName            包名
     * @param onClearCacheListener   清除缓存监听器，达到闪退等级时回调
     * @param onStartUpCrashListener 启动闪退监听器，记录到启动闪退时回调
     * @param waitClearImmediate     是否记录本次启动并立即检测是否需要修复
     * @return 是否执行了修复
     */
    public boolean checkCrashRateOnStartUp(String packageName,
                                           CrashHandler.OnClearCacheListener onClearCacheListener,
                                           CrashHandler.OnStartUpCrashListener onStartUpCrashListener,
                                           boolean waitClearImmediate) {
        // An existing recorder is reloaded from its file, so it picks up a list that was saved or
        // deleted since it last read the file.
        if (crashRecorder == null) {
            crashRecorder = new CrashTimeRecorder(packageName);
        } else {
            crashRecorder.reloadCrashTimes();
        }
        crashRecorder.setOnClearCacheListener(onClearCacheListener);
        crashRecorder.setOnStartUpCrashListener(onStartUpCrashListener);
        // When false, only the listeners are replaced and false is returned. Nothing is recorded
        // and startTime stays at construction time.
        if (waitClearImmediate) {
            long currentTime = System.currentTimeMillis();
            startTime = currentTime;
            crashRecorder.recordStartUp(currentTime);

            return crashRecorder.tryRepairOnStartUp();
        }
        return false;
    }

    /**
     * 10s后清除启动闪退数
     */
    public void clearCrashTimeRecordOnCompleStart(final String packageName) {
        // Fires once, after 10 seconds, on the computation scheduler. If the process is still
        // alive by then, the list and its file are erased, so the next early crash counts from one
        // again.
        Observable.timer(10, TimeUnit.SECONDS).observeOn(Schedulers.computation()).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                if (crashRecorder == null) {
                    crashRecorder = new CrashTimeRecorder(packageName);
                } else {
                    crashRecorder.reloadCrashTimes();
                }
                Logger.debug("定时十秒后清除闪退数据");
                crashRecorder.clearCrashTimes();
            }
        });
    }

    /**
     * 在主线程消息队列最前面重新运行 Looper.loop()，
     * 捕获其抛出的异常并交给默认异常处理器，之后继续循环
     */
    public void hookMainThreadLoop() {
        // postAtFrontOfQueue runs this next on the main thread. The nested Looper.loop() then
        // handles every later message, so an exception thrown by any message lands in the catch
        // below.
        mainHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Looper.loop();
                        // loop() returns only when the Looper quits. Throwing here sends that case
                        // through the same handler path.
                        throw new RuntimeException("Main thread loop unexpectedly exited");
                    } catch (Throwable exception) {
                        Thread mainThread = Thread.currentThread();
                        Logger.error("Thread %s:%s hookMainThreadLoop receive an exception ", mainThread, mainThread.getId(), exception.getMessage());
                        // Goes to whatever is the default at that moment: this object for the
                        // first five seconds, and FirstUncaughtExceptionHandler afterwards. The
                        // while loop then re-enters Looper.loop() so the main thread keeps running
                        // messages.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(mainThread, exception);
                    }
                }
            }
        });
    }

    /**
     * 初始化
     */
    public void init() {
        if (previousHandler != null) {
            // 禁止重复初始化
            return;
        }
        // Prevents saving this object as its own previous handler.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        //5秒后替换掉DefaultUncaughtExceptionHandler
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The FirstUncaughtExceptionHandler constructor captures the current default. If
                // this object is still the default, that handler's pass-on branch leads back into
                // handleCrash.
                Logger.info("replace DefaultUncaughtExceptionHandler FirstUncaughtExceptionHandler");
                Thread.setDefaultUncaughtExceptionHandler(new FirstUncaughtExceptionHandler());
            }
        }, 5 * 1000);
        hookMainThreadLoop();
    }

    /**
     * 判断是否是系统自带的默认异常处理器
     *
     * @param systemHandler 默认异常处理器对象
     * @return 是否系统自带
     */
    public boolean isSystemUncaughtException(Thread.UncaughtExceptionHandler systemHandler) {
        // Decides by class-name prefix only. A null handler counts as not a system handler.
        return systemHandler != null
                && systemHandler.getClass().getName().startsWith("com.android.internal");
    }


    /**
     * 注册异常拦截器
     *
     * @param handler 异常拦截器
     */
    public void registerExceptionHandler(ExceptionHandler handler) {
        if (handler != null && !exceptionHandlers.contains(handler)) {
            exceptionHandlers.add(handler);
        }
    }

    /**
     * 尝试修复闪退
     *
     * @param level 闪退级别
     */
    public void tryRepairCrash(int level) {
        // Any exception from the listener is logged and not rethrown.
        if (crashRecorder != null) {
            try {
                crashRecorder.repairCrash(level);
            } catch (Exception e) {
                Logger.errorException(e, "修复闪退失败（闪退等级：%d）", level);
            }
        }
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable ex) {
        Logger.info("CrashHandler 记录到异常:" + ex.getMessage());
        Logger.logUncaught(thread, ex);
        handleCrash(thread, ex);
    }

    /**
     * 执行用户及系统的异常处理逻辑
     */
    private void handleCrash(final Thread thread, final Throwable ex) {
        // Calls made off the main thread repost themselves to it, so handleResult is always read
        // and acted on from the main thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleCrash(thread, ex);
                }
            });
            return;
        }

        // Any odd value, for example 1, 3 or 7, means ignore. Nothing else happens apart from
        // resetting the field.
        if ((handleResult & 1) == 1) {
            handleResult = 6;
            Logger.errorException(ex, "自定义异常拦截器忽略异常 ");
            return;
        } else {
            // 等待3秒后再按处理结果执行退出操作
            Logger.info("3秒后执行进程退出操作");
            // The wait runs on a new thread so the main thread can return to its loop during the
            // three seconds.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Logger.info("线程启动, 进入等待状态");
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        // nothing to do
                    }
                    Log.i(TAG, "线程唤醒, 开始执行退出操作");
                    // Example: 6 = 2|4. Bit 4 makes the previous handler run even if it is a
                    // system handler, and then the process is killed. With 2 alone, only a
                    // non-system previous handler runs. With 4 alone, the process is killed
                    // without it.
                    if ((handleResult & 2) == 2) {
                        // 原有的异常处理器不是系统自带的，或需要杀掉进程
                        if (!isSystemUncaughtException(previousHandler) ||
                                (handleResult & 4) == 4) {
                            try {
                                Log.i(TAG, "调用默认的 " + previousHandler.getClass() + " 执行异常逻辑");
                                // Anything it throws is swallowed so the kill step below still
                                // runs.
                                previousHandler.uncaughtException(thread, ex);
                            } catch (Throwable throwable) {
                                // nothing to do
                            }
                        }
                    }
                    if ((handleResult & 4) == 4) {
                        Log.i(TAG, "杀掉进程");
                        Process.killProcess(Process.myPid());
                        System.exit(1);
                    }
                }
            }).start();
        }
    }

    /**
     * 开始分发异常
     *
     * @param ex            异常
     * @param exceptionInfo 异常字符串信息
     * @return 异常处理结果（按位：1 忽略异常，2 交给原有的异常处理器，4 杀掉进程；默认为 6）
     */
    private int dispatchToHandlers(Throwable ex, String exceptionInfo) {
        // With no handlers registered the default 6 applies, so the crash goes to the previous
        // handler and the process is killed.
        if (exceptionHandlers.isEmpty()) {
            return 6;
        }
        for (ExceptionHandler exceptionHandler : exceptionHandlers) {
            try {
                boolean match = exceptionHandler.match(ex, exceptionInfo);
                if (!match) continue;
                // An answer of 6 does not stop the search. An exception from match or handle is
                // logged, and the next handler is tried.
                int handleResult = exceptionHandler.handle(ex);
                if (handleResult != 6) {
                    return handleResult;
                }
            } catch (Throwable t) {
                Logger.debugException(t);
            }
        }
        return 6;
    }

    /**
     * 闪退清除缓存监听器
     */
    public interface OnClearCacheListener {
        /**
         * 清除缓存监听器
         *  @param crashLevel 闪退修复级别
         */
        void onClear(int crashLevel);
    }

    /**
     * 启动闪退监听器
     */
    public interface OnStartUpCrashListener {
        void onCrash(String exceptionInfo, int crashCounts, long crashTime);
    }

    // ===========================================================
    // 成员局部类
    // ===========================================================

    /**
     * init 5秒后设置的默认异常处理器，
     * 记录闪退时间并把异常分发给注册的异常拦截器
     */
    private class FirstUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private Thread.UncaughtExceptionHandler originalHandler;

        FirstUncaughtExceptionHandler() {
            originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            Logger.errorException(ex, "FirstUncaughtExceptionHandler 记录到异常:");
            String exceptionInfo = Log.getStackTraceString(ex);
            // The crash is recorded before dispatch, so it is counted even if a handler chooses to
            // ignore it.
            if (crashRecorder != null) {
                crashRecorder.recordCrash(startTime, exceptionInfo);
            }
            Logger.logUncaught(thread, ex);
            // Stored in the shared field because the pass-on branch below may lead into
            // handleCrash, which reads it.
            handleResult = dispatchToHandlers(ex, exceptionInfo);
            // The branches are tested in order, so bit 1 wins. For example, 3 is ignored, 6 is
            // passed on with the kill left to handleCrash, and 4 kills at once here with no
            // three-second wait.
            Logger.info("异常拦截处理结果为: " + handleResult);
            // 是否为 忽略异常
            if ((handleResult & 1) == 1) {
                Logger.warn("忽略异常 ");
                handleResult = 6;
                return;
            } else if ((handleResult & 2) == 2) {
                // 交给原有的异常处理器
                originalHandler.uncaughtException(thread, ex);
                // handleResult is kept for the delayed exit logic in handleCrash.
                return;
            } else if ((handleResult & 4) == 4) {
                // 杀掉进程
                Process.killProcess(Process.myPid());
                System.exit(1);
            }
            // Reached for values with none of the three bits set, such as 0. It resets to the
            // default for the next crash.
            handleResult = 6;
        }
    }
}
