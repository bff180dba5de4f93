/*
 * Writes Android log lines under the tag "4399SDK", prefixing each with the thread id and the
 * calling class and method, for example "[12] MainActivity.onCreate: text". info output depends on
 * whether the tag is loggable at VERBOSE when the class loads. error always logs and formats its
 * arguments with Locale.US.
 */
package cn.m4399.common;

import android.util.Log;

import java.util.Locale;

public class SdkLogger {
    private static final String TAG = "4399SDK";
    private static boolean DEBUG = false;

    static {
        // Checked only once at class load, so a later change to the tag's log level does not
        // affect info.
        DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
    }

    private static int logLevel;

    public static void info(Object log) {
        if (DEBUG) {
            // The message is passed as an argument to "%s", so any '%' in it is not treated as a
            // format specifier.
            Log.i(TAG, buildLogMessage("%s", log == null ? "null" : log.toString()));
        }
    }

    public static void debug(Object log) {
        if (logLevel <= Log.DEBUG) {
            Log.i(TAG, buildLogMessage("%s", log == null ? "null" : log.toString()));
        }
    }

    public static void error(String format, Object... args) {
        Log.e(TAG, buildLogMessage(format, args));
    }

    private static String buildLogMessage(String format, Object... args) {
        if (args != null) {
            format = String.format(Locale.US, format, args);
        }
        StackTraceElement[] trace = new Throwable().fillInStackTrace().getStackTrace();

        String caller = "<unknown>";
        // Starts at index 2 to skip the buildLogMessage frame and the public logging method that
        // called it.
        for (int i = 2; i < trace.length; i++) {
            Class<?> clazz = trace[i].getClass();
            if (!clazz.equals(SdkLogger.class)) {
                String callingClass = trace[i].getClassName();
                // Strips the package and any outer-class prefix, so "a.b.Outer$Inner" becomes
                // "Inner".
                callingClass = callingClass.substring(callingClass.lastIndexOf('.') + 1);
                callingClass = callingClass.substring(callingClass.lastIndexOf('$') + 1);

                caller = callingClass + "." + trace[i].getMethodName();
                break;
            }
        }
        return String.format(Locale.US, "[%d] %s: %s",
                Thread.currentThread().getId(), caller, format);
    }
}
