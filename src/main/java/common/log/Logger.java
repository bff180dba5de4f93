/*
 * Every static logging method ends in write. write formats the message, uses a trailing Throwable
 * from the arguments when none is given, and prints one entry under the fixed tag. Tagged runs
 * separately: it logs at debug level under its own tag and never adds a stack trace. The many
 * one-line aliases only choose a priority and forward.
 */
package common.log;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's logger. The code imports it under several package names; all of them point here.
 * Messages are String.format patterns; a Throwable goes to the log with its stack trace.
 */
public final class Logger {

    private static final String TAG = "Logger";

    private Logger() {
    }

    /** A logger that writes under its own tag. */
    public static final class Tagged {
        private final String tag;

        Tagged(String tag) {
            this.tag = tag;
        }

        /**
         * Unlike the static methods, a trailing Throwable here is only formatted into the text; no
         * stack trace is added.
         */
        public void log(String message, Object... args) {
            Log.d(tag, format(message, args));
        }
    }

    /**
     * Each call returns a new Tagged; instances share no state.
     */
    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    /**
     * With no arguments the message is returned as is, so "100%" prints unchanged instead of
     * failing in format, and a null message prints "null". A mismatched pattern, such as "%d" with
     * "x", throws IllegalFormatException and falls back to the raw message.
     */
    static String format(String message, Object... args) {
        if (message == null || args == null || args.length == 0) {
            return String.valueOf(message);
        }
        try {
            return String.format(message, args);
        } catch (IllegalFormatException e) {
            return message;
        }
    }

    private static void write(int priority, Throwable throwable, String message, Object... args) {
        String text = format(message, args);
        // When no Throwable was passed but the last vararg is one, that vararg supplies the trace:
        // error("load %s", name, e) formats with name and still prints e's trace, because
        // String.format ignores extra arguments.
        if (throwable == null && args != null && args.length > 0 && args[args.length - 1] instanceof Throwable) {
            throwable = (Throwable) args[args.length - 1];
        }
        // The entry always goes under the fixed TAG; the stack trace, if any, is appended after a
        // newline.
        Log.println(priority, TAG, throwable == null ? text : text + "\n" + Log.getStackTraceString(throwable));
    }

    public static void log(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void log(Throwable throwable) {
        // The message is empty, so the entry is a newline followed by the trace.
        write(Log.DEBUG, throwable, "");
    }

    public static void debug(String message, Object... args) {
        write(Log.DEBUG, null, message, args);
    }

    public static void debug(Throwable throwable) {
        write(Log.DEBUG, throwable, "");
    }

    public static void info(String message, Object... args) {
        write(Log.INFO, null, message, args);
    }

    public static void info(Throwable throwable) {
        write(Log.INFO, throwable, "");
    }

    public static void warn(String message, Object... args) {
        write(Log.WARN, null, message, args);
    }

    public static void warn(Throwable throwable) {
        write(Log.WARN, throwable, "");
    }

    public static void warn(Throwable throwable, String message, Object... args) {
        write(Log.WARN, throwable, message, args);
    }

    public static void error(String message, Object... args) {
        write(Log.ERROR, null, message, args);
    }

    public static void error(Throwable throwable) {
        write(Log.ERROR, throwable, "");
    }

    public static void error(Throwable throwable, String message, Object... args) {
        write(Log.ERROR, throwable, message, args);
    }

    public static void e(String message, Object... args) {
        error(message, args);
    }

    public static void errorException(Throwable throwable, String message, Object... args) {
        error(throwable, message, args);
    }

    public static void debugException(Throwable throwable) {
        debug(throwable);
    }

    public static void logThrowable(Throwable throwable) {
        error(throwable);
    }

    public static void logThrowable(Throwable throwable, String message) {
        // Forwards with no arguments, so the message is printed without being formatted.
        error(throwable, message);
    }

    public static void printThrowable(Throwable throwable) {
        error(throwable);
    }

    public static void onError(Throwable throwable) {
        error(throwable);
    }

    public static void logError(Throwable throwable) {
        error(throwable);
    }

    public static void logWarning(Throwable throwable) {
        warn(throwable);
    }

    public static void logDebug(Throwable throwable) {
        debug(throwable);
    }

    public static void logUncaught(Thread thread, Throwable throwable) {
        // The thread's name fills the %s, for example "uncaught exception in thread main".
        error(throwable, "uncaught exception in thread %s", thread.getName());
    }
}
