/*
 * Routes every log call through one private log method, which prints to Logcat when logEnabled is
 * set and appends a timestamped line to a dated file under SDCardUtils.getAppPath() when
 * fileLogEnabled is set. Both flags start false. The static initializer turns on Logcat output for
 * an INTERNAL build type or a debug feature flag, and openLog turns both outputs on. The
 * short-named methods take an explicit tag, while debug, error, info, verbose and warn pass their
 * first argument as the message and let log derive a tag from the caller's class and method.
 * writeCrashLog skips the flags and writes to its own dated file.
 */
package com.m4399.forumslib.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.m4399.forumslib.ApplicationBase;
import com.m4399.forumslib.FeatureFlags;
import com.m4399.forumslib.model.BuildType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志记录，可输出到Logcat，打开日志后同时写SD卡
 * 
 */
public class MyLog {

    /**
     * Timestamp for each file line, down to milliseconds. SimpleDateFormat keeps mutable state,
     * which is why writeLogEntry formats under the MyLog.class lock.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss:SSS");
    /**
     * Day prefix for log file names, so entries from different days go to different files.
     */
    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd");

    /**
     * Controls Logcat output; set by the static initializer or by openLog.
     */
    private static boolean logEnabled = false;
    /**
     * Controls file output; only openLog ever sets it to true.
     */
    private static boolean fileLogEnabled = false;
    /**
     * Read once at class load and put at the start of each writeLogEntry line, so entries from
     * different processes that share a file can be told apart.
     */
    private static int processId;

    static {
        // With no application instance, both flags keep their false defaults until openLog is
        // called.
        ApplicationBase application = ApplicationBase.getApplication();
        if (application != null) {
            FeatureFlags featureFlags = application.getFeatureFlags();
            // A missing FeatureFlags object counts as not debug.
            boolean isDebugMode = featureFlags != null ? featureFlags.isDebugMode() : false;
            logEnabled = application.getBuildType() == BuildType.INTERNAL || isDebugMode;
            fileLogEnabled = false;
        }
        processId = android.os.Process.myPid();
    }

    /**
     * Does nothing unless some output is enabled and msg is non-empty. The order of steps matters:
     * derive the tag, fill placeholders, add the -qz suffix, then write to Logcat and to the file.
     */
    private static void log(String tag, String msg, char level, Object... args) {
        if ((logEnabled || fileLogEnabled) && !TextUtils.isEmpty(msg)) {
            if (StringUtils.isBlank(tag)) {
                // Frame 4 is read as the caller of the public wrapper. For example, com.x.Foo
                // calling debug from bar() gives the tag "Foo.bar()". If the trace is shorter than
                // five frames, the tag is left as passed.
                StackTraceElement[] trace = Thread.currentThread()
                        .getStackTrace();
                if (trace != null && trace.length > 4) {
                    String className = trace[4].getClassName();
                    int index = className.lastIndexOf('.');
                    if (index != -1) {
                        tag = className.substring(index + 1);
                    } else {
                        tag = className;
                    }
                    tag += "." + trace[4].getMethodName() + "()";
                }
            }

            // Placeholders are filled only when varargs are present, e.g. debug("a {} b", 5) logs
            // "a 5 b".
            if (args != null && args.length > 0) {
                msg = formatMessage(msg, args);
            }

            // The suffix is added after tag derivation, so every emitted tag ends in -qz, e.g.
            // "Foo.bar()-qz".
            tag += "-qz";
            if (logEnabled) {
                String[] logs = null;
                // Logcat entries have a size limit, so long text is split into 4000-char chunks.
                // For example, 9000 chars gives si = 3 and the chunks 0–4000, 4000–8000 and
                // 8000–9000.
                if (msg.length() > 4000) {
                    int si = msg.length() / 4000 + 1;
                    logs = new String[si];// 分段
                    for (int i = 0; i < logs.length; i++) {
                        logs[i] = msg.substring(i * 4000, (i + 1) * 4000 < msg.length() ? (i + 1) * 4000
                                : msg.length());
                    }
                } else {
                    logs = new String[]{msg};
                }
                for (String log : logs) {
                    // Any level char other than e, w, d or i falls through to verbose.
                    if ('e' == level) {
                        Log.e(tag, log);
                    } else if ('w' == level) {
                        Log.w(tag, log);
                    } else if ('d' == level) {
                        Log.d(tag, log);
                    } else if ('i' == level) {
                        Log.i(tag, log);
                    } else {
                        Log.v(tag, log);
                    }
                }
            }

            if (fileLogEnabled) {
                // The file gets the whole message with no 4000-char split.
                writeLogEntry(String.valueOf(level), tag, msg);
            }
        }
    }

    /**
     * 打印调试日志
     * 
     * @param tag
     * @param msg
     * @param args
     */
    public static void d(String tag, String msg, Object... args) {
        log(tag, msg, 'd', args);
    }

    /**
     * 打印调试日志
     * 
     * @param tag
     * @param args
     */
    public static void debug(String tag, Object... args) {
        // The first argument is used as the message, not as a tag; the tag comes from the caller's
        // stack frame.
        log(null, tag, 'd', args);
    }

    /**
     * 记录错误调试日志
     * 
     * @param tag
     * @param exception
     */
    public static void e(String tag, Throwable exception) {
        // A null exception logs nothing. Otherwise the full stack trace becomes the message, and
        // no placeholder formatting is applied.
        if (exception != null) {
            String msg = Log.getStackTraceString(exception);
            log(tag, msg, 'e');
        }
    }

    /**
     * 记录错误调试日志
     * 
     * @param tag
     * @param args
     */
    public static void error(String tag, Object... args) {
        log(null, tag, 'e', args);

    }

    /**
     * 打印消息日志
     * 
     * @param tag
     * @param msg
     * @param args
     */
    public static void i(String tag, String msg, Object... args) {
        log(tag, msg, 'i', args);
    }

    /**
     * 打印消息日志
     * 
     * @param tag
     * @param args
     */
    public static void info(String tag, Object... args) {
        log(null, tag, 'i', args);
    }

    /**
     * 打开日志输出
     */
    public static void openLog() {
        // Turns both outputs on for the rest of the process; nothing in this class turns them off
        // again.
        logEnabled = true;
        fileLogEnabled = true;
    }

    /**
     * 打印详细日志
     * 
     * @param tag
     * @param msg
     * @param args
     */
    public static void v(String tag, String msg, Object... args) {
        log(tag, msg, 'v', args);
    }

    /**
     * 打印详细日志
     * 
     * @param tag
     * @param args
     */
    public static void verbose(String tag, Object... args) {
        log(null, tag, 'v', args);
    }

    /**
     * 打印警告日志
     * 
     * @param tag
     * @param msg
     * @param args
     */
    public static void w(String tag, String msg, Object... args) {
        log(tag, msg, 'w', args);
    }

    /**
     * 打印警告日志
     * 
     * @param tag
     * @param args
     */
    public static void warn(String tag, Object... args) {
        log(null, tag, 'w', args);
    }

    /**
     * 写崩溃日志
     * 
     * @param msg
     */
    public static void writeCrashLog(String msg) {
        // Ignores both flags. The text is appended to "<day>Crash.log" whenever the SD card check
        // passes.
        writeNamedLog("Crash.log", msg);
    }

    /**
     * 记录错误调试日志
     * 
     * @param exception
     */
    public static void e(Throwable exception) {
        if (exception != null) {
            String msg = Log.getStackTraceString(exception);
            log(null, msg, 'e');
        }

    }

    /**
     * 打印警告日志
     * 
     * @param tag
     * @param exception
     */
    public static void w(String tag, Throwable exception) {
        if (exception != null) {
            String msg = Log.getStackTraceString(exception);
            log(tag, msg, 'w');
        }
    }

    /**
     * 打印错误日志
     * 
     * @param tag
     * @param msg
     * @param args
     */
    public static void e(String tag, String msg, Object... args) {
        log(tag, msg, 'e', args);
    }

    /**
     * 打印警告日志
     * 
     * @param exception
     */
    public static void w(Throwable exception) {
        if (exception != null) {
            String msg = Log.getStackTraceString(exception);
            log(null, msg, 'w');
        }
    }

    /**
     * Replaces each {} in turn with the next argument. Extra arguments are dropped and extra
     * placeholders stay as they are. The search resumes after the inserted text, so an argument
     * that contains {} is not expanded again. For example, "x={} y={}" with ("{}", 2) gives "x={}
     * y=2".
     */
    private static String formatMessage(String msg, Object[] args) {
        if (!StringUtils.isBlank(msg)) {
            int index = msg.indexOf("{}");
            if (index != -1) {
                StringBuilder newMsg = new StringBuilder(msg);
                int i = 0;
                for (Object o : args) {
                    index = newMsg.indexOf("{}", i);
                    if (index == -1) {
                        break;
                    }

                    try {
                        String objStr = stringify(o);
                        newMsg.replace(index, index + 2, objStr);
                        i = index + objStr.length();
                    } catch (Exception e) {
                        i = index + 2;
                        MyLog.e(e);
                    }
                }

                msg = newMsg.toString();
            }
        }

        return msg;
    }

    /**
     * Arrays, including primitive arrays read through reflection, become "[a,b]", with nested
     * arrays handled recursively: new int[]{1,2} gives "[1,2]". Throwables become full stack
     * traces.
     */
    private static String stringify(Object o) {
        if (o == null) {
            return "null";
        }

        if (o.getClass().isArray()) {
            int length = Array.getLength(o);
            if (length > 0) {
                StringBuilder sb = new StringBuilder("[");
                sb.append(stringify(Array.get(o, 0)));
                for (int i = 1; i < length; i++) {
                    sb.append(",").append(stringify(Array.get(o, i)));
                }
                return sb.append("]").toString();
            } else {
                return "[]";
            }
        }

        if (o instanceof Throwable) {
            return Log.getStackTraceString((Throwable) o);
        }

        return o.toString();
    }

    /**
     * Each line is pid, timestamp, level, tag and message, separated by four spaces and appended
     * to "<day>MyLog.log". Every exception is swallowed, so a failed write never reaches the
     * caller.
     */
    private static void writeLogEntry(String level, String tag, String msg) {
        FileWriter fw = null;
        BufferedWriter bw = null;
        try {
            if (!SDCardUtils.checkSDCard()) {
                return;
            }
            Date now = new Date();
            String ext = null;
            // Both shared SimpleDateFormat instances are used only while holding this lock.
            synchronized (MyLog.class) {
                ext = dateFormat.format(now);
                msg = processId + " " + timeFormat.format(now) + "    " + level
                        + "    " + tag + "    " + msg;
            }
            File logFile = new File(SDCardUtils.getAppPath(), ext + "MyLog.log");
            // Passing true opens the file in append mode, so each call adds one line to the day's
            // file.
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw);
            bw.write(msg);
            bw.newLine();
        } catch (Exception e) {
            // 忽略写日志失败
        } finally {
            // Closing the BufferedWriter first flushes the buffered text into the FileWriter.
            if (bw != null) {
                try {
                    bw.close();
                } catch (Exception ignored) {
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Writes a blank line, a timestamp to the second from DateUtil, then msg, so entries in the
     * file are separated by blank lines. IOExceptions are printed, not rethrown.
     */
    private static void writeNamedLog(String fileName, String msg) {
        if (!SDCardUtils.checkSDCard()) {
            return;
        }

        BufferedWriter bw = null;
        FileWriter fw = null;
        try {
            File sdcardPath = new File(SDCardUtils.getAppPath());
            Date now = new Date();
            fileName = dateFormat.format(now) + fileName;

            File logFile = new File(sdcardPath.getPath() + File.separator + fileName);
            fw = new FileWriter(logFile, true);
            bw = new BufferedWriter(fw);
            bw.newLine();
            bw.write(DateUtil.getFormatTime(now.getTime(),
                    "yyyy-MM-dd HH:mm:ss"));
            bw.newLine();
            bw.write(msg);
            bw.newLine();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                }
            }
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
